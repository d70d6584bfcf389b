/*
 * Shows a list of Game records in a RecyclerView: each row gets its own GameViewHolder, and
 * binding a row hands it the game at that position.
 */
package com.blogspot.lanverio.tictactoe.wifi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.lanverio.tictactoe.R;
import com.blogspot.lanverio.tictactoe.gamemodel.Game;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameViewHolder> {
    private Context context;
    /**
     * Stored as given, so the row count and every bound row come straight from this list.
     */
    private List<Game> games;

    public GameListAdapter(Context context, List<Game> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.game_list_item, parent, false);
        return new GameViewHolder(binding.getRoot());
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        // The holder's click handler reads this bound game back, so a recycled row always acts on
        // the game it currently shows.
        holder.binding.setGame(games.get(position)); // Important binder in Adapter
    }
}
