/*
 * Abstract binding for one game row that exposes the stars text and play button. It also holds the
 * Game the row displays, which the subclass's setGame stores and getGame returns.
 */
package com.blogspot.lanverio.tictactoe.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.blogspot.lanverio.tictactoe.gamemodel.Game;

public abstract class ItemGameBinding extends ViewDataBinding {

  public final TextView starsText;

  public final Button playButton;

  /**
   * Stays null until setGame is called, so getGame can return null for a fresh row.
   */
  protected Game mGame;

  protected ItemGameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, TextView starsText, Button play) {
    super(_bindingComponent, _root, _localFieldCount);
    this.starsText = starsText;
    this.playButton = play;
  }

  public abstract void setGame(Game item);

  public Game getGame( ) {
    return this.mGame;
  }
}
