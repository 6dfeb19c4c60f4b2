/*
 * Touch drawing surface that keeps finished strokes in an off-screen bitmap and the stroke in
 * progress in a path; onDraw paints the bitmap and then the live path over it. A touch starts the
 * path, moves extend it, and lifting the finger draws the path into the bitmap and clears it. In
 * erase mode the paint uses CLEAR, so drawn pixels become transparent. The bitmap and its canvas
 * are created only in onSizeChanged, so drawing and touches need the view to be laid out first;
 * bitmapCanvas is public so other code can draw into the bitmap directly.
 */
package com.pelvolix.privatetalk.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {
    public Canvas bitmapCanvas;
    private Paint bitmapPaint;
    private Bitmap bitmap;
    private Paint paint;
    private Path path;
    private float lastBrushSize;
    private float brushSize;
    private int color;
    private boolean erase = false;


    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        paint = new Paint();
        // color is still the int default 0 here, which is fully transparent, so strokes are
        // invisible until setColor is called.
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change replaces the bitmap with a blank one of the new size, so earlier
        // strokes are lost.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //Start a Draw
                if (erase) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    paint.setXfermode(null);
                }
                // A dot is committed at touch-down so that a tap with no movement still leaves a
                // mark.
                bitmapCanvas.drawPoint(x, y, paint);
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                //Draw continuously
                if (erase) {
                    // In erase mode each segment is written to the bitmap at once and the path
                    // restarts at the current point, so erasing shows while dragging and the path
                    // never holds more than one segment.
                    path.lineTo(x, y);
                    bitmapCanvas.drawPath(path, paint);
                    path.reset();
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);

                }
                break;
            case MotionEvent.ACTION_UP:
                //Stop to draw
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
            // Other actions return false without redrawing and leave the path as it was.
            default:
                return false;
        }
        invalidate();
        return true;


    }

    public void setBrushSize(float newSize) {
        // Converts dp to pixels, e.g. 10 dp on a screen with density 2 gives a 20 px stroke.
        float pixelAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, getResources().getDisplayMetrics());
        brushSize = pixelAmount;
        paint.setStrokeWidth(brushSize);
    }

    public void setColor(String newColor) {
        invalidate();
        // Color.parseColor throws IllegalArgumentException on an unknown string, which leaves the
        // previous color in the paint.
        color = Color.parseColor(newColor);
        paint.setColor(color);
    }

    public void setErase(boolean value) {
        erase = value;
    }

    /**
     * Only stored for getLastBrushSize; it does not change the paint.
     */
    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }

}
