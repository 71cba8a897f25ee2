/*
 * Sets coverFinished2 on the shared LoadingUtil.instance once the animation it listens to ends, so
 * that instance must exist by then; start and repeat events are ignored.
 */
package com.cydarex.loading;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class FadeOutListener implements AnimationListener {
	FadeOutListener(StopLoadingTask p_stopTask){
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		LoadingUtil.instance.coverFinished2 = true;
	}
}
