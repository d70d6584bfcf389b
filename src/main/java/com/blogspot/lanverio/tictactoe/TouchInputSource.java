/*
 * Collects touch events from an Android view on the UI thread into a pending list, and hands them
 * to the game loop in batches. Each call to getTouchEvents returns the Touch objects of the
 * previous batch to a pool and moves the pending events into the returned list. Both methods
 * synchronize on this instance, so no touch can be added while a swap is in progress. The caller
 * must finish with a returned batch before calling again, because its objects are recycled and
 * reused. Coordinates are scaled by scaleX and scaleY before they are queued.
 */
package com.blogspot.lanverio.tictactoe;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchInputSource implements TouchHandler {
        List<InputSource.Touch> events = new ArrayList();
        List<InputSource.Touch> pendingEvents = new ArrayList();
        /**
         * Supplies and takes back Touch objects; the factory creates new ones when needed.
         */
        ObjectPool<InputSource.Touch> eventPool;
        float scaleX;
        float scaleY;

        public TouchInputSource(View view, float scaleX, float scaleY) {
            ObjectPool.Factory factory = new ObjectPool.Factory<InputSource.Touch>() {
                @Override
                public InputSource.Touch create() {
                    return new InputSource.Touch();
                }
            };
            this.eventPool = new ObjectPool(factory, 100);
            // Registers this handler so that the view sends its events to onTouch.
            view.setOnTouchListener(this);
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        @Override
        public List<InputSource.Touch> getTouchEvents() {
            synchronized (this) {
                int len = this.events.size();

                for (int i = 0; i < len; ++i) {
                    // The previous batch is recycled here, so any list returned earlier now holds
                    // objects that onTouch may reuse.
                    this.eventPool.recycle(this.events.get(i));
                }

                this.events.clear();
                this.events.addAll(this.pendingEvents);
                this.pendingEvents.clear();
                // The same list object is returned on every call, refilled each time.
                return this.events;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            synchronized (this) {
                InputSource.Touch touch = this.eventPool.obtain();
                // Cancel is reported as an up.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Codes queued: 0 for down, 1 for up, 2 for move.
                        touch.type = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        touch.type = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touch.type = 2;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touch.type = 1;
                        break;
                    // Other codes, such as a second finger's, are not queued.
                    default:
                        this.eventPool.recycle(touch);
                        return true;
                }

                // Scales view pixels and truncates them: with scaleX 0.5, an x of 801 becomes 400.
                touch.x = (int) (event.getX() * this.scaleX);
                touch.y = (int) (event.getY() * this.scaleY);
                this.pendingEvents.add(touch);
                // Returning true tells Android that the event was consumed.
                return true;
            }
        }
    }
