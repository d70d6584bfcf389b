/*
 * Axis-aligned rectangle kept as four corner points plus width and height.
 */
package com.blogspot.lanverio.tictactoe;

public class Quad {
    final Vector2 leftBottom;
    final Vector2 rightBottom;
    final Vector2 rightTop;
    final Vector2 leftTop;

    public float width;
    public float height;

    /**
     * Takes the left-bottom corner: (10, 20, 100, 50) spans (10,20) to (110,70).
     */
    Quad(float x, float y, float w, float h) {
        this.leftBottom = new Vector2(x, y);
        this.width = w;
        this.height = h;
        this.leftTop = new Vector2(x, y + h);
        this.rightBottom = new Vector2(x + w, y);
        this.rightTop = new Vector2(x + w, y + h);
    }

    /**
     * Takes the centre instead: (60, 45, 100, 50) gives those same corners.
     */
    void setBounds(float x, float y, float w, float h) {
        leftBottom.set(x - w / 2, y - h / 2);
        width = w;
        height = h;
        leftTop.set(x - w / 2, y + h / 2);
        rightBottom.set(x + w / 2, y - h / 2);
        rightTop.set(x + w / 2, y + h / 2);
    }
}
