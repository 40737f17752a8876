/* Stand-in for android-maps-utils' IconGenerator: draws a text label on the set background
 * drawable into a bitmap, for use as a marker icon anchored at its bottom centre. */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class IconGenerator {

    /**
     * Text size in sp and padding around the text in dp.
     */
    private static final float TEXT_SIZE_SP = 14f;
    private static final float PADDING_DP = 8f;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mPadding;
    private Drawable mBackground;

    public IconGenerator(Context aContext) {
        DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, metrics));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, metrics);
    }

    /**
     * The drawable stretched behind the text of later icons; null draws no background.
     */
    public void setBackground(Drawable aBackground) {
        mBackground = aBackground;
    }

    /**
     * The colour of the text of later icons; black until set.
     */
    public void setTextViewColor(int aColor) {
        mTextPaint.setColor(aColor);
    }

    /**
     * Draws aText centred on the background. The bitmap is as large as the text plus padding on
     * every side, and at least as large as the background's own size.
     */
    public Bitmap makeIcon(String aText) {
        String text = aText != null ? aText : "";
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        int width = (int) Math.ceil(mTextPaint.measureText(text)) + 2 * mPadding;
        int height = (int) Math.ceil(textHeight) + 2 * mPadding;
        if (mBackground != null) {
            width = Math.max(width, mBackground.getIntrinsicWidth());
            height = Math.max(height, mBackground.getIntrinsicHeight());
        }

        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBackground != null) {
            mBackground.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mBackground.draw(canvas);
        }
        // The baseline is placed so the text's ascent-to-descent box is centred vertically.
        float baseline = (bitmap.getHeight() - textHeight) / 2f - fontMetrics.ascent;
        canvas.drawText(text, bitmap.getWidth() / 2f, baseline, mTextPaint);
        return bitmap;
    }

    /**
     * Horizontal anchor of the icon: its centre.
     */
    public float getAnchorU() {
        return 0.5f;
    }

    /**
     * Vertical anchor of the icon: its bottom edge.
     */
    public float getAnchorV() {
        return 1.0f;
    }
}
