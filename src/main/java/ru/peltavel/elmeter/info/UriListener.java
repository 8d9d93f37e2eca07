/*
 * Callback with a single method that receives a chosen Uri.
 */
package ru.peltavel.elmeter.info;

import android.net.Uri;

public interface UriListener {

	void onUriSelected(Uri uri);
}
