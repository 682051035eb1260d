// Stand-in for the cocos2d-android engine: an action that lasts a given time; on its own it waits.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.CCAction;

public class CCIntervalAction extends CCAction {
    protected CCIntervalAction(float d) {
        duration = d;
    }

    public static CCIntervalAction action(float d) {
        return new CCIntervalAction(d);
    }
}
