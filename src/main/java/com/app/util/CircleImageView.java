/*
 * An image view that paints an optional filled circle and draws its text centred on top.
 */
package com.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

/**
 * 答题卡上的圆形题号，填充色表示答题状态
 */
public class CircleImageView extends ImageView {
	private String text = "";
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(32);
		// Sizes are in pixels, and the 72-pixel minimum matches the 72-pixel circle built by
		// setInColor.
		setMinimumWidth(72);
		setMinimumHeight(72);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setInColor(int color) {
		// Each call builds a new drawable, replacing the previous circle.
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(color);
		circle.setIntrinsicWidth(72);
		circle.setIntrinsicHeight(72);
		setImageDrawable(circle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Baseline = height/2 − (ascent+descent)/2; with ascent −30 and descent 8 on a 72-high
		// view, the baseline sits at 47, which centres the glyphs vertically.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
