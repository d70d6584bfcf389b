/*
 * Lets a signed-in player host an open game and wait for someone to join. createGame checks the
 * chosen board and line sizes, writes a version-2 Game under newgames keyed by the user's id, and
 * attaches a listener to that node. When a joiner writes an opponent id there, the listener
 * deletes the node and opens TicTacToe as player "x". gameCreated, the progress bar and the create
 * button show whether a game is hosted. onStop deletes the hosted game, detaches the listener and
 * resets that state, so leaving the screen withdraws the game.
 */
package com.blogspot.lanverio.tictactoe.wifi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.blogspot.lanverio.tictactoe.GameProgress;
import com.blogspot.lanverio.tictactoe.R;
import com.blogspot.lanverio.tictactoe.TicTacToe;
import com.blogspot.lanverio.tictactoe.databinding.ActivityGameSettingsBinding;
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
import com.google.firebase.database.ValueEventListener;

public class NewGameActivity extends AppCompatActivity {

    private ActivityGameSettingsBinding binding;
    /**
     * Set to true only when the game write completes, so a second tap before then runs createGame
     * again. onStop resets it.
     */
    private boolean gameCreated = false;
    /**
     * Waits for an opponent in the hosted game. Only one is attached at a time, and onStop removes
     * it with the game.
     */
    private ValueEventListener opponentListener = null;

    private void hideProgress() {
        binding.progressBar.setVisibility(View.GONE);
    }

    private void showGameCreated() {
        Toast.makeText(this, getText(R.string.msg_game_created), Toast.LENGTH_SHORT).show();
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called with the create button's view. It returns early on a line size larger than the board,
     * or when CurrentUser gives no name.
     */
    public void createGame(View view) {
        if (gameCreated) return;
        String boardSize = binding.boardSizeSpinner.getSelectedItem().toString();
        String winCount = binding.lineSizeSpinner.getSelectedItem().toString();
        // Takes the text before the first x as the board size; for example, "5x5" gives 5.
        final int range = Integer.parseInt(boardSize.split("[x]+")[0]);
        // Only the first character is parsed, so the line size is read as one digit.
        final int size = Integer.parseInt(winCount.substring(0, 1));

        // A line size above the board size is refused, with a custom toast centered on screen.
        if (range < size) {
            Log.d("GoogleApiClient", "Error board_size < line_size");
            // Get the Layout Inflater
            LayoutInflater inflater = getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.custom_layout, findViewById(R.id.toast_layout));

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayout);
            toast.show();

            return;
        }
        String gameName = boardSize + " - " + winCount;
        final String userId = CurrentUser.getUserId();
        final String userName = CurrentUser.getUserName();
        if (userName == null) return;


        Game game = new Game(gameName, range, size, userId, userName, GameProgress.getTotalScore());
        game.setVersion(2);
        // The user's id is the key, so a user has at most one open game and a new write replaces
        // the old one.
        FirebaseDatabase.getInstance().getReference().child("newgames").child(userId).setValue(game, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference reference) {
                if (error != null) {
                    Log.d("GoogleApiClient", "createGame Data could not be saved " + error.getMessage());
                } else {
                    Log.d("GoogleApiClient", "createGame Data saved successfully.");
                    showGameCreated();
                    binding.createGameButton.setVisibility(View.GONE);
                    gameCreated = true;
                }
            }
        });


        // Fires on every change at this node. When the node is empty the snapshot gives a null
        // game, which is ignored. The listener of an earlier tap is removed first.
        detachOpponentListener(userId);
        opponentListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Deleting the node after a match starts, here or in onStop, fires this again with
                // a null game, which is skipped.
                Game game = dataSnapshot.getValue(Game.class);
                Log.d("GoogleApiClient", "onChildChanged(DataSnapshot dataSnapshot, String s) ");
                if (game != null && game.getOpponentId() != null) {
                    String fromId = game.getOpponentId();
                    String opponentName = game.getOpponentName();
                    Log.d("GoogleApiClient", "fromId " + fromId);
                    // An empty opponent id marks an unclaimed game; a joiner's transaction
                    // replaces it with their own id.
                    if (!fromId.equals("")) {
                        // There is invite from this user
                        // Remove this user's open game

                        FirebaseDatabase.getInstance().getReference()
                                .child("newgames")
                                .child(userId)
                                .setValue(null);

                        hideProgress();
                        // The game id is host id then joiner id, matching the one the joiner
                        // builds in startGame. Board and line come from this tap's choices, not
                        // from the stored game.
                        startActivity(new Intent(getBaseContext(), TicTacToe.class)
                                .putExtra("type", "wifi")
                                .putExtra("me", "x")
                                .putExtra("gameId", CurrentUser.getUserId() + "-" + fromId)
                                .putExtra("withId", fromId)
                                .putExtra("opponentName", opponentName)
                                .putExtra("board", range)
                                .putExtra("line", size)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        );
                        // Leaving the screen leads to onStop, which deletes the node again and
                        // detaches this listener.
                        NewGameActivity.this.finish();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("GoogleApiClient", "loadPost:onCancelled", databaseError.toException());
            }

        };

        // Listen game while its after create
        FirebaseDatabase.getInstance().getReference()
                .child("newgames")
                .child(userId)
                .addValueEventListener(opponentListener);

    }

    /**
     * Removes the current listener from this user's node. The field keeps the old reference until
     * the next createGame replaces it.
     */
    private void detachOpponentListener(String userId) {
        if (opponentListener != null) {
            FirebaseDatabase.getInstance().getReference().child("newgames").child(userId).removeEventListener(opponentListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Inflate this layout
        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_game);


        GameProgress.applyBackgroundColor();
        binding.rootLayout.setBackgroundColor(Color.parseColor(GameProgress.backgroundColor));

        // Admob init
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner ad is requested right after initialize is called, without waiting for its
        // completion callback.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onStart() {
        super.onStart();

        GameProgress.applyBackgroundColor();

        Log.d("GoogleApiClient", "Settings.colorBackground=" + GameProgress.backgroundColor);
        binding.rootLayout.setBackgroundColor(Color.parseColor(GameProgress.backgroundColor));

        // Display current user name
        binding.userNameText.setText(CurrentUser.getUserName());
    }

    /**
     * Runs each time the screen is hidden, including after a match starts, so the host's open game
     * is withdrawn whenever they leave.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The id is read again here, so the node deleted and the listener detached belong to the
        // current user.
        String userId = CurrentUser.getUserId();
        // Delete the open game this user hosts
        FirebaseDatabase.getInstance().getReference()
                .child("newgames")
                .child(userId)
                .setValue(null);
        detachOpponentListener(userId);

        hideProgress();
        binding.createGameButton.setVisibility(View.VISIBLE);
        // Resetting the flag lets createGame run again when the user comes back.
        gameCreated = false;
    }


}
