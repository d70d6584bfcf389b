/*
 * Maps elapsed time to one of a fixed list of texture regions, each shown for frameDuration; mode
 * 1 stops on the last frame and any other mode loops.
 */
package com.blogspot.lanverio.tictactoe;

public class FrameSequence {
    final CellRect[] frames;
    final float frameDuration;

    public FrameSequence(float frameDuration, CellRect... frames) {
        this.frameDuration = frameDuration;
        this.frames = frames;
    }

    public CellRect getFrame(float stateTime, int mode) {
        int frame = (int) (stateTime / frameDuration);
        // Time 0.45 at 0.1 per frame over three frames gives index 4, clamped to 2 here or wrapped
        // to 1 below.
        if (mode == 1) {
            frame = Math.min(frames.length - 1, frame);
        } else {
            frame %= frames.length;
        }
        return frames[frame];
    }
}
