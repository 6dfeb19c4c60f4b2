package com.pelvolix.privatetalk.transfer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.net.RoomServer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Iterator;

/**
 * This task will send the message to the clients.
 */
public class SendMessageTask extends AsyncTask<Message, Message, Message> {
    private static final String TAG = SendMessageTask.class.getSimpleName();
    private Handler handler;
    private Context context;
    /**
     * Stored as 0 or 1 because it is passed in the int arg1 field of a handler message.
     */
    private int mine;

    /**
     * @param context The current context.
     * @param handler The handler that is notified about the sending state.
     */
    public SendMessageTask(Context context, Handler handler, boolean mine) {
        this.context = context;
        this.handler = handler;
        this.mine = (mine ? 1 : 0);
    }

    /**
     * Runs off the UI thread. Returns the sent message, or null when no client list or no client
     * was available.
     */
    protected Message doInBackground(Message... params) {
        return deliver(params);
    }

    /**
     * Runs on the UI thread once for each client a type 6 message was written to. The handler
     * receives the message 500 ms later.
     */
    protected void onProgressUpdate(Message... params) {
        super.onProgressUpdate(params);
        android.os.Message msg = this.handler.obtainMessage(31023);
        msg.obj = params[0];
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Only params[0] is sent. The handler gets 31019 with the mine flag in arg1 before any
     * connection opens, so it sees the message even if every send later fails.
     */
    private Message deliver(Message... params) {
        if (RoomServer.clientCount() > 0) {
            android.os.Message msg = this.handler.obtainMessage(31019);
            msg.obj = params[0];
            msg.arg1 = mine;
            this.handler.sendMessage(msg);

            try {
                Collection clients = RoomServer.getClients();

                // A null client list returns null without the no-participant warning below.
                if (clients == null) {
                    return null;
                }

                for (Iterator i = clients.iterator(); i.hasNext();) {
                    InetAddress client = (InetAddress)i.next();

                    // Skip the client the message came from.
                    if ((params[0].getSenderAddress() != null)
                            && (client.getHostAddress().equals(params[0].getSenderAddress()
                                    .getHostAddress()))) {
                        continue;
                    }

                    // Each client gets its own connection on port 4446 that carries exactly one
                    // serialized object and is then closed.
                    Socket socket = new Socket();
                    try {
                        socket.setReuseAddress(true);
                        socket.bind(null);
                        new StringBuilder("Connect to client: ").append(client.getHostAddress());
                        socket.connect(new InetSocketAddress(client, 4446), 3000);
                        new StringBuilder("doInBackground: connect to ").append(client.getHostAddress())
                                .append(" succeeded");
                        OutputStream oStream = socket.getOutputStream();

                        new ObjectOutputStream(oStream).writeObject(params[0]);
                    } catch (IOException ex) {
                        // A client that cannot be reached is skipped; the others still get the message.
                        ex.printStackTrace();
                        socket.close();
                        continue;
                    }
                    new StringBuilder("doInBackground: wrote to ").append(client.getHostAddress())
                            .append(" succeeded");
                    socket.close();

                    // The handler reads the published message 500 ms later, so the first client gets
                    // the message itself and each later client a copy, each tagged with its own address.
                    if (params[0].getmType() == 6) {
                        Message tagged = params[0];
                        if (tagged.getClientAddress() != null) {
                            tagged = new Message(6, params[0].getmText(), null, params[0].getChatName());
                            tagged.setID(params[0].getID());
                            tagged.setFileName(params[0].getFileName());
                            tagged.setFilePath(params[0].getFilePath());
                            tagged.setFileSize(params[0].getFileSize());
                        }
                        // Tag the message with this client's address and report it.
                        tagged.setClientAddress(client);
                        publishProgress(tagged);
                    }
                }

                // For type 8, also send a music control message for the same file.
                if (params[0].getmType() == 8) {
                    MusicControlMessage m = new MusicControlMessage();
                    m.setState(32897);
                    m.setFilePath(params[0].getFilePath());
                    MusicControlSender cSender = new MusicControlSender(context, handler);
                    cSender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MusicControlMessage[]{m});
                }
            } catch (IOException ex) {
                // Only a socket that fails to close ends the loop here. Later clients are skipped and
                // no type 8 control message is sent, but params[0] is still returned.
                ex.printStackTrace();
            }

            return params[0];
        }

        // No clients: arg1 carries a string resource id for the warning, and the result is null.
        android.os.Message msg = this.handler.obtainMessage(31024);
        msg.arg1 = R.string.warning_no_participant;
        this.handler.sendMessage(msg);
        return null;
    }
}
