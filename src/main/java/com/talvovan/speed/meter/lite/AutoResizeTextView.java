/*
 * A text view that shrinks its font one pixel at a time until the current text fits the available
 * width, never going below 6 pixels. Each resize starts again from the size the view had at
 * construction, so text can grow back when the view widens or the text shortens. Measuring, width
 * changes and text changes all lead to resizeText.
 */
package com.talvovan.speed.meter.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import android.support.v7.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView
{

    /**
     * Captured once from getTextSize, which is in pixels; that is why every setTextSize call here
     * uses COMPLEX_UNIT_PX.
     */
    public final float defaultTextSize;
    /**
     * The floor, also in pixels.
     */
    public final float minTextSize;

    public AutoResizeTextView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        defaultTextSize = getTextSize();
        minTextSize = 6;
    }

    public final void resizeText(final int width, final String text)
    {
        if (width > 0)
        {
            int availableWidth = width - getPaddingLeft() - getPaddingRight();

            // set text size to default so the width measurement is valid
            float textSize = defaultTextSize;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // adjust text size if needed
            while (textSize > minTextSize && getPaint().measureText(text) > availableWidth)
            {
                // Example: a default of 8.5 with text that never fits gives 7.5, then 6.5, then
                // 5.5, which is clamped up to 6 and ends the loop; the setTextSize after the loop
                // applies it.
                if (--textSize <= minTextSize)
                {
                    textSize = minTextSize;
                    break;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        resizeText(View.MeasureSpec.getSize(widthMeasureSpec), getText().toString());
    }

    @Override
    public final void onSizeChanged(final int width, final int height, final int previousWidth, final int previousHeight)
    {
        if (width != previousWidth)
        {
            resizeText(width, getText().toString());
        }
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before, final int after)
    {
        // Before layout getWidth is 0, and resizeText's width check turns that call into a no-op.
        resizeText(getWidth(), text.toString());
    }

}
