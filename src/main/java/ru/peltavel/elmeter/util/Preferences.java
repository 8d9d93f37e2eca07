/*
 * Static mutable slots for SharedPreferences and its editor, null until assigned.
 */
package ru.peltavel.elmeter.util;

import android.content.SharedPreferences;

public final class Preferences {
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
}
