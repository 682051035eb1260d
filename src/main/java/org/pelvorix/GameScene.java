/*
 * Runs one mine level of a grid-digging game on cocos2d: it builds the level's tile sprites, hero,
 * lift and fog from the shared tables in GC and GB, then turns arrow presses into moves, digs and
 * pickups. Input reaches onUp, onDown, onLeft and onRight from the arrow menu or from onArrowTimer
 * polling held buttons every 0.1 s. Each handler checks m_bIsInAni and whether the hero is idle,
 * then calls moveHero, which asks checkCollision whether the target cell blocks and digs or
 * collects as a side effect. Cell values, fog, energy, cargo and money live in class-level tables,
 * so they persist when the lift builds a fresh GameScene or switches to TownScene. Timed effects
 * are chained with CCSequence and CCCallFunc or schedule, which name public methods by string, so
 * those methods must keep their names and signatures.
 */
package org.pelvorix;

import org.solnemex.R;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * A layer, not a scene: gotoLevel wraps a new instance in a CCScene before handing it to the
 * director.
 */
public class GameScene extends CCLayer {
	// Message types (indices into m_pMsgFrames)
	final int M_NONE = -1;
	/**
	 * Types 0 to 2 go to the centered m_pSpriteMsg; M_COAL to M_DIAMOND go to the mineral popup
	 * drawn beside the dug cell.
	 */
	final int M_FINDKEY = 0;
	final int M_FOUNDKEY = 1;
	final int M_UPGRADE = 2;
	final int M_COAL = 3;
	final int M_SILVER = 4;
	final int M_GOLD = 5;
	final int M_EMERALD = 6;
	final int M_SAPPHIRE = 7;
	final int M_RUBY = 8;
	final int M_DIAMOND = 9;

	Hero m_pHero;
	CCSprite m_pspriteBoom;
	CCAnimation m_pGroundFrames, m_pMsgFrames, m_pAniFLiftDown, m_pAniFLiftUp,
			m_pAniBoomFrame;
	/**
	 * Indexed [row][column]. createLevel fills only the level's height by width, so a level taller
	 * than 30 or wider than 40 cells would overflow it.
	 */
	CCSprite m_pGroundItems[][] = new CCSprite[30][40];
	CCSprite m_pSpriteLift, m_pSpriteLiftAct;

	CCMenuItemSprite m_pItemUp, m_pItemDown, m_pItemLeft, m_pItemRight;
	CCMenu m_pMenu, m_pArrowMenu;
	CCLayer m_pArrowBtnLayer, m_pLevelLayer, m_pLiftLayer;
	CCMenuItemToggle m_pItemSound, m_pItemMusic;
	CCSprite m_pSpriteMsg, m_pSpriteMineralMsg, m_pSpriteComplete;
	/**
	 * Popup position in level-layer coordinates, set by showMnMessage(int,int,int) and read by the
	 * no-argument overload.
	 */
	CGPoint m_pointMnPos;
	/**
	 * Pending types read by the no-argument show methods; each hide method resets its type to
	 * M_NONE.
	 */
	int m_msgType, m_msgMnType;
	/**
	 * m_bIsInAni blocks all four arrow handlers; m_bIsInMsg stops checkCollision from restarting
	 * the upgrade message while one is showing.
	 */
	boolean m_bIsInAni = false, m_bIsInMsg = false;
	MenuBar m_pMenubar;
	MainScene m_pMainScene;

	/**
	 * The call order matters. createMenuBtn adds to m_pMenubar, and createLevel needs the frames
	 * from loadGroundFrame and calls m_pMenubar.reset. The mineral popup and completion sprite go
	 * into m_pLevelLayer, which exists only after createLevel.
	 */
	public GameScene() {
		// black background
		CCSprite spBlack = CCSprite.sprite("black.png");
		spBlack.setScaleX(GB.g_fSW / 32);
		spBlack.setScaleY(GB.g_fSH / 32);
		addChild(spBlack, -1);

		m_pMenubar = new MenuBar();
		m_pMenubar.setPosition(0, GB.g_fSH);
		addChild(m_pMenubar, 1);
		createMenuBtn();

		createArrowBtn();
		loadGroundFrame();
		createLevel(GB.g_nCurrentLevel);

		createLiftAct();

		m_pSpriteMsg = CCSprite.sprite("m_findkey.png");
		m_pSpriteMsg.setScaleX(GB.g_fScaleX);
		m_pSpriteMsg.setScaleY(GB.g_fScaleY);
		m_pSpriteMsg.setPosition(GB.g_fSW / 2, GB.g_fSH / 2);
		addChild(m_pSpriteMsg, 3);

		m_pSpriteMineralMsg = CCSprite.sprite("m_coal.png");
		m_pLevelLayer.addChild(m_pSpriteMineralMsg, 2);

		// Only level 5 gets the completion sprite. It stays hidden until GB.g_bIsCompleted is set,
		// which checkCollision does on a value-10 cell.
		if (GB.g_nCurrentLevel == 5) {
			m_pSpriteComplete = CCSprite.sprite("complete.png");
			m_pSpriteComplete.setAnchorPoint(0, 1);
			m_pSpriteComplete.setPosition(192, -800);
			m_pLevelLayer.addChild(m_pSpriteComplete, 1);
			m_pSpriteComplete.setVisible(GB.g_bIsCompleted);
		}

		// hideMessage also clears m_bIsInAni, m_bIsInMsg and sets m_msgType to M_NONE.
		hideMessage();
		hideMnMessage();

		// The menu overlay starts hidden, one of its own heights above the origin; onMenu moves it
		// to (0,0) and shows it.
		m_pMainScene = new MainScene();
		addChild(m_pMainScene,4);
		m_pMainScene.setParentLayer(this,false);
		m_pMainScene.setPosition(0, m_pMainScene.getBoundingBox().size.height);
		m_pMainScene.setVisible(false);		
		
		refreshAudioBtn();
		m_bIsInAni = false;
		m_bIsInMsg = false;
		
		// Polling ten times a second lets a held arrow button keep walking without fresh taps.
		schedule("onArrowTimer",0.1f);
		setMenuEnable(true);
	}

	public void onExit() {
		// Timers stop first so onArrowTimer cannot call the move handlers while the children are
		// being removed.
		unscheduleAllSelectors();
		m_pLevelLayer.removeAllChildren(true);
		removeAllChildren(true);
		
		super.onExit();
	}
	
	/**
	 * Index 1 means muted for both toggles, the same mapping onMusic and onSound read back.
	 */
	public void refreshAudioBtn() {
		if (GB.g_bMusicMute)
			m_pItemMusic.setSelectedIndex(1);
		else
			m_pItemMusic.setSelectedIndex(0);

		if (GB.g_bSoundMute)
			m_pItemSound.setSelectedIndex(1);
		else
			m_pItemSound.setSelectedIndex(0);
	}
	
	public void setMenuEnable(boolean isEnable) {
		m_pMenu.setIsTouchEnabled(isEnable);
		m_pArrowMenu.setIsTouchEnabled(isEnable);
	}
	
	/**
	 * Order is significant. A GC.g_Level cell value is used directly as an index into
	 * m_pGroundFrames, and the M_ constants index m_pMsgFrames.
	 */
	void loadGroundFrame() {
		m_pGroundFrames = CCAnimation.animation("GroundFrame");
		m_pGroundFrames.addFrame("g_none.png"); 		// 0
		m_pGroundFrames.addFrame("g_bound.png"); 		// 1
		m_pGroundFrames.addFrame("g_hit1_1.png"); 		// 2
		m_pGroundFrames.addFrame("g_hit1_2.png");		// 3
		m_pGroundFrames.addFrame("g_hit1_3.png");		// 4
		m_pGroundFrames.addFrame("g_hit2.png");			// 5
		m_pGroundFrames.addFrame("g_hit3.png");			// 6
		m_pGroundFrames.addFrame("g_hit4.png");			// 7
		m_pGroundFrames.addFrame("g_hit5.png");			// 8
		m_pGroundFrames.addFrame("g_key.png");			// 9
		m_pGroundFrames.addFrame("g_magic.png"); 		// 10
		m_pGroundFrames.addFrame("g_coal.png");			// 11
		m_pGroundFrames.addFrame("g_silver.png"); 		// 12
		m_pGroundFrames.addFrame("g_gold.png"); 		// 13
		m_pGroundFrames.addFrame("g_emerald.png"); 		// 14
		m_pGroundFrames.addFrame("g_sapphire.png"); 	// 15
		m_pGroundFrames.addFrame("g_ruby.png");			// 16
		m_pGroundFrames.addFrame("g_diamond.png"); 		// 17
		m_pGroundFrames.addFrame("liftopen.png");		// 18
		m_pGroundFrames.addFrame("liftclose.png");		// 19

		m_pMsgFrames = CCAnimation.animation("MessageFrame");
		m_pMsgFrames.addFrame("m_findkey.png"); 		// 0
		m_pMsgFrames.addFrame("m_foundkey.png");		// 1
		m_pMsgFrames.addFrame("m_upgrade.png"); 		// 2
		m_pMsgFrames.addFrame("m_coal.png"); 			// 3
		m_pMsgFrames.addFrame("m_silver.png"); 			// 4
		m_pMsgFrames.addFrame("m_gold.png"); 			// 5
		m_pMsgFrames.addFrame("m_emerald.png"); 		// 6
		m_pMsgFrames.addFrame("m_sapphire.png"); 		// 7
		m_pMsgFrames.addFrame("m_ruby.png"); 			// 8
		m_pMsgFrames.addFrame("m_diamond.png"); 		// 9

		// Fifteen frames at 0.05 s give a 0.75 s burst. The two loops only keep the four-digit
		// zero-padded names, boom0001 to boom0015.
		m_pAniBoomFrame = CCAnimation.animation("Boom", 0.05f);
		for (int i = 1; i < 10; i++)
			m_pAniBoomFrame.addFrame("ani/boom000" + i + ".png");
		for (int i = 10; i <= 15; i++)
			m_pAniBoomFrame.addFrame("ani/boom00" + i + ".png");
	}

	/**
	 * Builds the grid for a 1-based level. It positions the layer at the level's stored scroll,
	 * then adds the hero, lift sprite, level label and the one reusable boom sprite.
	 */
	void createLevel(int level) {
		// add a layer that will hold all items
		m_pLevelLayer = CCLayer.node();

		// In g_LevelWHXY_hX_hY, index 0 bounds columns and index 1 bounds rows. Indices 2 and 3
		// give the starting scroll in cells, and 4 and 5 the hero's start cell, which onUp and
		// onDown also treat as the lift cell.
		for (int y = 0; y < GC.g_LevelWHXY_hX_hY[level - 1][1]; ++y) {
			for (int x = 0; x < GC.g_LevelWHXY_hX_hY[level - 1][0]; ++x) {
				m_pGroundItems[y][x] = CCSprite.sprite(m_pGroundFrames
						.frames().get(GC.g_Level[GB.g_nCurrentLevel-1][y][x]));				
				m_pGroundItems[y][x].setAnchorPoint(0, 1);
				// Anchor (0,1) pins each tile's top-left corner; rows run down the screen, so y is
				// negated.
				m_pGroundItems[y][x].setPosition(x * GB.g_fGridUnit, -y * GB.g_fGridUnit);
				// Fog 1 gives opacity 0 and fog 0 gives 255; for example, fog 0.5 gives (int)127.5
				// = 127. Reading the stored fog lets a revisited level keep what was already
				// revealed.
				m_pGroundItems[y][x].setOpacity((int) ((1 - GC.g_FogInfo[level - 1][y][x]) * 255));
				m_pLevelLayer.addChild(m_pGroundItems[y][x],-1);
			}
		}
		
		// With index 2 = 3 and index 3 = 4, the layer moves three scaled cells left and four
		// scaled cells above the screen top. setGroundVisible and moveBackground turn these
		// offsets back into the view's top-left cell.
		m_pLevelLayer.setPosition (
		    -GC.g_LevelWHXY_hX_hY[level-1][2]*GB.g_fGridUnit*GB.g_fScaleX,
		    GB.g_fSH+GC.g_LevelWHXY_hX_hY[level-1][3]*GB.g_fGridUnit*GB.g_fScaleY);
		m_pLevelLayer.setScaleX(GB.g_fScaleX);
		m_pLevelLayer.setScaleY(GB.g_fScaleY);
		m_pLevelLayer.setAnchorPoint(0, 0);
		addChild(m_pLevelLayer, 0);

		m_pHero = new Hero(GC.g_LevelWHXY_hX_hY[level - 1][4],
				GC.g_LevelWHXY_hX_hY[level - 1][5]);

		m_pHero.setPosition(m_pHero.nX * GB.g_fGridUnit, -m_pHero.nY * GB.g_fGridUnit);
		m_pHero.setIdle();
		m_pLevelLayer.addChild(m_pHero, 2);

		m_pSpriteLift = CCSprite.sprite("liftopen.png");
		m_pSpriteLift.setAnchorPoint(0, 1);
		// The lift sprite sits one cell up and one cell left of the start cell.
		m_pSpriteLift.setPosition(
				(GC.g_LevelWHXY_hX_hY[level - 1][4]-1) * GB.g_fGridUnit, 
				-(GC.g_LevelWHXY_hX_hY[level - 1][5]-1) * GB.g_fGridUnit);
		m_pLevelLayer.addChild(m_pSpriteLift, 1);
		
		CCLabel lblLevel = CCLabel.makeLabel(String.valueOf(GB.g_nCurrentLevel), "Verdana-Bold", 10);
		lblLevel.setColor(ccColor3B.ccc3(0, 0, 0));
		lblLevel.setPosition
	    (	GC.g_LevelWHXY_hX_hY[level-1][4]*GB.g_fGridUnit+16,
	    	-(GC.g_LevelWHXY_hX_hY[level-1][5]-1)*GB.g_fGridUnit-16);
		lblLevel.setScale(1);
		m_pLevelLayer.addChild( lblLevel, 2);
		
		// Depth counts rows across levels. On level 3, with levels 1 and 2 having 30 and 25 rows
		// and the hero on row 4, depth is 4 + 30 + 25 = 59.
		GB.g_nDepth = m_pHero.nY;
		for (int i = 1; i < GB.g_nCurrentLevel; ++i)
			GB.g_nDepth += GC.g_LevelWHXY_hX_hY[i - 1][1];

		m_pMenubar.reset();
		
		m_pspriteBoom = CCSprite.sprite("ani/boom0001.png");
		m_pLevelLayer.addChild(m_pspriteBoom, 1);
		
		// Reveals the area around the start cell and hides off-view tiles before the first frame
		// draws.
		removeFog();
		setGroundVisible();
	}
	
	/**
	 * Shows a window of about 20 by 15 cells with one extra cell left and above, and hides the
	 * rest. For a layer x of -10 scaled cells, lX = 10, so columns 9 to 30 show, or 9 to 29 when
	 * 30 reaches the level width.
	 */
	public void setGroundVisible() {
		int lX= Math.abs(Math.round(m_pLevelLayer.getPosition().x/GB.g_fScaleX/GB.g_fGridUnit));
		int lY= Math.abs(Math.round((GB.g_fSH-m_pLevelLayer.getPosition().y)/GB.g_fScaleY/GB.g_fGridUnit));		
		int x1 =(lX==0)? 0: lX-1;
		int y1 =(lY==0)? 0: lY-1;
		int x2 =((lX+20)>=GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][0])? lX+19: lX+20;
		int y2 =((lY+15)>=GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][1])? lY+14: lY+15;
				
		for (int y = 0; y < GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel - 1][1]; ++y) {
			for (int x = 0; x < GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel - 1][0]; ++x) {
				if ((x>=x1) && (x<=x2) && (y>=y1) && (y<=y2))				
					m_pGroundItems[y][x].setVisible(true);
				else
					m_pGroundItems[y][x].setVisible(false);
			}
		}		
	}
	
	/**
	 * Range is light + 1. With light 1 (range 2), the inner 3x3 square and the cross through the
	 * hero out to distance 2 clear fully, the four (±2,±2) corners keep 75% of their fog, and the
	 * other edge cells keep 50%. With light 0, only the cross clears and the four diagonals are
	 * halved.
	 */
	void removeFog() {
		int range = GB.g_nLight+1;

		if (GB.g_nLight>0) {	
			for (int i = -range; i <=range; ++i)
				for (int j = -range; j <=range; ++j)
					if ( (((i > -range) && (j > -range) && (i < range) && (j < range))) ||
						  (i==0) || (j==0) )
						setFog(i, j, 0.0f);
					else if (((i == -range) && (j == -range)) || 
							 ((i == -range) && (j == range)) || 
							 ((i == range)  && (j == -range))|| 
							 ((i == range)  && (j == range)))
						setFog(i, j, 0.75f);
					else
						setFog(i, j, 0.5f);
		} else {
			for (int i = -range; i <=range; ++i)				
				for (int j = -range; j <=range; ++j)									
					if ((i==0) || (j==0))		
						setFog(i,j, 0.0f);
					else
						setFog(i,j, 0.5f);			
		}
	}
	
	/**
	 * x and y are offsets from the hero's cell, not grid coordinates; cells that fall outside the
	 * level are skipped.
	 */
	void setFog(int x, int y, float opacity) {
		int nx=m_pHero.nX + x;
		int ny=m_pHero.nY + y;
		
		if (nx < 0 || ny < 0 || nx >= GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel - 1][0]
				     || ny >= GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel - 1][1])return;
	
		// Multiplying means fog never grows. A cell set with 0 stays clear for good, because the
		// table outlives this scene.
		GC.g_FogInfo[GB.g_nCurrentLevel-1][ny][nx] *= opacity;
		m_pGroundItems[ny][nx].setOpacity((int)((1 - GC.g_FogInfo[GB.g_nCurrentLevel-1][ny][nx]) * 255));		
	}

	/**
	 * Frames 1 to 15 play going down and 16 to 30 going up; at 1/12 s each, every ride lasts 1.25
	 * s before its callback swaps the scene.
	 */
	void createLiftAct() {
		m_pAniFLiftDown = CCAnimation.animation("LiftDownAni", 1.0f / 12.0f);
		m_pAniFLiftUp = CCAnimation.animation("LiftUpAni", 1.0f / 12.0f);

		for (int i = 1; i <= 9; i++)
			m_pAniFLiftDown.addFrame("ani/liftani/liftmov000" + i + ".png");
		for (int i = 10; i <= 15; i++)
			m_pAniFLiftDown.addFrame("ani/liftani/liftmov00" + i + ".png");

		for (int i = 16; i <= 30; i++)
			m_pAniFLiftUp.addFrame("ani/liftani/liftmov00" + i + ".png");

		// A full-screen black cover at z 4, hidden until onUp or onDown starts a ride.
		m_pLiftLayer = CCLayer.node();
		m_pLiftLayer.setPosition(GB.g_fSW / 2, GB.g_fSH / 2);

		CCSprite spBlack = CCSprite.sprite("black.png");
		spBlack.setScaleX(GB.g_fSW / 32);
		spBlack.setScaleY(GB.g_fSH / 32);
		m_pLiftLayer.addChild(spBlack, -1);

		m_pSpriteLiftAct = CCSprite.sprite("ani/liftani/liftmov0001.png");
		m_pSpriteLiftAct.setScaleX(GB.g_fScaleX);
		m_pSpriteLiftAct.setScaleY(GB.g_fScaleY);
		m_pLiftLayer.addChild(m_pSpriteLiftAct, 0);
		addChild(m_pLiftLayer, 4);
		m_pLiftLayer.setVisible(false);
	}

	void createArrowBtn() {
		m_pArrowBtnLayer = CCLayer.node();
		CCSprite spriteCircle = CCSprite.sprite("midcircle.png");
		spriteCircle.setPosition(0, 0);
		spriteCircle.setScale(GB.g_fScaleY);
		m_pArrowBtnLayer.addChild(spriteCircle, 0);

		// Each arrow sits 30 scaled units from the circle's center; the menu is at (0,0), so these
		// offsets are relative to m_pArrowBtnLayer.
		m_pItemUp = newButton("up", 0,  30*GB.g_fScaleY, "onUp", true);
		m_pItemDown = newButton("down", 0,  30*-GB.g_fScaleY, "onDown", true);
		m_pItemLeft = newButton("left", 30*-GB.g_fScaleX, 0, "onLeft", true);
		m_pItemRight = newButton("right", 30*GB.g_fScaleX, 0, "onRight", true);
		m_pArrowMenu = CCMenu.menu(m_pItemUp, m_pItemDown, m_pItemLeft,
				m_pItemRight);
		m_pArrowMenu.setPosition(0, 0);
		m_pArrowBtnLayer.addChild(m_pArrowMenu);
		m_pArrowBtnLayer.setPosition(GB.getX(500), GB.getY(400));
		addChild(m_pArrowBtnLayer, 2);
	}

	void createMenuBtn() {
		// The y values are negative because m_pMenubar sits at the top edge (y = g_fSH), so its
		// children hang below it.
		CCMenuItemSprite itemMenu = newButton("mmenu", 571*GB.g_fScaleX, -10*GB.g_fScaleY,
				"onMenu", true);
		m_pItemSound = newToggleButton("msound", 606*GB.g_fScaleX, -10*GB.g_fScaleY,
				"onSound", true);
		m_pItemMusic = newToggleButton("mmusic", 626*GB.g_fScaleX, -10*GB.g_fScaleY,
				"onMusic", true);

		m_pMenu = CCMenu.menu(itemMenu, m_pItemSound, m_pItemMusic);
		m_pMenu.setPosition(0, 0);
		m_pMenubar.addChild(m_pMenu, 1);
	}

	/**
	 * Updates the grid position only when checkCollision reports the cell open; a blocked press
	 * digs or collects instead. The hero then moves to its current cell either way, so setIdle is
	 * queued after every call and the next press can run.
	 */
	void moveHero(int nx, int ny) {
		CGPoint cpPos = new CGPoint();

		if (!checkCollision(m_pHero.nX + nx, m_pHero.nY + ny)) {
			m_pHero.nX += nx;
			m_pHero.nY += ny;

			// moveBackground must run after nX and nY change but reads the hero node's old
			// position, which is still the previous cell because the handlers require the hero to
			// be idle.
			moveBackground(nx, ny);
			removeFog();
		}

		cpPos.x = m_pHero.nX * GB.g_fGridUnit;
		cpPos.y = -m_pHero.nY * GB.g_fGridUnit;

		CCMoveTo moveAction = CCMoveTo.action(GB.MOVE_DURATION, cpPos);
		m_pHero.runAction(CCSequence.actions(moveAction,
				CCCallFunc.action(m_pHero, "setIdle")));

		GB.g_nDepth = m_pHero.nY;

		for (int i = 1; i < GB.g_nCurrentLevel; ++i)
			GB.g_nDepth += GC.g_LevelWHXY_hX_hY[i - 1][1];

		// Standing on the start cell shows frame 18 (lift open) and plays the door sound; anywhere
		// else shows frame 19 (closed).
		if ((m_pHero.nX == GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][4]) &&
		    (m_pHero.nY == GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][5])) {
		    m_pSpriteLift.setDisplayFrame(m_pGroundFrames.frames().get(18));
			SoundEngine.sharedEngine().playEffect(
					CCDirector.sharedDirector().getActivity().getApplicationContext(),
					R.raw.snd_door);
		} else {			 
		    m_pSpriteLift.setDisplayFrame(m_pGroundFrames.frames().get(19));
		}
		
		m_pMenubar.reset();
	}
	
	/**
	 * Scrolls the level one cell opposite the move only when the hero nears a view edge. dX and dY
	 * are the hero's on-screen column and row, and lX and lY are the view offset, 0 at the level's
	 * top-left and negative as it scrolls.
	 */
	void moveBackground(int nx, int ny) {
		CGPoint cpBGPos = new CGPoint();

		cpBGPos.x = m_pLevelLayer.getPosition().x + GB.g_fGridUnit * -nx * GB.g_fScaleX;
		cpBGPos.y = m_pLevelLayer.getPosition().y + GB.g_fGridUnit * ny * GB.g_fScaleY;
		
		int dX= Math.round(
			(m_pHero.getPosition().x+
			m_pLevelLayer.getPosition().x/GB.g_fScaleX)/GB.g_fGridUnit);
		int dY= Math.round(
			-(m_pHero.getPosition().y-
			(GB.g_fSH-m_pLevelLayer.getPosition().y)/GB.g_fScaleY)/GB.g_fGridUnit);
		int lX= Math.round(m_pLevelLayer.getPosition().x/GB.g_fScaleX/GB.g_fGridUnit);
		int lY= Math.round((GB.g_fSH-m_pLevelLayer.getPosition().y)/GB.g_fScaleY/GB.g_fGridUnit);		
		
		// Since && binds tighter than ||, these are four cases: left when column < 6, right when
		// column > 13, up when row < 6, down when row > 10. Each applies only if the view is not
		// already at that edge. For example, at lX = 0 in a 40-wide level, a right press from
		// column 14 scrolls, because 0 > -20.
		if ((lX<0) && (nx==-1) && (dX<6) ||
			(lX>-(GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][0]-20) && (nx==1) && (dX>13)) ||
			(lY<0) && (ny==-1) && (dY<6) ||
			(lY>-(GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][1]-15) && (ny==1) && (dY>10))) {
		 
			CCMoveTo moveAction = CCMoveTo.action(GB.MOVE_DURATION, cpBGPos);
			// Visibility is recomputed only after the scroll finishes, so it uses the new layer
			// position.
			m_pLevelLayer.runAction(CCSequence.actions(moveAction,
					CCCallFunc.action(this, "setGroundVisible")));
		}		
	}

	/**
	 * Returns true when the hero must stay put. x and y must lie inside the level, because the
	 * grid is indexed directly. Empty cells (0) are the only ones the hero can enter, so digging
	 * never moves the hero; the next press walks into the cleared cell.
	 */
	boolean checkCollision(int x, int y) {
		boolean blocked = false;
		
		// With no energy, every non-empty cell blocks without being touched.
		if ((GC.g_Level[GB.g_nCurrentLevel - 1][y][x] != 0) && (GB.g_nEnergy < 1)) {
			blocked = true;
		} else if ((GC.g_Level[GB.g_nCurrentLevel - 1][y][x] >= 11) && (GB.g_nCargo == GB.g_nCargoMax)) {
			blocked = true;
		} else {
			switch (GC.g_Level[GB.g_nCurrentLevel - 1][y][x]) {
			case 0: // 0=NULL
				return blocked;

			case 2:
				setGroundBreak(x, y, true);
				break;

			case 3:
				setGroundBreak(x, y, true);
				break;

			case 4:
				setGroundBreak(x, y, true);
				break;

			// A value-5 cell takes two hits. This one turns it into value 2 without spending
			// energy, and the next hit breaks it through setGroundBreak.
			case 5:
				m_pGroundItems[y][x].setDisplayFrame(m_pGroundFrames.frames().get(2));
				GC.g_Level[GB.g_nCurrentLevel - 1][y][x] = 2;
				boomGround(x, y);
				break;

			// Cases 6, 7 and 8 need armor above 0, 1 and 2. Without enough armor, energy is still
			// spent and the cell stays; the upgrade message shows only if none is already showing.
			case 6:
				if (GB.g_nArmor > 0)
					setGroundBreak(x, y, true);
				else if (!m_bIsInMsg) {
					setGroundBreak(x, y, false);
					showMessage(M_UPGRADE);
		 			SoundEngine.sharedEngine().playEffect(
							CCDirector.sharedDirector().getActivity().getApplicationContext(),
							R.raw.snd_access);
				}

				break;

			case 7:
				if (GB.g_nArmor > 1)
					setGroundBreak(x, y, true);
				else if (!m_bIsInMsg) {
					setGroundBreak(x, y, false);
					showMessage(M_UPGRADE);
		 			SoundEngine.sharedEngine().playEffect(
							CCDirector.sharedDirector().getActivity().getApplicationContext(),
							R.raw.snd_access);
				}
				break;

			case 8:
				if (GB.g_nArmor > 2)
					setGroundBreak(x, y, true);
				else if (!m_bIsInMsg) {
					setGroundBreak(x, y, false);
					showMessage(M_UPGRADE);
		 			SoundEngine.sharedEngine().playEffect(
							CCDirector.sharedDirector().getActivity().getApplicationContext(),
							R.raw.snd_access);
				}
				break;

			// Recording level + 1 as completed is what lets onDown use the lift from this level.
			case 9:
				GB.g_nCompletedLevel = GB.g_nCurrentLevel + 1;
				showMessage(M_FOUNDKEY);
				setGroundBreak(x, y, true);
		 		SoundEngine.sharedEngine().playEffect(
		 				CCDirector.sharedDirector().getActivity().getApplicationContext(),
		 				R.raw.snd_key);
				break;

			// Reveals the completion sprite built in the constructor and sets the flag the
			// constructor reads on later visits.
			case 10:
				
				setGroundBreak(x, y, true);				
				GB.g_bIsCompleted = true;				
				m_pSpriteComplete.setVisible(true);
				
				SoundEngine.sharedEngine().playEffect(
						CCDirector.sharedDirector().getActivity().getApplicationContext(),
						R.raw.snd_congrat);
				break;

			// Each mineral adds one cargo and a fixed amount of money: 100, 150, 300, 400, 500,
			// 750 or 1000 for values 11 to 17.
			case 11:
				GB.g_nBagMoney += 100;
				GB.g_nCargo++;
				setGroundBreak(x, y, true);
				showMnMessage(M_COAL,x,y);				
				break;
				
			case 12:
				GB.g_nBagMoney += 150;
				GB.g_nCargo++;
				setGroundBreak(x, y, true);
				showMnMessage(M_SILVER,x,y);				
				break;
				
			case 13:
				GB.g_nCargo++;
				GB.g_nBagMoney += 300;
				setGroundBreak(x, y, true);
				showMnMessage(M_GOLD,x,y);				
				break;
				
			case 14:
				GB.g_nBagMoney += 400;
				GB.g_nCargo++;
				setGroundBreak(x, y, true);
				showMnMessage(M_EMERALD,x,y);				
				break;
				
			case 15:
				GB.g_nBagMoney += 500;
				GB.g_nCargo++;
				setGroundBreak(x, y, true);
				showMnMessage(M_SAPPHIRE,x,y);
				break;
				
			case 16:
				GB.g_nBagMoney += 750;
				GB.g_nCargo++;
				setGroundBreak(x, y, true);
				showMnMessage(M_RUBY,x,y);
				break;

			case 17:
				GB.g_nBagMoney += 1000;
				GB.g_nCargo++;
				setGroundBreak(x, y, true);
				showMnMessage(M_DIAMOND,x,y);
				break;
				
			default:
				break;
			}

			// Reached for every non-empty cell once the energy and cargo checks pass, including
			// the default case, so those cells always block.
			blocked = true;
		}

		return blocked;
	}
	
	/**
	 * Energy drops by one on every call, even when isBreak is false and the cell is left as it
	 * was.
	 */
	void setGroundBreak(int x, int y, boolean isBreak) {		
 		SoundEngine.sharedEngine().playEffect(
 				CCDirector.sharedDirector().getActivity().getApplicationContext(),
 				R.raw.snd_dig);

		if (isBreak) {
			m_pGroundItems[y][x]
					.setDisplayFrame(m_pGroundFrames.frames().get(0));
			GC.g_Level[GB.g_nCurrentLevel - 1][y][x] = 0;
		}

		GB.g_nEnergy--;
		
		boomGround(x,y);
	}
	
	void boomGround(int x, int y) {
		// A single boom sprite is shared, so a new dig restarts the burst at the new cell, and
		// hideBoom runs only after a burst completes.
		m_pspriteBoom.stopAllActions();
		m_pspriteBoom.setVisible(true);		
		// The +16 and -16 offsets move the point from the cell's top-left corner toward its
		// middle; the popup position uses the same offset.
		m_pspriteBoom.setPosition(x*GB.g_fGridUnit+16,-y*GB.g_fGridUnit-16);		
		CCAnimate aniBoom = CCAnimate.action(m_pAniBoomFrame);		
		m_pspriteBoom.runAction(CCSequence.actions(aniBoom,CCCallFunc.action(this, "hideBoom")));
	}
	
	public void hideBoom() {		
		m_pspriteBoom.setVisible(false);
	}

	void showMnMessage(int msg,int x,int y) {
		m_msgMnType=msg;
		m_pointMnPos = CGPoint.ccp(x*GB.g_fGridUnit+16,-y*GB.g_fGridUnit-16);
				
		// Runs on this layer: show, wait 1 s, hide. Only the dig's sound plays at once.
		runAction(CCSequence.actions(
				CCCallFunc.action(this, "showMnMessage"),
				CCIntervalAction.action(1), 
				CCCallFunc.action(this, "hideMnMessage")));
		
		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().
				getActivity().getApplicationContext(),
				R.raw.snd_mineraladd);
	}
	
	public void showMnMessage() {			
		m_pSpriteMineralMsg.setPosition(m_pointMnPos);
		
		// Only mineral types are drawn here; any other value hides the popup.
		if (m_msgMnType >= M_COAL && m_msgMnType <= M_DIAMOND) {			
			m_pSpriteMineralMsg.setDisplayFrame(m_pMsgFrames.frames().get(m_msgMnType));
			m_pSpriteMineralMsg.setVisible(true);
		} else {
			m_pSpriteMineralMsg.setVisible(false);
		}
	}
	
	public void hideMnMessage() {
		m_msgMnType=M_NONE;
		m_pSpriteMineralMsg.setVisible(false);
	}

	void showMessage(int msg) {
		m_msgType=msg;
		
		// The show step sets m_bIsInAni, so arrow input stays blocked for the 1 s until
		// hideMessage clears it.
		runAction(CCSequence.actions(
				CCCallFunc.action(this, "showMessage"),
				CCIntervalAction.action(1), 
				CCCallFunc.action(this, "hideMessage")));
	}
	
	public void showMessage() {
		m_bIsInAni = true;
		m_bIsInMsg = true;
		// Only types 0 to 2 (find key, found key, upgrade) are drawn in the center; anything else
		// hides the sprite.
		if (m_msgType > M_NONE && m_msgType <= M_UPGRADE) {			
			m_pSpriteMsg.setDisplayFrame(m_pMsgFrames.frames().get(m_msgType));
			m_pSpriteMsg.setVisible(true);
		} else {
			m_pSpriteMsg.setVisible(false);
		}
	}
	
	public void hideMessage() {
		m_bIsInAni = false;
		m_bIsInMsg = false;
		m_msgType=M_NONE;
		m_pSpriteMsg.setVisible(false);
	}

	/**
	 * The new GameScene reads GB.g_nCurrentLevel in its constructor, so onUp or onDown must change
	 * the level before this runs.
	 */
	public void gotoLevel() {
		m_bIsInAni = false;
		CCScene scene = CCScene.node();
		scene.addChild(new GameScene(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}

	public void gotoTown() {		
		m_bIsInAni = false;
		CCScene scene = CCScene.node();
		scene.addChild(new TownScene(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}

	/**
	 * On the lift cell, level 1 goes to TownScene; deeper levels go up one by decrementing the
	 * level and rebuilding the scene once the 1.25 s ride ends.
	 */
	public void onUp() {
		if (!m_bIsInAni && m_pHero.getIsIdle()) {
			m_pHero.onUp();
			
			if ((m_pHero.nX == GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][4]) &&
			    (m_pHero.nY == GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][5])) {
				CCAnimate ani = CCAnimate.action(m_pAniFLiftUp);
				m_pLiftLayer.setVisible(true);

				// Blocks further arrow input until the scene is replaced.
				m_bIsInAni = true;
				
				if (GB.g_nCurrentLevel == 1) {
					m_pSpriteLiftAct.runAction(CCSequence.actions(ani,
							CCCallFunc.action(this, "gotoTown")));					
				} else {
					GB.g_nCurrentLevel--;
					m_pSpriteLiftAct.runAction(CCSequence.actions(ani,
							CCCallFunc.action(this, "gotoLevel")));
				}

				SoundEngine.sharedEngine().playEffect(
						CCDirector.sharedDirector().getActivity().getApplicationContext(),
						R.raw.snd_liftmove);
			} else {
				moveHero(0, -1);
			}
		}
	}

	/**
	 * On the lift cell, a ride down happens only when g_nCompletedLevel is at least the current
	 * level + 1, meaning this level's key was found. Level 5 never goes down.
	 */
	public void onDown() {
		if (!m_bIsInAni && m_pHero.getIsIdle()) {
			m_pHero.onDown();
			
			if ((m_pHero.nX == GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][4]) &&
					(m_pHero.nY == GC.g_LevelWHXY_hX_hY[GB.g_nCurrentLevel-1][5])) {
				m_pHero.setIdle();				
		
				if (GB.g_nCurrentLevel == 5)					
					return;
				
				if (GB.g_nCurrentLevel + 1 <= GB.g_nCompletedLevel) {
					m_bIsInAni = true;
					
					CCAnimate ani = CCAnimate.action(m_pAniFLiftDown);
					m_pLiftLayer.setVisible(true);
					GB.g_nCurrentLevel++;

					m_pSpriteLiftAct.runAction(CCSequence.actions(ani,
							CCCallFunc.action(this, "gotoLevel")));

					SoundEngine.sharedEngine().playEffect(
							CCDirector.sharedDirector().getActivity().getApplicationContext(),
							R.raw.snd_liftmove);
					
					return;
				} else {
					// Without the key, the message shows and the code falls through to moveHero(0,
					// 1), so the press still tries the cell below.
					showMessage(M_FINDKEY);
					SoundEngine.sharedEngine().playEffect(
							CCDirector.sharedDirector().getActivity().getApplicationContext(),
							R.raw.snd_access);
				}
			}
			
			moveHero(0, 1);
		}
	}

	public void onLeft() {
		if (!m_bIsInAni && m_pHero.getIsIdle()) {
			m_pHero.onLeft();
			moveHero(-1, 0);
		}
	}

	public void onRight() {
		if (!m_bIsInAni && m_pHero.getIsIdle()) {
			m_pHero.onRight();
			moveHero(1, 0);
		}
	}
	
	public void onMenu() {		
		// Disabling both menus keeps arrow and top-bar taps from reaching this layer while the
		// overlay is shown.
		m_pMainScene.setPosition(0,0);
		
		m_pMainScene.setVisible(true);
		m_pMainScene.refreshAudioBtn();
		setMenuEnable(false);
	}

	public void onMusic() {
		// Index 0 means unmuted at full volume and index 1 muted at zero, the same mapping
		// refreshAudioBtn uses. The music toggle drives setSoundVolume and the sound toggle drives
		// setEffectsVolume.
		if (m_pItemMusic.selectedIndex() == 0) {
			GB.g_bMusicMute = false;
			SoundEngine.sharedEngine().setSoundVolume(1.0f);
		} else {
			GB.g_bMusicMute = true;
			SoundEngine.sharedEngine().setSoundVolume(0.0f);
		}
	}

	public void onSound() {		
		if (m_pItemSound.selectedIndex() == 0) {
			GB.g_bSoundMute = false;
			SoundEngine.sharedEngine().setEffectsVolume(1.0f);
		} else {
			GB.g_bSoundMute = true;
			SoundEngine.sharedEngine().setEffectsVolume(0.0f);
		}
	}

	/**
	 * Loads btn_<name>_u.png for the normal state and btn_<name>_d.png for the pressed state, with
	 * the selector called by name on this layer.
	 */
	CCMenuItemSprite newButton(String btnName, float x, float y,
			String selector, boolean isScale) {
		CCSprite spriteNormal = CCSprite.sprite("btn_" + btnName + "_u.png");
		CCSprite spriteSelected = CCSprite.sprite("btn_" + btnName + "_d.png");
		CCMenuItemSprite item = CCMenuItemSprite.item(spriteNormal,
				spriteSelected, this, selector);

		if (isScale) {
			item.setScaleX(GB.g_fScaleX);
			item.setScaleY(GB.g_fScaleY);
		}
		
		item.setPosition(x, y);
		return item;
	}

	CCMenuItemToggle newToggleButton(String btnName, float x, float y,
			String selector, boolean isScale) {

		CCSprite spriteOnNormal = CCSprite.sprite("btn_" + btnName + "on.png");
		CCSprite spriteOnSelected = CCSprite.sprite("btn_" + btnName + "on.png");
		CCMenuItemSprite itemOn = CCMenuItemSprite.item(spriteOnNormal,
				spriteOnSelected, this, null);

		CCSprite spriteOffNormal = CCSprite.sprite("btn_" + btnName + "off_u.png");
		CCSprite spriteOffSelected = CCSprite.sprite("btn_" + btnName + "off_d.png");
		CCMenuItemSprite itemOff = CCMenuItemSprite.item(spriteOffNormal,
				spriteOffSelected, this, null);

		// The off item is first, so it is index 0 and matches the unmuted state; the on state uses
		// one image for both normal and pressed.
		CCMenuItemToggle item = CCMenuItemToggle.item(this, selector,
				itemOff, itemOn);

		if (isScale) {
			item.setScaleX(GB.g_fScaleX);
			item.setScaleY(GB.g_fScaleY);
		}
		item.setPosition(x, y);
		return item;
	}

	/**
	 * Treats rect.origin as the center, with inclusive edges. For an origin of (100,100) and a
	 * size of 40 by 20, it accepts x from 80 to 120 and y from 90 to 110.
	 */
	boolean isPointInRect(CGPoint pt, CGRect rect) {
		if (pt.x <= (rect.origin.x + rect.size.width / 2)
				&& pt.x >= (rect.origin.x - rect.size.width / 2)
				&& pt.y <= (rect.origin.y + rect.size.height / 2)
				&& pt.y >= (rect.origin.y - rect.size.height / 2)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks left, right, up, then down, and acts on only the first held button. The handlers' own
	 * idle and animation checks limit a held button to one step per finished move.
	 */
	public void onArrowTimer(float dt) {
		if (m_pItemLeft.isSelected())
			onLeft();
		else if (m_pItemRight.isSelected())
			onRight();
		else if (m_pItemUp.isSelected())
			onUp();
		else if (m_pItemDown.isSelected())
			onDown();
	}	
	
}
