/*
 * Runs the camera page of a pager: a live preview whose next frame becomes a photo, an optional
 * cut-out layer taken from a gallery image, freehand drawing on top, and a separate path that
 * records a video of up to 15 seconds. Button listeners move the screen through numbered modes by
 * calling switchLayout, which shows one group of views per mode. A photo goes capture,
 * MODE_ASK_ADD_LAYER, then either MODE_DRAW_1, or a gallery pick, MODE_CUT, MODE_CUT_ROTATE and
 * MODE_DRAW_2. draw_done then flattens the layers into a JPEG and opens the contact list. The
 * camera is opened in onCreate, released in onPause and reopened in onResume, and the recorder
 * borrows it through unlock and lock.
 */
package com.welrovel.zicpix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrovel.zicpix.imagegesture.GestureImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraFragment extends Fragment {
	/**
	 * Type codes for getOutputMediaFile, which returns null for any other value.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;
	private static final String TAG = "CAMERA";
	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	private static final int IMAGE_PICKER_SELECT = 99;
	
	/**
	 * Created in onCreate through openDB and closed in onDestroy; checkDisplayMessage reads it in
	 * between.
	 */
	DBHelper db;
	
	private Camera mCamera;
	/**
	 * Static, like the view fields marked static below, so that the static switchLayout and
	 * sendCallBack can reach it; each onCreateView overwrites these with the views of the instance
	 * being built.
	 */
	static CustomViewPager myPager;
	
	private boolean mPreviewBusy = false;
	/**
	 * Mirrors what was last asked of the preview's flash; switchFlash flips it.
	 */
	private boolean mFlashOn = false;
	
	private View rootView;
	private FrameLayout preview;
	private LinearLayout surfaceWrapper;
	private static RelativeLayout overlay;
	
	private static RelativeLayout cameraDoneControl;
	private LinearLayout cameraDoneControlBg;
	private static RelativeLayout cameraDoneView;
	private ImageView imageTaken;
	private static RelativeLayout cutControl;
	private static RelativeLayout rotateControl;
	private static RelativeLayout rotateImageView;
	private static RelativeLayout drawControl;
	
	private ImageButton switch_flash;
	private ImageButton switch_camera;
	private ImageButton captureButton;
	
	public static ImageButton menu_left;
	private ImageButton menu_right;
	
	private Button layer_add;
	private ImageButton layer_back;
	private ImageButton layer_skip;
	
	private static RelativeLayout galleryDoneControl;
	private static RelativeLayout galleryDoneView;
	private static ImageView galleryTaken;	
	
	private LinearLayout galleryDoneControlBg;
	private Button gallery_add;
	private ImageButton gallery_back;
	
	private ImageButton cut_add;
	private ImageButton cut_back;
	private ImageButton cut_reset;
	private ImageButton cut_inner;
	private ImageButton cut_outer;
	private Button cut_toggle;
	
	private static LinearLayout draw_pad;
	private ImageButton draw_undo;
	private ImageButton draw_redo;
	private ImageButton draw_reset;
	private ImageButton draw_back;
	private ImageButton draw_done;
	private ImageButton draw_num;
	private ImageButton draw_pen;
	private ImageButton draw_star;
	private ImageButton draw_qmark;
	private ImageButton draw_sparkler;
	private ImageButton draw_color_selected;
	private ImageButton draw_color_overlay;
	private ImageButton draw_color_r;
	private ImageButton draw_color_g;
	private ImageButton draw_color_b;
	private ImageButton draw_color_y;
	private ImageButton draw_color_o;
	private ImageButton draw_color_m;
	private ImageButton draw_color_p;
	private static LinearLayout draw_color_selector;
	private GestureImageView mImageView;
	
	private Handler autoFocusHandler;
	/**
	 * Degrees of turn for the cut-out image, changed in steps of 10 and reset to 0 by cut_add.
	 */
	private int rotateAngle;
	private ImageButton rotate_add;
	private ImageButton rotate_back;
	private Button rotate_left;
	private ImageButton rotate_right;

	/**
	 * The mode last passed to switchLayout; draw_back steps back from it and draw_done reads it to
	 * decide whether the cut-out layer is included.
	 */
	private static int CURRENT_MODE = 1;
	private static final int MODE_CAPTURE = 1;
	private static final int MODE_ASK_ADD_LAYER = 2;
	private static final int MODE_DRAW_1 = 3;
	private static final int MODE_ASK_CUT_IMAGE = 4;
	private static final int MODE_CUT = 5;
	private static final int MODE_CUT_ROTATE = 6;
	private static final int MODE_DRAW_2 = 7;
	
	private static GCDrawingView mDrawingView;
	private static LinearLayout mDrawingPad;
	private static DrawView mDrawView;
	/**
	 * Number of views chosen in the draw_num dialog, 2 until the user picks; it is static, so a
	 * choice outlives the instance and is sent as count_max by showSendContact.
	 */
	private static int READ_NUM = 2;
	
	private MediaRecorder mMediaRecorder;
	/**
	 * True from mMediaRecorder.start until one of the stop paths in menu_right, runnable or
	 * onPause clears it.
	 */
	private Boolean isRecording = false;
	
	/**
	 * Index of the open camera; switchCamera toggles it between mDefaultCameraId and
	 * mFrontCameraId.
	 */
	private int mCurrentCamera;
	private int mDefaultCameraId;
	private int mFrontCameraId;
	private int mNumberOfCameras;
	
	private int mCameraCurrentlyLocked;
    
    private Handler handler;
    private CameraPreview mPreview;
    
    /**
     * Receives one frame after captureButton registers it as a one-shot callback, and turns that
     * frame into the photo shown in imageTaken.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
            // Only NV21 frames are converted, because YuvImage is built for NV21 here; other
            // formats only get the preview restarted below.
            if (parameters.getPreviewFormat() == ImageFormat.NV21) {
                int PreviewSizeWidth = parameters.getPreviewSize().width;
                int PreviewSizeHeight = parameters.getPreviewSize().height;
                ByteArrayOutputStream jpegOutput = new ByteArrayOutputStream(data.length);
                YuvImage yuvImg = new YuvImage(data, ImageFormat.NV21, PreviewSizeWidth, PreviewSizeHeight, null);
                Log.d("TTT", "yuv "+yuvImg.getWidth()+", "+yuvImg.getHeight());
                Log.d("TTT", "pre "+PreviewSizeWidth+", "+PreviewSizeHeight);
                // The frame goes through a JPEG at quality 90 because YuvImage can only compress,
                // and BitmapFactory then decodes that JPEG into a Bitmap.
                yuvImg.compressToJpeg(new Rect(0, 0, PreviewSizeWidth, PreviewSizeHeight), 90, jpegOutput);
                Bitmap yuvBitmap = BitmapFactory.decodeByteArray(jpegOutput.toByteArray(), 0, jpegOutput.size());             

                // The raw frame is sideways. For example, a 640 by 480 back-camera frame turned 90
                // degrees becomes a 480 by 640 portrait bitmap. The front frame is turned 270
                // degrees and flipped horizontally so it matches the mirrored preview.
                Matrix imageMatrix = new Matrix();
                if(mCurrentCamera == mDefaultCameraId){
                	imageMatrix.postRotate(90f);
                }
                if(mCurrentCamera == mFrontCameraId){
                	imageMatrix.postRotate(270f);
                	imageMatrix.postScale(-1, 1);
                }
                yuvBitmap = Bitmap.createBitmap(yuvBitmap, 0, 0, yuvBitmap.getWidth(), yuvBitmap.getHeight(), imageMatrix, true);

                // The layout switch comes before the image is set, and the photo stays in
                // imageTaken for MODE_DRAW_1, MODE_CUT_ROTATE and MODE_DRAW_2, which all show
                // cameraDoneView.
                switchLayout(MODE_ASK_ADD_LAYER);
                imageTaken.setImageBitmap(yuvBitmap);
                
            }
            
            // Passes the holder back to CameraPreview.surfaceCreated, the same call onResume and
            // switchCamera make after reopening the camera.
            mPreview.surfaceCreated(mPreview.getHolder());
		}
    };
    
    /**
     * Auto-stop posted 15000 ms after recording starts in menu_right. It does its work only if
     * recording is still on, because a manual stop or onPause may already have ended it.
     */
    private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			Log.d("TTT", "done");
			if (isRecording) {
		        // stop recording and release camera
		        mMediaRecorder.stop();  // stop the recording
		        releaseMediaRecorder(); // release the MediaRecorder object
		        // releaseMediaRecorder has already called lock by the time this line runs; the
		        // camera stays with this fragment either way.
		        mCamera.lock();         // take camera access back from MediaRecorder

		        // inform the user that recording has stopped
		        isRecording = false;
		        captureButton.setImageResource(R.drawable.camera_btn_capture);
		        
		        doneVideoCapture();
		    }
			// Removes this same runnable if it is still queued, so no later copy fires.
			handler.removeCallbacks(runnable);
		}
    };

	
	/**
	 * Gives the fragment an empty arguments bundle; nothing in this class reads it.
	 */
	public static CameraFragment newInstance() {
		CameraFragment fragmentCamera = new CameraFragment();
	    Bundle args = new Bundle();
	    fragmentCamera.setArguments(args);
	    return fragmentCamera;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   
	   	// Scans every camera. If several face the same way, the highest index wins. A facing that
	   	// never appears leaves its id at 0, and the preview starts on the back camera.
	   	mNumberOfCameras = Camera.getNumberOfCameras();
	   	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	   	for (int i = 0; i < mNumberOfCameras; i++) {
	    	Camera.getCameraInfo(i, cameraInfo);
	    	if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	    		mDefaultCameraId = i;
	    		mCurrentCamera = i;
	    	}
	    	if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    		mFrontCameraId = i;
	    	}
	    }
	   	// The options menu is turned on only when there is a second camera to switch to.
	   	setHasOptionsMenu(mNumberOfCameras > 1);

	    
	    // Opened here, before onCreateView, because CameraPreview is built with this camera there.
	    mCamera = Camera.open(mCurrentCamera);

	    handler = new Handler();
	    Log.i("SWTICH CAMERA Cur", " "+mCurrentCamera);
	    Log.i("SWTICH CAMERA Bac", " "+mDefaultCameraId);
	    Log.i("SWTICH CAMERA Frt", " "+mFrontCameraId);
	    openDB();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pager is looked up in the activity, not in this fragment's layout, so the activity's
		// view must already hold R.id.customviewpager.
		myPager = (CustomViewPager) getActivity().findViewById(R.id.customviewpager);
		
		Log.d("ivan","Hey man!!");
		
		/* 
		 * inflate fragment_camera.xml 
		 */
		rootView = inflater.inflate(R.layout.fragment_camera, container, false);

		/* 
		 * Create our Preview view and set it as the content of our activity.
		 */
		mPreview = new CameraPreview(getActivity(), mCamera);

		preview = (FrameLayout) rootView.findViewById(R.id.cameraPreview);
		surfaceWrapper = (LinearLayout) rootView.findViewById(R.id.surfaceWrapper);
		overlay = (RelativeLayout) rootView.findViewById(R.id.overlay);
		
		switch_flash = (ImageButton) rootView.findViewById(R.id.imageButtonTL);
		switch_camera = (ImageButton) rootView.findViewById(R.id.imageButtonTR);
		captureButton = (ImageButton) rootView.findViewById(R.id.imageButtonBC);
		menu_left = (ImageButton) rootView.findViewById(R.id.imageButtonBL);
		menu_right = (ImageButton) rootView.findViewById(R.id.imageButtonBR);
		
		cameraDoneControl = (RelativeLayout) rootView.findViewById(R.id.cameraDoneControl);
		cameraDoneControlBg = (LinearLayout) cameraDoneControl.findViewById(R.id.cameraDoneControlBg);
		cameraDoneView = (RelativeLayout) rootView.findViewById(R.id.cameraDone);
		imageTaken = (ImageView) cameraDoneView.findViewById(R.id.imageTaken);

		layer_add = (Button) cameraDoneControl.findViewById(R.id.layer_add);
		layer_back = (ImageButton) cameraDoneControl.findViewById(R.id.layer_back);
		layer_skip = (ImageButton) cameraDoneControl.findViewById(R.id.layer_skip);
		
		myPager.setSwipeable(true);
		surfaceWrapper.setVisibility(View.VISIBLE);
		overlay.setVisibility(View.VISIBLE);
		// Half-transparent control strips let the photo show through behind the buttons.
		cameraDoneControlBg.setAlpha(0.50f);
		
		galleryDoneControl = (RelativeLayout) rootView.findViewById(R.id.galleryDoneControl);
		galleryDoneControlBg = (LinearLayout) galleryDoneControl.findViewById(R.id.galleryDoneControlBg);
		galleryDoneView = (RelativeLayout) rootView.findViewById(R.id.galleryDone);
		galleryTaken = (ImageView) galleryDoneView.findViewById(R.id.galleryTaken);
		
		gallery_add = (Button) galleryDoneControl.findViewById(R.id.gallery_add);
		gallery_back = (ImageButton) galleryDoneControl.findViewById(R.id.gallery_back);
		
		galleryDoneControlBg.setAlpha(0.50f);
		
		cutControl = (RelativeLayout) rootView.findViewById(R.id.cutControl);
		cut_add = (ImageButton) cutControl.findViewById(R.id.cut_add);
		cut_back = (ImageButton) cutControl.findViewById(R.id.cut_back);
		cut_reset = (ImageButton) cutControl.findViewById(R.id.cut_reset);
		cut_inner = (ImageButton) cutControl.findViewById(R.id.cut_inner);
		cut_outer = (ImageButton) cutControl.findViewById(R.id.cut_outer);
		cut_toggle = (Button) cutControl.findViewById(R.id.cut_toggle);		
		
		// The cut_toggle button is hidden, but the cut_back, cut_reset and cut_add listeners still
		// keep its text in step with setDraw.
		cut_toggle.setVisibility(View.INVISIBLE);
		
		mDrawingView = new GCDrawingView(getActivity());
		mDrawingPad = (LinearLayout) rootView.findViewById(R.id.cut_pad);
		mDrawingPad.addView(mDrawingView);
		// The tracing view sits at 30% opacity over galleryTaken, so the user can see the image
		// while marking the area to keep.
		mDrawingPad.setAlpha(0.3f);
		
		rotateControl = (RelativeLayout) rootView.findViewById(R.id.rotateControl);
		rotateImageView = (RelativeLayout) rootView.findViewById(R.id.rotateImageView);
		
		rotate_add = (ImageButton) rotateControl.findViewById(R.id.rotate_add);
		rotate_back = (ImageButton) rotateControl.findViewById(R.id.rotate_back);
		rotate_left = (Button) rotateControl.findViewById(R.id.rotate_left);
		rotate_right = (ImageButton) rotateControl.findViewById(R.id.rotate_right);
		
		rotate_left.setVisibility(View.INVISIBLE);
		
		drawControl = (RelativeLayout) rootView.findViewById(R.id.drawControl);
		draw_pad = (LinearLayout) drawControl.findViewById(R.id.draw_pad);
		draw_undo = (ImageButton) drawControl.findViewById(R.id.draw_undo);
		draw_redo = (ImageButton) drawControl.findViewById(R.id.draw_redo);
		draw_reset = (ImageButton) drawControl.findViewById(R.id.draw_reset);
		draw_back = (ImageButton) drawControl.findViewById(R.id.draw_back);
		draw_done = (ImageButton) drawControl.findViewById(R.id.draw_done);
		draw_num = (ImageButton) drawControl.findViewById(R.id.draw_num);
		draw_pen = (ImageButton) drawControl.findViewById(R.id.draw_pen);
		draw_star = (ImageButton) drawControl.findViewById(R.id.draw_star);
		draw_qmark = (ImageButton) drawControl.findViewById(R.id.draw_qmark);		
		draw_sparkler = (ImageButton) drawControl.findViewById(R.id.draw_sparkler);
		draw_color_selector = (LinearLayout) drawControl.findViewById(R.id.draw_color_selector);
		draw_color_selected = (ImageButton) drawControl.findViewById(R.id.draw_color_selected);
		draw_color_overlay = (ImageButton) drawControl.findViewById(R.id.draw_color_overlay);
		draw_color_r = (ImageButton) drawControl.findViewById(R.id.draw_color_r);
		draw_color_g = (ImageButton) drawControl.findViewById(R.id.draw_color_g);
		draw_color_b = (ImageButton) drawControl.findViewById(R.id.draw_color_b);
		draw_color_y = (ImageButton) drawControl.findViewById(R.id.draw_color_y);
		draw_color_o = (ImageButton) drawControl.findViewById(R.id.draw_color_o);
		draw_color_m = (ImageButton) drawControl.findViewById(R.id.draw_color_m);
		draw_color_p = (ImageButton) drawControl.findViewById(R.id.draw_color_p);
		
		// The brush layer is built with the application context, not the activity.
		mDrawView = new DrawView(getActivity().getApplicationContext());
		draw_pad.addView(mDrawView);
				
		// Must run after every static view above has been assigned, because switchLayout changes
		// the visibility of each one.
		switchLayout(MODE_CAPTURE);
		
		switch_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchCamera();
			}
		});
		
		switch_flash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				switchFlash();
			}
		});
		
		// The left button opens the pager's first page; checkDisplayMessage shows it only when
		// DBHelper.newMessage returns true.
		menu_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myPager.setCurrentItem(0);
			}
		});
		
		// The right button toggles video recording. A stop releases the recorder and opens the
		// clip in the player. A start prepares the recorder, starts it, and sets a 15-second
		// auto-stop.
		menu_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (isRecording) {
			        // stop recording and release camera
					captureButton.setImageResource(R.drawable.camera_btn_capture);
			        mMediaRecorder.stop();  // stop the recording
			        releaseMediaRecorder(); // release the MediaRecorder object
			        mCamera.lock();         // take camera access back from MediaRecorder

			        // inform the user that recording has stopped
			        isRecording = false;
			        
			        doneVideoCapture();
			    } else {
			        // initialize video camera
			        if (prepareVideoRecorder()) {
			        	
			        	captureButton.setImageResource(R.drawable.anim);
			        	// The animation is started in a posted runnable, so it begins after the
			        	// button has taken the new drawable.
			        	captureButton.post(new Runnable() {
							
							@Override
							public void run() {
							
								// Get the button's Drawable object and start it as an AnimationDrawable
								AnimationDrawable frameAnimation = (AnimationDrawable) captureButton.getDrawable();
								frameAnimation.start();
							}
						});
			        	
			        	// Swiping is off while recording so the pager cannot move away;
			        	// doneVideoCapture or onPause turns it back on.
			        	myPager.setSwipeable(false);
				        // Camera is available and unlocked, MediaRecorder is prepared,
				        // now you can start recording
				        mMediaRecorder.start();
				        
				        // inform the user that recording has started
				        isRecording = true;
				        // Same limit as setMaxDuration in prepareVideoRecorder. This runnable is
				        // what resets the button and opens the player once the time is up.
				        handler.postDelayed(runnable, 15000);
			        } else {
				        // prepare didn't work, release the camera
			        	releaseMediaRecorder();
			        }
			    }
			}
		});
		
		captureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The next preview frame goes to previewCallback, which does the rest of the
				// capture. Swiping stays off until layer_back or sendCallBack turns it on again.
				mCamera.setOneShotPreviewCallback(previewCallback);
				myPager.setSwipeable(false);
			}
		});
		
		layer_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchLayout(MODE_CAPTURE);
				myPager.setSwipeable(true);
			}
		});
		
		layer_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Asked through MainFragment, which hands the result on: the activity gives results
				// only to its own fragments, not to a pager's.
				getParentFragment().startActivityForResult(intent, IMAGE_PICKER_SELECT); 
			}
		});
		
		layer_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping the extra layer draws straight on the photo; draw_back from here goes
				// to mode 2, the add-layer question.
				switchLayout(MODE_DRAW_1);
			}
		});
		
		gallery_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchLayout(MODE_ASK_ADD_LAYER);
			}
		});
		
		gallery_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This listener goes to the cut step, but nothing in this class shows
				// galleryDoneControl except MODE_ASK_CUT_IMAGE.
				switchLayout(MODE_CUT);
			}
		});
		
		cut_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchLayout(MODE_ASK_ADD_LAYER);
				// Going back also clears the traced mask, turns drawing off and sets MODE_DRAW, the
				// same reset that cut_reset and cut_add perform.
				mDrawingView.clear();
				cut_toggle.setText(mDrawingView.setDraw(false));
				mDrawingView.setMode(mDrawingView.MODE_DRAW);
			}
		});
		
		cut_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawingView.clear();
				cut_toggle.setText(mDrawingView.setDraw(false));
				mDrawingView.setMode(mDrawingView.MODE_DRAW);
			}
		});
		
		cut_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				/*
				 * use Porter-Duff DST_IN to keep only the part of the image
				 * that lies inside the traced mask
				 */
				
				/* image */
				Bitmap bitmapOriginal = Bitmap.createBitmap(
						galleryTaken.getWidth(),
						galleryTaken.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas bCanvas = new Canvas(bitmapOriginal);
				galleryTaken.draw(bCanvas);
				// Centres the image view vertically inside the taller tracing view. For example, a
				// 1200-pixel-high tracing view over a 900-pixel-high image view gives (1200 - 900)
				// / 2 = 150.
				int centreY = (mDrawingView.getHeight() - galleryTaken.getHeight()) / 2;
				
				/* mask */
				Bitmap bitmapMutable = mDrawingView.getBitmap();
				// The result has the size of the mask bitmap, so anything of the image outside it
				// is dropped.
				Bitmap result = Bitmap.createBitmap(
						bitmapMutable.getWidth(),
						bitmapMutable.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas mCanvas = new Canvas(result);

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				
				// The image is drawn first as the destination. The mask is then drawn with DST_IN,
				// which keeps each image pixel scaled by the mask's alpha at that point, so
				// untraced areas become transparent.
				mCanvas.drawBitmap(bitmapOriginal, 0, centreY, null);
				
				mCanvas.drawBitmap(bitmapMutable, 0, 0, paint);
				
				paint.setXfermode(null);

				// A new GestureImageView is made for each cut. CENTER shows the result at its own
				// size with no scaling.
				mImageView = new GestureImageView(getActivity());
				mImageView.setImageBitmap(result);
				mImageView.setScaleType(ImageView.ScaleType.CENTER);
				
				// Clears the trace for the next cut, the same reset that cut_reset and cut_back
				// do.
				mDrawingView.clear();
				cut_toggle.setText(mDrawingView.setDraw(false));
				mDrawingView.setMode(mDrawingView.MODE_DRAW);
				
				switchLayout(MODE_CUT_ROTATE);
				// The image is added after the layout switch, in place of an earlier cut that
				// rotate_back did not remove (one already sent), and upright.
				rotateImageView.removeAllViews();
				rotateAngle = 0;
				rotateImageView.addView(mImageView);
				
			}
		});
		
		// cut_inner and cut_outer set the tracing view's mode to MODE_DRAW or MODE_ERASE.
		cut_inner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawingView.setMode(mDrawingView.MODE_DRAW);
			}
		});
		cut_outer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawingView.setMode(mDrawingView.MODE_ERASE);
			}
		});
		
		cut_toggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The no-argument setDraw returns the label for the toggle's next state, and it is
				// shown at once.
				cut_toggle.setText(mDrawingView.setDraw());
			}
		});
		
		rotate_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Takes the cut-out image off before going back to tracing; cut_add builds a new
				// one.
				rotateImageView.removeAllViews();
				switchLayout(MODE_CUT);
			}
		});
		
		rotate_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cut-out view stays in rotateImageView, which MODE_DRAW_2 keeps visible, so
				// it remains a layer for draw_done.
				switchLayout(MODE_DRAW_2);
			}
		});
		
		rotate_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press turns the image 10 degrees about its view. For example, three right
				// presses make rotateAngle 30, and one left press then makes it 20.
				rotateAngle -= 10;
				mImageView.setRotation(rotateAngle);
				mImageView.redraw(); 
			}
		});
		rotate_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rotateAngle += 10;
				mImageView.setRotation(rotateAngle);
				mImageView.redraw(); 
			}
		});
		
		draw_undo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.onClickUndo();
			}
		});
		
		draw_redo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.onClickRedo();
			}
		});
		
		draw_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.clear();
			}
		});
		
		// Clears the strokes and steps back one mode number. From MODE_DRAW_1 (3) that is 2, the
		// add-layer question; from MODE_DRAW_2 (7) it is 6, the rotate step.
		draw_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.clear();
				switchLayout(CURRENT_MODE - 1);
			}
		});
		
		draw_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The output has the size of imageTaken. The layers are drawn in order at the
				// origin: the photo, then in MODE_DRAW_2 the cut-out view, then the brush strokes.
				// Each view's top-left corner lands on the output's top-left, and anything larger
				// is clipped.
				Bitmap result = Bitmap.createBitmap(
					imageTaken.getWidth(),
					imageTaken.getHeight(),
					Bitmap.Config.ARGB_8888);
				Canvas mCanvas = new Canvas(result);
				
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				
				Bitmap bg = Bitmap.createBitmap(
						imageTaken.getWidth(),
						imageTaken.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas bgCanvas = new Canvas(bg);
				// Each view is drawn into its own bitmap, so the result holds exactly what the
				// view shows, including any scaling it applies.
				imageTaken.draw(bgCanvas);
				
				mCanvas.drawBitmap(bg, 0, 0, null);
				
				if (CURRENT_MODE == MODE_DRAW_2) {
					Bitmap front = Bitmap.createBitmap(
							mImageView.getWidth(),
							mImageView.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas fCanvas = new Canvas(front);
					mImageView.draw(fCanvas);
					mCanvas.drawBitmap(front, 0, 0, null);
				}
				
				Bitmap brush = Bitmap.createBitmap(
						mDrawView.getWidth(),
						mDrawView.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas bCanvas = new Canvas(brush);
				mDrawView.draw(bCanvas);
				mCanvas.drawBitmap(brush, 0, 0, null);
				
				paint.setXfermode(null);
				
				// saveBitmap writes the JPEG and then opens the contact list.
				saveBitmap(result);
			}
		});
		
		draw_num.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list runs from 9 down to 1, so item index i gives 9 - i; tapping the first
				// item, index 0, sets READ_NUM to 9.
				final String[] arr = {"9", "8", "7", "6", "5", "4", "3", "2", "1"};

				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Select View Times")
				        .setItems(arr, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				            READ_NUM = Integer.parseInt(arr[which]);
				            // Swaps the button icon to the chosen number. Every value the list can
				            // yield has a case.
				            switch (READ_NUM) {
				            case 1:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_1);
				            	break;
				            case 2:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_2);
				            	break;
				            case 3:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_3);
				            	break;
				            case 4:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_4);
				            	break;
				            case 5:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_5);
				            	break;
				            case 6:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_6);
				            	break;
				            case 7:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_7);
				            	break;
				            case 8:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_8);
				            	break;
				            case 9:
				            	draw_num.setImageResource(R.drawable.camera_btn_pad_number_9);
				            	break;
				            }
				           }
				    });
				builder.show();
			}
		});
		// The four tool buttons each set one of DrawView's paint modes; sendCallBack resets the
		// mode to PAINT_MODE_4, the pen.
		draw_pen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setMode(DrawView.PAINT_MODE_4);
			}
		});
		draw_star.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setMode(DrawView.PAINT_MODE_3);
			}
		});
		draw_qmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setMode(DrawView.PAINT_MODE_2);
			}
		});
		draw_sparkler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setMode(DrawView.PAINT_MODE_1);
			}
		});
		draw_color_overlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles only between VISIBLE and INVISIBLE; a GONE state is left as it is.
				if(draw_color_selector.getVisibility() == LinearLayout.VISIBLE)
					draw_color_selector.setVisibility(View.INVISIBLE);
				else if(draw_color_selector.getVisibility() == LinearLayout.INVISIBLE)
					draw_color_selector.setVisibility(View.VISIBLE);
            }
		});
		// Each colour button sets the brush colour, shows that colour on the selected swatch and
		// closes the selector.
		draw_color_r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setColor(DrawView.COLOR_RED);
				draw_color_selected.setImageResource(R.drawable.camera_btn_pad_color_red);
				draw_color_selector.setVisibility(View.INVISIBLE);
			}
		});
		draw_color_g.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setColor(DrawView.COLOR_GREEN);
				draw_color_selected.setImageResource(R.drawable.camera_btn_pad_color_green);
				draw_color_selector.setVisibility(View.INVISIBLE);
			}
		});
		draw_color_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setColor(DrawView.COLOR_BLUE);
				draw_color_selected.setImageResource(R.drawable.camera_btn_pad_color_blue);
				draw_color_selector.setVisibility(View.INVISIBLE);
			}
		});
		draw_color_y.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setColor(DrawView.COLOR_YELLOW);
				draw_color_selected.setImageResource(R.drawable.camera_btn_pad_color_yellow);
				draw_color_selector.setVisibility(View.INVISIBLE);
			}
		});
		draw_color_o.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setColor(DrawView.COLOR_ORANGE);
				draw_color_selected.setImageResource(R.drawable.camera_btn_pad_color_orange);
				draw_color_selector.setVisibility(View.INVISIBLE);
			}
		});
		draw_color_m.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setColor(DrawView.COLOR_PINK);
				draw_color_selected.setImageResource(R.drawable.camera_btn_pad_color_pink);
				draw_color_selector.setVisibility(View.INVISIBLE);
			}
		});
		draw_color_p.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setColor(DrawView.COLOR_PURPLE);
				draw_color_selected.setImageResource(R.drawable.camera_btn_pad_color_purple);
				draw_color_selector.setVisibility(View.INVISIBLE);
			}
		});
		
		// The preview surface is added last, after all listeners are wired.
		surfaceWrapper.addView(mPreview);
		
		// Shows or hides the messages button based on the database; onResume checks again.
		checkDisplayMessage();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The camera is null here only after onPause released it. On the first resume, the one
		// opened in onCreate is still held. mCurrentCamera keeps whichever camera switchCamera
		// chose before the pause.
		if (mCamera == null) {
			mCamera = Camera.open(mCurrentCamera);
			mCameraCurrentlyLocked = mCurrentCamera;
			mPreview.setCamera(mCamera);
			mPreview.surfaceCreated(mPreview.getHolder());
		}
		
		checkDisplayMessage();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCamera != null) {
			// A recording in progress ends here without a clip, and with it the auto-stop.
			if (isRecording) {
				isRecording = false;
				handler.removeCallbacks(runnable);
				captureButton.setImageResource(R.drawable.camera_btn_capture);
				myPager.setSwipeable(true);
			}
			// The recorder is released before the camera because releaseMediaRecorder calls
			// mCamera.lock, which needs the camera still open.
			releaseMediaRecorder();
			// The preview drops its reference before release, so it is not left holding a released
			// camera.
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed here, not in onPause, because checkDisplayMessage in onResume still reads the
		// database.
		closeDB();
	}
	
	private void switchCamera() {
        // Any camera other than the default counts as front, so this toggles between the two
        // stored ids.
        if (mCurrentCamera == mDefaultCameraId) {
        	mCurrentCamera = mFrontCameraId;
        	Log.i("SWTICH CAMERA TO", " back to front");
        } else {
        	mCurrentCamera = mDefaultCameraId;
        	Log.i("SWTICH CAMERA TO", " front to back");
        }
		Log.i("SWTICH CAMERA", " "+mCurrentCamera);
		
        // Reopens only while a camera is held. During a pause, only the id changes, and onResume
        // then opens the new camera.
        if(mCamera!=null) {
        	mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
            mCamera = Camera.open(mCurrentCamera);
    		mPreview.switchCamera(mCamera);
            mPreview.surfaceCreated(mPreview.getHolder());
        }
    }
	
	private void switchFlash() {
		// mFlashOn changes only after switchFlash returns without throwing, so if turning the
		// flash on fails, the flag stays off.
		if (mFlashOn) {
			mPreview.switchFlash(false);
			mFlashOn = false;
		} else {
			try {
				mPreview.switchFlash(true);
				mFlashOn = true;
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Reached through MainFragment, as the note in layer_add explains. A cancelled pick
		// changes nothing. A successful one loads the image and goes straight to tracing.
		if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = getBitmapFromCameraData(result, getActivity());
			galleryTaken.setImageBitmap(bitmap);
			switchLayout(MODE_CUT);
		}
	}
	
	/**
	 * Resolves the content Uri to a file path, wraps that path as a file Uri, and decodes it
	 * through the content resolver. Returns null if opening or reading throws IOException.
	 */
	public static Bitmap getBitmapFromCameraData(Intent data, Context context) {
        String picturePath = RealPathUtil.getPath(context, data.getData());
        Uri selectedImage = Uri.fromFile(new File(picturePath));
        Bitmap bitmap = null;
        try {
                InputStream stream = context.getContentResolver().openInputStream(selectedImage);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
        } catch (IOException e) {
                e.printStackTrace();
        }
           return bitmap;
    }
	
	/**
	 * The file names are fixed, so each photo or video overwrites the one before it. Returns null
	 * when the Zicpix folder cannot be created or the type is not one of the two codes.
	 */
	private static File getOutputMediaFile(int type) {
		
		// To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.

	    File mediaFile = null;

	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "Zicpix");

	    // Create the storage directory if it does not exist
	    if (!mediaStorageDir.exists()){
	        if (!mediaStorageDir.mkdirs()){
	            Log.d("Zicpix", "failed to create directory");
	            return null;
	        }
	    }

	    if (type == MEDIA_TYPE_IMAGE){
	    	mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_ZP.jpg");
	    } else if (type == MEDIA_TYPE_VIDEO) {
	    	mediaFile = new File(mediaStorageDir.getPath() + File.separator + "ZP.mp4");
	    } else {
	        return null;
	    }

	    return mediaFile;
	}
	
	/**
	 * Builds the same path as getOutputMediaFile with MEDIA_TYPE_VIDEO, as a string. The recorder
	 * writes there and doneVideoCapture sends it to the player, so both use one file.
	 */
	private static String getOutPutVideoUrl() {
		// To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.

		String mediaFileName = null;
		File mediaFile = null;
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "Zicpix");

	    // Create the storage directory if it does not exist
	    if (!mediaStorageDir.exists()){
	        if (!mediaStorageDir.mkdirs()){
	            Log.d("Zicpix", "failed to create directory");
	            return null;
	        }
	    }

    	mediaFile = new File(mediaStorageDir.getPath() + File.separator + "ZP.mp4");
	    mediaFileName = mediaFile.getPath();

	    return mediaFileName;
	}
	
	/**
	 * Falls back to a private file in app storage when the public folder
	 * is unavailable. Returns false only when the public file cannot be opened.
	 */
	private boolean saveBitmap(Bitmap img) {
		File saveTo = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		FileOutputStream fs = null;
		
		if(saveTo == null) {
			try {
				fs = getActivity().openFileOutput("IMG_ZP.jpg", Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			try {
				fs = new FileOutputStream(saveTo);
			} catch (FileNotFoundException e) {
				return false;
			}
		}
		// JPEG at quality 80, whichever of the two streams was opened.
		img.compress(Bitmap.CompressFormat.JPEG, 80, fs);
		try {
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Opening the contact list follows every save that reaches this point.
		showSendContact();
		return true;
	}
	
	private boolean prepareVideoRecorder() {
		// A new recorder for each recording. The calls below follow MediaRecorder's required
		// order: camera, then sources, profile, limit, output file and preview surface, and only
		// then prepare.
		mMediaRecorder = new MediaRecorder();
		// Step 1: Unlock and set camera to MediaRecorder
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);

		// Step 2: Set sources
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: Set a CamcorderProfile
		mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
		// In milliseconds, the same 15 seconds as the handler delay in menu_right.
		mMediaRecorder.setMaxDuration(15000);

		// Step 4: Set output file
		mMediaRecorder.setOutputFile(getOutPutVideoUrl());

		// Step 5: Set the preview output
		mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

		// Orientation: turned as the preview frames are, 90 degrees for the back camera and 270
		// for the front one.
		mMediaRecorder.setOrientationHint(mCurrentCamera == mDefaultCameraId ? 90 : 270);
		
		// Step 6: Prepare configured MediaRecorder
		try {
		    mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
		    Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
		    releaseMediaRecorder();
		    return false;
		} catch (IOException e) {
		    Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
		    releaseMediaRecorder();
		    return false;
		}
		return true;
	}
	
	private void releaseMediaRecorder() {
		// Safe to call when no recorder exists, which is why onPause and the failure paths call it
		// unconditionally.
		if (mMediaRecorder != null) {
			// reset clears the configuration before release frees the native recorder. The field
			// is then nulled so later calls skip this block.
			mMediaRecorder.reset();     // clear recorder configuration
	        mMediaRecorder.release();   // release the recorder object
	        mMediaRecorder = null;
	        mCamera.lock();             // lock camera for later use
	    }
	}
	
	private void doneVideoCapture() {
		// Removes the 15-second auto-stop when a manual stop got there first, so it cannot fire
		// against a later recording.
		handler.removeCallbacks(runnable);
		myPager.setSwipeable(true);
		
		// call video player to watch
		Intent intent = new Intent(getActivity(), VideoPlayer.class); 
		// The player receives the clip's path under this extra key; the path is rebuilt, not read
		// back from the recorder.
		intent.putExtra("com.welrovel.zicpix.MESSAGE", getOutPutVideoUrl());
		startActivity(intent);
	}
	
	/**
	 * Static and driven by CURRENT_MODE, so it needs the static views from the latest
	 * onCreateView. Every group is hidden first, then the chosen mode's group is shown, so no
	 * earlier mode's views stay on screen. Any unknown value behaves like MODE_CAPTURE.
	 */
	public static void switchLayout(int mode) {
		overlay.setVisibility(View.INVISIBLE);
		cameraDoneControl.setVisibility(View.INVISIBLE);
		cameraDoneView.setVisibility(View.INVISIBLE);
		galleryDoneControl.setVisibility(View.INVISIBLE);
		galleryDoneView.setVisibility(View.INVISIBLE);
		galleryTaken.setVisibility(View.INVISIBLE);
		mDrawingPad.setVisibility(View.INVISIBLE);
		cutControl.setVisibility(View.INVISIBLE);
		rotateControl.setVisibility(View.INVISIBLE);
		rotateImageView.setVisibility(View.INVISIBLE);
		drawControl.setVisibility(View.INVISIBLE);
		draw_color_selector.setVisibility(View.INVISIBLE);
		
		// Recorded before the views are shown, so draw_back and draw_done see the mode now on
		// screen.
		CURRENT_MODE = mode;
		
		switch(mode) {
		case MODE_CAPTURE:
			overlay.setVisibility(View.VISIBLE);
			break;
		case MODE_ASK_ADD_LAYER:
			cameraDoneControl.setVisibility(View.VISIBLE);
			cameraDoneView.setVisibility(View.VISIBLE);
			break;
		case MODE_DRAW_1:
			cameraDoneView.setVisibility(View.VISIBLE);
			drawControl.setVisibility(View.VISIBLE);
			break;
		case MODE_ASK_CUT_IMAGE:
			galleryDoneControl.setVisibility(View.VISIBLE);
			galleryDoneView.setVisibility(View.VISIBLE);
			break;
		case MODE_CUT:
			galleryDoneView.setVisibility(View.VISIBLE);
			galleryTaken.setVisibility(View.VISIBLE);
			mDrawingPad.setVisibility(View.VISIBLE);
			cutControl.setVisibility(View.VISIBLE);
			break;
		case MODE_CUT_ROTATE:
			rotateControl.setVisibility(View.VISIBLE);
			rotateImageView.setVisibility(View.VISIBLE);
			cameraDoneView.setVisibility(View.VISIBLE);
			break;
		case MODE_DRAW_2:
			rotateImageView.setVisibility(View.VISIBLE);
			cameraDoneView.setVisibility(View.VISIBLE);
			drawControl.setVisibility(View.VISIBLE);
			break;
		default:
			overlay.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Static reset back to a fresh capture: clears the cut trace and the brush strokes, selects
	 * the pen, shows the camera controls and turns swiping back on.
	 */
	public static void sendCallBack() {
		mDrawingView.clear();
		CameraFragment.mDrawView.clear();
		CameraFragment.mDrawView.setMode(DrawView.PAINT_MODE_4);
		switchLayout(MODE_CAPTURE);
		myPager.setSwipeable(true);
	}
	
	/**
	 * "type" is sent as "p", and "count_max" carries the view count chosen in the draw_num dialog.
	 */
	private void showSendContact() {
		Intent intent = new Intent(getActivity(), ContactListActivity.class);
		intent.putExtra("type", "p");
		intent.putExtra("count_max", READ_NUM);
		startActivity(intent);
	}
	
	private void openDB() {
		// Uses getActivity, so it must run after the fragment is attached; onCreate meets this.
		db = new DBHelper(getActivity());
	}
	private void closeDB() {
		db.close();
	}
	/**
	 * Reads db, so openDB must already have run; onCreate comes before both onCreateView and
	 * onResume.
	 */
	private void checkDisplayMessage() {
		if (db.newMessage()) {
			menu_left.setVisibility(View.VISIBLE);
		} else {
			menu_left.setVisibility(View.INVISIBLE);
		} 
	}

}
