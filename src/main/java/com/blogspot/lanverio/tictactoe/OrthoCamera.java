/*
 * Sets the OpenGL viewport and an orthographic projection that shows width by height world units
 * around center, scaled by zoom, and maps touch pixels back into those world units.
 * applyProjection leaves GL in modelview mode with an identity matrix, ready for drawing.
 */
package com.blogspot.lanverio.tictactoe;

import javax.microedition.khronos.opengles.GL10;

public class OrthoCamera {
    final GlContext surface;

    public final float width, height;
    public final Vector2 center;
    public float zoom;

    public OrthoCamera(GlContext surface, float width, float height) {
        this.surface = surface;
        this.width = width;
        this.height = height;
        center = new Vector2(width / 2, height / 2);
        zoom = 1.0f;
    }

    public void applyProjection() {
        GL10 gl = surface.getGl();
        gl.glViewport(0, 0, surface.getWidth(), surface.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // A zoom of 2 doubles the visible area; near 1 and far -1 give a flat depth range.
        gl.glOrthof(center.x - this.width * this.zoom / 2, center.x + this.width * this.zoom / 2,
                    center.y - this.height * this.zoom / 2, center.y + this.height * this.zoom / 2,
                    1, -1);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * With world 800 by 480, surface 1600 by 960, zoom 1 and center (400,240), pixel (800,240)
     * becomes (400,360); y is flipped because screen rows grow downward.
     */
    public void screenToWorld(Vector2 vec) {
        vec.x = vec.x / surface.getWidth() * this.width * zoom;
        vec.y = (1 - vec.y / surface.getHeight()) * this.height * zoom;
        vec.add(center);
        vec.subtract(this.width * zoom / 2, this.height * zoom / 2);
    }
}
