/*
 * Robolectric tests of ChatActivity opened with no role. No network service runs, and messages are
 * injected through ChatHarness.post into the activity's handler. The tests drive the UI as a user
 * would: a context menu built on a row, link clicks, the group-lost dialog, row layouts by message
 * type and sender, and a long press on a sender name.
 */
package com.pelvolix.privatetalk;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.pelvolix.privatetalk.Entities.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.pelvolix.privatetalk.ChatHarness.post;
import static com.pelvolix.privatetalk.ChatHarness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen without the network: message menu, links, exit prompt, rows, mention. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    private ChatActivity chat;

    @Before
    public void openChat() {
        // A null role means no isGroupOwner extra and no MessageService, and AppUtils' message
        // store is cleared first.
        chat = ChatHarness.open(null).get();
    }

    /**
     * Builds the context menu for one row as a long press would, with that row's view and position
     * as the menu info.
     */
    private ContextMenuBuilder menuFor(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(chat);
        AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(row(chat, position), position, position);
        menu.setCurrentMenuInfo(info);
        chat.onCreateContextMenu(menu, ChatActivity.messageList, info);
        return menu;
    }

    @Test
    public void messageMenuCopiesSharesAndDeletes() {
        post(chat, new Message(1, "first", null, "Bob"), false);
        post(chat, new Message(1, "second", null, "Bob"), false);

        ContextMenuBuilder menu = menuFor(1);
        // Three entries; ids 103, 104 and 101 are used below as copy, share and delete.
        assertEquals(3, menu.size());
        chat.onContextItemSelected(menu.findItem(103));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each selection gets a fresh menu, because the menu info is tied to one position.
        chat.onContextItemSelected(menuFor(1).findItem(104));
        Intent share = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("second", share.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting row 0 removes it from chat.messages and from the list's adapter, leaving
        // "second" at position 0.
        chat.onContextItemSelected(menuFor(0).findItem(101));
        assertEquals(1, chat.messages.size());
        assertEquals("second", chat.messages.get(0).getmText());
        assertEquals(1, ChatActivity.messageList.getAdapter().getCount());
    }

    @Test
    public void linkOpensTheInAppWebView() {
        post(chat, new Message(1, "see www.example.com", null, "Bob"), false);
        TextView text = (TextView) row(chat, 0).findViewById(R.id.text);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);

        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Resolving the intent shows that the app's own WebViewActivity handles the ACTION_VIEW
        // link.
        assertEquals(WebViewActivity.class.getName(),
                chat.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Launching WebViewActivity with that same intent must load the link in its WebView.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, view).setup().get();
        assertEquals("http://www.example.com",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void groupLostAsksToLeaveNoStaysAndYesClearsTheChat() {
        // MainActivity.resetPeers sends 31027 while "isAliveChat" is set.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(chat).getBoolean("isAliveChat", false));
        post(chat, new Message(1, "hello", null, "Bob"), false);
        chat.handler.sendEmptyMessage(31027);
        // Idling lets the handler run the message and show the confirm dialog.
        ChatHarness.idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.confirm_exit_chat),
                shadowOf(dialog).getMessage().toString());
        View no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, no.getVisibility());
        // No closes the dialog and keeps the chat open.
        no.performClick();
        ChatHarness.idle();
        assertFalse(dialog.isShowing() || chat.isFinishing());
        // The same message asks again; Yes then finishes the activity and empties AppUtils'
        // message store.
        chat.handler.sendEmptyMessage(31027);
        ChatHarness.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatHarness.idle();
        assertTrue(chat.isFinishing());
        assertTrue(AppUtils.getMessages().isEmpty());
    }

    private static int horizontal(View row) {
        // Masks off the vertical bits, so only LEFT or RIGHT is compared.
        return ((RelativeLayout) row).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void rowLayoutFollowsTypeAndSender() {
        // Rows in order: a system notice (type -1), own text, someone else's text, an own 20 MiB
        // file (type 6, 20 << 20 = 20971520 bytes), an image with bytes (type 2), then music (type
        // 8).
        post(chat, new Message(-1, "\"Bob\" has joined the room", null, null), false);
        post(chat, new Message(1, "mine", null, "Me"), true);
        post(chat, new Message(1, "theirs", null, "Bob"), false);
        Message file = new Message(6, "", null, "Bob");
        file.setFileName("big.bin");
        file.setFileSize(20L << 20);
        file.setFilePath("/sdcard/big.bin");
        post(chat, file, true);
        Message image = new Message(2, "", null, "Bob");
        image.setByteArray(new byte[] {1, 2, 3});
        image.setFileName("a.jpg");
        post(chat, image, false);
        post(chat, new Message(8, "", null, "Me"), true);
        assertEquals(5, chat.messages.size()); // music (type 8) gets no row

        View system = row(chat, 0);
        // System rows are centred, show the system text and hide the sender name.
        assertEquals(Gravity.CENTER, ((RelativeLayout) system).getGravity());
        assertEquals(View.VISIBLE, system.findViewById(R.id.system_message).getVisibility());
        assertEquals(View.GONE, system.findViewById(R.id.chatName).getVisibility());

        View mine = row(chat, 1);
        // Own rows align right; other people's rows align left and show the sender's name.
        assertEquals(Gravity.RIGHT, horizontal(mine));
        assertEquals("mine", ((TextView) mine.findViewById(R.id.text)).getText().toString());
        View theirs = row(chat, 2);
        assertEquals(Gravity.LEFT, horizontal(theirs));
        assertEquals("Bob", ((TextView) theirs.findViewById(R.id.chatName)).getText().toString());

        // The 20 MiB file row hides the text, shows the file name and a progress bar, and its
        // attachment icon has no click handler.
        View large = row(chat, 3);
        assertEquals(View.GONE, large.findViewById(R.id.text).getVisibility());
        assertEquals("big.bin", ((TextView) large.findViewById(R.id.fileSaved)).getText().toString());
        assertEquals(View.VISIBLE, large.findViewById(R.id.progress_layout).getVisibility());
        assertFalse(large.findViewById(R.id.file_attached_icon).hasOnClickListeners());
        assertEquals(View.VISIBLE, row(chat, 4).findViewById(R.id.image).getVisibility());
    }

    @Test
    public void longPressOnANameMentionsIt() {
        post(chat, new Message(1, "hello", null, "Bob"), false);
        // A long press on the sender's name puts a mention of the form "@name : " into the input
        // box.
        row(chat, 0).findViewById(R.id.chatName).performLongClick();
        assertEquals("@Bob : ", chat.messageInput.getText().toString());
    }
}
