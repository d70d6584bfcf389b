/*
 * Loads sound files from the app's assets into one SoundPool and wraps each loaded id in a
 * SoundPlayer. The constructor routes the hardware volume keys to the music stream that the pool
 * plays on.
 */
package com.blogspot.lanverio.tictactoe;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class AndroidSoundLoader implements SoundLoader {
    AssetManager assets;
    SoundPool soundPool;

    public AndroidSoundLoader(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        assets = activity.getAssets();
        // Up to 20 sounds can play at once, and every Sound made by this loader shares this one
        // pool.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public Sound newSound(String filename) {

        try {
            AssetFileDescriptor descriptor = assets.openFd(filename);
            int soundId = soundPool.load(descriptor, 0);
            // Only the returned id is kept, and the descriptor is closed right after load.
            descriptor.close();
            return new SoundPlayer(soundPool, soundId);
        } catch (IOException e) {
            // A missing or unreadable asset raises an unchecked exception that names the file.
            throw new RuntimeException("Cannot to load sound '" + filename + "'");
        }

    }
}
