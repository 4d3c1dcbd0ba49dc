package com.welrovel.zicpix.imagegesture;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that one finger drags and two fingers scale, turned by setRotation. It draws itself
 * with its own turn, position and scale, so that View.draw gives what the screen shows; redraw
 * invalidates the view.
 */
public class GestureImageView extends ImageView {

	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float angle;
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

	@Override
	public void setRotation(float rotation) {
		angle = rotation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centreX = getWidth() / 2f, centreY = getHeight() / 2f;
		canvas.save();
		canvas.translate(offsetX, offsetY);
		canvas.rotate(angle, centreX, centreY);
		canvas.scale(scale, scale, centreX, centreY);
		super.onDraw(canvas);
		canvas.restore();
	}

	public void redraw() {
		invalidate();
	}
}
