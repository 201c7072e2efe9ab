/*
 * Draws four vertical bars whose heights are fractions of the padded height. While playing, a
 * runnable posts itself again every 150 ms, gives each bar a random height and redraws. When
 * paused, the loop is removed and every bar drops back to the rest height. Attaching and detaching
 * start and stop the loop, and the playing flag is kept between them, so a reattached view resumes
 * animating.
 */
package com.music.player.s20.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.samsung.galaxy.s20.music.player.R;

import java.util.Arrays;
import java.util.Random;

/**
 * Small equaliser bars shown on the playing row: they jump while the song plays and rest low
 * while it is paused.
 */
public class WaveBar extends View {
    private static final int BARS = 4;
    /**
     * Fraction of the padded height each bar shows while paused.
     */
    private static final float REST = 0.3f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] heights = new float[BARS];
    private final Random random = new Random();
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BARS; i++) {
                // Gives heights from 0.2 up to just under 1.0 of the padded height, so a bar never
                // vanishes.
                heights[i] = 0.2f + 0.8f * random.nextFloat();
            }
            invalidate();
            // Posting itself keeps the loop going until removeCallbacks takes it off the queue.
            postDelayed(this, 150);
        }
    };

    public WaveBar(Context context) {
        this(context, null);
    }

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccentActive));
        Arrays.fill(heights, REST);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Dropping any queued tick first keeps repeated setPlaying(true) calls from starting a
        // second loop that would double the pace.
        removeCallbacks(tick);
        if (playing) {
            post(tick);
        } else {
            Arrays.fill(heights, REST);
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop that onDetachedFromWindow removed, when the flag still says playing.
        if (playing) {
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so a view that is off the window no longer reposts and redraws.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Four bars and three equal gaps make seven slots, e.g. 70 px of width gives 10 px bars at
        // 0, 20, 40 and 60.
        float barWidth = width / (BARS * 2 - 1);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BARS; i++) {
            float left = getPaddingLeft() + i * 2 * barWidth;
            // Bars grow up from the bottom, e.g. the rest value 0.3 on 40 px of height puts the
            // top 12 px above the bottom.
            canvas.drawRect(left, bottom - height * heights[i], left + barWidth, bottom, paint);
        }
    }
}
