/*
 * Abstract binding for the game-settings screen. It keeps six of the eight views its subclass
 * resolves and drops the ad view and the buttons container. Some fields are named differently from
 * their constructor parameters: progress is stored as progressBar, and spinnerBoardSize and
 * spinnerLineSize become boardSizeSpinner and lineSizeSpinner.
 */
package com.blogspot.lanverio.tictactoe.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

public abstract class ActivityGameSettingsBinding extends ViewDataBinding {
  public final RelativeLayout rootLayout;

  public final Button createGameButton;

  public final ProgressBar progressBar;

  public final Spinner boardSizeSpinner;

  public final Spinner lineSizeSpinner;

  public final TextView userNameText;

  /**
   * Callers must supply views in this parameter order, which does not follow the slot order the
   * subclass uses.
   */
  protected ActivityGameSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdView adView, RelativeLayout rootLayout, LinearLayout buttons, Button createGameButton,
      ProgressBar progress, Spinner spinnerBoardSize, Spinner spinnerLineSize,
      TextView userNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.createGameButton = createGameButton;
    this.progressBar = progress;
    this.boardSizeSpinner = spinnerBoardSize;
    this.lineSizeSpinner = spinnerLineSize;
    this.userNameText = userNameText;
  }
}
