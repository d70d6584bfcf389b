/*
 * Lobby screen for online play. It lists open games from the newgames node in the Firebase
 * Realtime Database, lets the user publish one game keyed by their user id, and opens a TicTacToe
 * match when someone joins it. onStart and onStop attach and detach the list listener. onResume
 * and onPause handle the connection listener and the listener on the user's own entry, through
 * updateGameListener. A join is detected when the own entry's opponentId becomes non-empty and
 * differs from the creator id. The creator then deletes the entry and starts the match as "x". The
 * shared fields connected and hasOpenGame gate game creation and decide when a new-game beep
 * plays.
 */
package com.blogspot.lanverio.tictactoe.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blogspot.lanverio.tictactoe.Assets;
import com.blogspot.lanverio.tictactoe.R;
import com.blogspot.lanverio.tictactoe.GameProgress;
import com.blogspot.lanverio.tictactoe.TicTacToe;
import com.blogspot.lanverio.tictactoe.databinding.ActivityGameListBinding;
import com.blogspot.lanverio.tictactoe.gamemodel.Game;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class GameListActivity extends AppCompatActivity {

    /**
     * Backs the adapter, which is built over this same list. It is cleared and refilled on every
     * list snapshot.
     */
    private List<Game> games = new ArrayList<>();
    private GameListAdapter gameAdapter;
    private int boardSize = 3;
    private int lineSize = 3;
    ActivityGameListBinding binding;
    private Activity activity;
    /**
     * Updated from the .info/connected listener. It stays false until the first callback, so
     * createGame refuses until then.
     */
    private boolean connected = false;
    private ValueEventListener connectionListener = null;
    /**
     * Blocks a second createGame, drives which button is visible, and tells the list listener that
     * the user's own game is among the listed ones.
     */
    private boolean hasOpenGame = false;
    private ValueEventListener gamesListener = null;
    /**
     * Listener on the user's own newgames entry. createGame swaps it, updateGameListener may
     * create it, and onPause detaches it.
     */
    private ValueEventListener gameListener = null;

    /**
     * Publishes a new game of the current user and listens for an opponent joining it.
     */
    private void createGame() {
        // A game is already published, so nothing is done.
        if (hasOpenGame) {
            return;
        }
        if (!connected) {
            Toast.makeText(activity, getText(R.string.billing_failed), Toast.LENGTH_LONG).show();
            return;
        }
        // For example, a board size of 10 gives the name "10 x 10".
        String nameOfGame = boardSize + " x " + boardSize;
        String createId = CurrentUser.getUserId();
        String createName = CurrentUser.getUserName();
        // A missing user name aborts before anything is written.
        if (createName == null) return;
        Game game = new Game(nameOfGame, boardSize, lineSize, createId, createName, GameProgress.getTotalScore());
        game.setVersion(2);
        // The entry is keyed by the creator's id, so setValue replaces any earlier game and each
        // user has at most one published entry.
        FirebaseDatabase.getInstance().getReference().child("newgames").child(createId)
                .setValue(game, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            Log.d("GoogleApiClient", "createGame Data could not be saved " + databaseError.getMessage());
                        } else {
                            Log.d("GoogleApiClient", "createGame Data saved successfully.");
                            showGameCreated();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    binding.createGameButton.setVisibility(View.GONE);
                                    binding.deleteGameButton.setVisibility(View.VISIBLE);
                                }
                            });
                            // This is set only after the write is confirmed. Until then another
                            // tap can call createGame again.
                            hasOpenGame = true;
                        }
                    }
                });

        // Fires with the current value when attached and again on every change. A deleted entry
        // reads as null and is skipped.
        ValueEventListener gameListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Game game = dataSnapshot.getValue(Game.class);
                Log.d("GoogleApiClient", "onChildChanged(DataSnapshot dataSnapshot, String s) ");
                if (game != null && game.getOpponentId() != null) {
                    String fromId = game.getOpponentId();
                    String fromName = game.getOpponentName();
                    String createId = game.getCreatorId();
                    // An empty opponent means the game is still open.
                    if (fromId.equals("")) return; // ignore empty updates
                    // onPause writes the creator's own id into opponentId, so that value must not
                    // count as a join.
                    if (createId.equals(fromId)) return; // ignore self updates
                    Log.d("GoogleApiClient", "fromId " + fromId);
                    if (!fromId.equals("")) {
                        // Deleting the entry stops further joins and drops the game from every
                        // lobby list.
                        FirebaseDatabase.getInstance().getReference().child("newgames").
                                child(createId).setValue(null);
                        Toast.makeText(activity, getText(R.string.msg_joined_your_game) + fromName, Toast.LENGTH_LONG).show();
                        Assets.playSound(Assets.beepSound);
                        // The game id is creatorId-joinerId and the creator plays "x". Board and
                        // line come from the published game, as the joiner reads them.
                        startActivity(
                                new Intent(getBaseContext(), TicTacToe.class)
                                        .putExtra("type", "wifi")
                                        .putExtra("me", "x")
                                        .putExtra("gameId", CurrentUser.getUserId() + "-" + fromId)
                                        .putExtra("withId", fromId)
                                        .putExtra("opponentName", fromName)
                                        .putExtra("board", game.getBoardSize())
                                        .putExtra("line", game.getLineSize())
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("GoogleApiClient", "loadPost:onCancelled", databaseError.toException());
            }
        };
        // The new listener is attached before the old one is removed, so the own entry is watched
        // throughout the swap.
        FirebaseDatabase.getInstance().getReference().child("newgames").
                child(createId).addValueEventListener(gameListener);
        // Kept so onPause can detach this listener, in place of the one attached on resume.
        if (this.gameListener != null) FirebaseDatabase.getInstance().getReference().child("newgames").
                child(createId).removeEventListener(this.gameListener);
        this.gameListener = gameListener;

    }

    private void showGameCreated() {
        Toast.makeText(this, getText(R.string.msg_game_created), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs a transaction on the user's own entry that sets the buttons and hasOpenGame to match
     * whether the entry exists. On pause it fills an empty opponentId with the user's own id,
     * which hides the game from other lobbies because they list only empty opponents. On resume it
     * clears opponentId back to empty. The method also attaches the own-entry listener on resume
     * and detaches it on pause.
     */
    private void updateGameListener(String userId, final String state) {
        // An empty user id skips all work.
        if (userId.equals("")) return;
        FirebaseDatabase.getInstance().getReference().child("newgames").child(userId).runTransaction(new Transaction.Handler() {
            Game game = null;
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Log.d("GoogleApiClient", "Transaction.Result doTransaction " + mutableData);
                // Firebase may call doTransaction more than once, and the first value can come
                // from a local cache that is still null. So the UI set here can change on a later
                // call.
                game = mutableData.getValue(Game.class);
                if (game == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.createGameButton.setVisibility(View.VISIBLE);
                            binding.deleteGameButton.setVisibility(View.GONE);
                        }
                    });
                    hasOpenGame = false;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.createGameButton.setVisibility(View.GONE);
                            binding.deleteGameButton.setVisibility(View.VISIBLE);
                        }
                    });
                    hasOpenGame = true;
                    // For example, on pause an entry with opponentId "" gets the user's own id. An
                    // entry that already holds another id is left unchanged.
                    if (state.equals("pause")) {
                        if (game.getOpponentId().equals("")) {
                            game.setOpponentId(CurrentUser.getUserId());
                            game.setOpponentName(CurrentUser.getUserName());
                        }
                    } else {
                        // On resume any opponent id is cleared, whoever wrote it.
                        game.setOpponentId("");
                        game.setOpponentName("");
                    }

                    mutableData.setValue(game);
                }
                // A null entry is committed unchanged, so no entry is created here.
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                Log.d("GoogleApiClient", "postTransaction:onComplete:" + databaseError);
            }
        });

        // On resume the listener is built only if none exists, and that same instance is what the
        // pause branch below removes.
        if (state.equals("resume")) {
            if (gameListener == null) {
                gameListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Game game = dataSnapshot.getValue(Game.class);
                        Log.d("GoogleApiClient", "onChildChanged(DataSnapshot dataSnapshot, String s) ");
                        if (game != null && game.getOpponentId() != null) {
                            String fromId = game.getOpponentId();
                            String fromName = game.getOpponentName();
                            String createId = game.getCreatorId();
                            if (fromId.equals("")) return; // ignore empty updates
                            if (createId.equals(fromId)) return; // ignore self updates
                            int board = game.getBoardSize();
                            int line = board == 10 ? 5 : 3;
                            Log.d("GoogleApiClient", "fromId " + fromId);
                            if (!fromId.equals("")) {
                                FirebaseDatabase.getInstance().getReference().child("newgames").
                                        child(createId).setValue(null);
                                Toast.makeText(activity, getText(R.string.msg_joined_your_game) + fromName, Toast.LENGTH_LONG).show();
                                startActivity(
                                        new Intent(getBaseContext(), TicTacToe.class)
                                                .putExtra("type", "wifi")
                                                .putExtra("me", "x")
                                                .putExtra("gameId", CurrentUser.getUserId() + "-" + fromId)
                                                .putExtra("withId", fromId)
                                                .putExtra("opponentName", fromName)
                                                .putExtra("board", board)
                                                .putExtra("line", line)
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("GoogleApiClient", "loadPost:onCancelled", databaseError.toException());

                    }
                };
            }
            // This is attached on every resume and paired with the removal on pause.
            FirebaseDatabase.getInstance().getReference().child("newgames").
                    child(userId).addValueEventListener(gameListener);
        }

        if (state.equals("pause") && gameListener != null) {
            FirebaseDatabase.getInstance().getReference().child("newgames").
                    child(userId).removeEventListener(gameListener);
        }
    }

    private void attachGamesListener() {
        // Detaching first keeps repeated calls from onStart and the update button from stacking
        // listeners on the same node.
        detachGamesListener();
        gamesListener = (new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("GoogleApiClient", "newgames onDataChange(DataSnapshot dataSnapshot)");
                games.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    try {
                        Game game = child.getValue(Game.class);
                        // Only open games are kept, up to the first 10. A child that fails to read
                        // as a Game lands in the catch below and is skipped.
                        if (game.getOpponentId().equals("") && games.size() < 10) {
                            games.add(game);
                        }
                    } catch (Exception e) {
                        Log.e("GoogleApiClient", "Exception" + e.getMessage());
                    }
                }
                // The user's own open game is in the list too, so with an open game it takes at
                // least 2 entries to beep. For example, an open game plus one other entry beeps,
                // and the open game alone stays silent.
                if (hasOpenGame) {
                    if (games.size() > 1) Assets.playSound(Assets.doubleBeepSound);
                } else {
                    if (games.size() > 0) Assets.playSound(Assets.doubleBeepSound);
                }
                gameAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        FirebaseDatabase.getInstance().getReference().child("newgames").addValueEventListener(gamesListener);
    }

    private void detachGamesListener() {
        if (gamesListener != null) {
            FirebaseDatabase.getInstance().getReference().child("newgames").removeEventListener(gamesListener);
        }
    }

    /**
     * The listener is built once and reattached on each resume. .info/connected is the Firebase
     * path that reports the client's connection state.
     */
    private void attachConnectionListener() {
        if (connectionListener == null) {
            connectionListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A true value lets createGame proceed.
                    connected = snapshot.getValue(Boolean.class);
                    if (connected) {
                        Log.d("GoogleApiClient", "connected");
                    } else {
                        Log.d("GoogleApiClient", "not connected");
                        Toast.makeText(activity, getText(R.string.billing_failed), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.w("GoogleApiClient", "Listener was cancelled");
                }
            };
        }
        FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(connectionListener);
    }

    private void detachConnectionListener() {
        if (connectionListener != null) {
            FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectionListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before the content view is set, which is why it precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity = this;
        // Inflates the layout and returns its binding, whose fields give the buttons, list and
        // root layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_game_list);
        gameAdapter = new GameListAdapter(this, games);
        binding.gameList.setAdapter(gameAdapter);
        binding.gameList.setLayoutManager(new LinearLayoutManager(this));
        // GameProgress.backgroundColor must be a color string that Color.parseColor accepts; otherwise
        // it throws IllegalArgumentException.
        binding.rootLayout.setBackgroundColor(Color.parseColor(GameProgress.backgroundColor));

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // The binding does not keep the ad view, so it is looked up by id.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.radioButtonHusband: boardSize = 3; break;
                    case R.id.radioButtonKitten: boardSize = 10; break;
                }

                if (boardSize == 3) {
                    lineSize = 3;
                } else {
                    lineSize = 5;
                }
            }
        });
    }

    /**
     * The public method taking a View is the signature that android:onClick handlers use.
     */
    public void onCreateGameClick(View view) {
        createGame();
    }

    public void onDeleteGameClick(View view) {

        String createId = CurrentUser.getUserId();
        // Removing the entry makes the own-entry listener receive null, which it ignores. The
        // buttons switch at once without waiting for the write.
        FirebaseDatabase.getInstance().getReference().child("newgames").
                child(createId).setValue(null);
        binding.createGameButton.setVisibility(View.VISIBLE);
        binding.deleteGameButton.setVisibility(View.GONE);
        hasOpenGame = false;
    }

    @Override
    protected void onPause() {
        Log.d("GoogleApiClient", "onPause()");
        // The connection listener is detached before the own game is marked and its listener
        // removed.
        detachConnectionListener();
        updateGameListener(CurrentUser.getUserId(),"pause");

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("GoogleApiClient", "onResume()");
        attachConnectionListener();
        // Clears any self-marker written on pause and reattaches the own-entry listener.
        updateGameListener(CurrentUser.getUserId(),"resume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("GoogleApiClient", "onStart()");
        // The game list stays live only between onStart and onStop.
        attachGamesListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("GoogleApiClient", "onStop()");
        detachGamesListener();
    }

    /**
     * Reattaching forces a fresh snapshot, which rebuilds the list.
     */
    public void onUpdateListClick(View view) {
        attachGamesListener();
    }
}
