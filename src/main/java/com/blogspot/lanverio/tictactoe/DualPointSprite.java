package com.blogspot.lanverio.tictactoe;

//--------------------------------------------------------------------------------------------------

public class DualPointSprite extends Tile {
    /**
     * The constructor does not set position2 or size, so both start at zero.
     */
    final public Vector2 position2 = new Vector2(); // вторая точка
    final public Vector2 size = new Vector2(); // размерность

    public DualPointSprite(float positionX, float positionY, float width, float height) {
        super(positionX, positionY, width, height);
    }
}

//--------------------------------------------------------------------------------------------------
