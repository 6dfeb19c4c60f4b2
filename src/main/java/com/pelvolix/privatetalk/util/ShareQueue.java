/*
 * Process-wide singleton holding a busy flag, a UI-thread handler and an untyped list of pending
 * share items, all public for callers to manage.
 */
package com.pelvolix.privatetalk.util;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class ShareQueue {
	private static ShareQueue instance = null;
	private Context appContext = null;
	public boolean busy = false;
	public Handler uiHandler;

	public List pendingItems;

	private ShareQueue(final Context context) {
		super();
		this.appContext = context;
		this.pendingItems = new ArrayList();
	}

	public static synchronized ShareQueue getInstance(final Context context) {
		// Only the first caller's context is kept. Later contexts are ignored.
		if (instance == null)
			instance = new ShareQueue(context);
		return instance;
	}

}
