/*
 * A DualPointSprite built from a center point, width and height.
 */
package com.blogspot.lanverio.tictactoe;

class Rectangle extends DualPointSprite {

    Rectangle(float centerX, float centerY, float width, float height) {
        super(centerX, centerY, width, height);
    }
}
