package com.music.player.s20.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary dial: a knob with a pointer, a ring of step marks and a label under it. Dragging around
 * the knob turns it; each change made by the user is reported through
 * {@link OnProgressChangedListener}. Progress runs from 1 to {@link #MAX_PROGRESS} over a 270 degree
 * sweep that starts at the bottom left and ends at the bottom right.
 */
public class AnalogController extends View {

    /** Notified with the new progress each time the user turns the dial to another step. */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private static final int MAX_PROGRESS = 19;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /** Paint of the steps up to the current progress and of the pointer. */
    public Paint activePaint;
    /** Paint of the steps past the current progress (drawn as smaller marks). */
    public Paint inactivePaint;
    private final Paint knobPaint;
    private final Paint labelPaint;
    private String label = "";
    private int progress = 1;
    private OnProgressChangedListener listener;

    public AnalogController(Context context) {
        this(context, null);
    }

    public AnalogController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalogController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setColor(Color.parseColor("#F7797A"));
        activePaint.setStrokeWidth(6f);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setColor(Color.GRAY);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.parseColor("#33FFFFFF"));
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    /** Sets the dial position, kept within 1..MAX_PROGRESS; the listener is not called. */
    public void setProgress(int progress) {
        this.progress = Math.max(1, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float labelSize = Math.max(12f, getHeight() / 9f);
        labelPaint.setTextSize(labelSize);
        float cx = getWidth() / 2f;
        float cy = (getHeight() - labelSize * 1.5f) / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        if (radius <= 0) {
            return;
        }
        float knobRadius = radius * 0.7f;
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        for (int step = 1; step <= MAX_PROGRESS; step++) {
            double angle = Math.toRadians(angleOf(step));
            float x = cx + (float) (Math.cos(angle) * radius * 0.9f);
            float y = cy + (float) (Math.sin(angle) * radius * 0.9f);
            if (step <= progress) {
                canvas.drawCircle(x, y, radius * 0.08f, activePaint);
            } else {
                canvas.drawCircle(x, y, radius * 0.04f, inactivePaint);
            }
        }
        double pointer = Math.toRadians(angleOf(progress));
        activePaint.setStrokeWidth(Math.max(2f, radius * 0.05f));
        canvas.drawLine(cx + (float) (Math.cos(pointer) * knobRadius * 0.3f),
                cy + (float) (Math.sin(pointer) * knobRadius * 0.3f),
                cx + (float) (Math.cos(pointer) * knobRadius * 0.9f),
                cy + (float) (Math.sin(pointer) * knobRadius * 0.9f), activePaint);
        canvas.drawText(label, cx, getHeight() - labelSize * 0.4f, labelPaint);
    }

    /** Screen angle (degrees, clockwise from 3 o'clock) of a step. */
    private static float angleOf(int step) {
        return START_ANGLE + SWEEP_ANGLE * (step - 1) / (MAX_PROGRESS - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float labelSize = Math.max(12f, getHeight() / 9f);
        float cx = getWidth() / 2f;
        float cy = (getHeight() - labelSize * 1.5f) / 2f;
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - cy, event.getX() - cx));
        // Offset from the start of the sweep, 0..360.
        float offset = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        if (offset > SWEEP_ANGLE) {
            // In the gap at the bottom: snap to the nearer end.
            offset = offset - SWEEP_ANGLE < (360f - SWEEP_ANGLE) / 2f ? SWEEP_ANGLE : 0f;
        }
        int newProgress = 1 + Math.round(offset / SWEEP_ANGLE * (MAX_PROGRESS - 1));
        if (newProgress != progress) {
            setProgress(newProgress);
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
