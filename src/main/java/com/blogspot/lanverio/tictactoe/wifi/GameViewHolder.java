/*
 * Lets a player join another player's open game from a list row. Tapping the play button reads the
 * row's Game, refuses the user's own game and any game whose version is not 2, and deletes the
 * user's own open game under newgames. It then claims the creator's entry with a transaction. If
 * the claim commits with this user as opponent, startGame clears the shared games entry and opens
 * TicTacToe as player "o"; otherwise a canceled message is shown.
 */
package com.blogspot.lanverio.tictactoe.wifi;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.lanverio.tictactoe.Assets;
import com.blogspot.lanverio.tictactoe.R;
import com.blogspot.lanverio.tictactoe.TicTacToe;
import com.blogspot.lanverio.tictactoe.databinding.ItemGameBinding;
import com.blogspot.lanverio.tictactoe.gamemodel.Game;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class GameViewHolder extends RecyclerView.ViewHolder {
    public ItemGameBinding binding;

    public GameViewHolder(View itemView) {
        super(itemView);

        binding = DataBindingUtil.bind(itemView);
        binding.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("GoogleApiClient", "HolderForNewGame setOnClickListener ");

                final Game game = binding.getGame();

                String creatorId = game.getCreatorId();
                String userId = CurrentUser.getUserId();

                if (creatorId.equals(userId)) {
                    Toast.makeText(view.getContext(), R.string.error_your_game, Toast.LENGTH_LONG).show();
                    return;
                }
                // Only version 2 gets through: a newer game asks this user to update, an older one
                // says the creator must update. NewGameActivity writes version 2 into each game it
                // creates.
                if (game.getVersion() > 2) {
                    Toast.makeText(view.getContext(), R.string.error_you_must_update, Toast.LENGTH_LONG).show();
                    Log.d("GoogleApiClient", "Error, game versions do not match. You must update your game.");
                    return;
                }
                if (game.getVersion() < 2) {
                    Toast.makeText(view.getContext(), R.string.error_opponent_must_update, Toast.LENGTH_LONG).show();
                    Log.d("GoogleApiClient", "Error, game versions do not match. Opponent must update his game.");
                    return;
                }

                // Delete old new game of this user if it exists
                FirebaseDatabase.getInstance().getReference()
                        .child("newgames")
                        .child(userId)
                        .setValue(null);

                // The creator's id is the key of their open game, the same node NewGameActivity
                // writes and listens on.
                claimGame(FirebaseDatabase.getInstance().getReference().child("newgames").child(creatorId));

            }

        });
    }

    private void startGame(Game game) {
        // This has the same form as the id the creator builds, creator id then opponent id, so
        // both sides name one game; creator A and joiner B give "A-B".
        final String gameId = game.getCreatorId() + "-" + game.getOpponentId();
        final String creatorName = game.getCreatorName();
        final int boardSize = game.getBoardSize();
        final int lineSize = game.getLineSize();

        // Clears data left at this game id. The result is only logged, and the activity starts
        // without waiting for it.
        FirebaseDatabase.getInstance().getReference().child("games").child(gameId)
                .setValue(null, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (error != null) {
                            Log.d("GoogleApiClient", "MyReceiver Data could not be saved " + error.getMessage());
                        } else {
                            Log.d("GoogleApiClient", "MyReceiver Data saved successfully.");
                        }
                    }
                });
        Assets.playSound(Assets.beepSound);
        String fromId = game.getCreatorId();
        Intent myIntent = new Intent(itemView.getContext(), TicTacToe.class);
        // The joiner plays "o" and the creator plays "x"; withId and opponentName refer to the
        // creator.
        myIntent.putExtra("type", "wifi")
                .putExtra("me", "o")
                .putExtra("gameId", gameId)
                .putExtra("withId", fromId)
                .putExtra("opponentName", creatorName)
                .putExtra("board", boardSize)
                .putExtra("line", lineSize);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        itemView.getContext().startActivity(myIntent);
    }

    /**
     * doTransaction may run more than once, so the game field holds the value from its last run,
     * and onComplete decides by that value.
     */
    private void claimGame(DatabaseReference reference) {
        reference.runTransaction(new Transaction.Handler() {
            Game game = null;
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                game = mutableData.getValue(Game.class);
                // An empty node means the game was deleted or taken. Committing it unchanged
                // leaves game null, so onComplete shows the canceled message.
                if (game == null) {
                    return Transaction.success(mutableData);
                }
                // Only an unclaimed game takes this user as opponent. A game someone else already
                // claimed is written back unchanged, and the opponent check in onComplete then
                // fails.
                if (game.getOpponentId().equals("")) {

                    game.setOpponentId(CurrentUser.getUserId());
                    game.setOpponentName(CurrentUser.getUserName());

                }
                mutableData.setValue(game);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                Log.d("GoogleApiClient", "postTransaction:onComplete:" + databaseError);
                // Joins only if the claim was stored and names this user as opponent. A lost race,
                // a deleted game or a claim that failed or was not committed shows the canceled
                // message.
                if (committed && game != null && game.getOpponentId().equals(CurrentUser.getUserId()))
                    startGame(game);
                else
                    Toast.makeText(itemView.getContext(), R.string.error_canceled_game, Toast.LENGTH_LONG).show();

            }

        });
    }

}
