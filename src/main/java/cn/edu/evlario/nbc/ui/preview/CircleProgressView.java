/*
 * Draws a circular progress ring. setMax and setProgress store their values under the object lock
 * and request a redraw from any thread. onDraw turns progress/max into an arc starting at the top
 * and a whole-number percentage.
 */
package cn.edu.evlario.nbc.ui.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色底环上按 progress/max 画出白色弧线，中间显示百分比。
 * 用于图片、小视频预览时的下载进度。
 */
public class CircleProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.parseColor("#66FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized void setMax(int max) {
        // 总大小未知时（<= 0）保持原值，避免除零
        if (max > 0) {
            this.max = max;
        }
        // postInvalidate, unlike invalidate, lets download callbacks call these setters off the UI
        // thread.
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Progress is clamped to the range 0 to max, using the max in effect when this is called.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // A square with side min(width, height) is centred and inset by one stroke width. Example:
        // a 100x80 view with stroke 6 gives an oval from (16, 6) to (84, 74).
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Example: progress 37 of max 200 sweeps 66.6 degrees clockwise from -90 (twelve o'clock)
        // and prints 18%, since the percentage is truncated.
        float sweep = 360f * progress / max;
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
        String percent = (int) (100f * progress / max) + "%";
        // ascent is negative, so subtracting half of descent + ascent puts the text's visual
        // centre on the view's centre line.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(percent, getWidth() / 2f, baseline, textPaint);
    }
}
