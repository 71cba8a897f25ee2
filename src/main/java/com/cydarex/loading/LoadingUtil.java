/*
 * Builds three loading overlays inside a host FrameLayout and lets callers on any thread show or
 * hide each one by type number. The constructor inflates and stacks the layouts and scales the
 * frames of overlay 3. It leaves overlays 1 and 3 hidden with their animations stopped, and fades
 * overlay 2 in. playLoadingJNI and stopLoadingJNI push a type onto a static queue and post a
 * PlayLoadingTask or StopLoadingTask to the UI thread, and that task takes one type off the front
 * of the queue. Those tasks share the static instance, context and queues with this class, so the
 * two-argument constructor must run before either call can do anything.
 */
package com.cydarex.loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrolix.lysjb.R;

import java.util.Vector;

public class LoadingUtil {

	// ================================ consts
	static final String TAG = LoadingUtil.class.getSimpleName();
    /**
     * Set by the two-argument constructor, or lazily by getInstance. The tasks and static queries
     * reach the view fields through it, so it must point to the instance that built the views.
     */
    public static LoadingUtil instance = null;
    private static final int DEFAULT_TYPE = 2;	

    // ================================ vars
    static Context context = null;
    
    /**
     * Readiness flags combined by isCoverFinishJNI. The constructor sets loading1Ready and
     * loading3Ready. loading2Ready is package-visible and is not assigned in this class.
     */
    private boolean				loading1Ready = false;
    boolean				loading2Ready = false;
    private boolean				loading3Ready = false;
    
    /**
     * isCoverFinish2JNI only reads and reports this flag.
     */
    boolean				coverFinished2 = false;
    
    /**
     * Root views of the three inflated layouts. PlayLoadingTask inflates layout 1 or 3 again only
     * when the matching field is null, and StopLoadingTask skips a type whose field is null.
     */
    View loading1View = null;
    View loading2View = null;
    View loading3View = null;
    
	/**
	 * Host for every overlay. Views added later draw above earlier ones, so overlay 2, added last,
	 * ends up on top.
	 */
	FrameLayout container;	
	
	// ================================ queues
    static Vector 		playQueue = null;
    /**
     * FIFO queues of type numbers, filled by the JNI methods and drained one element per posted
     * task on the UI thread. Vector synchronizes each of its calls individually.
     */
    static Vector 		stopQueue = null;	
	
    // ================================ member vars
    private float scaleX;
    private float scaleY;
    /**
     * Single scale applied to both axes of every overlay 3 frame. It is the larger of scaleX and
     * scaleY, so a frame is never scaled below either axis ratio.
     */
    private float scaleXY;
    
    // ================================ constructors
    public LoadingUtil(){
    	
    }
    
	/**
	 * Must run on the UI thread with an Activity as ctx. It casts ctx to Activity to get an
	 * inflater, and it adds views and starts animations directly.
	 */
	public LoadingUtil(Context ctx, FrameLayout frame){
        context = ctx;
        instance = this;	
        container = frame;
        
        // queue
        playQueue = new Vector();
        // Creating the queues here means a second construction discards any types still waiting in
        // them.
        stopQueue = new Vector();         
        
		// scale relative to a 480x854 reference screen
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float width = wm.getDefaultDisplay().getWidth(); 
        float height = wm.getDefaultDisplay().getHeight();

        // On a 720x1280 display, scaleX = 720/480*1.1 = 1.65 and scaleY = 1280/854*1.1 ≈ 1.649, so
        // scaleXY becomes 1.65.
        scaleX = width / 480 * 1.1f;
        scaleY = height / 854 * 1.1f;
        scaleXY = scaleX > scaleY ? scaleX : scaleY;
        Log.d(TAG, "=========== width:" + width + ", height:" + height + ", scaleX:" + scaleX + ", scaleY:" + scaleY + ", scaleXY:" + scaleXY);
        
        Log.d(TAG, "======================== LoadingUtil1 " + container.getChildCount() + "," + container);
        
        // Loading3
        LayoutInflater inflater3 = ((Activity)context).getLayoutInflater();                
        View loading3Layout = inflater3.inflate(R.layout.loading3_anim, null);
                
        container.addView(loading3Layout);
        instance.loading3View = loading3Layout;

        // image
        ImageView imageView = (ImageView) loading3Layout.findViewById(R.id.loading3_imageView1);
        AnimationDrawable anim = new AnimationDrawable();
        // Builds a looping animation of 23 frames at 75 ms each, about 1.7 s per loop. Frame i is
        // read as loading3_anim1_00 plus i, so the 23 resource IDs must be consecutive.
        for (int i = 0; i < 23; i++) {
        	Log.d(TAG, "================== frame:" + i);
            Bitmap bmSrc = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading3_anim1_00 + i);
            int width3 = bmSrc.getWidth();
            int height3 = bmSrc.getHeight();
            Matrix matrix3 = new Matrix();
            matrix3.postScale(scaleXY, scaleXY);
            // Each source bitmap is scaled by scaleXY with filtering. With scaleXY at 1.65, a
            // 100x100 frame becomes 165x165.
            Bitmap resizeBmp = Bitmap.createBitmap(bmSrc, 0, 0, width3, height3, matrix3, true);

            BitmapDrawable bmpDraw = new BitmapDrawable(resizeBmp);
            anim.addFrame(bmpDraw, 75);
        }
        anim.setOneShot(false);
        // The animation goes in as the background, not the image. playImageViewAnim therefore
        // falls back to getBackground when getDrawable is null.
        imageView.setBackgroundDrawable(anim);
        anim.start();

        ImageView imageView2 = (ImageView) loading3Layout.findViewById(R.id.loading3_imageView2);
        AnimationDrawable anim2 = new AnimationDrawable();
        // Second looping animation: 4 frames at 100 ms each, again read from consecutive IDs
        // starting at loading3_anim2_0.
        for (int i = 0; i < 4; i++) {
        	Log.d(TAG, "================== frame:" + i);
            Bitmap bmSrc = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading3_anim2_0 + i);
            int width3 = bmSrc.getWidth();
            int height3 = bmSrc.getHeight();
            Matrix matrix3 = new Matrix();
            matrix3.postScale(scaleXY, scaleXY);
            Bitmap resizeBmp = Bitmap.createBitmap(bmSrc, 0, 0, width3, height3, matrix3, true);
            
            BitmapDrawable bmpDraw = new BitmapDrawable(resizeBmp);
            anim2.addFrame(bmpDraw, 100);
        }
        anim2.setOneShot(false);
        imageView2.setBackgroundDrawable(anim2);
        anim2.start();
        
        // Both animations were just started, but these calls hide the layout and stop them.
        // Overlay 3 stays prepared but invisible until playLoadingJNI(3).
        playImageViewAnim(loading3Layout, R.id.loading3_imageView1, false);   
        playImageViewAnim(loading3Layout, R.id.loading3_imageView2, false);
        loading3Ready = true;
        
        // Loading1
        LayoutInflater inflater1 = ((Activity)context).getLayoutInflater();                
        View loading1Layout = inflater1.inflate(R.layout.loading1_anim, null);
                
        container.addView(loading1Layout);
        instance.loading1View = loading1Layout;
        
        ImageView imageView1 = (ImageView)loading1Layout.findViewById(R.id.loading1_imageView1);              
        // Overlay 1's animation comes from its layout file as the ImageView's drawable. The cast
        // fails if that drawable is anything other than an AnimationDrawable.
        AnimationDrawable frameAnimation1 = (AnimationDrawable)imageView1.getDrawable();
        loading1Layout.setVisibility(View.VISIBLE);
        
        frameAnimation1.start();
        
        // Shown and started just above, then hidden and stopped here. Overlay 1 stays invisible
        // until playLoadingJNI(1).
        playImageViewAnim(loading1Layout, R.id.loading1_imageView1, false);            
        loading1Ready = true;

        // Loading2
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();                
        View loading2Layout = inflater.inflate(R.layout.loading2_anim, null);
                
        container.addView(loading2Layout);
        instance.loading2View = loading2Layout;
                        
        // Fades overlay 2 in over 200 ms. fillAfter keeps it at full opacity after the fade ends,
        // and FadeInListener receives this instance for the animation callbacks.
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setDuration(200);
        as.addAnimation(aa);
        as.setFillAfter(true);
        as.setAnimationListener(new FadeInListener(this));
                               
        instance.loading2View.startAnimation(as);
	}
	
	// ================================ static methods
	public static LoadingUtil getInstance(){
		// An instance created here has no container, views, queues or context; only the
		// two-argument constructor sets those.
		if(instance == null)
			instance = new LoadingUtil();
		
		return instance;
	}
	
    // Animation
    static void playImageViewAnim(View p_loading_view, int p_imageview_id, boolean p_isVisible) {
    	Log.d(TAG, "================XXX PreloadLayer5 playImageViewAnim1:" + p_imageview_id + ",p_isVisible:" + p_isVisible);
        if(p_loading_view == null)
            return;

        Log.d(TAG, "================XXX PreloadLayer5 playImageViewAnim2:" + p_imageview_id + ",p_isVisible:" + p_isVisible);
        ImageView imageview = (ImageView)p_loading_view.findViewById(p_imageview_id);
        AnimationDrawable animation_drawable = (AnimationDrawable)imageview.getDrawable();
        if(animation_drawable == null)
        	animation_drawable = (AnimationDrawable)imageview.getBackground();    	
        
        Log.d(TAG, "================XXX PreloadLayer5 playImageViewAnim3:" + p_imageview_id + ",p_isVisible:" + p_isVisible+ ",animation_drawable:" + animation_drawable);
        if(animation_drawable != null) {
            if(p_isVisible) {
                p_loading_view.setVisibility(View.VISIBLE);
                animation_drawable.start();
            } else {
            	p_loading_view.setVisibility(View.INVISIBLE);
                animation_drawable.stop();
            }
        }
    }
    
    // ================================
    public static boolean isCoverFinishJNI() {
    	// True only once all three readiness flags are set. It reads instance directly, so the
    	// constructor must have run first.
    	Log.d(TAG, "======================== isCoverFinishJNI: " + instance.loading1Ready + ", " + instance.loading2Ready + ", " + instance.loading3Ready);
    	return instance.loading1Ready && instance.loading2Ready && instance.loading3Ready;
    }
    
    // ================================
    public static boolean isCoverFinish2JNI() {
    	Log.d(TAG, "======================== isCoverFinishJNI2: " + instance.coverFinished2);
    	return instance.coverFinished2;
    }
    
	// ================================
	public static void playLoadingJNI(int p_type) {
		// A call made before the instance exists is dropped, not queued. Each call adds one type
		// and posts one task, and each task takes the queue head, so types are handled on the UI
		// thread in the order they were queued.
		if(instance != null) {
			playQueue.addElement(new Integer(p_type));
			Log.d(TAG, "======================== playLoading1:" + p_type);  
			((Activity)context).runOnUiThread(new PlayLoadingTask());
		}
	}
	
	// ================================
	public static void stopLoadingJNI(int p_type) {
		Log.d(TAG, "================XXX PreloadLayer6 stopLoadingJNI0:" + p_type);
		// Same queue-and-post pattern as playLoadingJNI, but with stopQueue and StopLoadingTask.
		if(instance != null) {
			stopQueue.addElement(new Integer(p_type));
			Log.d(TAG, "================XXX PreloadLayer6 stopLoadingJNI1:" + p_type);
			((Activity)context).runOnUiThread(new StopLoadingTask());
		}
	}   

}
