/*
 * Runs on the UI thread to hide one queued loading overlay. It takes the oldest type from
 * LoadingUtil.stopQueue, then stops overlay 1 or 3 in place or fades overlay 2 out. A type whose
 * view is null, or any other type, is dropped.
 */
package com.cydarex.loading;

import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.solrolix.lysjb.R;

final class StopLoadingTask implements Runnable {
	public StopLoadingTask(){
		
	}

	@Override
	public void run() {
        Log.d(LoadingUtil.TAG, "================XXX PreloadLayer6:," + LoadingUtil.stopQueue.size()); 
		
    	if(LoadingUtil.stopQueue.size() != 0) {
	        int p_type = ((Integer)LoadingUtil.stopQueue.firstElement()).intValue();
	        // The head is removed before the type is checked, so an unmatched type is still
	        // consumed.
	        LoadingUtil.stopQueue.remove(0);
	        
	        Log.d(LoadingUtil.TAG, "================XXX PreloadLayer6 stopLoadingJNI2:" + p_type);
	        if(p_type == 1 && LoadingUtil.instance.loading1View != null) {
	        	LoadingUtil.playImageViewAnim(LoadingUtil.instance.loading1View, R.id.loading1_imageView1, false);
	        }
	        else if(p_type == 2 && LoadingUtil.instance.loading2View != null) {
		        // Overlay 2 is faded from full to zero opacity over 300 ms instead of being
		        // hidden. fillAfter holds it transparent afterwards, and FadeOutListener receives
		        // this task for the animation callbacks.
		        AnimationSet as = new AnimationSet(true);
		        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
		        aa.setDuration(300);
		        as.addAnimation(aa);
		        as.setFillAfter(true);
		        as.setAnimationListener(new FadeOutListener(this));
		                   
		        LoadingUtil.instance.loading2View.startAnimation(as);	        	
	        }
	        else if(p_type == 3 && LoadingUtil.instance.loading3View != null) {
	        	LoadingUtil.playImageViewAnim(LoadingUtil.instance.loading3View, R.id.loading3_imageView1, false);   
	        	LoadingUtil.playImageViewAnim(LoadingUtil.instance.loading3View, R.id.loading3_imageView2, false);
	        }	
    	}
	}

}
