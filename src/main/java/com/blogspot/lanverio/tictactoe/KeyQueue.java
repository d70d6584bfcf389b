/*
 * Collects the key presses and releases delivered to a view as pooled event objects, and keeps a
 * map of which key codes are down. The constructor attaches itself as the view's key listener and
 * takes focus, because a view receives key events only while it is focused. onKey fills one pooled
 * event per action and appends it to events under this object's lock.
 */
package com.blogspot.lanverio.tictactoe;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------------------------

/**
 * Обрабатываем и храним все события, связанные с нажатием
 */
public class KeyQueue implements View.OnKeyListener {
    // состояние клавиш по их коду
    boolean[] pressedKeys = new boolean[128];
    List<InputSource.KeyEvent2> events = new ArrayList<InputSource.KeyEvent2>();
    List<InputSource.KeyEvent2> eventsBufferTemp = new ArrayList<InputSource.KeyEvent2>();
    ObjectPool<InputSource.KeyEvent2> pool;

    public KeyQueue(View view) {
        ObjectPool.Factory<InputSource.KeyEvent2> factory;
        factory = new ObjectPool.Factory<InputSource.KeyEvent2>() {
            @Override
            public InputSource.KeyEvent2 create() {
                return new InputSource.KeyEvent2();
            }
        };
        pool = new ObjectPool<InputSource.KeyEvent2>(factory, 100);
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    // Обрабатываем события в соответствии с нажатиями клавиш
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // не реагируем на повторные нажатия
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return false;

        // events and pressedKeys change under this object's monitor, so a reader on another thread
        // needs the same lock to see a consistent list.
        synchronized (this) {
            InputSource.KeyEvent2 keyEvent = pool.obtain();
            keyEvent.keyCode = keyCode;
            keyEvent.unicodeChar = (char) event.getUnicodeChar();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyEvent.type = KeyEvent.ACTION_DOWN;
                // Only codes 1 to 126 update the map; other codes are still queued as events.
                if(keyCode > 0 && keyCode < 127)
                    pressedKeys[keyCode] = true; // сверяем по 'карте значений'
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                keyEvent.type = KeyEvent.ACTION_UP;
                if(keyCode > 0 && keyCode < 127)
                    pressedKeys[keyCode] = false;
            }

            events.add(keyEvent);
        }

        // Returning false leaves the key unconsumed, so the view's default handling still runs.
        return false;
    }
}

//--------------------------------------------------------------------------------------------------
