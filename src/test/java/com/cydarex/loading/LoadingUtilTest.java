/*
 * Robolectric tests of the loading layers on a 480x854 dp screen. Each test creates MainActivity
 * afresh and reads the LoadingUtil left in LoadingUtil.instance. The tests then call the static
 * JNI entry points as the engine would, some from another thread, and advance the main looper's
 * clock so that animations and posted work run.
 */
package com.cydarex.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrolix.lysjb.MainActivity;
import com.solrolix.lysjb.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
public class LoadingUtilTest {
	ActivityController<MainActivity> main;
	LoadingUtil loading;

	@Before
	public void startMainActivity() {
		// Only create runs here, so the cover's animations have not started; showCover starts,
		// resumes and shows the activity when a test needs them.
		main = Robolectric.buildActivity(MainActivity.class).create();
		loading = LoadingUtil.instance;
	}

	/** The cover's animations run once the activity is drawn. */
	void showCover() {
		main.start().resume().visible();
		// 250 ms of main looper time is enough for the cover's fade-in to end, as the first test
		// expects.
		idleFor(250);
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static AnimationDrawable animation(View layer, int imageViewId) {
		ImageView imageView = layer.findViewById(imageViewId);
		// A layer's frames may be set as the image or as the background, so the image drawable is
		// used when there is one.
		return (AnimationDrawable) (imageView.getDrawable() != null ? imageView.getDrawable() : imageView.getBackground());
	}

	@Test
	public void startLaysThreeLayersAndCoverIsReadyAfterItsFadeIn() {
		ViewGroup frame = (ViewGroup) loading.loading3View.getParent();
		assertEquals(3, frame.getChildCount());
		// The cover is the third and last child, so it is drawn over the other two layers.
		assertSame(loading.loading2View, frame.getChildAt(2));
		AnimationDrawable spinner = animation(loading.loading3View, R.id.loading3_imageView1);
		assertEquals(23, spinner.getNumberOfFrames());
		assertEquals(4, animation(loading.loading3View, R.id.loading3_imageView2).getNumberOfFrames());
		// 48px frames on a 480x854 screen: scaled by 1.1
		assertEquals(53, ((BitmapDrawable) spinner.getFrame(0)).getBitmap().getWidth());
		assertEquals(4, animation(loading.loading1View, R.id.loading1_imageView1).getNumberOfFrames());

		assertFalse(LoadingUtil.isCoverFinishJNI());
		showCover();
		assertTrue(LoadingUtil.isCoverFinishJNI());
	}

	@Test
	public void playFromAnotherThreadShowsLayerAndStopHidesIt() throws Exception {
		View[] layers = {loading.loading1View, loading.loading3View};
		int[] types = {1, 3};
		int[] imageViewIds = {R.id.loading1_imageView1, R.id.loading3_imageView1};
		for (int i = 0; i < 2; i++) {
			int type = types[i];
			assertEquals(View.INVISIBLE, layers[i].getVisibility());
			// play is called off the main thread, as the engine does; join and then idleFor(0) run
			// any work it posted to the main looper before visibility is checked.
			Thread engine = new Thread(() -> LoadingUtil.playLoadingJNI(type));
			engine.start();
			engine.join();
			idleFor(0);
			assertEquals(View.VISIBLE, layers[i].getVisibility());
			assertTrue(animation(layers[i], imageViewIds[i]).isRunning());

			// stop is called on the test's main thread and takes effect without idling the looper.
			LoadingUtil.stopLoadingJNI(type);
			assertEquals(View.INVISIBLE, layers[i].getVisibility());
			assertFalse(animation(layers[i], imageViewIds[i]).isRunning());
		}
	}

	@Test
	public void playInflatesLayerAgainWhenMissing() {
		// Dropping the reference makes play inflate the layer again, and the old view stays in the
		// frame, so the child count goes from 3 to 4.
		loading.loading3View = null;
		LoadingUtil.playLoadingJNI(3);
		assertEquals(View.VISIBLE, loading.loading3View.getVisibility());
		assertEquals(4, ((ViewGroup) loading.loading3View.getParent()).getChildCount());
	}

	@Test
	public void stopCoverFadesItOut() {
		showCover();
		LoadingUtil.stopLoadingJNI(2);
		// The fade-out is still running right after stop, and 350 ms of looper time lets it end.
		assertFalse(LoadingUtil.isCoverFinish2JNI());
		idleFor(350);
		assertTrue(LoadingUtil.isCoverFinish2JNI());
	}
}
