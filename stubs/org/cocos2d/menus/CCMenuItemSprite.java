// Stand-in for the cocos2d-android engine: a menu item that shows its selected image while pressed.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;

public class CCMenuItemSprite extends CCMenuItem {
    /**
     * Keeps no disabled image, unlike the engine's CCMenuItemSprite, which also has a third image
     * shown while the item is disabled.
     */
    private final CCSprite normalImage, selectedImage;

    protected CCMenuItemSprite(CCSprite normal, CCSprite selected, Object target, String selector) {
        super(target, selector);
        normalImage = normal;
        selectedImage = selected;
        for (CCSprite image : new CCSprite[] { normal, selected }) {
            image.setAnchorPoint(0, 0);
            addChild(image);
        }
        setContentSize(normal.getContentSize());
        unselected();
    }

    public static CCMenuItemSprite item(CCSprite normal, CCSprite selected) {
        return new CCMenuItemSprite(normal, selected, null, null);
    }

    public static CCMenuItemSprite item(CCSprite normal, CCSprite selected, Object target, String selector) {
        return new CCMenuItemSprite(normal, selected, target, selector);
    }

    @Override
    public void selected() {
        super.selected();
        normalImage.setVisible(false);
        selectedImage.setVisible(true);
    }

    @Override
    public void unselected() {
        super.unselected();
        normalImage.setVisible(true);
        selectedImage.setVisible(false);
    }
}
