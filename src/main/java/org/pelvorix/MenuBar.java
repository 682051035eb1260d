/*
 * Draws a status strip that hangs below its origin, with energy and cargo bars, two warning icons,
 * and depth and money labels. reset refreshes all of them from GB.
 */
package org.pelvorix;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;

public class MenuBar extends CCLayer {
	
	CCSprite m_pEnergyBar;
    CCSprite m_pCargoBar;
    CCLabel m_plblDepth;
    CCLabel m_plblMoney;
    CCSprite m_pSpriteEnergyLow;
    CCSprite m_pSpriteCargoFull;
    
    @Override
    public void onExit() {
    	removeAllChildren(true);
    	super.onExit();
    }
    
    public MenuBar() {
        CCSprite spriteBack = CCSprite.sprite("statusbar.png");
        // A top-left anchor at the layer origin puts the strip below that point, which is why
        // every child sits at y -10 scaled, inside the strip.
        spriteBack.setAnchorPoint(0, 1.0f);
        spriteBack.setScaleX(GB.g_fScaleX);
        spriteBack.setScaleY(GB.g_fScaleY);
        spriteBack.setPosition(0.0f, 0.0f);
        addChild(spriteBack, -1);
        
        m_pEnergyBar = CCSprite.sprite("energybar.png");
        // A left-middle anchor lets a change to the x scale lengthen or shorten the bar from a
        // fixed left edge.
        m_pEnergyBar.setAnchorPoint(0, 0.5f);
        m_pEnergyBar.setScaleX(GB.g_fScaleX);
        m_pEnergyBar.setScaleY(GB.g_fScaleY);
        m_pEnergyBar.setPosition(155.0f * GB.g_fScaleX, -10.0f * GB.g_fScaleY);
        addChild(m_pEnergyBar, 0);
        
        m_pCargoBar = CCSprite.sprite("cargobar.png");
        m_pCargoBar.setAnchorPoint(0, 0.5f);
        m_pCargoBar.setScaleX(GB.g_fScaleX);
        m_pCargoBar.setScaleY(GB.g_fScaleY);
        m_pCargoBar.setPosition(316.0f * GB.g_fScaleX, -10.0f * GB.g_fScaleY);
        addChild(m_pCargoBar, 0);

        m_pSpriteEnergyLow = CCSprite.sprite("energylow.png");
        m_pSpriteEnergyLow.setScaleX(GB.g_fScaleX);
        m_pSpriteEnergyLow.setScaleY(GB.g_fScaleY);
        m_pSpriteEnergyLow.setPosition(182.0f * GB.g_fScaleX, -10.0f * GB.g_fScaleY);
        addChild(m_pSpriteEnergyLow, 0);
        
        m_pSpriteCargoFull = CCSprite.sprite("cargofull.png");
        m_pSpriteCargoFull.setScaleX(GB.g_fScaleX);
        m_pSpriteCargoFull.setScaleY(GB.g_fScaleY);
        m_pSpriteCargoFull.setPosition(343.0f * GB.g_fScaleX, -10.0f * GB.g_fScaleY);
        addChild(m_pSpriteCargoFull, 0);
        
        m_plblDepth = CCLabel.makeLabel("0", "Verdana-Bold", 10.0f);
        m_plblDepth.setAnchorPoint(0.5f, 0.5f);
        m_plblDepth.setColor(ccColor3B.ccc3(255, 255, 0));
        m_plblDepth.setScaleX(GB.g_fScaleX);
        m_plblDepth.setScaleY(GB.g_fScaleY);
        m_plblDepth.setPosition(63.f * GB.g_fScaleX, -10.0f * GB.g_fScaleY);
        addChild(m_plblDepth, 0);
        
        m_plblMoney = CCLabel.makeLabel("0", "Verdana-Bold", 10.0f);
        m_plblMoney.setAnchorPoint(0.5f, 0.5f);
        m_plblMoney.setColor(ccColor3B.ccc3(0, 255, 0));
        m_plblMoney.setScaleX(GB.g_fScaleX);
        m_plblMoney.setScaleY(GB.g_fScaleY);
        m_plblMoney.setPosition(509.0f * GB.g_fScaleX, -10.0f * GB.g_fScaleY);
        addChild(m_plblMoney, 0);
        
        // Syncs the display with GB once; callers must call reset again after they change energy,
        // cargo, wallet or depth.
        reset();
    }

    public void reset() {
        // g_fScaleX is a float, so this division does not truncate: energy 100 at scale 2.0 gives
        // 100 * 2.0 / 200 = 1.0, and energy 50 gives 0.5.
        m_pEnergyBar.setScaleX(GB.g_nEnergy * GB.g_fScaleX / 200);
        // The low icon shows only at exactly 0 energy, not below a threshold.
        if(GB.g_nEnergy == 0)       
        	m_pSpriteEnergyLow.setVisible(true);
        else
        	m_pSpriteEnergyLow.setVisible(false);
        // The full icon shows at or past capacity, e.g. cargo 10 of max 10 or more.
        if(GB.g_nCargo >= GB.g_nCargoMax)       
        	m_pSpriteCargoFull.setVisible(true);
        else
        	m_pSpriteCargoFull.setVisible(false);
        
        // Cargo 10 at scale 1.0 gives 10 / 20 = 0.5 of the sprite's width.
        m_pCargoBar.setScaleX(GB.g_nCargo * GB.g_fScaleX / 20);
        m_plblMoney.setString(String.valueOf(GB.g_nWallet));
        m_plblDepth.setString(String.valueOf(GB.g_nDepth));
    }
}
