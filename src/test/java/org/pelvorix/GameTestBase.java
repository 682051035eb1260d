package org.pelvorix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts PelvoRix as the host does and plays it through taps on the engine's view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp-land-mdpi")
public abstract class GameTestBase {
	static final int[][][] LEVELS = copy(GC.g_Level);
	ActivityController<PelvoRix> controller;
	PelvoRix activity;

	static int[][][] copy(int[][][] levels) {
		int[][][] c = new int[levels.length][][];
		for (int l = 0; l < levels.length; l++) {
			c[l] = new int[levels[l].length][];
			for (int y = 0; y < levels[l].length; y++)
				c[l][y] = levels[l][y].clone();
		}
		return c;
	}

	@Before
	public void resetGame() {
		GB.g_bFromFirst = true;
		GB.g_bIsFocused = false;
		GB.g_nCargoMax = 10;
		GB.g_nCargo = 0;
		GB.g_nEnergyMax = 100;
		GB.g_nEngergy = 100;
		GB.g_nWallet = 100;
		GB.g_nBagMoney = 0;
		GB.g_nArmor = 0;
		GB.g_nLight = 0;
		GB.g_nCompletedLevel = 1;
		GB.g_bIsCompleted = false;
		GB.g_bSoundMute = false;
		GB.g_bMusicMute = false;
		SoundEngine.sharedEngine().setSoundVolume(1);
		SoundEngine.sharedEngine().setEffectsVolume(1);
		sounds().clearPlayed();
	}

	@After
	public void restoreLevels() {
		GC.g_Level = copy(LEVELS);
	}

	void start() {
		controller = Robolectric.buildActivity(PelvoRix.class).setup();
		activity = controller.get();
	}

	/** Runs the frame loop for that many seconds. */
	static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	static void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, GB.getX(x), GB.g_fSH - GB.getY(y), 0);
		activityView().dispatchTouchEvent(e);
		e.recycle();
	}

	static android.view.View activityView() {
		return ((android.view.ViewGroup) CCDirector.sharedDirector().getActivity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A tap at design coordinates, then a frame. */
	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(0.05);
	}

	/** The layer that the running scene holds: MainScene, TownScene or GameScene. */
	@SuppressWarnings("unchecked")
	static <T> T running(Class<T> type) {
		idle(0.05);
		return type.cast(CCDirector.sharedDirector().getRunningScene().getChildren().get(0));
	}

	static ShadowSoundPool sounds() {
		return shadowOf(SoundEngine.sharedEngine().soundPool);
	}
}
