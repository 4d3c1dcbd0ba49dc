/*
 * Turns touches into strokes or rectangles and moves a knife sprite under the finger. onTouchEvent
 * passes down, move and up events to touch_start, touch_move and touch_up, which share mPath and
 * the last point mX/mY. Each point is shifted up and left by half the knife size, so strokes
 * follow the knife's top-left corner. Until touch_up a stroke lives only in mPath and draw()
 * renders it live; touch_up then paints it, or the rectangle, into mBitmap, which draw()
 * composites on each call. mBitmap exists only after onSizeChanged, so clear() needs a laid-out
 * view and getBitmap returns null before then.
 */
package com.welrovel.zicpix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import org.opencv.core.Rect;

public class GCDrawingView extends View {

	/**
	 * Mode codes for setMode that the touch handlers and draw() switch on; MODE_RECT alone builds
	 * a rectangle instead of a path.
	 */
	public final int MODE_DRAW   = 0;
	public final int MODE_RECT   = 1;
	public final int MODE_INNER  = 2;
	public final int MODE_OUTER  = 3;
	public final int MODE_ERASE  = 4;
	
	/**
	 * Static, so a mode set through one instance applies to every GCDrawingView in the process; it
	 * starts at 0, MODE_DRAW.
	 */
	private static int draw_mode = 0;
	
	
	/**
	 * Last point accepted into mPath, already shifted by half the knife size; in MODE_RECT it
	 * keeps the gesture's start point.
	 */
	private float mX, mY;
	/**
	 * Minimum move in pixels, on either axis, before touch_move adds a new curve segment.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private boolean is_draw;

	/**
	 * Knife sprite size, read once in the constructor and halved to centre the sprite on the touch
	 * point.
	 */
	private float knifeWidth;
	private float knifeHeight;
	private float knifeOffsetX;
	private float knifeOffsetY = 0;
	private Knife knife;
	
	Point screenSize;
	Point point;
	
    /**
     * Counters that clear() resets; numRect grows by one for each finished rectangle.
     */
    private int numRect   = 0;
    private int numIn     = 0;
    private int numOut    = 0;
	
 	/**
 	 * Off-screen layer holding every finished stroke and rectangle; onSizeChanged and clear()
 	 * replace it with a blank one.
 	 */
 	Bitmap  mBitmap;
    Canvas  mCanvas;
    Path    mPath;
    
    Paint   mPaint;
    Paint   rPaint;
    Paint   inPaint;
    Paint   outPaint;
    Paint   ePaint;
    
    Paint   mBitmapPaint;
    
 	/**
 	 * Bounds of the last finished rectangle as x, y, width and height; null until the first
 	 * MODE_RECT gesture ends, and clear() leaves it as is.
 	 */
 	private Rect mRect;
	
    public GCDrawingView(Context context) {
        super(context);
        
        is_draw=false;
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        
        // The knife is parked 300 pixels above and left of the origin until the first touch moves
        // it.
        point = new Point();
        point.x = -300;
        point.y = -300;
        knife = new Knife(context, R.drawable.knife_sharp, point);
        knifeWidth = knife.getWidth();
        knifeHeight = knife.getHeight();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(5);
        
        rPaint = new Paint();
        rPaint.setAntiAlias(true);
        rPaint.setDither(true);
        rPaint.setColor(Color.BLUE);
        rPaint.setStyle(Paint.Style.FILL);
        rPaint.setStrokeJoin(Paint.Join.ROUND);
        rPaint.setStrokeCap(Paint.Cap.ROUND);
        rPaint.setStrokeWidth(10);
        
        inPaint = new Paint();
        inPaint.setAntiAlias(true);
        inPaint.setDither(true);
        inPaint.setColor(Color.GREEN);
        inPaint.setStyle(Paint.Style.STROKE);
        inPaint.setStrokeJoin(Paint.Join.ROUND);
        inPaint.setStrokeCap(Paint.Cap.ROUND);
        inPaint.setStrokeWidth(10);
        
        outPaint = new Paint();
        outPaint.setAntiAlias(true);
        outPaint.setDither(true);
        outPaint.setColor(Color.RED);
        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setStrokeJoin(Paint.Join.ROUND);
        outPaint.setStrokeCap(Paint.Cap.ROUND);
        outPaint.setStrokeWidth(10);
        
        ePaint = new Paint();
        ePaint.setAntiAlias(true);
        ePaint.setDither(true);
        ePaint.setColor(Color.BLUE);
        ePaint.setStyle(Paint.Style.STROKE);
        ePaint.setStrokeJoin(Paint.Join.ROUND);
        ePaint.setStrokeCap(Paint.Cap.ROUND);
        ePaint.setStrokeWidth(20);
        // In CLEAR mode, an erase stroke painted into mBitmap sets the pixels it covers to
        // transparent instead of painting them blue.
        ePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        mPath = new Path();
        
        mBitmapPaint = new Paint();
        mBitmapPaint.setColor(Color.GREEN);
  
  
  }
    
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new blank layer the view's size is made on each resize, so earlier drawing is dropped;
        // createBitmap throws if w or h is zero.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The in-progress path is drawn first, mBitmap over it and the knife on top. MODE_RECT has
        // no live preview because only touch_up draws the rectangle.
        super.draw(canvas);
              
        switch (draw_mode) {
			case MODE_DRAW:
				canvas.drawPath(mPath, mPaint);
				break;
			case MODE_INNER:
				canvas.drawPath(mPath, inPaint);
				break;
			case MODE_OUTER:
				canvas.drawPath(mPath, outPaint);
				break;
			case MODE_ERASE:
				canvas.drawPath(mPath, ePaint);
				break;
        }
        
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawBitmap(knife.getBitmap(), knife.getX(), knife.getY(), null);
    }
    
    
    /**
     * Swaps in a blank bitmap of the same size rather than erasing in place, resets the counters
     * and parks the knife at (-300, -300) again. invalidate only queues a redraw, so the later
     * field changes are seen by that redraw.
     */
    public void clear() {
       	mBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        
       	invalidate();
       	
       	numRect   = 0;
        numIn     = 0;
        numOut    = 0;
       	
        knife.setX(screenSize.x/2);
        knife.setY(screenSize.y/2);
        
        knife.setX(-300);
        knife.setY(-300);
    }
    
    /**
     * A value outside 0 to 4 matches no case in any switch, so touches then only move the knife.
     */
    public void setMode(int mode) {
    	draw_mode = mode;
    }
    
    /**
     * Flips is_draw and returns the label for its new state: "Up" when it became true, "Down" when
     * it became false.
     */
    public String setDraw() {
    	if (is_draw) {is_draw=false; return "Down"; }
    	else         {is_draw=true;  return "Up";   }
    }
    
    /**
     * Sets is_draw to onOff and returns the same labels as the toggle.
     */
    public String setDraw(boolean onOff) {
    	if (!onOff) {is_draw=false; return "Down"; }
    	else         {is_draw=true;  return "Up";   }
    }
    
    /**
     * Starts a new subpath at the touch point minus half the knife size, which is also the knife's
     * new top-left corner. Example: a 60 by 40 knife and a touch at (200, 100) give (170, 80) for
     * both.
     */
    private void touch_start(float x, float y) {
        mPath.moveTo(x-knifeWidth/2, y-knifeHeight/2);
        mX = x-knifeWidth/2;
        mY = y-knifeHeight/2;
        knife.setX((int)(x-knifeWidth/2));
        knife.setY((int)(y-knifeHeight/2));
    }
    
    /**
     * Adds a quadratic segment with the previous point as control and the midpoint between it and
     * the new shifted point as end, which smooths the line. Example with a 60-wide knife: mX 170
     * and touch x 210 give shifted x 180 and an end at (210 + 170 - 30) / 2 = 175.
     */
    private void touch_move(float x, float y) {
    	
    	switch (draw_mode) {
			case MODE_DRAW: case MODE_INNER: case MODE_OUTER: case MODE_ERASE:
				float dx = Math.abs(x-knifeWidth/2 - mX);
	  		  	float dy = Math.abs(y-knifeHeight/2 - mY);
	            // Moves under the tolerance on both axes leave mX/mY unchanged, so small moves add
	            // up until one passes the threshold.
	            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	                mPath.quadTo(mX, mY, (x+mX-knifeWidth/2)/2, (y+mY-knifeHeight/2)/2);
	                mX = x-knifeWidth/2;
	                mY = y-knifeHeight/2;
	            }
	            break;
    	}
	            
    	// The knife follows each move in all modes, even when no segment was added.
    	knife.setX((int)(x-knifeWidth/2));
        knife.setY((int)(y-knifeHeight/2));
    }
    
    
    
    /**
     * In the path modes, paints the finished path into mBitmap with that mode's paint and resets
     * it, so the next gesture starts an empty path and draw() shows the stroke from the bitmap.
     */
    private void touch_up(float x, float y) {
        switch (draw_mode) {
			case MODE_DRAW:
				mCanvas.drawPath(mPath, mPaint);
				mPath.reset();
				break;
			case MODE_INNER:
				mCanvas.drawPath(mPath, inPaint);
				mPath.reset();
				break;
			case MODE_OUTER:
				mCanvas.drawPath(mPath, outPaint);
				mPath.reset();
				break;
	       case MODE_ERASE:
	    	   mCanvas.drawPath(mPath, ePaint);
	    	   mPath.reset();
	    	   break;
				
			case MODE_RECT:
				// mX/mY still hold the start point, because touch_move never updates them in
				// MODE_RECT. The end point is shifted by half the knife size as the start point
				// was. The corners are sorted so that left <= right and top <= bottom in any
				// drag direction.
				x = x-knifeWidth/2;
				y = y-knifeHeight/2;
				float left   = (mX > x) ? x : mX;
		        float right  = (mX > x) ? mX : x;
		        float top    = (mY > y) ? y : mY;
		        float bottom = (mY > y) ? mY : y;
		        mCanvas.drawRect(left, top, right, bottom, rPaint);
				
				// The size comes from coordinates truncated to int, so it can differ from right
				// minus left: mX 10.7 and x 3.2 give 10 - 3 = 7, not 7.5.
				int width  = Math.abs((int) mX - (int) x);
		        int height = Math.abs((int) mY - (int) y);
		      	    
		        // OpenCV's Rect takes x, y, width and height, not two corners.
		        mRect = new Rect( (int) left, (int) top, width, height);
		        
		        numRect++;
		        break;
        	
        }   
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        ViewParent mParent;
        mParent = getParent();
        // Stops a scrolling parent from taking over the gesture, so move and up events keep
        // reaching this view.
        mParent.requestDisallowInterceptTouchEvent(true);
        
        // getAction is not masked, so pointer down and up events from extra fingers, and cancel,
        // match no case and are ignored.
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
                touch_up(x, y);
                invalidate();
                break;
        }
    
        // Returning true claims the gesture, so the view keeps receiving its move and up events.
        return true;
    }
    
    /**
     * Returns the field itself: later strokes land in the caller's bitmap, but clear() and resizes
     * swap in a new one the caller does not see.
     */
    public Bitmap getBitmap () {
    	return mBitmap;
    }
    
    public Rect getRect () {
    	return mRect;
    }
}
