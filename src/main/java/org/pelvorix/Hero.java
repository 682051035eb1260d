/*
 * Shows the player sprite, picks one of sixteen frames by facing and by GB.g_nArmor, and tracks
 * whether it is idle.
 */
package org.pelvorix;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;

public class Hero extends CCSprite {
	
	CCAnimation m_pHeroActions;
	boolean m_bIsIdle;
	public int nX;
	public int nY;
	
	public Hero(int nX, int nY) {
		super();
		
		// Top-left anchor, so the position callers set places that corner.
		this.setAnchorPoint(0,1.0f);
		
		this.loadAnimation();
		this.setDisplayFrame(m_pHeroActions.frames().get(GB.g_nArmor + 4));
		this.nX = nX;
		this.nY = nY;
		m_bIsIdle = true;
	}

	/**
	 * Frames go in four groups of four (back, front, left, right), so an index is the group start
	 * plus g_nArmor, which must lie in 0 to 3 to stay inside its group; onLeft with armor 2 picks
	 * index 10, g_left.png.
	 */
	void loadAnimation() {
		m_pHeroActions = CCAnimation.animation("HeroAction");
		
		m_pHeroActions.addFrame("r_back.png");
		m_pHeroActions.addFrame("b_back.png");
		m_pHeroActions.addFrame("g_back.png");
		m_pHeroActions.addFrame("y_back.png");
		
		m_pHeroActions.addFrame("r_front.png");
		m_pHeroActions.addFrame("b_front.png");
		m_pHeroActions.addFrame("g_front.png");
		m_pHeroActions.addFrame("y_front.png");
		
		m_pHeroActions.addFrame("r_left.png");
		m_pHeroActions.addFrame("b_left.png");
		m_pHeroActions.addFrame("g_left.png");
		m_pHeroActions.addFrame("y_left.png");
		
		m_pHeroActions.addFrame("r_right.png");
		m_pHeroActions.addFrame("b_right.png");
		m_pHeroActions.addFrame("g_right.png");
		m_pHeroActions.addFrame("y_right.png");
	}

	public void onUp () {
		this.setWork();
		this.setDisplayFrame(m_pHeroActions.frames().get(GB.g_nArmor + 0));
	}

	public void onDown () {
		this.setWork();
		this.setDisplayFrame(m_pHeroActions.frames().get(GB.g_nArmor + 4));
	}
	
	public void onLeft() {
		this.setWork();
		this.setDisplayFrame(m_pHeroActions.frames().get(GB.g_nArmor + 8));		
	}
	
	public void onRight() {
		this.setWork();
		this.setDisplayFrame(m_pHeroActions.frames().get(GB.g_nArmor + 12));		
	}
	
	public boolean getIsIdle() {
		return m_bIsIdle;
	}
	
	public void setIdle() {
		m_bIsIdle = true;
	}
	
	/**
	 * Each direction call sets this, and only setIdle clears it, so the caller must call setIdle
	 * when a move ends.
	 */
	public void setWork() {
		m_bIsIdle = false;
	}
}
