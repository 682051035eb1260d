// Stand-in for the cocos2d-android engine: a sprite shows one frame, whose size is its content size.
package org.cocos2d.nodes;

public class CCSprite extends CCNode {
    private CCSpriteFrame frame;

    public static CCSprite sprite(String file) {
        return sprite(CCSpriteFrame.load(file));
    }

    public static CCSprite sprite(CCSpriteFrame frame) {
        CCSprite s = new CCSprite();
        s.setDisplayFrame(frame);
        return s;
    }

    public void setDisplayFrame(CCSpriteFrame f) {
        frame = f;
        setContentSize(f.size);
    }
}
