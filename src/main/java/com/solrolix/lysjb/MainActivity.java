/*
 * Makes an empty FrameLayout the activity's whole content and passes the activity and frame to a
 * new LoadingUtil, which this class does not keep.
 */
package com.solrolix.lysjb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cydarex.loading.LoadingUtil;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		setContentView(frame);
		new LoadingUtil(this, frame);
	}
}
