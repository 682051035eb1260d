package org.pelvorix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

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
	// Buttons in design coordinates.
	static final int[] PLAY = { 311, 385 }, MINERAL_INFO = { 516, 447 }, MUSIC = { 550, 385 },
			SOUND = { 604, 385 }, INFO_BACK = { 320, 364 };
	static final int[] LEFT = { 470, 400 }, RIGHT = { 530, 400 }, UP = { 500, 370 }, DOWN = { 500, 430 };
	static final int[] MENU = { 571, 10 }, BAR_SOUND = { 606, 10 }, BAR_MUSIC = { 626, 10 };
	static final int[] BUY = { 571, 313 }, SHOP_BACK = { 571, 435 };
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
		GB.g_nEnergy = 100;
		GB.g_nWallet = 100;
		GB.g_nBagMoney = 0;
		GB.g_nArmor = 0;
		GB.g_nLight = 0;
		GB.g_nCompletedLevel = 1;
		GB.g_bIsCompleted = false;
		GB.g_bSoundMute = false;
		GB.g_bMusicMute = false;
		for (float[][] level : GC.g_FogInfo)
			for (float[] row : level)
				Arrays.fill(row, 1.0f);
		SoundEngine.sharedEngine().setSoundVolume(1);
		SoundEngine.sharedEngine().setEffectsVolume(1);
		sounds().clearPlayed();
	}

	@After
	public void restoreLevels() {
		GC.g_Level = copy(LEVELS);
	}

	void launch() {
		controller = Robolectric.buildActivity(PelvoRix.class).setup();
		activity = controller.get();
	}

	/** The town, opened by the main menu's Play on the first start. */
	TownScene town() {
		launch();
		tap(PLAY);
		return running(TownScene.class);
	}

	/** Walks the hero to that town column, a tap on an arrow a step. */
	static void walk(TownScene town, int column) {
		while (town.m_pHero.nX != column) {
			tap(town.m_pHero.nX < column ? RIGHT : LEFT);
			idle(0.3);
		}
	}

	/** A mine level, rebuilt by the main menu's Play as after the window lost focus in the mine. */
	GameScene mine(int level) {
		GB.g_nCurrentLevel = level;
		GB.g_bFromFirst = false;
		GB.g_bIsFocused = true;
		GB.g_bTown = false;
		launch();
		tap(PLAY);
		return running(GameScene.class);
	}

	/** Runs the frame loop for that many seconds. */
	static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	static void touch(int action, int[] at) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, GB.getX(at[0]), GB.g_fSH - GB.getY(at[1]), 0);
		engineView().dispatchTouchEvent(e);
		e.recycle();
	}

	static View engineView() {
		return ((ViewGroup) CCDirector.sharedDirector().getActivity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A tap at design coordinates, then a frame. */
	static void tap(int... at) {
		touch(MotionEvent.ACTION_DOWN, at);
		touch(MotionEvent.ACTION_UP, at);
		idle(0.02);
	}

	/** The layer that the running scene holds: MainScene, TownScene or GameScene. */
	static <T> T running(Class<T> type) {
		idle(0.02);
		return type.cast(CCDirector.sharedDirector().getRunningScene().getChildren().get(0));
	}

	static ShadowSoundPool sounds() {
		return shadowOf(SoundEngine.sharedEngine().soundPool);
	}

	static float lastVolume(int resId) {
		java.util.List<ShadowSoundPool.Playback> p = sounds().getResourcePlaybacks(resId);
		return p.get(p.size() - 1).leftVolume;
	}
}
