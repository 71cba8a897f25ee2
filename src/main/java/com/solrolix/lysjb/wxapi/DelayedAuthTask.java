/*
 * Runs on a background thread and posts an AuthRequestTask to the UI thread of the activity held
 * in WXEntryActivity.activity.
 */
package com.solrolix.lysjb.wxapi;

import android.app.Activity;

class DelayedAuthTask implements Runnable {
	final WXEntryActivity activity;
	
	DelayedAuthTask(WXEntryActivity p_activity){
		activity = p_activity;
	}
	
	@Override
	public void run() {
		((Activity)WXEntryActivity.activity).runOnUiThread(new AuthRequestTask(this));
	}
}
