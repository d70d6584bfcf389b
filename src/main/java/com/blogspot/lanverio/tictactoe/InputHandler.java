/*
 * Builds the input readers for a view, and serves touch events from one of two touch handlers
 * chosen by the platform API level.
 */
package com.blogspot.lanverio.tictactoe;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.List;

//--------------------------------------------------------------------------------------------------

public class InputHandler implements InputSource {
    TouchHandler delegate;
    TiltSensor accelerationHandler;
    // приемник ввода
    public InputHandler(Context context, View view, float scaleX, float scaleY) {
        accelerationHandler = new TiltSensor(context);
        // keyHandler is not stored, but its constructor registers it as the view's key listener.
        KeyQueue keyHandler = new KeyQueue(view);
        // The SDK string is parsed as an integer. API levels below 5 get TouchInputSource, and
        // later ones get TouchInput.
        if(Integer.parseInt(Build.VERSION.SDK) < 5)
            delegate = new TouchInputSource(view, scaleX, scaleY);
        else
            delegate = new TouchInput(view, scaleX, scaleY);
    }
    @Override
    public List<Touch> getTouches() {
        return delegate.getTouchEvents();
    }
}

//--------------------------------------------------------------------------------------------------
