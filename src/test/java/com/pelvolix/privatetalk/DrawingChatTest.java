/*
 * Runs one drawing round trip from a client chat: the menu opens the drawing screen for a result,
 * the test draws a stroke, clears the canvas, picks the large brush, draws a second stroke and
 * saves. The drawing's result is handed back to the chat by hand, and the chat then sends a
 * message to a server socket the test owns. The test decodes the JPEG in that message and checks
 * its pixels. It then relays the message back, so the chat saves the file and shows the picture in
 * its second row.
 */
package com.pelvolix.privatetalk;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvolix.privatetalk.Entities.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Draw, clear, draw, save -> the peer shows the drawing; the JPEG holds the last stroke only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingChatTest {

    /**
     * Makes one gesture of down, move and up at height y, all with the same timestamp; the move
     * and up points are both at x 150, so the line runs flat from x 20 to 150 and x 80 always
     * falls on it.
     */
    private static void stroke(View view, float y) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {20, 150, 150};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], xs[i], y, 0));
        }
    }

    /** JPEG grey level at a point: strokes are black, the canvas white. */
    private static int grey(Bitmap jpeg, int x, int y) {
        int pixel = jpeg.getPixel(x, y);
        // Averages red, green and blue into one level from 0 to 255. JPEG blurs edges and shifts
        // colours a little, so callers compare against thresholds (below 100 for ink, above 240
        // for paper) rather than exact values.
        return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
    }

    @Test
    public void drawingReachesPeerAndClearEmptiesCanvas() throws Exception {
        ServerSocket owner = MediaHarness.listen(4445);
        ChatActivity chat = MediaHarness.clientChat();
        shadowOf(chat).clickMenuItem(R.id.send_drawing);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // The chat must start the drawing screen for a result with code 6; receiveResult later
        // pairs the reply with this same request intent.
        assertEquals(6, request.requestCode);
        // visible() attaches the window so the drawing view is laid out and has a size before the
        // touches arrive; the second stroke at y 200 needs the view to be taller than that.
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, request.intent).setup().visible().get();
        ChatHarness.idle();

        stroke(drawing.drawingView, 30);
        drawing.findViewById(R.id.new_btn).performClick();
        // The positive button confirms clearing the canvas; idle then runs the posted work before
        // the next tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatHarness.idle();
        drawing.findViewById(R.id.draw_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.large_brush).performClick();
        // The brush size is a float, so the comparison uses a delta of 0 to demand an exact match
        // with the large size.
        assertEquals(drawing.largeSize, drawing.drawingView.getLastBrushSize(), 0);
        stroke(drawing.drawingView, 200);
        drawing.findViewById(R.id.drawing_back).performClick();
        // Back asks whether to save; Yes stores the drawing and finishes the activity with a
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatHarness.idle();
        assertTrue(drawing.isFinishing());
        // Activities built separately are not linked, so the drawing's result code and data are
        // passed to the chat here; only then does the chat send the message.
        shadowOf(chat).receiveResult(request.intent, shadowOf(drawing).getResultCode(), shadowOf(drawing).getResultIntent());

        Message sent = MediaHarness.receive(owner, 7);
        Bitmap jpeg = BitmapFactory.decodeByteArray(sent.getByteArray(), 0, sent.getByteArray().length);
        // At x 80, y 200 is on the second stroke and must be dark, and y 30 is where the cleared
        // first stroke was, so it must be white. y 120 was never drawn on.
        assertTrue(grey(jpeg, 80, 200) < 100); // the stroke
        assertTrue(grey(jpeg, 80, 30) > 240);  // the cleared stroke
        assertTrue(grey(jpeg, 80, 120) > 240); // the background

        // Once the message is relayed, the chat holds its own sent message plus the echoed copy,
        // so it has two messages and the received picture is row 1.
        MediaHarness.relay(sent);
        MediaHarness.await(() -> chat.messages.size() == 2);
        File saved = MediaHarness.saved("Drawing", sent.getFileName());
        assertTrue(saved.isFile());
        ImageView image = (ImageView) ChatHarness.row(chat, 1).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The shown bitmap must have the same width as the decoded JPEG, which shows the row
        // displays the received picture rather than a placeholder.
        assertEquals(jpeg.getWidth(), ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        owner.close();
    }
}
