/*
 * Plays an animated GIF decoded from a stream, drawn from the view's top-left and sized to the
 * GIF. Nothing is drawn until playGif records a start time. From then on, each draw picks the
 * frame for the time since that start and asks for another draw, so the animation loops.
 */
package com.welrovel.zicpix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Shows an animated GIF. playGif starts the frames going; a GIF that can't be decoded draws
 * nothing.
 */
public class GifDecoderView extends View {

	private final Movie movie;
	/**
	 * A value of -1 means playGif has not been called yet, and onDraw skips drawing until it is.
	 */
	private long startTime = -1;

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		// A null stream, or one that Movie cannot decode, leaves movie null, and the view then
		// measures like a plain View.
		movie = stream == null ? null : Movie.decodeStream(stream);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void playGif() {
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(movie.width(), movie.height());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || startTime < 0) {
			return;
		}
		// A GIF that reports zero duration loops as if it were 1000 ms long. For example, 2500 ms
		// after playGif a 1000 ms GIF shows its 500 ms frame.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
		movie.draw(canvas, 0, 0);
		// Asking for the next draw here keeps the frames advancing without a timer.
		invalidate();
	}
}
