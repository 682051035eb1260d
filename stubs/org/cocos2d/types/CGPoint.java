// Stand-in for the cocos2d-android engine: a point in the engine's coordinates (y runs up).
package org.cocos2d.types;

public class CGPoint {
    public float x, y;

    public static CGPoint ccp(float x, float y) {
        CGPoint p = new CGPoint();
        p.x = x;
        p.y = y;
        return p;
    }
}
