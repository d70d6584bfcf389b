/*
 * Playback handle; each call passes that play's own volume.
 */
package com.blogspot.lanverio.tictactoe;

/**
 * A loaded sound effect; each play call starts it at the given volume.
 */
public interface Sound {
    void play(float volume);
}
