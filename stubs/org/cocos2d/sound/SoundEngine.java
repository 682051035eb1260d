// Stand-in for the cocos2d-android engine's SoundEngine: plays the raw resources through Android's
// SoundPool, the music looping at the sound volume and effects once at the effects volume.
package org.cocos2d.sound;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Keeps one SoundPool id per resource, so each file loads once and preloading a sound or an effect
 * does the same; only the latest playSound stream gets paused or re-volumed.
 */
public class SoundEngine {
    private static SoundEngine engine;
    public final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
    private final SparseIntArray soundIds = new SparseIntArray();
    private float soundVolume = 1, effectsVolume = 1;
    private int musicStream;

    public static SoundEngine sharedEngine() {
        if (engine == null)
            engine = new SoundEngine();
        return engine;
    }

    private int load(Context context, int resId) {
        int id = soundIds.get(resId);
        if (id == 0) {
            id = soundPool.load(context, resId, 1);
            soundIds.put(resId, id);
        }
        return id;
    }

    public void preloadSound(Context context, int resId) {
        load(context, resId);
    }

    public void preloadEffect(Context context, int resId) {
        load(context, resId);
    }

    public void playSound(Context context, int resId, boolean loop) {
        musicStream = soundPool.play(load(context, resId), soundVolume, soundVolume, 1, loop ? -1 : 0, 1);
    }

    public void pauseSound() {
        soundPool.pause(musicStream);
    }

    public void playEffect(Context context, int resId) {
        soundPool.play(load(context, resId), effectsVolume, effectsVolume, 1, 0, 1);
    }

    public void setSoundVolume(float volume) {
        soundVolume = volume;
        soundPool.setVolume(musicStream, volume, volume);
    }

    public void setEffectsVolume(float volume) {
        effectsVolume = volume;
    }
}
