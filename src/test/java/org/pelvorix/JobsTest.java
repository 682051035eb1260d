/*
 * Each test launches the activity with Robolectric, plays it through GameTestBase's taps at design
 * coordinates and idle frames, and checks the static state in GB and GC, the scenes' sprites and
 * labels, and what the sound pool played. GB and GC outlive a test, so a test that seeds a tile, a
 * fog cell or a flag does it before launch or mine, so that the new scene reads it.
 */
package org.pelvorix;

import static org.junit.Assert.*;

import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.solnemex.R;

/** One test for each job of the game, played through taps as a player plays it. */
public class JobsTest extends GameTestBase {
	@Test
	public void start() {
		// These three are spoiled before launch so that the asserts below show that starting the
		// activity resets them: the purchase is cleared, the fog cell is refilled to 1 and the
		// scale is recomputed.
		GB.g_bBoughtItem[2] = true;
		GC.g_FogInfo[4][29][39] = 0;
		GB.g_fScaleY = 0;
		launch();
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(engineView() instanceof CCGLSurfaceView);
		// The qualifiers ask for 640 by 480 dp at mdpi, where one dp is one pixel, so the screen
		// is 640 by 480 and the expected vertical scale is 1.
		assertEquals(640, GB.g_fSW, 0);
		assertEquals(480, GB.g_fSH, 0);
		assertEquals(1, GB.g_fScaleY, 0);
		assertFalse(GB.g_bBoughtItem[2]);
		assertEquals(1, GC.g_FogInfo[4][29][39], 0);
		assertTrue(running(MainScene.class).m_pMenu.getVisible());
	}

	@Test
	public void musicFollowsWindowFocus() {
		launch();
		controller.windowFocusChanged(true);
		// SoundPool's loop count of -1 repeats without end, so focus starts the background music
		// looping.
		assertEquals(-1, sounds().getResourcePlaybacks(R.raw.bgmusic).get(0).loop);
		controller.windowFocusChanged(false);
		// Losing focus sets the same flag that mine() sets by hand before Play rebuilds a scene.
		assertTrue(GB.g_bIsFocused);
	}

	@Test
	public void optionsMenuHasSettings() {
		launch();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
	}

	@Test
	public void playOpensTheTown() {
		assertEquals(16, town().m_pHero.nX);
		assertFalse(GB.g_bFromFirst);
	}

	@Test
	public void musicAndSoundToggles() {
		launch();
		MainScene menu = running(MainScene.class);
		tap(MUSIC);
		tap(SOUND);
		assertTrue(GB.g_bMusicMute && GB.g_bSoundMute);
		assertEquals(1, menu.m_pItemMusic.selectedIndex());
		controller.windowFocusChanged(true);
		// Muted music still plays, at volume 0, so the volume of the last playback is what shows
		// the mute.
		assertEquals(0, lastVolume(R.raw.bgmusic), 0);
		tap(PLAY);
		TownScene town = running(TownScene.class);
		assertEquals(1, town.m_pItemSound.selectedIndex());
		tap(BAR_MUSIC);
		assertFalse(GB.g_bMusicMute);
		// Stepping onto column 17 plays the door sound, at volume 0 while sound is muted.
		tap(RIGHT);
		assertEquals(0, lastVolume(R.raw.snd_door), 0);
		tap(BAR_SOUND);
		assertFalse(GB.g_bSoundMute);
		assertEquals(0, town.m_pItemSound.selectedIndex());
		// Stepping off and back on plays the door again, now at full volume; each wait lets a step
		// finish.
		idle(0.3);
		tap(LEFT);
		idle(0.3);
		tap(RIGHT);
		assertEquals(1, lastVolume(R.raw.snd_door), 0);
		GameScene game = mine(1);
		tap(BAR_MUSIC);
		tap(BAR_SOUND);
		assertTrue(GB.g_bMusicMute && GB.g_bSoundMute);
		assertEquals(1, game.m_pItemMusic.selectedIndex());
	}

	@Test
	public void mineralInfoShowsAndHides() {
		launch();
		MainScene menu = running(MainScene.class);
		tap(MINERAL_INFO);
		assertTrue(menu.m_pMineralInfoLayer.getVisible());
		// While the info layer shows, Play under it does nothing, so the same MainScene keeps
		// running.
		tap(PLAY);
		assertSame(menu, running(MainScene.class));
		tap(INFO_BACK);
		assertFalse(menu.m_pMineralInfoLayer.getVisible());
		tap(PLAY);
		running(TownScene.class);
	}

	@Test
	public void townWalk() {
		TownScene town = town();
		tap(RIGHT);
		idle(0.3);
		assertEquals(17, town.m_pHero.nX);
		assertFalse(town.m_pSpriteLiftDoor.getVisible());
		assertTrue(town.m_pItemDown.getVisible());
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_door));
		// A held arrow keeps walking: 1.5 seconds move the hero at least three columns past 17.
		touch(MotionEvent.ACTION_DOWN, RIGHT);
		idle(1.5);
		touch(MotionEvent.ACTION_UP, RIGHT);
		idle(0.3);
		assertTrue(town.m_pHero.nX >= 20);
		assertTrue(town.m_pSpriteLiftDoor.getVisible());
		assertFalse(town.m_pItemDown.getVisible());
		walk(town, 22);
		// At column 22 the town layer has scrolled to -192 - 64 = -256, two 32-pixel columns past
		// -192.
		assertEquals(-192 - 2 * 32, town.m_pLevelLayer.getPosition().x, 0);
	}

	@Test
	public void cafeSellsEnergy() {
		TownScene town = town();
		walk(town, 10);
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_cafedoor));
		// Refilling 30 energy costs 60, 2 $ a point, taking the wallet from 100 to 40.
		GB.g_nEnergy = 70;
		tap(DOWN);
		assertEquals(100, GB.g_nEnergy);
		assertEquals(40, GB.g_nWallet);
		assertEquals("- 60 $", town.m_pLblMoney.getString());
		assertTrue(town.m_pInBuildLayer.getVisible() && sounds().wasResourcePlayed(R.raw.snd_eat));
		idle(2.1);
		assertFalse(town.m_pInBuildLayer.getVisible());
		assertEquals("40", town.m_pMenubar.m_plblMoney.getString());
	}

	@Test
	public void jewelBuyerPays() {
		TownScene town = town();
		walk(town, 25);
		// Selling pays the bag into the wallet, 100 + 450 = 550, and empties both the bag and the
		// cargo.
		GB.g_nBagMoney = 450;
		GB.g_nCargo = 3;
		tap(DOWN);
		assertEquals(550, GB.g_nWallet);
		assertEquals(0, GB.g_nCargo + GB.g_nBagMoney);
		assertEquals("+ 450 $", town.m_pLblMoney.getString());
		idle(3.5);
		assertEquals("550", town.m_pMenubar.m_plblMoney.getString());
	}

	@Test
	public void shopSellsItems() {
		TownScene town = town();
		walk(town, 32);
		GB.g_nWallet = 8000;
		tap(DOWN);
		ShopLayer shop = town.m_pShopLayer;
		assertTrue(shop.getVisible());
		assertEquals("8000", shop.m_pLblMoney.getString());
		tap(140, 90);
		assertEquals(571, shop.items[0].getPosition().x, 0);
		assertTrue(shop.m_pItemBuy.getVisible());
		tap(BUY);
		// 8000 - 1000 shows that item 0 costs 7000 and gives one armor; once bought, it leaves the
		// list.
		assertEquals(1000, GB.g_nWallet);
		assertEquals(1, GB.g_nArmor);
		assertFalse(shop.items[0].getVisible());
		tap(250, 92);
		assertFalse(shop.m_pItemBuy.getVisible());
		tap(571, 222);
		assertEquals(250, shop.items[1].getPosition().x, 0);
		tap(SHOP_BACK);
		assertFalse(shop.getVisible());
		assertEquals("1000", town.m_pMenubar.m_plblMoney.getString());
		tap(LEFT);
		assertEquals(31, town.m_pHero.nX);
	}

	@Test
	public void liftTakesTheHeroDown() {
		TownScene town = town();
		walk(town, 17);
		tap(DOWN);
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_liftmove));
		idle(1.3);
		GameScene game = running(GameScene.class);
		assertEquals(1, GB.g_nCurrentLevel);
		assertEquals(15, game.m_pHero.nX);
	}

	@Test
	public void inGameMenu() {
		TownScene town = town();
		tap(MENU);
		assertTrue(town.m_pMainScene.getVisible());
		tap(LEFT);
		assertEquals(16, town.m_pHero.nX);
		tap(PLAY);
		assertFalse(town.m_pMainScene.getVisible());
		tap(RIGHT);
		assertEquals(17, town.m_pHero.nX);
		GameScene game = mine(1);
		tap(MENU);
		assertTrue(game.m_pMainScene.getVisible());
		// With the menu up in the mine, Left leaves column 14 as it was; after Play, Right leaves
		// column 16 empty, so the arrows act again.
		tap(LEFT);
		assertEquals(2, GC.g_Level[0][1][14]);
		tap(PLAY);
		assertFalse(game.m_pMainScene.getVisible());
		tap(RIGHT);
		assertEquals(0, GC.g_Level[0][1][16]);
	}

	@Test
	public void diggingInTheMine() {
		GC.g_Level[0][2][14] = 11;
		GameScene game = mine(1);
		// The first Down digs out the cell below without moving the hero and costs one energy, 100
		// to 99.
		tap(DOWN);
		assertEquals(0, GC.g_Level[0][2][15]);
		assertEquals(1, game.m_pHero.nY);
		assertEquals(99, GB.g_nEnergy);
		assertTrue(game.m_pSpriteMsg.getVisible());
		idle(1.1);
		tap(DOWN);
		idle(1.1);
		assertEquals(2, game.m_pHero.nY);
		assertEquals(0, GC.g_FogInfo[0][3][15], 0);
		assertEquals("2", game.m_pMenubar.m_plblDepth.getString());
		// Left onto the mineral collects it without moving: cargo 0 to 1, bag 0 to 100, energy 99
		// to 98.
		tap(LEFT);
		assertEquals(1, GB.g_nCargo);
		assertEquals(100, GB.g_nBagMoney);
		assertTrue(game.m_pSpriteMineralMsg.getVisible() && sounds().wasResourcePlayed(R.raw.snd_mineraladd));
		assertEquals(15, game.m_pHero.nX);
		assertEquals(98, GB.g_nEnergy);
	}

	@Test
	public void keyUnlocksTheLift() {
		// Tile 9 under the start is the key: digging it raises g_nCompletedLevel from 1 to 2,
		// which lets the lift go down to level 2.
		GC.g_Level[0][2][15] = 9;
		mine(1);
		tap(DOWN);
		assertEquals(2, GB.g_nCompletedLevel);
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_key));
		idle(0.4);
		tap(LEFT);
		assertEquals(2, GC.g_Level[0][1][14]);
		idle(0.7);
		tap(DOWN);
		tap(RIGHT);
		assertEquals(2, GC.g_Level[1][1][16]);
		idle(1.4);
		assertEquals(2, GB.g_nCurrentLevel);
		assertEquals(12, running(GameScene.class).m_pHero.nX);
		tap(UP);
		idle(1.4);
		assertEquals(15, running(GameScene.class).m_pHero.nX);
		tap(UP);
		idle(1.4);
		running(TownScene.class);
	}

	@Test
	public void magicTileCompletesTheGame() {
		GC.g_Level[4][1][25] = 10;
		GameScene game = mine(5);
		assertFalse(game.m_pSpriteComplete.getVisible());
		tap(RIGHT);
		assertTrue(game.m_pSpriteComplete.getVisible() && GB.g_bIsCompleted);
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_congrat));
	}

	@Test
	public void comingBackRebuildsTheScene() {
		TownScene town = town();
		controller.windowFocusChanged(false);
		tap(MENU);
		tap(PLAY);
		assertNotSame(town, running(TownScene.class));
		GameScene game = mine(3);
		controller.windowFocusChanged(false);
		controller.pause().stop().restart().start().resume();
		tap(PLAY);
		GameScene again = running(GameScene.class);
		assertNotSame(game, again);
		assertEquals(3, GB.g_nCurrentLevel);
	}
}
