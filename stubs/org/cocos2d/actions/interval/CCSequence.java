// Stand-in for the cocos2d-android engine: runs its actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
    private final CCAction[] actions;
    private int current;

    private CCSequence(CCAction[] actions) {
        // The duration stays zero in this stub; cocos2d's sequence lasts its actions' summed time.
        super(0);
        this.actions = actions;
    }

    public static CCSequence actions(CCAction... actions) {
        return new CCSequence(actions);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        current = 0;
        actions[0].start(node);
    }

    @Override
    public float step(float dt) {
        float left;
        while ((left = actions[current].step(dt)) >= 0) {
            if (++current == actions.length)
                return left;
            actions[current].start(target);
            dt = left;
        }
        return -1;
    }
}
