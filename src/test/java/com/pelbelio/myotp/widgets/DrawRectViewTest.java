/*
 * Robolectric test that draws a DrawRectView twice at the same progress on a Canvas subclass that
 * counts drawRect calls.
 */
package com.pelbelio.myotp.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DrawRectViewTest {
    /** Each pass draws the bar, also one where the progress has not changed since the last (layout, scroll). */
    @Test
    public void everyPassDrawsTheBar() {
        DrawRectView view = new DrawRectView(RuntimeEnvironment.getApplication(), new LinearLayout(RuntimeEnvironment.getApplication()));
        // A one-element array lets the anonymous Canvas raise a count that the test reads back.
        int[] bars = {0};
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                bars[0]++;
            }
        };
        view.setProgress(45);
        view.onDraw(canvas);
        view.onDraw(canvas);
        // Two draws at progress 45 must give two drawRect calls, so each onDraw draws exactly one
        // rectangle.
        assertEquals(2, bars[0]);
    }
}
