package org.pelvorix;

import org.solnemex.R;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.ccColor3B;

//class implements all of the shop operations
public class ShopLayer extends CCLayer {
	// menu items
	CCMenuItemImage items[] = new CCMenuItemImage[9];
	//coordinates of the shop items	
	int nBtnPos[][] = { { 140, 90 }, { 250, 92 }, { 360, 90 }, { 424, 213 },
		{ 424, 342 }, { 196, 422 }, { 306, 423 }, { 76, 211 }, { 76, 344 } };
	//price of shop items
	int nInvPrice[] = { 7000, 10000, 20000, 1000, 2500, 1500, 3000, 2000, 5000 };
	CCLabel m_pLblMoney;//player money
	CCMenuItemImage m_pItemBuy;
	int m_nSelected;// current selected item
	TownScene m_pTownScene;//reference to town screen

	//define items
	final int ARMOR1 = 0;
	final int ARMOR2 = 1;
	final int ARMOR3 = 2;
    final int BAG1 = 3;
	final int BAG2 = 4;
    final int BATTERY1 = 5;
    final int BATTERY2 = 6;
	final int LIGHT1 = 7;
	final int LIGHT2 = 8;

	//class constructor
	public ShopLayer(){
		//create background and add it
		CCSprite spriteBack = CCSprite.sprite("shopback.png");
		spriteBack.setScaleX(GB.g_fScaleX);
		spriteBack.setScaleY(GB.g_fScaleY);
		spriteBack.setPosition(GB.g_fSW / 2, GB.g_fSH / 2);
		this.addChild(spriteBack, 0);

		//create buy button, back and items
		m_pItemBuy = newButton("buy", GB.getX(571), GB.getY(313), "onBuy", false);
		CCMenuItemImage itemBack = newButton("back", GB.getX(571), GB.getY(435), "onBack", false);
		// The image name is built from i + 1 but the selector from i, so item1.png is called back
		// by onItem0. Each index must match the item constants, nBtnPos and nInvPrice.
		for (int i = 0; i < 9; i++)
			items[i] = newButton("item" + String.valueOf(i + 1), GB.getX(nBtnPos[i][0]), GB.getY(nBtnPos[i][1]), "onItem" + String.valueOf(i), true);

		//create menu for all the buttons/items and add it
		CCMenu menu = CCMenu.menu(items[0], items[1], items[2], items[3], items[4], items[5], items[6], items[7], items[8], m_pItemBuy, itemBack);
		menu.setPosition(0, 0);	
		this.addChild(menu, 1);
		// A value of -1 means nothing is selected. The buy button stays hidden until an item is
		// selected.
		m_nSelected = -1;
		m_pItemBuy.setVisible(false);
		showItems();

		//create money label, set scale and add it
		m_pLblMoney = CCLabel.makeLabel(String.valueOf(GB.g_nWallet), "Verdana-Bold", 15);
		m_pLblMoney.setColor(ccColor3B.ccc3(0, 255, 0));
		m_pLblMoney.setScaleX(GB.g_fScaleX);
		m_pLblMoney.setScaleY(GB.g_fScaleY);
		m_pLblMoney.setPosition(GB.getX(571), GB.getY(62));
		this.addChild(m_pLblMoney, 1);
	}

	//set reference to town screen
	public void setTownScene(TownScene ts){
		m_pTownScene = ts;
	}

	@Override public void onExit() {
		removeAllChildren(true);
		super.onExit();
	}

	//Method activates the selected item on the main variables
	//bBoughtItem variable is array with 9 elements
	//and activate the possible selection of items
	void refreshItems(int inv) {
		// Tiers within a group are exclusive. Setting one tier clears the others, so showItems
		// makes the cleared tiers' buttons visible and buyable again.
		switch (inv) {
		case BATTERY1:
			GB.g_nEnergyMax = 150;
			GB.g_bBoughtItem[BATTERY1] = true;
			GB.g_bBoughtItem[BATTERY2] = false;
			break;
		case BATTERY2:
			GB.g_nEnergyMax = 200;
			GB.g_bBoughtItem[BATTERY1] = false;
			GB.g_bBoughtItem[BATTERY2] = true;
			break;
		case LIGHT1:
			GB.g_nLight = 1;
			GB.g_bBoughtItem[LIGHT1] = true;
			GB.g_bBoughtItem[LIGHT2] = false;
			break;
		case LIGHT2:
			GB.g_nLight = 2;
			GB.g_bBoughtItem[LIGHT2] = true;
			GB.g_bBoughtItem[LIGHT1] = false;
			break;
		case BAG1:
			GB.g_nCargoMax = 15;
			GB.g_bBoughtItem[BAG1] = true;
			GB.g_bBoughtItem[BAG2] = false;
			break;
		case BAG2:
			GB.g_nCargoMax = 20;
			GB.g_bBoughtItem[BAG1] = false;
			GB.g_bBoughtItem[BAG2] = true;
			break;
		case ARMOR1:
			GB.g_nArmor = 1;
			GB.g_bBoughtItem[ARMOR1] = true;
			GB.g_bBoughtItem[ARMOR2] = false;
			GB.g_bBoughtItem[ARMOR3] = false;
			break;
		case ARMOR2:
			GB.g_nArmor = 2;
			GB.g_bBoughtItem[ARMOR1] = false;
			GB.g_bBoughtItem[ARMOR2] = true;
			GB.g_bBoughtItem[ARMOR3] = false;
			break;
		case ARMOR3:
			GB.g_nArmor = 3;
			GB.g_bBoughtItem[ARMOR1] = false;
			GB.g_bBoughtItem[ARMOR2] = false;
			GB.g_bBoughtItem[ARMOR3] = true;
			break;
		}
	}

	//Method removes from screen all items that has been bought.
	public void showItems() {
		for (int i = 0; i < 9; i++) {
			// This also moves every item back to its home position, which undoes the preview move
			// done in onItem.
			items[i].setVisible(!GB.g_bBoughtItem[i]);// if item has been bought, makes it invisible.
			items[i].setPosition(GB.getX(nBtnPos[i][0]), GB.getY(nBtnPos[i][1]));
		}
	}

	//Method implements the purchase of the item.
	// We deducted the price of the item, refresh money and display.
	public void onBuy() {
		// This relies on a valid selection. The buy button is only shown when an item is selected
		// and affordable. For example, a wallet of 12000 buying ARMOR2 at 10000 leaves 2000.
		GB.g_nWallet -= nInvPrice[m_nSelected];
		m_pLblMoney.setString(String.valueOf(GB.g_nWallet));
		refreshItems(m_nSelected);// applies the bought item
		showItems();//display updates
		m_nSelected = -1;
		m_pItemBuy.setVisible(false);
		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_buy);
	}

	//This method closes the shop window and returns to the town screen
	public void onBack() {
		setVisible(false);
		// The layer is moved up by its own height so it sits off-screen as well as being hidden.
		setPosition(0, this.getBoundingBox().size.height);// off-screen dialog box
		showItems();//Set invisible items that have been purchased
		m_nSelected = -1;
		m_pItemBuy.setVisible(false);// set invisible buy button
		// setTownScene must have been called before this, or the reference is null here.
		m_pTownScene.refresh();//refresh town screen
	}

	//refresh function, of the component when entering the store
	public void refresh() {
		showItems();//display item should be
		m_pLblMoney.setString(String.valueOf(GB.g_nWallet));//money amount update
	}

	//method creates a new element for the shop
	CCMenuItemImage newButton(String btnName, float x, float y, String selector, boolean isSameImage) {
		CCMenuItemImage item;
		//if button has one image for up and down state
		if (isSameImage)
			item = CCMenuItemImage.item(btnName + ".png", btnName + ".png", this, selector);
		else// if button has different image for each state
			item = CCMenuItemImage.item("btn_" + btnName + "_u.png", "btn_" + btnName + "_d.png", this, selector);
		//finish button and return it back
		item.setScaleX(GB.g_fScaleX);
		item.setScaleY(GB.g_fScaleY);
		item.setPosition(x, y);
		return item;
	}

	// all items in the store, using one event handler function is used
	void onItem(int item) {
		m_pItemBuy.setVisible(false);//set invisible buy button
		showItems();
		for (int i = 0; i < 9; i++)
			if (items[i] == items[item]) {
				// Choosing a new item moves it to the preview spot. Tapping the selected item
				// again sends it home and clears the selection. Any previously selected item was
				// already sent home by showItems above.
				if (m_nSelected != item) {//if not selected button
					items[i].setPosition(GB.getX(571), GB.getY(222));//move item to the selected position
					m_nSelected = i;//update selection
					//only if player can afford it
					if (GB.g_nWallet >= nInvPrice[i]) 
						m_pItemBuy.setVisible(true);
				} else {// if selected button
					items[i].setPosition(GB.getX(nBtnPos[i][0]), GB.getY(nBtnPos[i][1]));
					m_nSelected = -1;
				}
			}
		//play sound click button
		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_itemselect);
	}

	//separate events for each element of the store
	public void onItem0(){
		// These public wrappers are found by the selector names built in the constructor. Renaming
		// one breaks that button's callback.
		onItem(0);
	}
	
	public void onItem1(){
		onItem(1);
	}
	
	public void onItem2(){
		onItem(2);
	}
	
	public void onItem3(){
		onItem(3);
	}
	
	public void onItem4(){
		onItem(4);
	}
	
	public void onItem5(){
		onItem(5);
	}
	
	public void onItem6(){
		onItem(6);
	}
	
	public void onItem7(){
		onItem(7);
	}
	
	public void onItem8(){
		onItem(8);
	}
}
