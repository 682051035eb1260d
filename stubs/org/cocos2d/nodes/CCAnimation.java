// Stand-in for the cocos2d-android engine: a named list of frames shown one per delay.
package org.cocos2d.nodes;

import java.util.ArrayList;

public class CCAnimation {
    private final ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
    private final float delay;

    private CCAnimation(float delay) {
        this.delay = delay;
    }

    public static CCAnimation animation(String name) {
        // The name is ignored in this stub; cocos2d's animation keeps it.
        return new CCAnimation(0);
    }

    public static CCAnimation animation(String name, float delay) {
        return new CCAnimation(delay);
    }

    public void addFrame(String file) {
        frames.add(CCSpriteFrame.load(file));
    }

    public ArrayList<CCSpriteFrame> frames() {
        return frames;
    }

    public float delay() {
        return delay;
    }
}
