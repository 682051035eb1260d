// Stand-in for the cocos2d-android engine: the base of the actions that the director's frame loop
// steps on a node.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
    protected CCNode target;
    protected float duration, elapsed;

    public void start(CCNode node) {
        target = node;
        elapsed = 0;
    }

    /** Advances by dt; gives the time left over once the action is done, or -1 while it runs. */
    public float step(float dt) {
        elapsed += dt;
        update(Math.min(elapsed, duration));
        return elapsed >= duration ? elapsed - duration : -1;
    }

    /** Shows the action as it stands time seconds after its start. */
    protected void update(float time) {
    }
}
