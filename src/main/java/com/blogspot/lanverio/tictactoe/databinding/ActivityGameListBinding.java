/*
 * Abstract binding for the game-list screen that holds the view references its subclass resolves
 * from the inflated layout. Only the root layout, both game buttons and the game list are kept as
 * fields. The ad view, divider, radio buttons, radio group and location text are accepted by the
 * constructor but dropped, so code that needs them must find them by id.
 */
package com.blogspot.lanverio.tictactoe.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

public abstract class ActivityGameListBinding extends ViewDataBinding {
  public final RelativeLayout rootLayout;

  public final Button createGameButton;

  public final Button deleteGameButton;

  public final RecyclerView gameList;

  /**
   * The subclass passes views in this exact parameter order, so swapping two arguments of the same
   * type, such as the two Buttons, would quietly bind the wrong view.
   */
  protected ActivityGameListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdView adView, RelativeLayout rootLayout, Button createGameButton, Button deleteGameButton,
      View delimeterView, RecyclerView gameList, RadioButton radioButtonHusband,
      RadioButton radioButtonKitten, RadioGroup radioGroup, TextView userLocationIconTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.createGameButton = createGameButton;
    this.deleteGameButton = deleteGameButton;
    this.gameList = gameList;
  }
}
