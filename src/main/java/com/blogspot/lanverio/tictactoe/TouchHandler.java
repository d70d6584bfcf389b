/*
 * An Android touch listener that also returns the touch events it has gathered.
 */
package com.blogspot.lanverio.tictactoe;

import android.view.View;

import java.util.List;

public interface TouchHandler extends View.OnTouchListener {
    public List<InputSource.Touch> getTouchEvents();
}
