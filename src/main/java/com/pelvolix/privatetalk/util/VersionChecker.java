package com.pelvolix.privatetalk.util;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionChecker {
	private static VersionChecker instance = null;
	/**
	 * Address of this app's store page, read for the store version and opened by the update
	 * dialog. A run or test points it at a page served on this machine.
	 */
	public static String storePageUrl = "https://play.google.com/store/apps/details?id=com.pelvolix.privatetalk";
	public boolean checking = false;
	public Context context;
	Handler handler;

	private VersionChecker(final Context context, final Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Not synchronized. The first call's context and handler are kept, and later arguments are
	 * ignored.
	 */
	public static VersionChecker getInstance(final Context context, final Handler handler) {
		if (instance == null)
			instance = new VersionChecker(context, handler);
		return instance;
	}

	/**
	 * Check if new version exists on play store
	 *
	 * @return latest version on play store
	 */
	static String fetchStoreVersion() {
		// Performs blocking network I/O, so it must run off the main thread, as it does in
		// VersionCheckTask.doInBackground. Returns null on any error or when the marker is absent.
		String newVersion = null;
		String result = "";
		try {
			final URL url = new URL(storePageUrl);
			final HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (con != null) {
				con.setConnectTimeout(5000);
				con.setUseCaches(false);

				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					final BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String line;
					while ((line = rd.readLine()) != null) {
						result += line;
					}
					rd.close();
				}
				con.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		final Pattern p = Pattern.compile("softwareVersion\">");
		final Matcher m = p.matcher(result);
		int endIndex = -1;
		if (m.find()) {
			endIndex = m.end();
		} else {
			endIndex = -1;
		}
		if (endIndex == -1) {
			newVersion = null;
		} else {
			final int start = endIndex;
			final int tail = Math.min(endIndex + 100, result.length());
			final String temp = result.substring(start, tail);
			// The version is the text after the marker up to the next '<', trimmed:
			// softwareVersion"> 1.2 < gives "1.2". Without a '<' there is no version.
			newVersion = temp.indexOf("<") < 0 ? null : temp.substring(0, temp.indexOf("<")).trim();
		}
		return newVersion;
	}
}
