// Stand-in for the cocos2d-android engine: a menu item that shows one of its items and, when
// activated, switches to the next before it calls its selector.
package org.cocos2d.menus;

public class CCMenuItemToggle extends CCMenuItem {
    private final CCMenuItem[] items;
    private int selectedIndex = -1;

    private CCMenuItemToggle(Object target, String selector, CCMenuItem[] items) {
        super(target, selector);
        this.items = items;
        setSelectedIndex(0);
    }

    public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
        return new CCMenuItemToggle(target, selector, items);
    }

    public void setSelectedIndex(int index) {
        if (index == selectedIndex)
            return;
        selectedIndex = index;
        removeAllChildren(false);
        items[index].setAnchorPoint(0, 0);
        addChild(items[index]);
        setContentSize(items[index].getContentSize());
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    @Override
    public void selected() {
        super.selected();
        items[selectedIndex].selected();
    }

    @Override
    public void unselected() {
        super.unselected();
        items[selectedIndex].unselected();
    }

    @Override
    public void activate() {
        setSelectedIndex((selectedIndex + 1) % items.length);
        super.activate();
    }
}
