/*
 * Shows an audio visualizer in one of five styles, picked at random each time the activity is
 * created, after asking for the permissions it needs. onCreate picks the style and starts the
 * permission chain; onPermissionGranted and onPermissionDenied both end in setupVisualizer, which
 * adds the view and its controller. Lifecycle methods pass pause and resume on to the view, and
 * onDestroy releases the controller before the view.
 */
package com.pelvolix.privatetalk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvolix.privatetalk.ui.ThemeHelper;
import com.pelvolix.privatetalk.util.PermissionHelper;
import com.pelvolix.privatetalk.visualizer.AudioVisualizerView;
import com.pelvolix.privatetalk.visualizer.EqualizerListener;
import com.pelvolix.privatetalk.visualizer.VisualizerController;
import com.pelvolix.privatetalk.visualizer.VisualizerView;

import java.util.Random;

public class MusicEqualizerActivity extends BaseActivity implements EqualizerListener {



	/**
	 * Null until setupVisualizer runs after the permission requests, so every lifecycle method
	 * checks it for null.
	 */
	private VisualizerView visualizer;
	private VisualizerController visualizerHelper;
	Context context;

	private int style = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.setFullScreen(this, true);
		setContentView(R.layout.activity_music_equalizer);
		
		context = this;

		boolean permissions = false;

		// pick a random style from 1 to 5
		style = new Random().nextInt(5) + 1;
		if (style <= 0 || style > 5) {
			style = 3;
		}

		// style 5 asks for the camera permission first
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && style == 5) {
			PermissionHelper.requestPermission(this, android.Manifest.permission.CAMERA, 6);
			permissions = true;
		}

		// the visualizer needs the audio permission
		if (!permissions) {
			PermissionHelper.requestPermission(this, android.Manifest.permission.RECORD_AUDIO, 9);
		}

	}

    private void setupVisualizer() {
        visualizer = new AudioVisualizerView(this.getApplicationContext(), this, style);
        
        
        if (visualizer != null) {
        	RelativeLayout  layout = (RelativeLayout) findViewById(R.id.equalizer_display_layout);
        	Application application = ((Activity)context).getApplication();
        	
        	layout.addView((View) visualizer);

            visualizer.onActivityResume();
        	
        	// Create the controller that feeds the visualizer
        	visualizerHelper = new VisualizerController(application, 
        			visualizer, this);
        }
    }

	@Override
    public final void showNotSupported()
    {
		ThemeHelper.showToast(context, "not supported");
    }
	

	@Override
	public final void onPermissionGranted(int permsRequestCode) {
		// Code 6 is the camera grant, which leads on to the audio request (code 9); any other
		// grant sets up the view.
		if (permsRequestCode == 6)
			PermissionHelper.requestPermission(this, android.Manifest.permission.RECORD_AUDIO, 9);
		else
			setupVisualizer();
	}
	
	@Override
	public final void releaseView() {
		
		if (visualizer != null) {
			visualizer.releaseView();
			
			visualizer = null;
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller that feeds the view is released first; then the view stops loading, is
		// released and is dropped through releaseView.
		if (visualizerHelper != null) {
			visualizerHelper.release();
	    	visualizerHelper = null;
		}
		
		if (visualizer != null) {
			
			visualizer.cancelLoading(); // cancel previous loading
			visualizer.release();
			
			releaseView();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (visualizer != null)
			visualizer.onActivityPause();
	}

	@Override
	protected void onResume() {
		AppUtils.setFullScreen(this, false);
    	
		super.onResume();
		if (visualizer != null)
			visualizer.onActivityResume();
	}


	@Override
	public final void onPermissionDenied() {

		// Any denial, whether camera or audio, falls back to style 3 and still sets up the
		// visualizer.
		style = 3;
		
		setupVisualizer();
	}

}
