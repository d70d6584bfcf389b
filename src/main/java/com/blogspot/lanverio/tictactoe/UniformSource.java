package com.blogspot.lanverio.tictactoe;

/**
 * Looks up a float uniform by name so callers can set its value.
 */
public interface UniformSource {
    FloatUniform getUniform(String name);
}
