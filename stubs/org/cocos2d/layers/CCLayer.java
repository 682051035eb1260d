// Stand-in for the cocos2d-android engine: a layer is as large as the screen and placed by its
// origin.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
    public CCLayer() {
        relativeAnchorPoint = false;
        setContentSize(CCDirector.sharedDirector().winSize());
    }

    public static CCLayer node() {
        return new CCLayer();
    }
}
