/*
 * Assets and saved progress are loaded before any scene is built, and the loaded flag is set only
 * after loadProgress returns. The online route needs every extra applied to the GameScreen before
 * its first round, so reset comes last.
 */
package com.blogspot.lanverio.tictactoe;

import android.content.Intent;

/**
 * The launcher. getScene runs on the GL thread at the first surface: it loads the assets and the
 * saved progress, then starts at the main menu, or, when started with type "wifi" from the game
 * list, at the online GameScreen set up from the intent's extras.
 */
public class TicTacToe extends BaseGameActivity {

    @Override
    public Scene getStartScene() {
        Assets.loadAssets(this);
        GameProgress.loadProgress(this);
        GameProgress.loaded = true;
        Intent intent = getIntent();
        if ("wifi".equals(intent.getStringExtra("type"))) {
            GameScreen gameScreen = new GameScreen(this);
            // Missing board or line extras each fall back to 3.
            gameScreen.setGameParameters(intent.getIntExtra("board", 3), intent.getIntExtra("line", 3));
            gameScreen.setGameId(intent.getStringExtra("gameId"));
            gameScreen.setWifiWith(intent.getStringExtra("withId"), intent.getStringExtra("opponentName"));
            gameScreen.setMe(intent.getStringExtra("me"));
            // Runs after all the setters, so the first round uses the intent's parameters and ids.
            gameScreen.reset();
            return gameScreen;
        }
        return new MainMenuScreen(this);
    }
}
