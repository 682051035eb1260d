// Stand-in for the cocos2d-android engine: runs one scene at a time and, instead of a GL renderer,
// a frame loop on the main thread's Looper that steps the running scene's actions and schedules.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGSize;

public class CCDirector {
    private static final long FRAME_MS = 16;
    private static CCDirector director;
    private Activity activity;
    private CGSize winSize = CGSize.make(0, 0);
    private CCScene runningScene, nextScene;
    private Handler handler;
    private long lastFrame;
    private final Runnable frame = new Runnable() {
        public void run() {
            mainLoop();
        }
    };

    public static CCDirector sharedDirector() {
        if (director == null)
            director = new CCDirector();
        return director;
    }

    /** Takes the view's activity and its screen size, and (re)starts the frame loop. */
    public void attachInView(View view) {
        activity = (Activity) view.getContext();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        winSize = CGSize.make(metrics.widthPixels, metrics.heightPixels);
        if (handler != null)
            handler.removeCallbacks(frame);
        handler = new Handler(Looper.getMainLooper());
        lastFrame = SystemClock.uptimeMillis();
        // Nothing steps until the main Looper is idled, unlike cocos2d, whose GL thread draws
        // frames unprompted.
        handler.postDelayed(frame, FRAME_MS);
    }

    public Activity getActivity() {
        return activity;
    }

    public CGSize winSize() {
        return winSize;
    }

    public CCScene getRunningScene() {
        return runningScene;
    }

    public void runWithScene(CCScene scene) {
        // The running scene is swapped at once, unlike cocos2d, which asserts that none is
        // running.
        if (runningScene != null)
            runningScene.onExit();
        nextScene = null;
        runningScene = scene;
        scene.onEnter();
    }

    /** The new scene runs from the next frame on. */
    public void replaceScene(CCScene scene) {
        nextScene = scene;
    }

    private void mainLoop() {
        long now = SystemClock.uptimeMillis();
        float dt = (now - lastFrame) / 1000f;
        lastFrame = now;
        if (nextScene != null) {
            CCScene old = runningScene;
            runningScene = nextScene;
            nextScene = null;
            if (old != null)
                old.onExit();
            runningScene.onEnter();
        }
        if (runningScene != null) {
            List<CCNode> nodes = new ArrayList<CCNode>();
            collect(runningScene, nodes);
            for (CCNode node : nodes)
                if (inRunningScene(node))
                    node.step(dt);
        }
        handler.postDelayed(frame, FRAME_MS);
    }

    private static void collect(CCNode node, List<CCNode> nodes) {
        nodes.add(node);
        for (CCNode child : node.getChildren())
            collect(child, nodes);
    }

    private boolean inRunningScene(CCNode node) {
        while (node.getParent() != null)
            node = node.getParent();
        return node == runningScene;
    }
}
