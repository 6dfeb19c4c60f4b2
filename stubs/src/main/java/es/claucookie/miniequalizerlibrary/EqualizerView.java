/*
 * Stand-in for es.claucookie.miniequalizerlibrary.EqualizerView of the library
 * com.github.claucookie.miniequalizer:library:1.0.0 (not served by any registry).
 * The part of its API the app uses: an XML-inflatable LinearLayout with three bars;
 * animateBars() animates them, stopBars() stops them.
 */
package es.claucookie.miniequalizerlibrary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class EqualizerView extends LinearLayout {

    private View musicBar1;
    private View musicBar2;
    private View musicBar3;
    private AnimatorSet playingSet;
    private AnimatorSet stopSet;
    /**
     * Fixed here, as is duration: the attrs passed in are never read, while the library takes
     * foregroundColor and animDuration from XML attributes.
     */
    private int foregroundColor = 0xff000000;
    private int duration = 3000;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        musicBar1 = addBar();
        musicBar2 = addBar();
        musicBar3 = addBar();
    }

    private View addBar() {
        View bar = new View(getContext());
        bar.setBackgroundColor(foregroundColor);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        int margin = (int) (getResources().getDisplayMetrics().density + 0.5f);
        params.leftMargin = margin;
        params.rightMargin = margin;
        addView(bar, params);
        return bar;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bars grow from the bottom
        musicBar1.setPivotY(h);
        musicBar2.setPivotY(h);
        musicBar3.setPivotY(h);
    }

    public void animateBars() {
        if (stopSet != null && stopSet.isRunning())
            stopSet.cancel();
        if (playingSet == null) {
            ObjectAnimator bar1 = ObjectAnimator.ofFloat(musicBar1, "scaleY",
                    0.2f, 0.8f, 0.1f, 0.1f, 0.3f, 0.1f, 0.2f, 0.8f, 0.7f, 0.2f, 0.4f, 0.9f, 0.7f, 0.6f, 0.1f);
            bar1.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator bar2 = ObjectAnimator.ofFloat(musicBar2, "scaleY",
                    0.2f, 0.5f, 1.0f, 0.5f, 0.3f, 0.1f, 0.2f, 0.3f, 0.5f, 0.1f, 0.6f, 0.5f, 0.3f, 0.7f, 0.8f);
            bar2.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator bar3 = ObjectAnimator.ofFloat(musicBar3, "scaleY",
                    0.6f, 0.5f, 1.0f, 0.6f, 0.5f, 1.0f, 0.6f, 0.5f, 1.0f, 0.5f, 0.6f, 0.7f, 0.2f, 0.3f, 0.1f);
            bar3.setRepeatCount(ValueAnimator.INFINITE);
            playingSet = new AnimatorSet();
            playingSet.playTogether(bar2, bar3, bar1);
            playingSet.setDuration(duration);
            playingSet.setInterpolator(new LinearInterpolator());
            playingSet.start();
        } else if (!playingSet.isStarted()) {
            playingSet.start();
        } else if (playingSet.isPaused()) {
            playingSet.resume();
        }
    }

    public void stopBars() {
        if (playingSet != null && playingSet.isRunning() && playingSet.isStarted())
            playingSet.pause();
        if (stopSet == null) {
            ObjectAnimator bar1 = ObjectAnimator.ofFloat(musicBar1, "scaleY", 0.1f);
            ObjectAnimator bar2 = ObjectAnimator.ofFloat(musicBar2, "scaleY", 0.1f);
            ObjectAnimator bar3 = ObjectAnimator.ofFloat(musicBar3, "scaleY", 0.1f);
            stopSet = new AnimatorSet();
            stopSet.playTogether(bar3, bar2, bar1);
            stopSet.setDuration(200);
        }
        if (!stopSet.isStarted())
            stopSet.start();
    }
}
