/*
 * Runs a GLSurfaceView's renderer on a background loop during tests, giving it the usual GL
 * callbacks with a GL10 whose methods only return zero, false or null. setRenderer starts the
 * loop. onPause and onResume only flip the volatile resumed flag that the loop polls. After each
 * pause the renderer therefore sees the surface created and changed again, once the view is
 * resumed and has a width.
 */
package com.blogspot.lanverio.tictactoe;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL thread and GL10 of GLSurfaceView (a host part: Robolectric draws no frame).
 * setRenderer starts a thread of its own that, while the view is resumed and laid out, calls
 * onSurfaceCreated once per resume, then onDrawFrame about every 16 ms with a GL10 whose calls
 * do nothing; it ends when the activity is destroyed.
 */
@Implements(GLSurfaceView.class)
public class GLThreadStandIn extends ShadowGLSurfaceView {
    /**
     * A dynamic proxy answers every GL10 call without drawing: int methods give 0, boolean methods
     * give false, and void or object methods give null, so a renderer reading values back gets
     * defaults.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) ->
                    method.getReturnType() == int.class ? 0
                            : method.getReturnType() == boolean.class ? false : null);

    @RealObject
    private GLSurfaceView view;
    /**
     * Written on the main thread by onPause and onResume and read by the render loop, hence
     * volatile; it starts true so frames flow before any onResume arrives.
     */
    private volatile boolean resumed = true;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        Thread thread = new Thread(() -> run(renderer), "GLThread");
        // A daemon thread, so a loop still running cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void run(GLSurfaceView.Renderer renderer) {
        // The view's context must be an Activity or this cast fails; the loop leaves only when
        // that activity is destroyed or the thread is interrupted.
        Activity activity = (Activity) view.getContext();
        boolean created = false;
        while (!activity.isDestroyed()) {
            // A zero width means the view is not laid out yet; drawing needs both layout and
            // resume.
            if (resumed && view.getWidth() > 0) {
                if (!created) {
                    renderer.onSurfaceCreated(GL, null);
                    renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
                    created = true;
                }
                renderer.onDrawFrame(GL);
            } else {
                // Reset so that the next resumed pass calls onSurfaceCreated and onSurfaceChanged
                // again before drawing.
                created = false;
            }
            try {
                // Real-time sleep, about 60 passes per second; the looper's clock plays no part.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    @Implementation
    protected void onPause() {
        resumed = false;
    }

    @Override
    @Implementation
    protected void onResume() {
        resumed = true;
    }
}
