package com.ralrazo;

/**
 * calendar_gridview, calendar_title_view and calendar_tv are compile-time constants inlined into
 * callers, so changing them needs callers recompiled.
 */
public final class ViewIds {
    public static final int calendar_gridview = 2131296345;
    public static final int calendar_left_arrow;
    public static final int calendar_month_year_textview;
    public static final int calendar_right_arrow;
    public static final int calendar_title_view = 2131296338;
    public static final int calendar_tv = 2131296344;
    public static final int months_infinite_pager;
    public static final int weekday_gridview;

    static {
        calendar_left_arrow = 2131296339;
        calendar_month_year_textview = 2131296340;
        calendar_right_arrow = 2131296341;
        weekday_gridview = 2131296342;
        months_infinite_pager = 2131296343;
    }
}
