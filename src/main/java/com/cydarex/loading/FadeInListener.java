/*
 * Listens to an animation and, when it ends, sets loading2Ready on the LoadingUtil given to its
 * constructor; start and repeat events are ignored.
 */
package com.cydarex.loading;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class FadeInListener implements AnimationListener {
	final LoadingUtil loadingUtil;

	FadeInListener(LoadingUtil p_loadingUtil){
		loadingUtil = p_loadingUtil;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		loadingUtil.loading2Ready = true;
	}
}
