/*
 * Base AsyncTask for the message listeners, giving them a shared notification helper and a
 * background entry point. doInBackground calls listen, which does nothing here and returns null.
 * MessageListener and MessageServer override listen with their accept loops and publish received
 * Messages as progress. showNotification builds a notification from a Message's chat name and text
 * that opens ChatActivity, and shows it only when preferences say the app is not in the
 * foreground.
 */
package com.pelvolix.privatetalk.transfer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pelvolix.privatetalk.AppUtils;
import com.pelvolix.privatetalk.ChatActivity;
import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.R;

public class MessageNotifier extends AsyncTask<Void,Message,Void>{
	
	/** 
     * Show notification 
     * @param context The context 
     */ 
	@SuppressLint("NewApi") 
    protected static void showNotification(Context context, Message msg) { 
		// The default notification sound is attached to every notification built here.
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
        Intent intent = new Intent(context, ChatActivity.class); 
    	intent.setAction(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	NotificationManager notiManager = (NotificationManager) 
        		context.getSystemService(android.content.Context.NOTIFICATION_SERVICE); 
        Notification.Builder builder = new Notification.Builder(context); 
        
        // Android 12+ (targetSdk 31 and up) requires a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE); 
        // The Message text serves as both ticker and body, and auto-cancel removes the
        // notification once it is tapped.
        builder.setTicker(msg.getmText()); 
        builder.setAutoCancel(true); 
        builder.setSmallIcon(R.drawable.icon_notification); 
        builder.setContentTitle(msg.getChatName()); 
        builder.setContentText(msg.getmText()); 
        builder.setSound(soundUri);
        builder.setContentIntent(pendingIntent); 
        // isForeground is read from the default shared preferences and defaults to false, so an
        // unset flag means notifications are shown.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // only notify while the app is not in the foreground
        if (!prefs.getBoolean("isForeground", false)) {
    	    AppUtils.showNotification(notiManager, builder, 0);
    	}
	}

	/**
	 * Does nothing by default, and subclasses override it with their receive loop.
	 */
	protected Void listen() {
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return listen();
	}
}
