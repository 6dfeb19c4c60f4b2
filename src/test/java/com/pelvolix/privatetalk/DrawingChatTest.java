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
import com.pelvolix.privatetalk.util.MediaFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C7: draw, clear, draw, save -> the peer shows the drawing; the JPEG holds the last stroke only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingChatTest {

    private static void stroke(View view, float y) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {20, 150, 150};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], xs[i], y, 0));
        }
    }

    private static boolean dark(int pixel) {
        return Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100;
    }

    private static boolean white(int pixel) {
        return Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240;
    }

    @Test
    public void drawingReachesPeerAndClearEmptiesCanvas() throws Exception {
        ServerSocket owner = MediaHarness.listen(4445);
        ChatActivity chat = MediaHarness.clientChat();
        shadowOf(chat).clickMenuItem(R.id.send_drawing);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(6, request.requestCode);
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, request.intent).setup().visible().get();
        ChatHarness.idle();

        stroke(drawing.drawingView, 30);
        drawing.findViewById(R.id.new_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatHarness.idle();
        stroke(drawing.drawingView, 200);
        drawing.findViewById(R.id.drawing_back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatHarness.idle();
        assertTrue(drawing.isFinishing());
        shadowOf(chat).receiveResult(request.intent, shadowOf(drawing).getResultCode(), shadowOf(drawing).getResultIntent());

        Message sent = MediaHarness.receive(owner, 7);
        Bitmap jpeg = BitmapFactory.decodeByteArray(sent.getByteArray(), 0, sent.getByteArray().length);
        assertTrue(dark(jpeg.getPixel(80, 200)));   // the stroke
        assertTrue(white(jpeg.getPixel(80, 30)));   // the cleared stroke
        assertTrue(white(jpeg.getPixel(80, 120)));  // the background

        MediaHarness.relay(sent);
        MediaHarness.await(() -> chat.messages.size() == 2);
        File saved = new File(new File(MediaFileUtils.filesDir).getParentFile(), "Drawing/" + sent.getFileName());
        assertTrue(saved.isFile());
        ImageView image = (ImageView) ChatHarness.row(chat, 1).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.getDrawable() != null);
        owner.close();
    }
}
