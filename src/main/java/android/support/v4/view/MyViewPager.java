/*
 * Subclasses ViewPager without adding behaviour: both constructors only pass their arguments to
 * the matching ViewPager constructors.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Пейджер вкладок счётчика.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
