/*
 * Draws a dark gray filled bar over a container's full height, sized from a progress value on a 0
 * to 90 scale. setProgress stores the value and invalidates, onDraw draws only when progress is
 * strictly between 0 and 90, and drawBar derives the left edge from the container width. The view
 * measures itself to the container's current size, so it needs the two-argument constructor, which
 * sets both container and barPaint.
 */
package com.pelbelio.myotp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/*
 * 사각형을 그린는 View 클래스
 */
public class DrawRectView extends View {

	private int progress = 0;
	private int lastProgress = 0;
	private float barOffset;

	private LinearLayout container = null;
	private Paint barPaint;

	public DrawRectView(Context context) {
		super(context);

		container = null;
	}

	public DrawRectView(Context context, LinearLayout container) {
		super(context);

		this.container = container;

		barPaint = new Paint();

		barPaint = new Paint(barPaint);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setStrokeWidth(1);
		barPaint.setColor(Color.rgb(0x4D, 0x4D, 0x4D));
		barPaint.setAntiAlias(true);
		barPaint.setStrokeCap(Paint.Cap.BUTT);

		barOffset = 0;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(container.getWidth(), container.getHeight());
	}

	private void drawBar(Canvas canvas, float startX, float startY, float stopX,
			float stopY, Paint barPaint) {

		// The bar runs from unit * progress to the right edge, so it shrinks as progress rises:
		// width 900 and progress 30 give unit 10, barOffset 600 and a bar from 300 to 900.
		float unit = container.getWidth() / 90f;
		barOffset = container.getWidth() - (unit * progress);

		canvas.drawRect(startX - barOffset, startY, stopX, stopY, barPaint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (progress > 0 && progress < 90) {
			lastProgress = progress;
			drawBar(canvas, container.getWidth(),
					0,
					container.getWidth(),
					container.getHeight(), barPaint);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
