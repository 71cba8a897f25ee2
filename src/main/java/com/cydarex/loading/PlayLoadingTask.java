/*
 * Runs on the UI thread to show one queued loading overlay. It takes the oldest type from
 * LoadingUtil.playQueue and makes sure the layout for type 1 or 3 exists in the container. It then
 * shows that layout and starts its animations through LoadingUtil.playImageViewAnim. Any other
 * type, including 2, is removed from the queue and does nothing.
 */
package com.cydarex.loading;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.solrolix.lysjb.R;

final class PlayLoadingTask implements Runnable {
	public PlayLoadingTask(){
		
	}
	
	@Override
	public void run() {
        Log.d(LoadingUtil.TAG, "======================== playLoading2:," + LoadingUtil.playQueue.size()); 
        
    	// An empty queue makes the run a no-op.
    	if(LoadingUtil.playQueue.size() != 0) {
	        int p_type = ((Integer)LoadingUtil.playQueue.firstElement()).intValue();
	        // The head is removed right after it is read, so a type that is neither 1 nor 3 is
	        // still consumed.
	        LoadingUtil.playQueue.remove(0);
	
	        Log.d(LoadingUtil.TAG, "======================== playLoading3:" + p_type);  
	        
	        if(p_type == 1) { 
	            View loading1Layout = LoadingUtil.instance.loading1View;
	            // A layout is inflated and added only when none is stored, so repeated plays reuse
	            // one view instead of stacking copies.
	            if(loading1Layout == null) 
	            {
	                LayoutInflater inflater1 = ((Activity)LoadingUtil.context).getLayoutInflater();                
	                loading1Layout = inflater1.inflate(R.layout.loading1_anim, null);            
	                LoadingUtil.instance.container.addView(loading1Layout);
	                LoadingUtil.instance.loading1View = loading1Layout;
	            }
	            
	            LoadingUtil.playImageViewAnim(loading1Layout, R.id.loading1_imageView1, true);
	        }
	        // ============================
	        else if(p_type == 3) { 
	            View loading3Layout = LoadingUtil.instance.loading3View;
	            // A layout inflated here lacks the scaled frames the constructor attaches. Only an
	            // animation declared in the layout file itself can play.
	            if(loading3Layout == null) 
	            {
	                LayoutInflater inflater3 = ((Activity)LoadingUtil.context).getLayoutInflater();                
	                loading3Layout = inflater3.inflate(R.layout.loading3_anim, null);            
	                LoadingUtil.instance.container.addView(loading3Layout);
	                LoadingUtil.instance.loading3View = loading3Layout;
	            }
	            
	            LoadingUtil.playImageViewAnim(loading3Layout, R.id.loading3_imageView1, true);   
	            LoadingUtil.playImageViewAnim(loading3Layout, R.id.loading3_imageView2, true);
	        }	
    	}
	}

}
