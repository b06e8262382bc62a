/*
 * Clips each frame to a rounded rectangle covering the whole view before the ImageView draws.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image with rounded corners.
 */
public class RoundCornerImageView extends ImageView {

	private final Path path = new Path();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 10 is in density-independent pixels: at density 2.0 the corner radius is 20 px.
		float r = 10 * getResources().getDisplayMetrics().density;
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		// Clipping before super.onDraw keeps the image's corners inside the path.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
