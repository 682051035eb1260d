// Stand-in for the cocos2d-android engine: calls the target's public no-argument method when
// reached.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCAction {
    private final Object callTarget;
    private final String selector;

    private CCCallFunc(Object target, String selector) {
        callTarget = target;
        this.selector = selector;
    }

    public static CCCallFunc action(Object target, String selector) {
        return new CCCallFunc(target, selector);
    }

    @Override
    protected void update(float time) {
        CCNode.callSelector(callTarget, selector);
    }
}
