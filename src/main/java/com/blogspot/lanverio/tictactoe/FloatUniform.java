package com.blogspot.lanverio.tictactoe;

/**
 * A settable float value; callers push one value at a time through setValue.
 */
public interface FloatUniform {
    void setValue(float value);
}
