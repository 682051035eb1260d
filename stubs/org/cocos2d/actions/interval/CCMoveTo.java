// Stand-in for the cocos2d-android engine: moves a node in a straight line, ending on its point.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
    private final CGPoint end;
    private CGPoint from;

    private CCMoveTo(float d, CGPoint p) {
        super(d);
        end = CGPoint.ccp(p.x, p.y);
    }

    public static CCMoveTo action(float d, CGPoint p) {
        return new CCMoveTo(d, p);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        from = node.getPosition();
    }

    @Override
    protected void update(float time) {
        if (time >= duration)
            target.setPosition(end);
        else
            target.setPosition(from.x + (end.x - from.x) * time / duration,
                    from.y + (end.y - from.y) * time / duration);
    }
}
