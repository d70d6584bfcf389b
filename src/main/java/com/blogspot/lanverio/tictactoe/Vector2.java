/*
 * Mutable 2D float vector. Every operation changes this instance and returns it, so calls can be
 * chained, and a shared instance changes for all of its holders.
 */
package com.blogspot.lanverio.tictactoe;

public class Vector2 {
    /**
     * Multiply degrees by this to get radians, or multiply radians by RAD_TO_DEG to get degrees.
     */
    public static float DEG_TO_RAD = 0.017453294f;
    public static float RAD_TO_DEG = 57.295776f;

    public float x, y;

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public Vector2 scale(float f) {
        x *= f;
        y *= f;
        return this;
    }

    public Vector2 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public Vector2 add(Vector2 vec) {
        this.x += vec.x;
        this.y += vec.y;
        return this;
    }

    public Vector2 normalize() {
        float len = this.length();
        // A zero vector is left as is rather than divided by zero; (3,4) becomes (0.6,0.8).
        if (len != 0) {
            this.x /= len;
            this.y /= len;
        }
        return this;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2() {

    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 set(Vector2 vec) {
        this.x = vec.x;
        this.y = vec.y;
        return this;
    }

    public Vector2 subtract(float x, float y) {
        this.x -= x;
        this.y -= y;
        return this;
    }

    public Vector2 subtract(Vector2 vec) {
        this.x -= vec.x;
        this.y -= vec.y;
        return this;
    }
}
