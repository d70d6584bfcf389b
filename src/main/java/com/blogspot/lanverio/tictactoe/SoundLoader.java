/*
 * Factory that turns an asset file name into a playable Sound.
 */
package com.blogspot.lanverio.tictactoe;

/**
 * Loads a sound effect from the assets by file name.
 */
public interface SoundLoader {
    Sound newSound(String name);
}
