/*
 * Holds a bitmap decoded from a drawable resource, together with a mutable top-left Point. The
 * getters expose the bitmap's size and the point's coordinates, and the setters move the point.
 */
package com.welrovel.zicpix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * The knife image that follows the finger on the cut pad, and its top-left position.
 */
public class Knife {

	private final Bitmap bitmap;
	/**
	 * The Point passed in is stored as it is, not copied, so setX and setY also change the
	 * caller's object.
	 */
	private final Point position;

	public Knife(Context context, int drawableId, Point position) {
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		this.position = position;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public int getX() {
		return position.x;
	}

	public int getY() {
		return position.y;
	}

	public void setX(int x) {
		position.x = x;
	}

	public void setY(int y) {
		position.y = y;
	}
}
