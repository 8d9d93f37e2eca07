/*
 * RelativeLayout subclass that keeps itself square by using the width for both dimensions when
 * measuring and when reporting size changes.
 */
package ru.peltavel.elmeter.layout;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeLayout
extends android.widget.RelativeLayout {

    public RelativeLayout(final Context context) {

        super(context);
    }

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(Context, AttributeSet)
     */
    public RelativeLayout(final Context context, final AttributeSet attributeSet) {

        super(context, attributeSet);
    }

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(Context, AttributeSet, int)
     */
    public RelativeLayout(final Context context, final AttributeSet attributeSet,
            final int defStyle) {

        super(context, attributeSet, defStyle);
    }

    /**
     * 1:1 Aspect ratio, taken from the width.
     */
    @Override
    public void onMeasure(final int pWidthMeasureSpec, final int pHeigthMeasureSpec) {

        // Passing the width spec for both axes makes the height follow the width, e.g. an EXACTLY
        // 300px width spec measures as 300x300.
        super.onMeasure(pWidthMeasureSpec, pWidthMeasureSpec);
    }

    /**
     * 1:1 Aspect ratio, taken from the width.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        // The width is forwarded as the new height too, so the superclass handles a square size.
        super.onSizeChanged(width, width, oldWidth, oldHeight);
    }
}
