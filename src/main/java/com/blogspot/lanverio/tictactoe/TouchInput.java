/*
 * Collects Android touch events from a View into pooled Touch objects and hands them out in
 * batches. onTouch, set on the view in the constructor, turns each down, move, up or cancel into a
 * Touch of type 0, 2 or 1 with coordinates multiplied by scaleX and scaleY, and appends it to
 * pendingEvents. getTouchEvents returns the previous batch's objects to the pool and swaps the
 * pending ones in, so a returned list and its objects stay valid only until the next call. Both
 * methods lock on this instance, since they share the lists.
 */
package com.blogspot.lanverio.tictactoe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchInput implements TouchHandler {
    /**
     * Last known state per pointer; the pointer id from MotionEvent is used directly as the index.
     */
    boolean[] pressed = new boolean[20];
    int[] touchX = new int[20];
    int[] touchY = new int[20];
    List<InputSource.Touch> events = new ArrayList<InputSource.Touch>();
    List<InputSource.Touch> pendingEvents = new ArrayList<InputSource.Touch>();
    ObjectPool<InputSource.Touch> eventPool;
    float scaleX;
    float scaleY;
    private VelocityTracker velocityTracker = null;

    public TouchInput(View view, float scaleX, float scaleY) {
        ObjectPool.Factory<InputSource.Touch> factory = new ObjectPool.Factory<InputSource.Touch>() {
            @Override
            public InputSource.Touch create() {
                return new InputSource.Touch();
            }
        };
        eventPool = new ObjectPool<InputSource.Touch>(factory, 100);
        view.setOnTouchListener(this);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        synchronized (this) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // For pointer down and up the action also encodes which pointer changed; masking and
            // shifting extracts that index, which is then mapped to the pointer's id.
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int pointerId = event.getPointerId(pointerIndex);
            InputSource.Touch touch;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Each new pointer clears the velocity history, so velocity is measured from
                    // the most recent down.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                    touch = eventPool.obtain();
                    // touch down
                    touch.type = 0;
                    touch.pointer = pointerId;
                    touch.x = touchX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
                    touch.y = touchY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);
                    pressed[pointerId] = true;
                    pendingEvents.add(touch);
                    break;

                // One MOVE event carries every active pointer, so one drag Touch is made per
                // pointer.
                case MotionEvent.ACTION_MOVE:
                    int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        pointerIndex = i;
                        pointerId = event.getPointerId(pointerIndex);
                        touch = eventPool.obtain();
                        // touch dragged
                        touch.type = 2;
                        touch.pointer = pointerId;
                        touch.x = touchX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
                        touch.y = touchY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                            // Velocity in pixels per second (1000 ms), then scaled like the
                            // coordinates.
                            velocityTracker.computeCurrentVelocity(1000);

                            touch.velocityX = velocityTracker.getXVelocity(pointerId) * scaleX;
                            touch.velocityY = velocityTracker.getYVelocity(pointerId) * scaleY;
                        }

                        pendingEvents.add(touch);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel both end the touch; the tracker is released, so the next down
                    // starts a fresh one.
                    touch = eventPool.obtain();
                    // touch up
                    touch.type = 1;
                    touch.pointer = pointerId;
                    touch.x = touchX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
                    touch.y = touchY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);
                    pressed[pointerId] = false;
                    pendingEvents.add(touch);
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }
    @Override
    public List<InputSource.Touch> getTouchEvents() {
        synchronized (this) {
            int len = events.size();
            // The objects handed out by the last call go back to the pool before the list is
            // refilled.
            for (int i = 0; i < len; i++) {
                eventPool.recycle(events.get(i));
            }
            events.clear();
            events.addAll(pendingEvents);
            pendingEvents.clear();
            return events;
        }
    }
}
