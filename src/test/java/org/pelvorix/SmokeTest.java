package org.pelvorix;

import static org.junit.Assert.*;
import org.junit.Test;

public class SmokeTest extends GameTestBase {
	@Test
	public void play() {
		start();
		assertEquals(640f, GB.g_fSW, 0.1);
		assertEquals(480f, GB.g_fSH, 0.1);
		running(MainScene.class);
		tap(311, 385);
		TownScene town = running(TownScene.class);
		assertEquals(16, town.m_pHero.nX);
		tap(530, 400);
		idle(0.4);
		assertEquals(17, town.m_pHero.nX);
		tap(500, 430);
		idle(2);
		GameScene game = running(GameScene.class);
		assertEquals(1, GB.g_nCurrentLevel);
	}
}
