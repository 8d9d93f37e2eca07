package com.ralrazo;

/**
 * Ids with an initializer are compile-time constants copied into callers; those set in the static
 * block are read at runtime.
 */
public final class DrawableIds {
    public static final int calendar_next_arrow = 2130837564;
    public static final int calendar_prev_arrow = 2130837565;
    public static final int cell_bg;
    public static final int disable_cell;
    public static final int left_arrow = 2130837573;
    public static final int red_border;
    public static final int red_border_gray_bg;
    public static final int right_arrow = 2130837576;

    static {
        cell_bg = 2130837566;
        disable_cell = 2130837567;
        red_border = 2130837574;
        red_border_gray_bg = 2130837575;
    }
}
