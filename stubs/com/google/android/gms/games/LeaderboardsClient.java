// Stand-in for Play Games' LeaderboardsClient: keeps each leaderboard's best score in this process;
// the leaderboards screen's intent carries them as extras (leaderboard id -> score).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class LeaderboardsClient {
    private static final Map<String, Long> bestScores = new TreeMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (bestScores) {
            // Always keeps the higher score, where Play Games keeps the lower one on
            // smaller-is-better leaderboards.
            bestScores.merge(leaderboardId, score, Math::max);
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        synchronized (bestScores) {
            for (Map.Entry<String, Long> e : bestScores.entrySet()) {
                intent.putExtra(e.getKey(), (long) e.getValue());
            }
        }
        return Tasks.forResult(intent);
    }
}
