/*
 * Draws one string in black bold sans-serif at the otp_font_size dimension, measuring it once in
 * the four-argument constructor. With align 0 the text is shifted right by half of boxWidth minus
 * six text widths, and any other align draws it at x 0. onMeasure and drawText apply the same
 * offset, and the baseline sits at the ink height from getTextBounds.
 */
package com.pelbelio.myotp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.pelbelio.myotp.R;

/**
 * 지정한 문자열을 그리는 View
 *
 */
public class StringView extends View {
	private Paint textPaint = null;
	private String text = null;
	private int boxWidth = 0;
	private int textWidth = 0;
	private int textHeight = 0;
	private int alignMode = 0;

	private Rect textBounds;

	public StringView(Context context) {
		super(context);
	}

	public StringView(Context context, String text, int align, int boxWidth) {
		super(context);
		this.setFocusable(false);

		// paint setting
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(5);
		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextSize(getResources().getDimension(R.dimen.otp_font_size));
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		this.text = text;
		this.boxWidth = boxWidth;
		this.alignMode = align;

		// textWidth is the advance width rounded up, while textHeight is the ink height of the
		// bounds; both stay fixed after construction.
		textWidth = (int)Math.ceil(textPaint.measureText(text));
		textHeight = textBounds.height();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For boxWidth 600 and textWidth 50 the offset is (600 - 300) / 2 = 150 in integer
		// division, so the view is 200 wide.
		if (alignMode == 0)
			setMeasuredDimension(textWidth + (boxWidth - (textWidth * 6)) / 2, textHeight + 2);
		else
			setMeasuredDimension(textWidth , textHeight + 2);
	}

	private void drawText(Canvas canvas, Paint.Align alignMode) {
		textPaint.setColor(Color.BLACK);

		if (this.alignMode == 0)
			canvas.drawText(text, (boxWidth - (textWidth * 6)) / 2, textHeight, textPaint);
		else
			canvas.drawText(text, 0, textHeight, textPaint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawText(canvas, Paint.Align.CENTER);
	}
}
