/*
 * Draws a circular progress ring. The setters store the value and call invalidate, and onDraw
 * draws a grey full circle with a blue arc over it for the share of max reached.
 */
package mineren.lockscreen.smart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CircleProgressBar extends View {
    private float progress = 0;
    private int max = 100;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 6 dp in pixels, and both paints use it so the arc covers the track
        // exactly.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.LTGRAY);
        fill.setStyle(Paint.Style.STROKE);
        fill.setStrokeWidth(stroke);
        fill.setColor(Color.rgb(30, 110, 230));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke, because a stroke is centred on its path and would
        // otherwise be clipped at the view's edges.
        float inset = track.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // The sweep starts at -90 degrees, which is the top, and runs clockwise. Progress above
        // max gives a full ring; for example, 25 of 100 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, 360 * Math.min(progress, max) / max, false, fill);
    }
}
