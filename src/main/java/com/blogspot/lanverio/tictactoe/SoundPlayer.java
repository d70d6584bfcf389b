package com.blogspot.lanverio.tictactoe;

import android.media.SoundPool;

//--------------------------------------------------------------------------------------------------

public class SoundPlayer implements Sound {
    int soundId;
    SoundPool soundPool;

    public SoundPlayer(SoundPool soundPool, int soundId) {
        this.soundId = soundId;
        this.soundPool = soundPool;
    }

    @Override
    public void play(float volume) {
        // Each call starts a new playback, using volume as both left and right volume, with
        // priority 0, no loop and normal rate.
        this.soundPool.play(soundId, volume, volume, 0, 0, 1);
    }
}

//--------------------------------------------------------------------------------------------------
