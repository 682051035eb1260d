/*
 * Builds the title menu as a layer that either starts play by replacing the running scene with a
 * town or game scene or, when shown over a parent layer, hides itself and hands control back. An
 * info panel slides in over the menu, and its back button restores the menu. Two toggles keep the
 * GB mute flags and the sound engine volumes in step.
 */
package org.pelvorix;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

public class MainScene extends CCLayer {
	CCSprite m_pBGSprite;
	CCMenu m_pMenu;
	/**
	 * Set only through setParentLayer; onPlay casts it to TownScene or GameScene according to
	 * GB.g_bTown.
	 */
	CCLayer m_pParentLayer = null;
	CCMenuItemToggle m_pItemMusic;
	CCMenuItemToggle m_pItemSound;
	CCLayer m_pMineralInfoLayer;
	
	public MainScene() {
		m_pBGSprite = CCSprite.sprite("mainback.png");
		m_pBGSprite.setScaleX(GB.g_fScaleX);
		m_pBGSprite.setScaleY(GB.g_fScaleY);
		m_pBGSprite.setPosition(CGPoint.ccp(GB.g_fSW / 2, GB.g_fSH / 2));
		addChild(m_pBGSprite, -1);
		
		createButtons();
		
		m_pMineralInfoLayer = CCLayer.node();
		CCSprite spriteMBack = CCSprite.sprite("mineralinfoback.png");
		spriteMBack.setPosition(GB.g_fSW / 2, GB.g_fSH / 2);
		spriteMBack.setScaleX(GB.g_fScaleX);
		spriteMBack.setScaleY(GB.g_fScaleY);
		m_pMineralInfoLayer.addChild(spriteMBack, -1);
		CCMenuItemSprite itemBack = newButton("back", GB.g_fSW/2, GB.getY(364), "onBack");
		CCMenu backMenu = CCMenu.menu(itemBack);
		backMenu.setPosition(0.0f, 0.0f);
		m_pMineralInfoLayer.addChild(backMenu, 0);
		// Parks the panel one panel-height above its shown place and hides it; onMInfo moves it to
		// the origin and onBack returns it here.
		m_pMineralInfoLayer.setPosition(0.0f, m_pMineralInfoLayer.getBoundingBox().size.height);
		addChild(m_pMineralInfoLayer, 1);
		m_pMineralInfoLayer.setVisible(false);
		refreshAudioBtn();
		m_pMenu.setIsTouchEnabled(true);
	}
	
	@Override
	public void onExit() {
		this.unscheduleAllSelectors();
		removeAllChildren(true);
		super.onExit();
	}
	
	/**
	 * Index 1 stands for muted, matching how onMusic and onSound read the toggles.
	 */
	public void refreshAudioBtn() {
		if(GB.g_bMusicMute)
			m_pItemMusic.setSelectedIndex(1);
		else
			m_pItemMusic.setSelectedIndex(0);
		if(GB.g_bSoundMute)
			m_pItemSound.setSelectedIndex(1);
		else
			m_pItemSound.setSelectedIndex(0);
	}
	
	/**
	 * Stores the flag with the layer because onPlay picks its cast from the flag; call this before
	 * onPlay can reach its overlay case.
	 */
	public void setParentLayer(CCLayer pLayer, boolean bTown) {
		GB.g_bTown = bTown;
		m_pParentLayer = pLayer;
	}
	
	void createButtons() {
		CCMenuItemSprite itemPlay = newButton("play", GB.getX(311), GB.getY(385), "onPlay");
		newButton("moregames", GB.getX(92), GB.getY(385), "onMore");
		newButton("credits", GB.getX(458), GB.getY(385), "onCredits");
		newButton("likeus", GB.getX(84), GB.getY(447), "onLikeUs");
		CCMenuItemSprite itemMineralInfo = newButton("mineralinfo", GB.getX(516), GB.getY(447), "onMInfo");
		m_pItemMusic = newToggleButton("music", GB.getX(550), GB.getY(385), "onMusic");
		m_pItemSound = newToggleButton("sound", GB.getX(604), GB.getY(385), "onSound");
		// The menu holds play, mineral info and the two toggles, and sits at the origin so item
		// positions stay in screen pixels.
		m_pMenu = CCMenu.menu(itemPlay, itemMineralInfo, m_pItemMusic, m_pItemSound);
		m_pMenu.setPosition(0.0f, 0.0f);
		addChild(m_pMenu, 0);
	}
	
	public void onPlay() {
		// First play builds a fresh town scene and clears the flag so later presses take the other
		// branches.
		if(GB.g_bFromFirst) {
			CCScene townScene = CCScene.node();
			townScene.addChild(new TownScene(), -1);
			CCDirector.sharedDirector().replaceScene(townScene);
			GB.g_bFromFirst = false;
			return;
		} 
		else if(GB.g_bIsFocused) {
			// Reached after the window lost focus: the scene is rebuilt from scratch, e.g. with
			// g_bTown false a new GameScene replaces the running one, and both flags are cleared.
			if(GB.g_bTown) {
				CCScene townScene = CCScene.node();
				townScene.addChild(new TownScene(), -1);
				CCDirector.sharedDirector().replaceScene(townScene);
				GB.g_bFromFirst = false;
				GB.g_bIsFocused = false;
				return;
			} 
			else {
				CCScene gameScene = CCScene.node();
				gameScene.addChild(new GameScene(), -1);
				CCDirector.sharedDirector().replaceScene(gameScene);
				GB.g_bFromFirst = false;
				GB.g_bIsFocused = false;
				return;
			}
		} 
		else {
			// Overlay case: slide this layer up out of view, then restore the parent's audio
			// buttons from the mute flags and re-enable its menu.
			setPosition(0.0f, getBoundingBox().size.height);
			setVisible(false);
			if(GB.g_bTown) {
				((TownScene)m_pParentLayer).refreshAudioBtn();
				((TownScene)m_pParentLayer).setMenuEnable(true);
			} else {
				((GameScene)m_pParentLayer).refreshAudioBtn();
				((GameScene)m_pParentLayer).setMenuEnable(true);
			}
		}
	}

	public void onMore() {}
	
	public void onCredits() {}

	public void onMusic() {
		// Reads the index the toggle now shows; 0 means unmuted and sets full music volume.
		if(m_pItemMusic.selectedIndex() == 0) {
			GB.g_bMusicMute = false;
			SoundEngine.sharedEngine().setSoundVolume(1.0f);
		} 
		else {
			GB.g_bMusicMute = true;
			SoundEngine.sharedEngine().setSoundVolume(0.0f);
		}
	}
	
	public void onSound() {
		// Same as onMusic, but for the effects volume and GB.g_bSoundMute.
		if(m_pItemSound.selectedIndex() == 0) {
			GB.g_bSoundMute = false;
			SoundEngine.sharedEngine().setEffectsVolume(1.0f);
		} 
		else {
			GB.g_bSoundMute = true;
			SoundEngine.sharedEngine().setEffectsVolume(0.0f);
		}	
	}
	
	public void onLikeUs() {}
	
	public void onMInfo() {
		// Blocks touches on the main menu while the panel covers it; onBack enables them again.
		m_pMenu.setIsTouchEnabled(false);
		m_pMineralInfoLayer.setPosition(0.0f, 0.0f);
		m_pMineralInfoLayer.setVisible(true);
	}
	
	public void onBack() {
		m_pMenu.setIsTouchEnabled(true);
		m_pMineralInfoLayer.setPosition(0.0f, m_pMineralInfoLayer.getBoundingBox().size.height);
		m_pMineralInfoLayer.setVisible(false);
	}
	
	/**
	 * Uses btn_<name>_u.png as the normal and _d.png as the pressed image and binds sel as the
	 * name of a method on this layer; x and y are already pixels.
	 */
	CCMenuItemSprite newButton(String strImage, float x, float y, String sel) {
		CCSprite spriteNormal = CCSprite.sprite("btn_" + strImage +"_u.png");
		CCSprite spriteSelected = CCSprite.sprite("btn_" + strImage +"_d.png");
		CCMenuItemSprite menuItem = CCMenuItemSprite.item(spriteNormal, spriteSelected, this, sel);
		menuItem.setScaleX(GB.g_fScaleX);
		menuItem.setScaleY(GB.g_fScaleY);
		menuItem.setPosition(x, y);
		return (menuItem);
	}
	
	/**
	 * Index 0 uses the off images and index 1 the on images, which share one picture for both
	 * states.
	 */
	CCMenuItemToggle newToggleButton(String strImage, float x, float y, String sel) {
		CCSprite spriteOnNormal = CCSprite.sprite("btn_" + strImage +"on.png");
		CCSprite spriteOnSelected = CCSprite.sprite("btn_" + strImage +"on.png");
		CCMenuItemSprite menuItemOn = CCMenuItemSprite.item(spriteOnNormal, spriteOnSelected);
		CCSprite spriteOffNormal = CCSprite.sprite("btn_" + strImage +"off_u.png");
		CCSprite spriteOffSelected = CCSprite.sprite("btn_" + strImage +"off_d.png");
		CCMenuItemSprite menuItemOff = CCMenuItemSprite.item(spriteOffNormal, spriteOffSelected);
		CCMenuItemToggle itemToggle = CCMenuItemToggle.item(this, sel, menuItemOff, menuItemOn);
		itemToggle.setScaleX(GB.g_fScaleX);
		itemToggle.setScaleY(GB.g_fScaleY);
		itemToggle.setPosition(x, y);
		return (itemToggle);
	}
}
