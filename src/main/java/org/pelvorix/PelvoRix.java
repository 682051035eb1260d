/*
 * Android activity that hosts the cocos2d view. It makes the window full-screen, binds the
 * director to a GL surface, measures the screen into GB, resets bought items and fog values on
 * first launch, and runs the title menu. Window focus starts or pauses the looping music and sets
 * GB.g_bIsFocused so the menu rebuilds the scene on return.
 */
package org.pelvorix;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import org.solnemex.R;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;

public class PelvoRix extends Activity {
	private static int activityStatus;
	private CCGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title removal comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mGLSurfaceView = new CCGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Attach and measure before building the menu, because MainScene positions everything from
		// GB.g_fSW, g_fSH and the scale factors.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);
		getScaledCoordinate();

		// MainScene.onPlay clears this flag on first play, so later starts skip the reset and
		// sound preloading.
		if (GB.g_bFromFirst) {
			initVariable();
		}
		
		CCScene scene = CCScene.node();
		scene.addChild(new MainScene(), -1); 
		// A new main menu is built and run on every start.
		CCDirector.sharedDirector().runWithScene(scene);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_mustached_driller, menu);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			// The true argument loops bgmusic.
			SoundEngine.sharedEngine().playSound(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.bgmusic, true);
		} 
		else {
			 SoundEngine.sharedEngine().pauseSound();
			 // MainScene.onPlay reads this to rebuild the town or game scene instead of only
			 // hiding its overlay.
			 GB.g_bIsFocused = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The design size is 640 by 480, so a 1280 by 720 display gives scales 2.0 and 1.5.
	 */
	private void getScaledCoordinate() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		GB.g_fSW = metrics.widthPixels;
		GB.g_fSH = metrics.heightPixels;
		
		GB.g_fScaleX = GB.g_fSW / 640.0f;
		GB.g_fScaleY = GB.g_fSH / 480.0f;
	}

	private void initVariable() {
		// My global variables    
		for (int i = 0; i < 9; i++)
			GB.g_bBoughtItem[i] = false;
		
		// Sets all 5 by 30 by 40 = 6000 entries of GC.g_FogInfo to 1.0f.
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 30; j++)
				for (int k = 0; k < 40; k++)
					GC.g_FogInfo[i][j][k] = 1.0f;
		
	    preloadSounds();
	    
	}
	
	/**
	 * Loads the music and each effect up front through the director's application context.
	 */
	private void preloadSounds() {
		 SoundEngine.sharedEngine().preloadSound(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.bgmusic);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_access);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_cafedoor);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_jewel);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_buy);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_congrat);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_dig);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_door);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_eat);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_itemselect);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_key);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_liftmove);
    	 SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.snd_mineraladd);
	}
}
