/*
 * On the UI thread, sends the WeChat authorization request and then finishes the activity that
 * scheduled it.
 */
package com.solrolix.lysjb.wxapi;

class AuthRequestTask implements Runnable {
	final DelayedAuthTask delayedTask;
	
	AuthRequestTask(DelayedAuthTask p_delayedTask){
		delayedTask = p_delayedTask;
	}

	@Override
	public void run() {
		WXEntryActivity.sendAuthRequest();
		delayedTask.activity.finish();
	}
	
}
