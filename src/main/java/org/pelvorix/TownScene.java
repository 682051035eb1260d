/*
 * Runs the town street screen as a cocos2d layer: the hero steps left or right along a row of grid
 * columns while the background scrolls, and four doors sit at fixed columns. Arrow presses,
 * repeated by a 0.1 s timer while held, go through onLeft/onRight into moveHero. moveHero updates
 * the hero's column, scrolls the background, opens the door at that column and shows the down
 * button. Pressing down at a door enters that building: the cafe trades wallet money for energy,
 * the jewel building moves bag money into the wallet, the lift plays an animation and then starts
 * GameScene, and the shop shows the ShopLayer overlay. Money, energy and audio flags live in GB
 * statics, and m_bIsInAni plus menu touch enabling keep input out while an overlay or animation is
 * up.
 */
package org.pelvorix;

import org.solnemex.R;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class TownScene extends CCLayer{
	CCSprite          m_pSpriteInAct,m_pSpriteCafeDoor, m_pSpriteLiftDoor,m_pSpriteJewelDoor,m_pSpriteShopDoor;
	CCLabel            m_pLblMoney;
	CCLayer		m_pLevelLayer;
	CCMenu          m_pArrowMenu, m_pMenu;
	CCMenuItem	m_pItemLeft, m_pItemRight, m_pItemDown;
	CCMenuItemToggle	m_pItemMusic,m_pItemSound;
	CCLayer	m_pArrowBtnLayer,m_pInBuildLayer;
	MenuBar m_pMenubar;
	CCAnimation      m_pAniFBuy,m_pAniFEat,m_pAniFLift;
	Hero      m_pHero;
 	ShopLayer m_pShopLayer;
 	MainScene m_pMainScene;
	/**
	 * Hero columns of the four doors; moveHero and onDown both switch on m_pHero.nX against these
	 * values.
	 */
	final int CAFE=10;
	final int LIFT=17;
	final int JEWEL=25;
	final int SHOP=32;
	/**
	 * True from the start of an in-building animation until afterAni or gotoLevel; onDown refuses
	 * to enter another building while it is set.
	 */
	boolean m_bIsInAni;
	public TownScene(){
		// The menubar must exist before createBackLayer, which calls m_pMenubar.reset(), and
		// before createMenuBtn adds the menu to it. refreshAudioBtn and setMenuEnable below rely
		// on the items built by createArrowBtn and createMenuBtn.
		m_pMenubar = new MenuBar();
		m_pMenubar.setPosition(0,GB.g_fSH);
		this.addChild(m_pMenubar,1);
		createBackLayer();
		createArrowBtn();
		createMenuBtn();
		createInBuild();
		m_pShopLayer = new ShopLayer();
		this.addChild(m_pShopLayer,4);
		m_pShopLayer.setTownScene(this);
		// Shop and main-menu overlays start hidden and offset by their own height; inShop and
		// onMenu move them to (0,0) when shown.
		m_pShopLayer.setPosition(0,m_pShopLayer.getBoundingBox().size.height);
		m_pShopLayer.setVisible(false);		
		m_pMainScene = new MainScene();
		this.addChild(m_pMainScene,4);
		m_pMainScene.setParentLayer(this,true);
		m_pMainScene.setPosition(0,m_pMainScene.getBoundingBox().size.height);
		m_pMainScene.setVisible(false);		
		refreshAudioBtn();
		m_bIsInAni = false;
		this.schedule( "onArrowTimer", 0.1f);
		setMenuEnable(true);
	}
	public void onExit(){
		// Stops onArrowTimer before the children are removed, so the timer cannot reach the arrow
		// items after they are gone.
		this.unscheduleAllSelectors();
		this.removeAllChildren( true );
		super.onExit();
	}
	void createInBuild(){
		m_pAniFBuy = CCAnimation.animation("AniFBuy", 1/12.0f);
		m_pAniFEat = CCAnimation.animation("AniFEat", 1/12.0f);
		m_pAniFLift = CCAnimation.animation("AniFLift", 1/12.0f);
		// Frame names are padded to four digits: single-digit indices get "000", indices from 10
		// get "00". Each frame lasts 1/12 s.
		for(int i=1;i<9;i++){
			m_pAniFBuy.addFrame("ani/buyani/buymov000" + i + ".png");
			m_pAniFEat.addFrame("ani/eatani/eatmov000" + i + ".png");
			m_pAniFLift.addFrame("ani/liftani/liftmov000" + i + ".png");
		}
		for(int i=10;i<=41;i++){
			m_pAniFBuy.addFrame("ani/buyani/buymov00" + i + ".png");
		}
		m_pAniFLift.addFrame("ani/liftani/liftmov0009.png");
		for(int i=10;i<=15;i++){
			m_pAniFLift.addFrame("ani/liftani/liftmov00" + i + ".png");
		}
		// Eat frames 1 to 8 were already added once above, so the eat animation loops them three
		// times in total.
		for(int k=0;k<2;k++){
			for(int i=1;i<9;i++){
				m_pAniFEat.addFrame("ani/eatani/eatmov000" + i + ".png");
			}
		}
		m_pInBuildLayer = CCLayer.node();
		m_pInBuildLayer.setPosition(GB.g_fSW/2,GB.g_fSH/2);
		CCSprite spBlack = CCSprite.sprite("black.png");
		// Stretches the black sprite by screen size over 32 to fill the backdrop behind the
		// in-building animation.
		spBlack.setScaleX(GB.g_fSW/32);
		spBlack.setScaleY(GB.g_fSH/32);
		m_pInBuildLayer.addChild(spBlack, -1);
		m_pSpriteInAct = CCSprite.sprite("ani/buyani/buymov0001.png");
		m_pSpriteInAct.setScaleX(GB.g_fScaleX);
		m_pSpriteInAct.setScaleY(GB.g_fScaleY);
		m_pInBuildLayer.addChild(m_pSpriteInAct, 0);
		m_pLblMoney = CCLabel.makeLabel("0$", "Verdana-Bold", 15);
		m_pLblMoney.setPosition(0,GB.g_fSH/4);
		m_pLblMoney.setScaleX(GB.g_fScaleX);
		m_pLblMoney.setScaleY(GB.g_fScaleY);
		m_pInBuildLayer.addChild(m_pLblMoney, 0);
		this.addChild(m_pInBuildLayer,4);
		m_pInBuildLayer.setVisible(false);
	}
	/**
	 * Returns the town to its idle, input-enabled state: the hero is put down and idle, the
	 * menubar is reset, and both menus accept touches again.
	 */
	public void refresh(){
		m_pHero.onDown();
		m_pHero.setIdle();
		m_pMenubar.reset();
		setMenuEnable(true);
	}
	
	public void refreshAudioBtn(){
		// Selected index 1 stands for muted and index 0 for unmuted, the same mapping onMusic and
		// onSound read back.
		if(GB.g_bMusicMute){
			m_pItemMusic.setSelectedIndex(1);
		}else{
			m_pItemMusic.setSelectedIndex(0);
		}
		if(GB.g_bSoundMute){
			m_pItemSound.setSelectedIndex(1);
		}else{
			m_pItemSound.setSelectedIndex(0);
		}
	}
	
	public void setMenuEnable(boolean isEnable){
		m_pMenu.setIsTouchEnabled(isEnable);
		m_pArrowMenu.setIsTouchEnabled(isEnable);
	}
	void createBackLayer(){
	    m_pLevelLayer = CCLayer.node();
 		CCSprite spriteTown = CCSprite.sprite("townback.png");
 		// The background is anchored at its top-left and the layer sits at screen height, so
 		// content below the top edge uses negative y, as in the door and hero positions.
 		spriteTown.setAnchorPoint(0, 1);
 		m_pLevelLayer.addChild(spriteTown,1);
 		m_pLevelLayer.setPosition(-1*192*GB.g_fScaleX, GB.g_fSH);
 		m_pLevelLayer.setScaleX(GB.g_fScaleX);
 		m_pLevelLayer.setScaleY(GB.g_fScaleY);
 		m_pLevelLayer.setAnchorPoint(0,0);
 		this.addChild(m_pLevelLayer,-1);
 		createDoor();
        // The hero starts at column 16, row 5; its pixel position is column times grid unit, with
        // the row negated.
        m_pHero = new Hero(16,5);
 		m_pHero.setPosition(m_pHero.nX*GB.g_fGridUnit, -m_pHero.nY*GB.g_fGridUnit);
 		m_pHero.setIdle();
		m_pLevelLayer.addChild(m_pHero,3);	 		
		m_pMenubar.reset();
	}
	void createDoor(){
 		m_pSpriteCafeDoor = CCSprite.sprite("ani/d_cafe0001.png");
 		m_pSpriteCafeDoor.setPosition(335, -167);
 		m_pLevelLayer.addChild(m_pSpriteCafeDoor, 2);
 		m_pSpriteLiftDoor = CCSprite.sprite("ani/d_lift0001.png");
 		m_pSpriteLiftDoor.setPosition(560, -175);
 		m_pLevelLayer.addChild(m_pSpriteLiftDoor, 2);
 		m_pSpriteJewelDoor = CCSprite.sprite("ani/d_jewel0001.png");
 		m_pSpriteJewelDoor.setPosition(816, -143);
 		m_pLevelLayer.addChild(m_pSpriteJewelDoor, 2);
 		m_pSpriteShopDoor = CCSprite.sprite("ani/d_shop0001.png");
 		m_pSpriteShopDoor.setPosition(1039, -166);
 		m_pLevelLayer.addChild(m_pSpriteShopDoor, 2);
	}
	 void createArrowBtn(){
		 m_pArrowBtnLayer = CCLayer.node();
		 CCSprite spriteCircle = CCSprite.sprite("midcircle.png");
		 spriteCircle.setPosition(0, 0);
		 spriteCircle.setScale(GB.g_fScaleY);
		 m_pArrowBtnLayer.addChild(spriteCircle,0);
		 // The down button stays hidden until moveHero puts the hero on a door column.
		 m_pItemDown = newButton("down",0,-30* GB.g_fScaleY,"onDown",true);
		 m_pItemLeft = newButton("left",-30* GB.g_fScaleX,0,"onLeft",true);
		 m_pItemRight = newButton("right",30* GB.g_fScaleX,0,"onRight",true);
		 m_pArrowMenu = CCMenu.menu(m_pItemDown,m_pItemLeft,m_pItemRight);
		 m_pArrowMenu.setPosition( 0, 0);
		 m_pArrowBtnLayer.addChild(m_pArrowMenu);
		 m_pArrowBtnLayer.setPosition(GB.getX(500), GB.getY(400));
		 this.addChild(m_pArrowBtnLayer,2);	 	
		 m_pItemDown.setVisible(false);
	 }
	 
	 void createMenuBtn(){
 		 CCMenuItemSprite itemMenu = newButton("mmenu",571* GB.g_fScaleX,-10* GB.g_fScaleY,"onMenu",true);
 		 m_pItemSound = newToggleButton("msound",606* GB.g_fScaleX,-10* GB.g_fScaleY,"onSound",true);
 		 m_pItemMusic = newToggleButton("mmusic",626* GB.g_fScaleX,-10* GB.g_fScaleY,"onMusic",true);
 		 m_pMenu = CCMenu.menu(itemMenu,m_pItemSound,m_pItemMusic);
 		 m_pMenu.setPosition( 0, 0);
 		 m_pMenubar.addChild(m_pMenu,1);
	 }

	 /**
	  * nx is -1, 0 or +1. The column changes only if checkCollision allows it; for example, a
	  * right step from column 38 is blocked, but the door check and move action still run with the
	  * unchanged column.
	  */
	 void moveHero(int nx){
		 CGPoint cpPos = new CGPoint();
		 if(!checkCollision(m_pHero.nX+nx)){
			 m_pHero.nX+=nx;
			 moveBackground(nx);
		 }
		 // On a door column, that door sprite is hidden and the down button shown. Any other
		 // column restores all doors and hides the button. Doors are several columns apart, so one
		 // step off a door always reaches the default case.
		 switch(m_pHero.nX){
		 case CAFE:
			 m_pSpriteCafeDoor.setVisible(false);
			 m_pItemDown.setVisible(true);
			 SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_cafedoor);
			 break;
		 case LIFT:
			 m_pSpriteLiftDoor.setVisible(false);
			 m_pItemDown.setVisible(true);
			 SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_door);
			 break;
		 case JEWEL:
			 m_pSpriteJewelDoor.setVisible(false);
			 m_pItemDown.setVisible(true);
			 SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_door);
			 break;
		 case SHOP:
			 m_pSpriteShopDoor.setVisible(false);
			 m_pItemDown.setVisible(true);
			 SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_door);
			 break;
		default:
			 m_pSpriteCafeDoor.setVisible(true);
			 m_pSpriteLiftDoor.setVisible(true);
			 m_pSpriteJewelDoor.setVisible(true);
			 m_pSpriteShopDoor.setVisible(true);
			 m_pItemDown.setVisible(false);
			 break;
		 }
		 cpPos.x = m_pHero.nX*GB.g_fGridUnit;
		 cpPos.y = -m_pHero.nY*GB.g_fGridUnit;
		 CCMoveTo moveAction = CCMoveTo.action( GB.MOVE_DURATION, cpPos);
		 // The CCCallFunc sets the hero idle when the move ends, which lets the idle checks in
		 // onLeft, onRight and onUp start the next step.
		 m_pHero.runAction( CCSequence.actions(  moveAction, CCCallFunc.action( m_pHero, "setIdle")));	
		 GB.g_nDepth = 0;
		 m_pMenubar.reset();
	 }
	 
	 void moveBackground(int nx){
		 CGPoint cpBGPos = new CGPoint();
		 cpBGPos.x = m_pLevelLayer.getPosition().x + (-nx)*GB.g_fGridUnit*GB.g_fScaleX;
		 cpBGPos.y = m_pLevelLayer.getPosition().y;
		 // dX is the hero's column relative to the screen: the layer offset is unscaled and added
		 // to the hero's pre-move x. lX is the layer's scroll offset in columns, zero or negative.
		 int dX = Math.round((m_pHero.getPosition().x+m_pLevelLayer.getPosition().x/GB.g_fScaleX)/GB.g_fGridUnit);
		 int lX = Math.round((m_pLevelLayer.getPosition().x/GB.g_fScaleX)/GB.g_fGridUnit);
		 // Scrolls right only while the hero is left of screen column 6 and the layer is not at
		 // its left edge. Scrolls left only while the hero is past screen column 13 and the layer
		 // has not reached -20 columns.
		 if((lX < 0 && nx == -1 && dX < 6)||(lX > -20 && nx == 1 && dX > 13)){
			 CCMoveTo moveAction = CCMoveTo.action( GB.MOVE_DURATION, cpBGPos);
			 m_pLevelLayer.runAction(moveAction);
		 }		 
	 }
	 boolean checkCollision(int x){
		 // Valid hero columns are 1 to 38 inclusive.
		 return ( x < 1 || x > 38);
	 }
	 void inCafe(){
		 // Each missing energy point costs 2 $. Example with max 100 and energy 70: 30 missing
		 // costs 60. A wallet of 100 pays 60 and fills energy to 100. A wallet of 50 takes the
		 // else branch, gains 25 energy and drops to 0. With integer division, an odd wallet of 51
		 // also gains 25.
		 int nLeftEnergy = GB.g_nEnergyMax-GB.g_nEnergy;
		 if(nLeftEnergy*2 < GB.g_nWallet){
			 GB.g_nWallet -= nLeftEnergy*2;
			 GB.g_nEnergy = GB.g_nEnergyMax;
			 m_pLblMoney.setString("- " + nLeftEnergy*2 + " $");
		 }else{
			 m_pLblMoney.setString("- " + GB.g_nWallet + " $");
			 GB.g_nEnergy += GB.g_nWallet/2;
			 GB.g_nWallet = 0;
		 }
		 m_pInBuildLayer.setVisible(true);
		 m_pLblMoney.setColor(ccColor3B.ccc3(0,0,255));
		 m_pLblMoney.setVisible(true);
		 m_bIsInAni = true;
		 CCAnimate ani = CCAnimate.action( m_pAniFEat);
		 m_pSpriteInAct.runAction(CCSequence.actions(ani,CCCallFunc.action( this, "afterAni")));
		 
	 }
	 
	 void inLift(){
		 m_pInBuildLayer.setVisible(true);
		 m_pLblMoney.setVisible(false);
		 m_bIsInAni = true;
		 CCAnimate ani = CCAnimate.action( m_pAniFLift);
		 // The lift calls gotoLevel instead of afterAni, so the menus stay disabled until the
		 // scene is replaced.
		 m_pSpriteInAct.runAction(CCSequence.actions(ani,CCCallFunc.action( this, "gotoLevel")));
	 }
	 
	 void inJewel(){
		 m_pInBuildLayer.setVisible(true);
		 m_pLblMoney.setColor(ccColor3B.ccc3(0,255,0));
		 m_pLblMoney.setString("+ " + GB.g_nBagMoney + " $");
		 m_pLblMoney.setVisible(true);
		 // Converts all bag money into wallet money and empties both the bag money and the cargo
		 // count.
		 GB.g_nWallet+=GB.g_nBagMoney;
		 GB.g_nBagMoney=0;
		 GB.g_nCargo=0;
		 m_bIsInAni = true;
		 CCAnimate ani = CCAnimate.action( m_pAniFBuy);
		 m_pSpriteInAct.runAction(CCSequence.actions(ani,CCCallFunc.action( this, "afterAni")));
	 }
	 
	 /**
	  * No animation plays here, so m_bIsInAni stays false; the menus stay disabled while the shop
	  * overlay is shown.
	  */
	 void inShop(){
		 m_pShopLayer.refresh();
		 m_pShopLayer.setPosition(0,0);
		 m_pShopLayer.setVisible(true);
		 setMenuEnable(false);
	 }
	 
	 /**
	  * Completion callback for the cafe and jewel animations: clears the flag, hides the overlay
	  * and re-enables both menus.
	  */
	 public void afterAni(){
		 m_bIsInAni = false;
		 m_pInBuildLayer.setVisible(false);
		 m_pMenubar.reset();
		 setMenuEnable(true);
	 }
	 
	 public void gotoLevel(){
		// Entering the lift always starts level 1.
		GB.g_nCurrentLevel=1;
		m_bIsInAni = false;
		CCScene scene = CCScene.node();
 		scene.addChild(new GameScene(),-1);
 		CCDirector.sharedDirector().replaceScene(scene); 
	 }
	 
	 public void onUp(){
		 if(m_pHero.getIsIdle()){
			 m_pHero.onUp();
			 moveHero(0);
		 }
	 }
	 public void onDown(){
		 if(!m_bIsInAni && m_pHero.getIsIdle()){
			 m_pHero.onDown();
			 m_pHero.setIdle();
			 // Menus are disabled before the building is chosen. Each building path re-enables
			 // them itself, through afterAni, a scene change or the shop overlay.
			 setMenuEnable(false);
			 switch(m_pHero.nX){
			 	case CAFE:
			 		inCafe();
			 		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_eat);
			 		break;
			 	case LIFT:
					inLift();
					SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_liftmove);
			 		break;
			 	case JEWEL:
					inJewel();
			 		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_jewel);
			 		break;
			 	case SHOP:
					inShop();
			 		break;
			 	default:
			 		break;
			  	 }
		 }
	 }
	 public void onLeft(){
		 if(m_pHero.getIsIdle()){
			 m_pHero.onLeft();
			 moveHero(-1);
		 }		 
	 }
	 public void onRight(){
		 if(m_pHero.getIsIdle()){
			 m_pHero.onRight();
			 moveHero(1);
		 }			 
	 }
	 
	 public void onMenu(){
		 m_pMainScene.setPosition(0,0);
		 m_pMainScene.setVisible(true);
		 setMenuEnable(false);
		 m_pMainScene.refreshAudioBtn();
	 }
	 public void onMusic(){
		 // Index 0 means unmuted and sets volume 1; index 1 mutes with volume 0. The flag in GB
		 // keeps refreshAudioBtn in sync.
		 if(m_pItemMusic.selectedIndex()== 0){
			 GB.g_bMusicMute = false;
			 SoundEngine.sharedEngine().setSoundVolume(1);
		 }else{
			 GB.g_bMusicMute = true;
			 SoundEngine.sharedEngine().setSoundVolume(0);
		 }
	 }
	 
	 public void onSound(){
		 if(m_pItemSound.selectedIndex()== 0){
			 GB.g_bSoundMute = false;
			 SoundEngine.sharedEngine().setEffectsVolume(1);
		 }else{
			 GB.g_bSoundMute = true;
			 SoundEngine.sharedEngine().setEffectsVolume(0);
		 }
	 }
	 
	 CCMenuItemSprite newButton(String btnName, float x, float y,  String selector, boolean isScale) {
		 // Loads images named btn_<name>_u.png for normal and btn_<name>_d.png for pressed. The
		 // selector string names a method of this layer that is called on tap.
		 CCSprite spriteNormal = CCSprite.sprite("btn_"+btnName+"_u.png");
		 CCSprite spriteSelected = CCSprite.sprite("btn_"+btnName+"_d.png");
		 CCMenuItemSprite item = CCMenuItemSprite.item(spriteNormal,spriteSelected,this,selector);
		 if(isScale){
			 item.setScaleX(GB.g_fScaleX);
			 item.setScaleY(GB.g_fScaleY);
		 }
		 item.setPosition( x, y);
		 return item;
	}
	 CCMenuItemToggle newToggleButton(String btnName, float x, float y,  String selector, boolean isScale) {
		 CCSprite spriteOnNormal = CCSprite.sprite("btn_"+btnName+"on.png");
		 CCSprite spriteOnSelected = CCSprite.sprite("btn_"+btnName+"on.png");
		 // Sub-items get null selectors, so only the toggle's own selector fires. The "off" item
		 // is index 0 and the "on" item index 1; the "on" state uses one image for both normal and
		 // pressed.
		 CCMenuItemSprite itemOn = CCMenuItemSprite.item(spriteOnNormal,spriteOnSelected,this,null);
		 CCSprite spriteOffNormal = CCSprite.sprite("btn_"+btnName+"off_u.png");
		 CCSprite spriteOffSelected = CCSprite.sprite("btn_"+btnName+"off_d.png");
		 CCMenuItemSprite itemOff = CCMenuItemSprite.item(spriteOffNormal,spriteOffSelected,this,null);
		 CCMenuItemToggle item = CCMenuItemToggle.item(this,selector,itemOff,itemOn);
		 if(isScale){
			 item.setScaleX(GB.g_fScaleX);
			 item.setScaleY(GB.g_fScaleY);
		 }
		 item.setPosition( x, y);
		 return item;
	}
	 
	 /**
	  * Runs every 0.1 s. A held arrow repeats steps, but the idle checks let a new step start only
	  * after the previous move finishes. Left takes priority if both arrows are held.
	  */
	 public void onArrowTimer( float dt){
		 if(m_pItemLeft.isSelected()){
			 onLeft();
		 }else if(m_pItemRight.isSelected()){
			 onRight();
		 }		 
	 }
	 
}
