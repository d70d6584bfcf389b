package com.blogspot.lanverio.tictactoe;

//--------------------------------------------------------------------------------------------------

public class DualPointSprite extends Tile {
    /**
     * The constructor does not set velocity or size, so both start at zero.
     */
    final public Vector2 velocity = new Vector2();
    final public Vector2 size = new Vector2(); // размерность

    public DualPointSprite(float positionX, float positionY, float width, float height) {
        super(positionX, positionY, width, height);
    }
}

//--------------------------------------------------------------------------------------------------
