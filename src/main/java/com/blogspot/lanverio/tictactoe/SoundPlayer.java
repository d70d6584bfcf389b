package com.blogspot.lanverio.tictactoe;

import android.media.SoundPool;

//--------------------------------------------------------------------------------------------------

public class SoundPlayer implements FloatUniform {
    int streamId;
    SoundPool soundPool;

    public SoundPlayer(SoundPool soundPool, int streamId) {
        this.streamId = streamId;
        this.soundPool = soundPool;
    }

    @Override
    public void setValue(float value) {
        // Each call starts a new playback, using value as both left and right volume, with
        // priority 0, no loop and normal rate. streamId is passed as the sound ID.
        this.soundPool.play(streamId, value, value, 0, 0, 1);
    }
}

//--------------------------------------------------------------------------------------------------
