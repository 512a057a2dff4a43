/*
 * A TextView that draws an outline under its text, with the outline colour and width read from the
 * strokeColor and strokeWidth XML attributes or their defaults. onDraw copies size, typeface,
 * flags and alpha from the normal paint into a separate stroke paint, draws the text as one line
 * centred across the view at the baseline, and then lets the superclass draw the filled text on
 * top.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.dordevo.wechatc.R;

public class StrokeTextView extends AppCompatTextView {
    private static final int DEFAULT_STROKE_COLOR = 0xFFFF4040;
    /**
     * Used when the attribute is absent; getDimension returns pixels, and this default passes
     * through unscaled as 2 px.
     */
    private static final float DEFAULT_STROKE_WIDTH = 2f;

    private int strokeColor;
    private float strokeWidth;

    private TextPaint strokePaint;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        strokeColor = typedArray.getColor(R.styleable.StrokeTextView_strokeColor, DEFAULT_STROKE_COLOR);
        strokeWidth = typedArray.getDimension(R.styleable.StrokeTextView_strokeWidth, DEFAULT_STROKE_WIDTH);
        // Returns the TypedArray to the system once both values are read.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Created on the first draw and reused on every later draw.
        if (strokePaint == null)
            strokePaint = new TextPaint();

        // Size, typeface, flags and alpha are copied each draw so the outline follows changes to
        // the text's own paint.
        TextPaint paint = getPaint();
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setTypeface(paint.getTypeface());
        strokePaint.setFlags(paint.getFlags());

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setAlpha(paint.getAlpha());
        strokePaint.setStrokeWidth(strokeWidth);

        String text = getText().toString();
        // Horizontal centre from the whole string's width: a 200 px view and 120 px text give x =
        // 40; padding and gravity do not shift it.
        float x = (getWidth() - strokePaint.measureText(text)) / 2f;
        int y = getBaseline();
        canvas.drawText(text, x, y, strokePaint);
        // Drawn after the outline so the fill covers the inner half of the stroke.
        super.onDraw(canvas);
    }
}
