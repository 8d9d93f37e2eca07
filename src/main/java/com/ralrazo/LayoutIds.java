package com.ralrazo;

/**
 * All ids are set in the static block, so none are inlined into callers.
 */
public final class LayoutIds {
    public static final int calendar_view;
    public static final int date_cell;
    public static final int date_grid_fragment;

    static {
        calendar_view = 2130903066;
        date_cell = 2130903067;
        date_grid_fragment = 2130903068;
    }
}
