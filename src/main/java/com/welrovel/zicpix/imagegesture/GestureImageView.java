package com.welrovel.zicpix.imagegesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that one finger drags and two fingers scale. redraw applies the position and scale
 * and invalidates the view.
 */
public class GestureImageView extends ImageView {

	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float offsetX, offsetY;
	private float lastX, lastY;

	public GestureImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale *= detector.getScaleFactor();
				redraw();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				offsetX += event.getRawX() - lastX;
				offsetY += event.getRawY() - lastY;
				redraw();
			}
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		}
		return true;
	}

	public void redraw() {
		setTranslationX(offsetX);
		setTranslationY(offsetY);
		setScaleX(scale);
		setScaleY(scale);
		invalidate();
	}
}
