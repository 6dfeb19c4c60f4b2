/*
 * Drives the drawing screen: onCreate sets up the canvas with a black colour and the medium brush,
 * then attaches one listener to each of the four controls. Each listener calls back into one of
 * the dialog methods here. The dialog listeners then read the size fields or act on drawingView,
 * so both must be set before any dialog opens.
 */
package com.pelvolix.privatetalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.pelvolix.privatetalk.CustomViews.DrawingView;

/**
 * Finger drawing screen. The save control asks before saving; the brush and eraser controls open
 * a three-size chooser; the new control asks before clearing the canvas. The system back key leaves
 * without a result.
 */
public class DrawingActivity extends Activity {

    /**
     * Set once in onCreate and shared with the listener classes, which change brush, eraser and
     * canvas state through it.
     */
    DrawingView drawingView;
    /**
     * Sizes in dp, from R.integer.
     */
    float mediumSize;
    /**
     * The three sizes come from integer resources and are widened to float here, because the
     * view's size setters take float.
     */
    float largeSize;
    float xLargeSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);

        mediumSize = getResources().getInteger(R.integer.medium_size);
        largeSize = getResources().getInteger(R.integer.large_size);
        xLargeSize = getResources().getInteger(R.integer.xlarge_size);

        drawingView = (DrawingView) findViewById(R.id.drawing);
        // The paint colour starts at 0 (transparent), so a visible colour is set before drawing.
        drawingView.setColor("#FF000000");
        // Brush size and last brush size both start at medium, so the first use of the size
        // controls starts from a known value.
        drawingView.setBrushSize(mediumSize);
        drawingView.setLastBrushSize(mediumSize);

        // Every listener receives this activity, so each one can call back into the dialog methods
        // below.
        findViewById(R.id.drawing_back).setOnClickListener(new DrawingBackClickListener(this));
        findViewById(R.id.draw_btn).setOnClickListener(new DrawingFirstActionListener(this));
        findViewById(R.id.erase_btn).setOnClickListener(new DrawingSecondActionListener(this));
        findViewById(R.id.new_btn).setOnClickListener(new DrawingThirdActionListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on the first start, so each return to the screen is
        // reported.
        AppUtils.sendScreenView(this);
    }

    /**
     * Back control: asks whether to save the drawing and return it.
     */
    void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_drawing);
        builder.setMessage(R.string.save_drawing_message);
        // The two buttons are separate listener classes, and the save listener receives this
        // activity so it can act on the drawing.
        builder.setPositiveButton(R.string.drawing_save, new SaveDrawingDialogListener(this));
        builder.setNegativeButton(R.string.drawing_cancel, new DrawingDialogCancelListener(this));
        builder.show();
    }

    /**
     * First action: brush size chooser.
     */
    void showBrushSizeDialog() {
        // A new Dialog is built on each call, and each size listener gets it so it can dismiss
        // that dialog after applying a size.
        Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.brush_size);
        // The brush and eraser choosers share the brush_chooser layout, so both dialogs find the
        // same three button ids.
        dialog.setContentView(R.layout.brush_chooser);
        dialog.findViewById(R.id.medium_brush).setOnClickListener(new BrushSizeMediumListener(this, dialog));
        dialog.findViewById(R.id.large_brush).setOnClickListener(new BrushSizeLargeListener(this, dialog));
        dialog.findViewById(R.id.xlarge_brush).setOnClickListener(new BrushSizeXLargeListener(this, dialog));
        dialog.show();
    }

    /**
     * Second action: eraser size chooser. EraserSizeSmallListener sets xLargeSize, so it sits on
     * the extra-large button.
     */
    void showEraserSizeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.eraser_size);
        dialog.setContentView(R.layout.brush_chooser);
        dialog.findViewById(R.id.medium_brush).setOnClickListener(new EraserSizeMediumListener(this, dialog));
        dialog.findViewById(R.id.large_brush).setOnClickListener(new EraserSizeLargeListener(this, dialog));
        dialog.findViewById(R.id.xlarge_brush).setOnClickListener(new EraserSizeSmallListener(this, dialog));
        dialog.show();
    }

    /**
     * Third action: asks whether to start a new drawing, which clears the canvas.
     */
    void showNewDrawingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.new_drawing);
        builder.setMessage(R.string.new_drawing_message);
        // Only the positive button clears the canvas; the negative button's listener leaves the
        // drawing as it is.
        builder.setPositiveButton(R.string.drawing_clear, new ClearCanvasDialogListener(this));
        builder.setNegativeButton(R.string.drawing_cancel, new DrawingCancelListener(this));
        builder.show();
    }
}
