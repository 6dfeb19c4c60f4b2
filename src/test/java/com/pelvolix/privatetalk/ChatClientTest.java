/*
 * Robolectric tests of ChatActivity opened as a client, with ChatHarness playing the owner. A
 * ServerSocket receives what the client sends, and send() pushes serialized Message objects into
 * the client's listener on 4446. Each test polls with await because the chat's network work runs
 * on real threads while Robolectric's main looper is idled by hand. The tests cover the send path
 * and its failure notice, a server that survives an empty connection, and notifications posted
 * only while the activity is paused.
 */
package com.pelvolix.privatetalk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.util.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import static com.pelvolix.privatetalk.ChatHarness.await;
import static com.pelvolix.privatetalk.ChatHarness.lastRowIs;
import static com.pelvolix.privatetalk.ChatHarness.listen;
import static com.pelvolix.privatetalk.ChatHarness.receive;
import static com.pelvolix.privatetalk.ChatHarness.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A client's chat (ports 4446/4449); the group owner is a plain socket on 127.0.0.1:4445.
 * Fixed ports: run in its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {
    /**
     * Clicks the real send button so the text goes through the activity's own send path.
     */
    private static void type(ChatActivity chat, String text) {
        chat.messageInput.setText(text);
        chat.findViewById(R.id.sendMessage).performClick();
    }

    @Test
    public void clientSendsToTheOwnerOrShowsCouldNotSend() throws Exception {
        final ChatActivity chat = ChatHarness.open(false).get();
        AppUtils.setGroupOwnerAddress(InetAddress.getLoopbackAddress());
        // listen sets a 5 s accept timeout, so receive fails instead of hanging if the client
        // never sends.
        ServerSocket owner = listen("127.0.0.1", 4445);
        try {
            type(chat, "hello");
            Message sent = (Message) receive(owner);
            assertEquals(1, sent.getmType());
            assertEquals("hello", sent.getmText());
            assertEquals(UserSettings.getInstance(chat).getChatName(), sent.getChatName());
            // The own row is added asynchronously, hence the await instead of a direct check.
            await(lastRowIs(chat, "hello"));
            assertTrue(chat.messages.get(0).isMine());
        } finally {
            // Closing the owner socket makes the next send fail, which drives the second half of
            // the test.
            owner.close();
        }

        // Expected notice text: the could_not_send_msg format filled in with the text that failed.
        final String notice = String.format(chat.getString(R.string.could_not_send_msg), "anyone?");
        type(chat, "anyone?");
        // The notice is posted straight from the task, the own row through onProgressUpdate, so
        // either may come first.
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows are expected: "hello", then the own "anyone?" row and the notice, in
                // either order.
                return chat.messages.size() == 3;
            }
        });
        // Picks whichever of rows 1 and 2 has type -1, the type the notice carries.
        Message failure = chat.messages.get(1).getmType() == -1 ? chat.messages.get(1) : chat.messages.get(2);
        assertEquals(-1, failure.getmType());
        assertEquals(notice, failure.getmText());
    }

    @Test
    public void aDroppedConnectionLeavesTheServerListening() throws Exception {
        ChatActivity chat = ChatHarness.open(false).get();
        // A connection that closes without writing anything; the following send only shows up if
        // the server kept accepting.
        send("127.0.0.1", 4446, null);
        send("127.0.0.1", 4446, new Message(1, "still here", null, "Owner"));
        await(lastRowIs(chat, "still here"));
    }

    @Test
    public void ownersMessagesShowAndNotifyOnlyInTheBackground() throws Exception {
        ActivityController<ChatActivity> controller = ChatHarness.open(false);
        ChatActivity chat = controller.get();
        NotificationManager notifications =
                (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);

        // setup leaves the activity resumed, so this message must add a row but post no
        // notification.
        send("127.0.0.1", 4446, new Message(1, "hi all", null, "Owner"));
        await(lastRowIs(chat, "hi all"));
        assertFalse(chat.messages.get(0).isMine());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // After pause the activity is in the background, so the next message also posts exactly
        // one notification, titled with the sender's name and showing the text.
        controller.pause();
        send("127.0.0.1", 4446, new Message(1, "still there?", null, "Owner"));
        await(lastRowIs(chat, "still there?"));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Owner", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("still there?", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
