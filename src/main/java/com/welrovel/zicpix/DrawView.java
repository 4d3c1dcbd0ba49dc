package com.welrovel.zicpix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements View.OnTouchListener {

	// Colors should start with 1
	final public static int COLOR_RED = 1;
	final public static int COLOR_GREEN = 2;
	final public static int COLOR_BLUE = 3;
	final public static int COLOR_YELLOW = 4;
	final public static int COLOR_ORANGE = 5;
	final public static int COLOR_PINK = 6;
	final public static int COLOR_PURPLE = 7;

	final public static int PAINT_MODE_1 = 1;
	final public static int PAINT_MODE_2 = 2;
	final public static int PAINT_MODE_3 = 3;
	final public static int PAINT_MODE_4 = 4;

	/**
	 * Rotation step size in degrees for type 1 stamps. It sets both the buffer size and
	 * roundAngle's rounding.
	 */
	final public static int factor = 20;

	private Bitmap im1_r, im1_g, im1_b, im1_y, im1_o, im1_m, im1_p; // Type 1
																	// Fireworks
	private Bitmap im2_r, im2_g, im2_b, im2_y, im2_o, im2_m, im2_p; // Type 2
	private Bitmap im3_r, im3_g, im3_b, im3_y, im3_o, im3_m, im3_p; // Type 3
																	// Star
	private Vector2 imDimensions; // Sprite dimensions, used to center stamps
									// on the touch point.

	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint, nPaint;
	private Paint paint_r, paint_g, paint_b, paint_y, paint_o, paint_m, paint_p; // First
																					// letter
																					// of
																					// the
																					// color
																					// name
	private float mX, mY;
	private List<List<Vector4>> paths = new ArrayList<List<Vector4>>();
	private List<List<Vector4>> undonePaths = new ArrayList<List<Vector4>>();
	private List<Vector4> mPositions = new ArrayList<Vector4>();

	private int PAINT_MODE = PAINT_MODE_4; // Defaults to free drawing.
											// PAINT_MODE 4.
	private int COLOR_SELECTED = COLOR_RED;

	private List<Bitmap> im1Buffer = new ArrayList<Bitmap>();
	private List<Bitmap> im2Buffer = new ArrayList<Bitmap>();
	private List<Bitmap> im3Buffer = new ArrayList<Bitmap>();
	
	private List<Bitmap> im1Buffer_r = new ArrayList<Bitmap>();
	private List<Bitmap> im1Buffer_g = new ArrayList<Bitmap>();
	private List<Bitmap> im1Buffer_b = new ArrayList<Bitmap>();
	private List<Bitmap> im1Buffer_y = new ArrayList<Bitmap>();
	private List<Bitmap> im1Buffer_o = new ArrayList<Bitmap>();
	private List<Bitmap> im1Buffer_m = new ArrayList<Bitmap>();
	private List<Bitmap> im1Buffer_p = new ArrayList<Bitmap>();

	private List<Bitmap> im2Buffer_r = new ArrayList<Bitmap>();
	private List<Bitmap> im2Buffer_g = new ArrayList<Bitmap>();
	private List<Bitmap> im2Buffer_b = new ArrayList<Bitmap>();
	private List<Bitmap> im2Buffer_y = new ArrayList<Bitmap>();
	private List<Bitmap> im2Buffer_o = new ArrayList<Bitmap>();
	private List<Bitmap> im2Buffer_m = new ArrayList<Bitmap>();
	private List<Bitmap> im2Buffer_p = new ArrayList<Bitmap>();

	private List<Bitmap> im3Buffer_r = new ArrayList<Bitmap>();
	private List<Bitmap> im3Buffer_g = new ArrayList<Bitmap>();
	private List<Bitmap> im3Buffer_b = new ArrayList<Bitmap>();
	private List<Bitmap> im3Buffer_y = new ArrayList<Bitmap>();
	private List<Bitmap> im3Buffer_o = new ArrayList<Bitmap>();
	private List<Bitmap> im3Buffer_m = new ArrayList<Bitmap>();
	private List<Bitmap> im3Buffer_p = new ArrayList<Bitmap>();

	// Default is 6, this can be set to reflect the DP on the device
	private static int strokeWidth = 6;

	// Minimum finger movement before a new point is recorded
	private static final float TOUCH_TOLERANCE = 4;

	private static final class Vector2 {
		public final float x, y;

		public Vector2(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Holds one recorded stroke element. type is the PAINT_MODE at the time it was recorded, so
	 * the mode numbers must match the type checks in onDraw. x and y are the stamp's top-left
	 * corner. rotationStep indexes the buffer for that type. path is set only for type 4.
	 */
	private static final class Vector4 {
		public final Integer type;
		public final float x, y;
		public final int rotationStep;
		public final int color;
		public final Path path;

		public Vector4(Integer type, float x, float y, int rotationStep,
				int color, Path path) {
			this.type = type;
			this.x = x;
			this.y = y;
			this.rotationStep = rotationStep;
			this.color = color;
			this.path = path;
		}
	}

	// Rotates the source bitmap by the given angle in degrees.
	public static Bitmap rotateBitmap(Bitmap source, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap
				.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
						matrix, false);
	}

	public DrawView(Context c) {
		super(c);

		setFocusable(true);
		setFocusableInTouchMode(true);

		this.setOnTouchListener(this);

		// Must run before the Paints below are created, because each one copies strokeWidth when
		// it is built.
		calStrokeWidth();

		// Paint for the path in progress
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0x55aaaaaa);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeWidth);

		nPaint = new Paint();
		nPaint.setAntiAlias(true);
		nPaint.setDither(true);
		nPaint.setColor(0xddff0000);
		nPaint.setStyle(Paint.Style.STROKE);
		nPaint.setStrokeJoin(Paint.Join.ROUND);
		nPaint.setStrokeCap(Paint.Cap.ROUND);
		nPaint.setStrokeWidth(strokeWidth);

		// Paint For Red Mode 4
		paint_r = new Paint();
		paint_r.setAntiAlias(true);
		paint_r.setDither(true);
		paint_r.setColor(0xddff0000);
		paint_r.setStyle(Paint.Style.STROKE);
		paint_r.setStrokeJoin(Paint.Join.ROUND);
		paint_r.setStrokeCap(Paint.Cap.ROUND);
		paint_r.setStrokeWidth(strokeWidth);

		// Paint For Green Mode 4
		paint_g = new Paint();
		paint_g.setAntiAlias(true);
		paint_g.setDither(true);
		paint_g.setColor(0xdd00ff00);
		paint_g.setStyle(Paint.Style.STROKE);
		paint_g.setStrokeJoin(Paint.Join.ROUND);
		paint_g.setStrokeCap(Paint.Cap.ROUND);
		paint_g.setStrokeWidth(strokeWidth);

		// Paint For Blue Mode 4
		paint_b = new Paint();
		paint_b.setAntiAlias(true);
		paint_b.setDither(true);
		paint_b.setColor(0xdd0000ff);
		paint_b.setStyle(Paint.Style.STROKE);
		paint_b.setStrokeJoin(Paint.Join.ROUND);
		paint_b.setStrokeCap(Paint.Cap.ROUND);
		paint_b.setStrokeWidth(strokeWidth);

		// Paint For Yellow Mode 4
		paint_y = new Paint();
		paint_y.setAntiAlias(true);
		paint_y.setDither(true);
		paint_y.setColor(0xddffff00);
		paint_y.setStyle(Paint.Style.STROKE);
		paint_y.setStrokeJoin(Paint.Join.ROUND);
		paint_y.setStrokeCap(Paint.Cap.ROUND);
		paint_y.setStrokeWidth(strokeWidth);

		// Paint For Orange Mode 4
		paint_o = new Paint();
		paint_o.setAntiAlias(true);
		paint_o.setDither(true);
		paint_o.setColor(0xddf15a24); 
		paint_o.setStyle(Paint.Style.STROKE);
		paint_o.setStrokeJoin(Paint.Join.ROUND);
		paint_o.setStrokeCap(Paint.Cap.ROUND);
		paint_o.setStrokeWidth(strokeWidth);
		
		// Paint for Pink Mode 4
		paint_m = new Paint();
		paint_m.setAntiAlias(true);
		paint_m.setDither(true);
		paint_m.setColor(0xddff00ff);
		paint_m.setStyle(Paint.Style.STROKE);
		paint_m.setStrokeJoin(Paint.Join.ROUND);
		paint_m.setStrokeCap(Paint.Cap.ROUND);
		paint_m.setStrokeWidth(strokeWidth);
		
		// Paint for Purple Mode 4
		paint_p = new Paint();
		paint_p.setAntiAlias(true);
		paint_p.setDither(true);
		paint_p.setColor(0xdd8b42cc);
		paint_p.setStyle(Paint.Style.STROKE);
		paint_p.setStrokeJoin(Paint.Join.ROUND);
		paint_p.setStrokeCap(Paint.Cap.ROUND);
		paint_p.setStrokeWidth(strokeWidth);


		mCanvas = new Canvas();
		mPath = new Path();

		im1_r = BitmapFactory.decodeResource(c.getResources(), R.drawable.sparkler_red); // Red
		// for Firework
		im1_g = BitmapFactory.decodeResource(c.getResources(), R.drawable.sparkler_green); // Green
		// for Firework
		im1_b = BitmapFactory.decodeResource(c.getResources(), R.drawable.sparkler_blue); // Blue
		// for Firework
		im1_y = BitmapFactory.decodeResource(c.getResources(), R.drawable.sparkler_yellow); // Yellow
		// for Firework
		im1_o = BitmapFactory.decodeResource(c.getResources(), R.drawable.sparkler_orange); // Orange
		// for Firework
		im1_m = BitmapFactory.decodeResource(c.getResources(), R.drawable.sparkler_pink); // Pink
		// for Firework
		im1_p = BitmapFactory.decodeResource(c.getResources(), R.drawable.sparkler_purple); // Purple
		// for Firework

		im2_r = BitmapFactory.decodeResource(c.getResources(), R.drawable.q_red); // Red
		// for type 2
		im2_g = BitmapFactory.decodeResource(c.getResources(), R.drawable.q_green); // Green
		// for type 2
		im2_b = BitmapFactory.decodeResource(c.getResources(), R.drawable.q_blue); // Blue
		// for type 2
		im2_y = BitmapFactory.decodeResource(c.getResources(), R.drawable.q_yellow); // Yellow
		// for type 2
		im2_o = BitmapFactory.decodeResource(c.getResources(), R.drawable.q_orange); // Orange
		// for type 2
		im2_m = BitmapFactory.decodeResource(c.getResources(), R.drawable.q_pink); // Pink
		// for type 2
		im2_p = BitmapFactory.decodeResource(c.getResources(), R.drawable.q_purple); // Purple
		// for type 2

		im3_r = BitmapFactory.decodeResource(c.getResources(), R.drawable.star_red); // Red
		// for
		// Star_Firework
		im3_g = BitmapFactory.decodeResource(c.getResources(), R.drawable.star_green); // Green
		// for Star_Firework
		im3_b = BitmapFactory.decodeResource(c.getResources(), R.drawable.star_blue); // Blue
		// for Star_Firework
		im3_y = BitmapFactory.decodeResource(c.getResources(), R.drawable.star_yellow); // Yellow
		// for
		// Star_Firework
		im3_o = BitmapFactory.decodeResource(c.getResources(), R.drawable.star_orange); // Orange
		// for
		// Star_Firework
		im3_m = BitmapFactory.decodeResource(c.getResources(), R.drawable.star_pink); // Pink
		// for
		// Star_Firework
		im3_p = BitmapFactory.decodeResource(c.getResources(), R.drawable.star_purple); // Purple
		// for
		// Star_Firework
		
		// Places all the rotated images into the Bitmap Buffer List. Theta iterates by the number of steps.
		for (int theta = 0; theta <= 360 ; theta += factor ) {
			// The loop runs while theta <= 360, so each type 1 buffer holds 19 entries (0, 20,
			// ..., 360). The 360 entry is needed because roundAngle can return 18 for angles above
			// 340. factor must divide 360 evenly, or the highest rounded step has no matching
			// entry.
			im1Buffer_r.add(rotateBitmap(im1_r, theta));
			im1Buffer_g.add(rotateBitmap(im1_g, theta));
			im1Buffer_b.add(rotateBitmap(im1_b, theta));
			im1Buffer_y.add(rotateBitmap(im1_y, theta));
			im1Buffer_o.add(rotateBitmap(im1_o, theta));
			im1Buffer_m.add(rotateBitmap(im1_m, theta));
			im1Buffer_p.add(rotateBitmap(im1_p, theta));
		}

		// These loops run once and store only the unrotated image. Modes 2 and 3 always record
		// rotationStep 0, so index 0 is the only one used.
		for (int theta = 0; theta < 1; theta++) { // No rotation for Image 2
			im2Buffer_r.add(rotateBitmap(im2_r, 0));
			im2Buffer_g.add(rotateBitmap(im2_g, 0));
			im2Buffer_b.add(rotateBitmap(im2_b, 0));
			im2Buffer_y.add(rotateBitmap(im2_y, 0));
			im2Buffer_o.add(rotateBitmap(im2_o, 0));
			im2Buffer_m.add(rotateBitmap(im2_m, 0));
			im2Buffer_p.add(rotateBitmap(im2_p, 0));
		}

		for (int theta = 0; theta < 1; theta++) { // No rotation for Image 3
			im3Buffer_r.add(rotateBitmap(im3_r, 0));
			im3Buffer_g.add(rotateBitmap(im3_g, 0));
			im3Buffer_b.add(rotateBitmap(im3_b, 0));
			im3Buffer_y.add(rotateBitmap(im3_y, 0));
			im3Buffer_o.add(rotateBitmap(im3_o, 0));
			im3Buffer_m.add(rotateBitmap(im3_m, 0));
			im3Buffer_p.add(rotateBitmap(im3_p, 0));
		}

		// Dimensions are taken from the type 1 red sprite; only need to call
		// this once.
		imDimensions = new Vector2(im1_r.getWidth(), im1_r.getHeight());

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Strokes are drawn in the order they were committed, so later strokes cover earlier ones.
		// An unknown type or color is skipped without drawing.
		for (int i = 0; i < paths.size(); i++) {

			List<Vector4> positions = paths.get(i);

			for (int j = 0; j < positions.size(); j++) {

				Vector4 pos = positions.get(j);

				// type 1 = fireworks, etc untill color selection.
				if (pos.type == PAINT_MODE_1) {

					switch(pos.color) {
				
						case COLOR_RED:
							canvas.drawBitmap(im1Buffer_r.get(pos.rotationStep), pos.x, pos.y, null);
							break;
						case COLOR_GREEN:
							canvas.drawBitmap(im1Buffer_g.get(pos.rotationStep), pos.x, pos.y, null);
							break;
						case COLOR_BLUE:
							canvas.drawBitmap(im1Buffer_b.get(pos.rotationStep), pos.x, pos.y, null);
							break;
						case COLOR_YELLOW:
							canvas.drawBitmap(im1Buffer_y.get(pos.rotationStep), pos.x, pos.y, null);
							break;
						case COLOR_ORANGE:
							canvas.drawBitmap(im1Buffer_o.get(pos.rotationStep), pos.x, pos.y, null);
							break;
						case COLOR_PINK:
							canvas.drawBitmap(im1Buffer_m.get(pos.rotationStep), pos.x, pos.y, null);
							break;
						case COLOR_PURPLE:
							canvas.drawBitmap(im1Buffer_p.get(pos.rotationStep), pos.x, pos.y, null);
							break;				
					
					}
					

					

				}

				// type 2 stamps, etc untill color selection.
				if (pos.type == PAINT_MODE_2) {

					switch (pos.color) { // Checks the user selected color with
											// each image (type 2).
					case COLOR_RED:
						canvas.drawBitmap(im2Buffer_r.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_GREEN:
						canvas.drawBitmap(im2Buffer_g.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_BLUE:
						canvas.drawBitmap(im2Buffer_b.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_YELLOW:
						canvas.drawBitmap(im2Buffer_y.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_ORANGE:
						canvas.drawBitmap(im2Buffer_o.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_PINK:
						canvas.drawBitmap(im2Buffer_m.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_PURPLE:
						canvas.drawBitmap(im2Buffer_p.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					}

				}

				// type 3 = Star stamps, etc untill color selection.
				if (pos.type == PAINT_MODE_3) {

					switch (pos.color) { // Checks the user selected color with
											// each image (type 3).
					case COLOR_RED:
						canvas.drawBitmap(im3Buffer_r.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_GREEN:
						canvas.drawBitmap(im3Buffer_g.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_BLUE:
						canvas.drawBitmap(im3Buffer_b.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_YELLOW:
						canvas.drawBitmap(im3Buffer_y.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_ORANGE:
						canvas.drawBitmap(im3Buffer_o.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_PINK:
						canvas.drawBitmap(im3Buffer_m.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					case COLOR_PURPLE:
						canvas.drawBitmap(im3Buffer_p.get(pos.rotationStep),
								pos.x, pos.y, null);
						break;
					}

				}
				// type 4=free drawing until color selection.
				if (pos.type == PAINT_MODE_4) {

					switch (pos.color) { // Checks the user selected color and
											// draws using the specified color
											// (Type 4).
					case COLOR_RED:

						canvas.drawPath(pos.path, paint_r);
						break;
					case COLOR_GREEN:

						canvas.drawPath(pos.path, paint_g);
						break;
					case COLOR_BLUE:

						canvas.drawPath(pos.path, paint_b);
						break;
					case COLOR_YELLOW:

						canvas.drawPath(pos.path, paint_y);
						break;
					case COLOR_ORANGE:
						
						canvas.drawPath(pos.path, paint_o);
						break;
					case COLOR_PINK:
						
						canvas.drawPath(pos.path, paint_m);
						break;
					case COLOR_PURPLE:
						
						canvas.drawPath(pos.path, paint_p);
						break;
					
					}

				} // end of type 4

			}

		}

		// Draws the path in progress, only in Mode 1 and Mode 4.
		if (PAINT_MODE == PAINT_MODE_1 || PAINT_MODE == PAINT_MODE_4)
			canvas.drawPath(mPath, mPaint);

	}

	// What to do on Touch Start
	private void touch_start(float x, float y) {
		// A new list is made for each stroke instead of clearing the old one, because the old list
		// is still referenced from paths.
		mPositions = new ArrayList<Vector4>();

		// Modes 2 and 3 place a single stamp centered on the touch point
		if (PAINT_MODE == PAINT_MODE_2 || PAINT_MODE == PAINT_MODE_3)
			mPositions.add(new Vector4(PAINT_MODE, x - imDimensions.x / 2,
					y - imDimensions.y / 2, 0, COLOR_SELECTED, null));

		// Starting a new stroke discards the redo history.
		undonePaths.clear();
		
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	// What to do on Touch Move. If Mode 1 and 4 then draw lines/dynamic image
	// stamping.
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		// Movements under TOUCH_TOLERANCE on both axes are ignored, and mX/mY stay put. Small
		// moves therefore add up until one axis reaches 4 pixels.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			if (PAINT_MODE == PAINT_MODE_1) {
				// The angle is taken from the previous recorded point to this one, so each type 1
				// stamp is rotated along the stroke direction. Mode 1 stamps are kept in
				// mPositions and only reach paths at touch up, so they appear after the finger
				// lifts. Until then, onDraw shows the gray trail. A turned sprite's bitmap is larger
				// than the upright one, so its own size centres it.
				int theta = roundAngle(calRotation(mX, mY, x, y));
				mPositions.add(new Vector4(PAINT_MODE, x - im1Buffer_r.get(theta).getWidth() / 2f,
					y - im1Buffer_r.get(theta).getHeight() / 2f, theta, COLOR_SELECTED,
					null));
			}

			// Smooths the line by using the previous point as the control point and ending at the
			// midpoint. The last half-segment is drawn by lineTo in touch_up.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

			mX = x;
			mY = y;
		}
	}

	// What to do on Touch Up
	private void touch_up() {
		// Closes the gap left by quadTo ending at midpoints, so the stroke reaches the last
		// recorded point.
		mPath.lineTo(mX, mY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);

		// Mode 4 stores the live mPath object itself with placeholder coordinates. This works only
		// because mPath is replaced afterwards. Resetting it instead would erase the stored
		// stroke.
		if (PAINT_MODE == PAINT_MODE_4)
			mPositions.add(new Vector4(PAINT_MODE, 0, 0, 0, COLOR_SELECTED, mPath));
		
		// Every stroke is added, even one that recorded nothing (for example, a mode 1 tap with no
		// movement). Undo then removes that empty entry first.
		paths.add(mPositions);
		
		// Must come after the stroke is committed, so later touches do not change the Path stored
		// in paths.
		mPath = new Path();
	}

	// Undo and Redo
	public void onClickUndo() {
		// Undo moves a whole stroke at a time. Undo followed by redo puts that same stroke back on
		// top.
		if (paths.size() > 0) {
			undonePaths.add(paths.remove(paths.size() - 1));
			invalidate();
		}
	}

	public void onClickRedo() {
		if (undonePaths.size() > 0) {
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			invalidate();
		}
	}

	// Checks touch and stuff
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Returning true claims the gesture, so this view keeps getting MOVE and UP after DOWN.
		return true;
	}

	// Basic trig, and adjusts the angle to have the same starting reference
	// point as the images (pointing up). Then outputs
	// angle equivalent to pointing up is "theta". (0 degrees is pointing
	// directly up).
	private int calRotation ( float x1, float y1, float x2, float y2 ) {

		double a = (x2 - x1);
		double b = (y2 - y1);

		// atan2 gives -180 to 180 degrees, measured from the +x axis, with y growing downward on
		// screen. The int cast truncates toward zero.
		int theta = (int)Math.toDegrees(Math.atan2(b, a));
				
		// Shifts the result so that moving straight up is 0. For example, dx = 0 and dy = -5 gives
		// atan2 = -90, and adding 90 gives 0. Moving right gives 0 + 90 = 90.
		theta += 90;
		
		// After the shift the range is -90 to 270, so negative values are wrapped to give a final
		// range of 0 to 359.
		if ( theta < 0 ) 
			theta += 360; 
		
		return theta;

	}
	
	private int calRotationUpRight ( int theta ) {		
				
		if ( theta > 90 && theta <= 180 ) 
			return (180 - theta);		
		if ( theta > 180 && theta < 270)
			return (270 - theta) * 2 + theta;
		
		return theta;

	}	

	/**
	 * Rounds the angle up to the next multiple of factor and returns it as an index into im1
	 * buffers. Adding factor - 1 before the integer division makes it round up, so 45 becomes 64,
	 * then 64 / 20 = 3, which is step 3 (60 degrees). An input of 0 stays at step 0, and 359
	 * becomes 378 / 20 = 18, the 360 degree entry.
	 */
	private int roundAngle (int theta) {
		
		// Need to offset by 1 so that factor will map correctly onto the step of the image. 
		theta += ( factor - 1 );
		
		// Converts angle to be in increments of the defined factor
		int num = theta / factor;
		theta = num * factor;
		
		return theta / factor;
	}
	
	// Self explanitory
	public void setMode(int m) {

		PAINT_MODE = m;
	}

	/**
	 * A null color throws when it is unboxed into the int field.
	 */
	public void setColor(Integer color) {

		COLOR_SELECTED = color;
	}

	// Clears the canvas whenever user clicks clear
	public void clear() {

		// Clears the list for the stroke in progress. If a finger is down, touch_up still adds
		// this now-empty list to paths.
		mPositions.clear();
		paths.clear();
		undonePaths.clear();
		mCanvas = new Canvas();
		mPath = new Path();
		invalidate();
	}

	// Calculates the correct DP for paint on the Device
	private void calStrokeWidth() {

		// Only exact densities of 1.5 and 2, or 3 and above, change the width. Any other density
		// keeps the current value, which starts at 6. strokeWidth is static, so all DrawView
		// instances share it.
		float density = getResources().getDisplayMetrics().density;

		if (density == 1.5f) {
			strokeWidth = 9;
		}
		if (density == 2) {
			strokeWidth = 12;
		}
		if (density >= 3) {
			strokeWidth = 18;
		}
	}
}
