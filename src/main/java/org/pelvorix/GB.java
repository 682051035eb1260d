/*
 * Holds the game's shared state as static fields and maps a 640 by 480 design layout onto the real
 * screen.
 */
package org.pelvorix;

public class GB {
	// Scaled coord
	public static float g_fSW = 0;
	/**
	 * Screen size in pixels; both stay 0 until the activity reads the display metrics, so getX and
	 * getY give 0 before then.
	 */
	public static float g_fSH = 0;
	
	public static float g_fScaleX = 1.0f;
	public static float g_fScaleY = 1.0f;

	// My Variables
	public static int g_nCargoMax = 10;
	public static int g_nCargo = 0;
	public static int g_nEnergyMax = 100;
	public static int g_nEnergy = 100;
	public static int g_nWallet = 100;
	public static int g_nBagMoney = 0;
	public static int g_nDepth = 0;
	public static int g_nArmor = 0;
	public static int g_nLight = 0;
	public static boolean g_bBoughtItem[] = new boolean[9];

	public static int g_nCurrentLevel = 5;
	public static int g_nCompletedLevel = 1;
	public static boolean g_bIsCompleted = false;
	public static boolean g_bFromFirst = true;

	public static boolean g_bSoundMute = false;
	public static boolean g_bMusicMute = false;

	public static boolean g_bIsFocused = false;

	public static boolean g_bTown = true;
	
	public static final float g_fGridUnit = 32.0f;
	public static final float MOVE_DURATION = 0.3f;

	/**
	 * Scales a design x to pixels, e.g. design 320 on a 1280-wide screen gives 640.
	 */
	public static float getX(int nDesignX) {
		return (g_fSW * nDesignX / 640.0f);
	}

	/**
	 * Also flips, since design y counts from the top: with g_fSH 720, design 120 gives 720 - 180 =
	 * 540.
	 */
	public static float getY(int nDesignY) {
		return (g_fSH - g_fSH * nDesignY / 480.0f);
	}
}
