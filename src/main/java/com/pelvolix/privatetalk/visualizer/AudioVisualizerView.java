/*
 * Draws audio data full-screen in the style chosen at construction. updateFft and updateWaveform
 * store the captured data, reducing the FFT to 32 smoothed band levels and copying the waveform,
 * then request a redraw with postInvalidate, which may be called from any thread. onDraw picks the
 * drawing for the style, and any unknown style draws plain bars. Pausing stops new data from being
 * stored, while release stops both storing and drawing for good.
 */
package com.pelvolix.privatetalk.visualizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen drawing of the audio being played, in one of five styles:
 * 1 FFT bars, 2 waveform line, 3 pulsing circles, 4 mirrored FFT bars, 5 bars over a
 * background that flashes on loud beats.
 */
public class AudioVisualizerView extends View implements VisualizerView {

    /**
     * Number of frequency bands: one bar each in the bar styles, and the circle style samples
     * every eighth.
     */
    private static final int BANDS = 32;

    private final int style;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BANDS];
    private byte[] waveform;
    private boolean paused;
    private boolean released;
    /**
     * Alpha of the white flash in style 5: set to 255 on a loud frame and lowered by 40 on each
     * draw.
     */
    private int flash;

    public AudioVisualizerView(Context context, Activity activity, int style) {
        super(context);
        this.style = style;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        paint.setStrokeWidth(4f);
    }

    @Override
    public void onActivityResume() {
        paused = false;
    }

    @Override
    public void onActivityPause() {
        // Only new data is blocked; the last stored frame still draws.
        paused = true;
    }

    @Override
    public void releaseView() {
        // Never cleared again, so a released view stays blank.
        released = true;
        waveform = null;
    }

    @Override
    public void cancelLoading() {
        // Nothing is loaded in the background.
    }

    @Override
    public void release() {
        releaseView();
    }

    @Override
    public void updateWaveform(byte[] data) {
        // Data arriving while paused or after release is dropped.
        if (released || paused || data == null)
            return;
        // Copied, so later changes to the caller's array do not alter the drawn frame.
        waveform = data.clone();
        postInvalidate();
    }

    /**
     * data holds real/imaginary byte pairs; each band keeps the largest magnitude, smoothed.
     */
    @Override
    public void updateFft(byte[] data) {
        if (released || paused || data == null || data.length < 4)
            return;
        // Number of (re, im) pairs: 1024 bytes give 512 pairs and 16 per band. With fewer than 32
        // pairs each band takes one pair, and the bands past them get no input and only decay.
        int pairs = data.length / 2;
        int perBand = Math.max(1, pairs / BANDS);
        float total = 0;
        for (int b = 0; b < BANDS; b++) {
            float max = 0;
            for (int k = b * perBand; k < (b + 1) * perBand && k < pairs; k++) {
                float re = data[2 * k];
                float im = data[2 * k + 1];
                max = Math.max(max, (float) Math.hypot(re, im));
            }
            // Each part runs from -128 to 127, so a magnitude can reach about 181; dividing by 128
            // and capping at 1 maps it to 0..1.
            float level = Math.min(1f, max / 128f);
            // Peak hold with decay: a band jumps up at once but falls by 20% per frame, so 1.0
            // becomes 0.8, then 0.64 while silent.
            levels[b] = Math.max(level, levels[b] * 0.8f);
            // Sums the raw level, not the held one, so the flash reacts only to the current frame.
            total += level;
        }
        // Flashes when the average raw level exceeds 0.35, that is, when the total over 32 bands
        // is above 11.2.
        if (style == 5 && total / BANDS > 0.35f)
            flash = 255;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (released)
            return;
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0)
            return;
        switch (style) {
            case 2:
                drawWaveform(canvas, w, h);
                break;
            case 3:
                drawCircles(canvas, w, h);
                break;
            case 4:
                drawBars(canvas, w, h, true);
                break;
            case 5:
                if (flash > 0) {
                    canvas.drawColor(Color.argb(flash, 255, 255, 255));
                    // Fades as 255, 215, 175, 135, 95, 55, 15 and then 0, so the flash shows on
                    // seven draws. It advances only when a redraw happens, and only new data
                    // requests one.
                    flash = Math.max(0, flash - 40);
                }
                drawBars(canvas, w, h, false);
                break;
            default:
                drawBars(canvas, w, h, false);
                break;
        }
    }

    private void drawBars(Canvas canvas, int w, int h, boolean mirrored) {
        // Each band gets an equal slice of the width; insetting both sides by 2 px leaves a gap
        // between bars.
        float bw = w / (float) BANDS;
        for (int b = 0; b < BANDS; b++) {
            paint.setColor(Color.HSVToColor(new float[]{b * 360f / BANDS, 0.8f, 1f}));
            // Mirrored bars grow up and down from the middle, so each half uses half the height.
            float bh = levels[b] * (mirrored ? h / 2f : h);
            if (mirrored)
                canvas.drawRect(b * bw + 2, h / 2f - bh, (b + 1) * bw - 2, h / 2f + bh, paint);
            else
                canvas.drawRect(b * bw + 2, h - bh, (b + 1) * bw - 2, h, paint);
        }
    }

    private void drawWaveform(Canvas canvas, int w, int h) {
        byte[] data = waveform;
        paint.setColor(Color.GREEN);
        if (data == null || data.length < 2) {
            canvas.drawLine(0, h / 2f, w, h / 2f, paint);
            return;
        }
        // Spreads the samples over the full width: n samples make n - 1 segments.
        float step = w / (float) (data.length - 1);
        for (int i = 0; i < data.length - 1; i++) {
            // waveform bytes are unsigned 8-bit samples centred on 128
            float y1 = h / 2f + ((byte) (data[i] + 128)) * h / 256f;
            float y2 = h / 2f + ((byte) (data[i + 1] + 128)) * h / 256f;
            canvas.drawLine(i * step, y1, (i + 1) * step, y2, paint);
        }
    }

    private void drawCircles(Canvas canvas, int w, int h) {
        // Half the shorter side. Ring i has a base radius of 0.2, 0.4, 0.6 or 0.8 of it, times 0.5
        // + level, so a silent ring is drawn at half size and a full one at 1.5 times.
        float max = Math.min(w, h) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 4; i++) {
            // Samples bands 0, 8, 16 and 24.
            float level = levels[i * (BANDS / 4)];
            paint.setColor(Color.HSVToColor(new float[]{i * 90f, 0.7f, 1f}));
            canvas.drawCircle(w / 2f, h / 2f, max * (0.2f + 0.2f * i) * (0.5f + level), paint);
        }
        // Restores fill so that drawRect fills again in the bar styles.
        paint.setStyle(Paint.Style.FILL);
    }
}
