// Stand-in for the cocos2d-android engine: the node tree that scenes, layers, sprites, labels and
// menus share. It keeps what the game sets and steps actions and schedules; it draws nothing.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCNode {
    private final List<CCNode> children = new ArrayList<CCNode>();
    private final List<CCAction> actions = new ArrayList<CCAction>();
    private final List<Timer> timers = new ArrayList<Timer>();
    private CCNode parent;
    private int zOrder;
    private CGPoint position = CGPoint.ccp(0, 0);
    private CGPoint anchorPoint = CGPoint.ccp(0.5f, 0.5f);
    private CGSize contentSize = CGSize.make(0, 0);
    private float scaleX = 1, scaleY = 1;
    private boolean visible = true;
    /** Sprites and menu items are placed by their anchor; layers and scenes by their origin. */
    protected boolean relativeAnchorPoint = true;
    protected int opacity = 255;
    protected ccColor3B color = ccColor3B.ccc3(255, 255, 255);

    public void addChild(CCNode child) {
        addChild(child, 0);
    }

    /** Children stay in z order; one added later with the same z comes after the others. */
    public void addChild(CCNode child, int z) {
        int i = 0;
        while (i < children.size() && children.get(i).zOrder <= z)
            i++;
        child.zOrder = z;
        child.parent = this;
        children.add(i, child);
    }

    public void removeAllChildren(boolean cleanup) {
        for (CCNode child : children) {
            if (cleanup)
                child.cleanup();
            child.parent = null;
        }
        children.clear();
    }

    private void cleanup() {
        stopAllActions();
        unscheduleAllSelectors();
        for (CCNode child : children)
            child.cleanup();
    }

    public List<CCNode> getChildren() {
        return children;
    }

    public CCNode getParent() {
        return parent;
    }

    public void onEnter() {
        for (CCNode child : new ArrayList<CCNode>(children))
            child.onEnter();
    }

    public void onExit() {
        for (CCNode child : new ArrayList<CCNode>(children))
            child.onExit();
    }

    public void setPosition(float x, float y) {
        position = CGPoint.ccp(x, y);
    }

    public void setPosition(CGPoint p) {
        setPosition(p.x, p.y);
    }

    public CGPoint getPosition() {
        return CGPoint.ccp(position.x, position.y);
    }

    public void setAnchorPoint(float x, float y) {
        anchorPoint = CGPoint.ccp(x, y);
    }

    public void setContentSize(CGSize size) {
        contentSize = size;
    }

    public CGSize getContentSize() {
        return contentSize;
    }

    public void setScale(float s) {
        scaleX = s;
        scaleY = s;
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setOpacity(int o) {
        opacity = o;
    }

    public void setColor(ccColor3B c) {
        color = c;
    }

    /** The position with the content size as scaled. */
    public CGRect getBoundingBox() {
        return CGRect.make(position.x, position.y,
                contentSize.width * scaleX, contentSize.height * scaleY);
    }

    /** Turns a point of the screen into this node's own coordinates, through every parent. */
    public CGPoint convertToNodeSpace(CGPoint p) {
        if (parent != null)
            p = parent.convertToNodeSpace(p);
        float ax = anchorPoint.x * contentSize.width, ay = anchorPoint.y * contentSize.height;
        float ox = relativeAnchorPoint ? 0 : ax, oy = relativeAnchorPoint ? 0 : ay;
        return CGPoint.ccp(ax + (p.x - position.x - ox) / scaleX, ay + (p.y - position.y - oy) / scaleY);
    }

    public CCAction runAction(CCAction action) {
        actions.add(action);
        action.start(this);
        return action;
    }

    public void stopAllActions() {
        actions.clear();
    }

    /** Calls this node's public method name(float dt) every interval seconds. */
    public void schedule(String name, float interval) {
        timers.add(new Timer(name, interval));
    }

    public void unscheduleAllSelectors() {
        timers.clear();
    }

    /** One frame of this node: its actions, then its schedules. */
    void step(float dt) {
        for (CCAction a : new ArrayList<CCAction>(actions))
            if (actions.contains(a) && a.step(dt) >= 0)
                actions.remove(a);
        for (Timer t : new ArrayList<Timer>(timers))
            if (timers.contains(t) && (t.elapsed += dt) >= t.interval) {
                callSelector(this, t.name, t.elapsed);
                t.elapsed = 0;
            }
    }

    /** Calls target's public method of that name with these arguments, as a selector. */
    public static void callSelector(Object target, String name, Object... args) {
        try {
            for (Method m : target.getClass().getMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.invoke(target, args);
                    return;
                }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static class Timer {
        final String name;
        final float interval;
        float elapsed;

        Timer(String name, float interval) {
            this.name = name;
            this.interval = interval;
        }
    }
}
