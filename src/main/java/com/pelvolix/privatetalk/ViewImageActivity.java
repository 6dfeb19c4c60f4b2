/*
 * Shows the bitmap held in MessageAdapter.sharedImage full screen, titled by the "fileName" extra,
 * and hides the system bars and a controls panel after a delay. Taps on the image toggle the bars,
 * a bar-visibility listener receives the controls view, and touching the back button delays the
 * pending hide. All hides go through scheduleHide, which posts a single runnable on the activity's
 * handler.
 */
package com.pelvolix.privatetalk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvolix.privatetalk.chat.MessageAdapter;
import com.pelvolix.privatetalk.util.SystemUiHelper;

public class ViewImageActivity extends Activity {
    SystemUiHelper systemUiHelper;
    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    View.OnTouchListener controlsTouchListener = new ImageTouchListener(this);
    /**
     * Bound to the main thread's looper, because the activity is constructed on that thread.
     */
    Handler handler = new Handler();

    Runnable hideControlsTask = new HideImageBarsRunnable(this);

    /**
     * Delay of the automatic hide after the bars are shown or the controls are touched.
     */
    static final int AUTO_HIDE_DELAY = 3000;

    final void scheduleHide() {
        scheduleHide(AUTO_HIDE_DELAY);
    }

    /**
     * Removing the callback first keeps at most one hide pending, so each call restarts the
     * countdown; e.g. a touch 2 s into the default 3 s delay moves the hide to 3 s after that
     * touch.
     */
    final void scheduleHide(int delayMillis) {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        setTitle(getIntent().getStringExtra("fileName"));

        View controlsView = findViewById(R.id.fullscreen_content_controls);
        ImageView imageView = (ImageView) findViewById(R.id.fullscreen_content);

        // The image comes from a static field rather than the intent, so it has to be set before
        // this activity starts.
        imageView.setImageBitmap(MessageAdapter.sharedImage);

        Button button = (Button) findViewById(R.id.back_button);
        button.setOnClickListener(new CloseImageListener(this));

        systemUiHelper = SystemUiHelper.create(this, imageView);
        systemUiHelper.init();

        systemUiHelper.setListener(new ImageBarVisibilityListener(this, controlsView));

        // Set up the user interaction to manually show or hide the system UI.
        imageView.setOnClickListener(new ToggleImageBarsListener(this));

        // Upon interacting with UI controls, delay any scheduled hide()
        // operations to prevent the jarring behavior of controls going away
        // while interacting with the UI.
        findViewById(R.id.back_button).setOnTouchListener(controlsTouchListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        scheduleHide(100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.sendScreenView(this);
    }

}
