/*
 * Background service that starts one long-running chat task, chosen by the isGroupOwner extra of
 * the start intent: a MessageListener when this device owns the group, otherwise a MessageServer.
 * Both tasks are kept in static fields that this class never resets, so each kind is created at
 * most once per process. The static running flag records whether a start with the extra has
 * happened since the last destroy or task removal.
 */
package com.pelvolix.privatetalk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.pelvolix.privatetalk.transfer.MessageListener;
import com.pelvolix.privatetalk.transfer.MessageServer;

public class MessageService extends Service {
	/**
	 * Running state
	 */
	private static boolean running = false;

	/**
	 * Message handler
	 */
	private static MessageListener listenerTask = null;

	private static MessageServer serverTask = null;

	/**
	 * Is this group owner
	 */
	private boolean isGroupOwner = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; that case and an intent without the extra
		// leave the tasks and the running flag unchanged.
		if (intent != null && intent.hasExtra("isGroupOwner")) {
			Context context = this.getApplicationContext();
			this.isGroupOwner = intent.getBooleanExtra("isGroupOwner", false);
			if (this.isGroupOwner) {
				if (listenerTask == null) {
					listenerTask = new MessageListener(context);
					listenerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				}
			} else {
				if (serverTask == null) {
					serverTask = new MessageServer(context);
					serverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				}
			}
			running = true;
		}
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		running = false;
	}
}
