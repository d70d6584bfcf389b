/*
 * Wraps one TicTacToe activity for tests. The constructor builds the activity through its
 * lifecycle and waits until a scene is running; tests then wait for scenes, let frames pass and
 * send taps. Every wait alternates two things. Idling the main looper runs posted work. Real
 * sleeps let the GL render thread draw frames. Both are needed, since scenes change on frames
 * while the activity reacts on the looper. close pauses, stops and destroys the activity, which
 * also ends the render loop.
 */
package com.blogspot.lanverio.tictactoe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives TicTacToe as a person would: launches it, lets the GL thread stand-in draw frames while
 * the main looper runs, and taps points of the 1080-wide world that the scenes draw in.
 */
class GameDriver {
    final ActivityController<TicTacToe> controller;
    final TicTacToe activity;

    GameDriver(Intent intent) {
        controller = Robolectric.buildActivity(TicTacToe.class, intent).setup();
        activity = controller.get();
        // setup() has already run create, start and resume; the constructor returns only after a
        // frame has set a current scene and the state is Running.
        waitUntil(() -> activity.currentScreen != null && activity.state == BaseGameActivity.GameState.Running,
                "the first frame");
    }

    GameDriver() {
        this(new Intent());
    }

    Scene scene() {
        return activity.currentScreen;
    }

    <T extends Scene> T waitScene(Class<T> type) {
        waitUntil(() -> type.isInstance(activity.currentScreen), type.getSimpleName());
        // The scene is read again for the cast, so it is the one current after the wait.
        return type.cast(activity.currentScreen);
    }

    void waitUntil(BooleanSupplier condition, String what) {
        // Fails after 15 s of wall time, naming what was awaited and the scene current then.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; scene " + activity.currentScreen);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Moves the looper clock 10 ms so delayed posts fall due, then sleeps 5 ms for real so
            // the render thread can draw.
            SystemClock.sleep(10);
            pause(5);
        }
        // A last idle runs whatever the frame that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a few frames pass, so that what a tap set off has run. */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            pause(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits in real time, which the GL thread runs on; SystemClock.sleep only moves the looper's clock. */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Taps a world point, y up, of a scene whose camera shows 1080 units across the surface. */
    void tap(float x, float y) {
        float width = activity.glView.getWidth();
        float height = activity.glView.getHeight();
        // Example: a 1080x1920 view gives a world 1920 high, so world (540, 1920) lands at screen
        // (540, 0); y flips because screen y grows downward.
        float worldHeight = height / width * 1080f;
        touch(MotionEvent.ACTION_DOWN, x / 1080f * width, (1 - y / worldHeight) * height);
        touch(MotionEvent.ACTION_UP, x / 1080f * width, (1 - y / worldHeight) * height);
        // Five frames let the scene read the down and up events before the caller checks.
        frames(5);
    }

    void tap(GameButton button) {
        tap(button.position.x, button.position.y);
    }

    /** The button of that type in a scene's list. */
    static GameButton button(List<GameButton> buttons, int type) {
        // The first match wins; a missing type fails the test.
        for (GameButton b : buttons) if (b.type == type) return b;
        throw new AssertionError("no button " + type);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.glView.dispatchTouchEvent(event);
        event.recycle();
    }

    void close() {
        // Destroying the activity also lets the render loop see isDestroyed and stop.
        controller.pause().stop().destroy();
    }
}
