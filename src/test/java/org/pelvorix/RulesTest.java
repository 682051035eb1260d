/*
 * The game's handlers are called directly instead of through taps, so each rule is checked alone
 * with the numbers it gives; dig writes a tile into level 2 and tries it from the lift, building a
 * table of what each tile code does.
 */
package org.pelvorix;

import static org.junit.Assert.*;

import org.junit.Test;
import org.solnemex.R;

/** The rules that the jobs rest on: digging, fog, the lift, the cafe, the shop, the status bar, scrolling. */
public class RulesTest extends GameTestBase {
	/** Puts a tile right of the level 2 lift (12, 1) and lets the hero try it. */
	boolean dig(GameScene game, int tile) {
		GC.g_Level[1][1][13] = tile;
		game.hideMessage();
		// checkCollision gives false only for the empty cell 0 here, at full or at zero energy.
		return game.checkCollision(13, 1);
	}

	@Test
	public void collisionBranches() {
		GameScene game = mine(2);
		assertFalse(dig(game, 0));
		assertTrue(dig(game, 1));
		assertEquals(1, GC.g_Level[1][1][13]);
		assertEquals(100, GB.g_nEnergy);

		assertTrue(dig(game, 5));
		assertEquals(2, GC.g_Level[1][1][13]);
		assertEquals(100, GB.g_nEnergy);

		// Minerals 11 to 17 add these prices to the bag, clear the cell and take one cargo slot
		// and one energy each: seven digs leave 93 energy.
		int[] prices = { 100, 150, 300, 400, 500, 750, 1000 };
		for (int tile = 11; tile <= 17; tile++) {
			int bag = GB.g_nBagMoney;
			assertTrue(dig(game, tile));
			assertEquals(prices[tile - 11], GB.g_nBagMoney - bag);
			assertEquals(0, GC.g_Level[1][1][13]);
		}
		assertEquals(7, GB.g_nCargo);
		assertEquals(93, GB.g_nEnergy);

		// With cargo full, a mineral stays put, while tile 3 still clears.
		GB.g_nCargo = GB.g_nCargoMax;
		assertTrue(dig(game, 11));
		assertEquals(11, GC.g_Level[1][1][13]);
		assertTrue(dig(game, 3));
		assertEquals(0, GC.g_Level[1][1][13]);

		// Tiles 6, 7 and 8 need armor 1, 2 and 3: with one less they stay, play the access sound
		// and ask for an upgrade.
		for (int armor = 0; armor < 3; armor++) {
			GB.g_nArmor = armor;
			sounds().clearPlayed();
			assertTrue(dig(game, 6 + armor));
			assertEquals(6 + armor, GC.g_Level[1][1][13]);
			assertEquals(game.M_UPGRADE, game.m_msgType);
			assertTrue(sounds().wasResourcePlayed(R.raw.snd_access));
			GB.g_nArmor = armor + 1;
			assertTrue(dig(game, 6 + armor));
			assertEquals(0, GC.g_Level[1][1][13]);
		}

		assertTrue(dig(game, 9));
		assertEquals(3, GB.g_nCompletedLevel);
		assertEquals(game.M_FOUNDKEY, game.m_msgType);

		// With no energy even tile 2 blocks and stays, yet the empty cell is still free.
		GB.g_nEnergy = 0;
		assertTrue(dig(game, 2));
		assertEquals(2, GC.g_Level[1][1][13]);
		assertFalse(dig(game, 0));
	}

	@Test
	public void fogWithAndWithoutLight() {
		mine(1);
		float[][] fog = GC.g_FogInfo[0];
		// Without light, fog around the start at (15, 1) clears fully beside and below, drops to
		// 0.5 on the diagonal, and stays at 1 two rows down.
		assertEquals(0, fog[2][15], 0);
		assertEquals(0, fog[1][16], 0);
		assertEquals(0.5f, fog[2][16], 0);
		assertEquals(1, fog[3][15], 0);

		// Light 1 reaches one cell farther: from (12, 1) the diagonal and two rows down clear, the
		// next ring drops to 0.5 or 0.75, and three rows down stays.
		GB.g_nLight = 1;
		GameScene game = mine(2);
		fog = GC.g_FogInfo[1];
		assertEquals(0, fog[2][13], 0);
		assertEquals(0, fog[3][12], 0);
		assertEquals(0.75f, fog[3][14], 0);
		assertEquals(0.5f, fog[3][13], 0);
		assertEquals(1, fog[4][12], 0);
		game.removeFog();
		assertEquals(0.25f, fog[3][13], 0);
	}

	@Test
	public void liftKeyGateAndLevelFiveFloor() {
		// g_nCompletedLevel is 1 after the reset, so the level 2 lift stays and asks for the key.
		GameScene game = mine(2);
		tap(DOWN);
		assertEquals(game.M_FINDKEY, game.m_msgType);
		assertEquals(0, GC.g_Level[1][2][12]);
		idle(1.5);
		assertEquals(2, GB.g_nCurrentLevel);

		game = mine(5);
		int below = GC.g_Level[4][2][24];
		tap(DOWN);
		idle(1.5);
		assertSame(game, running(GameScene.class));
		assertEquals(below, GC.g_Level[4][2][24]);
		assertEquals(1, game.m_pHero.nY);
	}

	@Test
	public void cafeWithTooLittleMoney() {
		TownScene town = town();
		GB.g_nWallet = 41;
		GB.g_nEnergy = 10;
		// At 2 $ a point, 41 buys 20 energy, 10 to 30, and the label shows all 41 taken.
		town.inCafe();
		assertEquals(30, GB.g_nEnergy);
		assertEquals(0, GB.g_nWallet);
		assertEquals("- 41 $", town.m_pLblMoney.getString());
	}

	@Test
	public void shopTiersAndAffordability() {
		ShopLayer shop = town().m_pShopLayer;
		int[][] tiers = { { 0, 1, 2 }, { 3, 4 }, { 5, 6 }, { 7, 8 } };
		for (int[] group : tiers)
			for (int item : group) {
				GB.g_nWallet = shop.nInvPrice[item];
				shop.onItem(item);
				assertTrue(shop.m_pItemBuy.getVisible());
				shop.onBuy();
				for (int other : group)
					assertEquals(other != item, shop.items[other].getVisible());
			}
		assertEquals(3, GB.g_nArmor);
		assertEquals(20, GB.g_nCargoMax);
		assertEquals(200, GB.g_nEnergyMax);
		assertEquals(2, GB.g_nLight);

		GB.g_nWallet = shop.nInvPrice[0] - 1;
		shop.onItem(0);
		assertFalse(shop.m_pItemBuy.getVisible());
	}

	@Test
	public void statusBarWarnings() {
		launch();
		GB.g_nEnergy = 0;
		GB.g_nCargo = 10;
		MenuBar bar = new MenuBar();
		assertTrue(bar.m_pSpriteEnergyLow.getVisible() && bar.m_pSpriteCargoFull.getVisible());
		GB.g_nEnergy = 100;
		GB.g_nCargo = 9;
		bar.reset();
		assertFalse(bar.m_pSpriteEnergyLow.getVisible() || bar.m_pSpriteCargoFull.getVisible());
		assertEquals(0.5f, bar.m_pEnergyBar.getScaleX(), 0);
	}

	@Test
	public void townColumnsAndScrollLimits() {
		TownScene town = town();
		// 24 steps from column 16 would reach 40, but the hero stops at 38 and the scroll at -640.
		for (int i = 0; i < 24; i++) {
			town.onRight();
			idle(0.35);
		}
		assertEquals(38, town.m_pHero.nX);
		assertEquals(-640, town.m_pLevelLayer.getPosition().x, 0);
		for (int i = 0; i < 40; i++) {
			town.onLeft();
			idle(0.35);
		}
		assertEquals(1, town.m_pHero.nX);
		assertEquals(0, town.m_pLevelLayer.getPosition().x, 0);
	}

	@Test
	public void mineScrollLimitsAndWindow() {
		// Columns 1 to 28 of row 1 are emptied, toIndex 29 being exclusive, so the hero walks
		// without digging.
		java.util.Arrays.fill(GC.g_Level[0][1], 1, 29, 0);
		GameScene game = mine(1);
		assertFalse(game.m_pGroundItems[1][26].getVisible());
		for (int i = 0; i < 16; i++) {
			game.onRight();
			idle(0.35);
		}
		assertEquals(28, game.m_pHero.nX);
		assertEquals(-320, game.m_pLevelLayer.getPosition().x, 0);
		assertTrue(game.m_pGroundItems[1][26].getVisible());
		assertFalse(game.m_pGroundItems[1][8].getVisible());
		for (int i = 0; i < 30; i++) {
			game.onLeft();
			idle(0.35);
		}
		assertEquals(1, game.m_pHero.nX);
		assertEquals(0, game.m_pLevelLayer.getPosition().x, 0);
	}
}
