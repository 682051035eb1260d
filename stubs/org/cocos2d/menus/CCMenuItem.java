// Stand-in for the cocos2d-android engine: a menu item is selected while pressed and, when
// activated, calls its target's selector.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

public class CCMenuItem extends CCNode {
    private Object target;
    private String selector;
    private boolean isSelected;

    protected CCMenuItem(Object target, String selector) {
        this.target = target;
        this.selector = selector;
    }

    public void selected() {
        isSelected = true;
    }

    public void unselected() {
        isSelected = false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void activate() {
        if (target != null && selector != null)
            callSelector(target, selector);
    }
}
