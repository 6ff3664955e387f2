/*
 * Draws a round progress indicator: a full grey ring, a blue arc on top of it that starts at
 * twelve o'clock and sweeps clockwise by the progress angle, and a centred text. The setters store
 * the value and call postInvalidate, so any thread may call them, and the next onDraw uses the new
 * state.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The scan screen's progress: an arc swept by the given angle, with a text in its middle. */
public final class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0f;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are in pixels, so 8 dp is scaled by density; onDraw also uses this width
        // to inset the bounds.
        rimPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        barPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sweep of the arc in degrees (0..360). */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setText(String text) {
        // Null becomes an empty string, so drawText always gets a string.
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc's box is inset by the stroke width so the stroke, which is centred on the path,
        // stays inside the view.
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 degrees is twelve o'clock; a progress of 90 fills a quarter of the ring, and 360
        // fills the whole ring.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative, so (height - ascent - descent) / 2 lowers the baseline by half the
        // glyph height and centres the text vertically.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
