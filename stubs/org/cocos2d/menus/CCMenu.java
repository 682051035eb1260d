// Stand-in for the cocos2d-android engine: a layer of menu items that takes touches while it is
// touch-enabled and shown.
package org.cocos2d.menus;

import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenu extends CCLayer {
    private boolean isTouchEnabled = true;
    private CCMenuItem selectedItem;

    public static CCMenu menu(CCMenuItem... items) {
        CCMenu menu = new CCMenu();
        for (CCMenuItem item : items)
            menu.addChild(item);
        return menu;
    }

    public void setIsTouchEnabled(boolean enabled) {
        isTouchEnabled = enabled;
    }

    /** Takes the touch when a shown item lies under the finger, and selects it. */
    public boolean ccTouchesBegan(CGPoint p) {
        for (CCNode n = this; n != null; n = n.getParent())
            if (!n.getVisible())
                return false;
        selectedItem = isTouchEnabled ? itemForTouch(p) : null;
        if (selectedItem == null)
            return false;
        selectedItem.selected();
        return true;
    }

    /** Activates the item when the finger is released over it. */
    public void ccTouchesEnded(CGPoint p) {
        selectedItem.unselected();
        if (itemForTouch(p) == selectedItem)
            selectedItem.activate();
        selectedItem = null;
    }

    private CCMenuItem itemForTouch(CGPoint p) {
        List<CCNode> items = getChildren();
        for (int i = items.size() - 1; i >= 0; i--) {
            CCNode item = items.get(i);
            CGPoint q = item.convertToNodeSpace(p);
            if (item.getVisible() && q.x >= 0 && q.y >= 0
                    && q.x <= item.getContentSize().width && q.y <= item.getContentSize().height)
                return (CCMenuItem) item;
        }
        return null;
    }
}
