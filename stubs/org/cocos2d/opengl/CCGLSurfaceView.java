// Stand-in for the cocos2d-android engine: the activity's view. It renders nothing; its touches go
// to the menus of the running scene, topmost first.
package org.cocos2d.opengl;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCGLSurfaceView extends View {
    private CCMenu touchedMenu;

    public CCGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CCDirector director = CCDirector.sharedDirector();
        // Android's y runs down from the top, the engine's up from the bottom.
        CGPoint p = CGPoint.ccp(event.getX(), director.winSize().height - event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && director.getRunningScene() != null) {
            List<CCMenu> menus = new ArrayList<CCMenu>();
            collectMenus(director.getRunningScene(), menus);
            touchedMenu = null;
            for (int i = menus.size() - 1; i >= 0 && touchedMenu == null; i--)
                if (menus.get(i).ccTouchesBegan(p))
                    touchedMenu = menus.get(i);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && touchedMenu != null) {
            touchedMenu.ccTouchesEnded(p);
            touchedMenu = null;
        }
        return true;
    }

    /** In drawing order: a node's later children and their children come out on top. */
    private static void collectMenus(CCNode node, List<CCMenu> menus) {
        if (node instanceof CCMenu)
            menus.add((CCMenu) node);
        for (CCNode child : node.getChildren())
            collectMenus(child, menus);
    }
}
