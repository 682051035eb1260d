// Stand-in for the cocos2d-android engine: shows an animation's frames on a sprite, one per delay.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;

public class CCAnimate extends CCIntervalAction {
    private final CCAnimation animation;

    private CCAnimate(CCAnimation animation) {
        super(animation.frames().size() * animation.delay());
        this.animation = animation;
    }

    public static CCAnimate action(CCAnimation animation) {
        return new CCAnimate(animation);
    }

    @Override
    protected void update(float time) {
        int i = Math.min(animation.frames().size() - 1, (int) (time / animation.delay()));
        ((CCSprite) target).setDisplayFrame(animation.frames().get(i));
    }
}
