package app.view.listener;

import android.view.View;

/**
 * Passed to listeners so they can look up views by resource id.
 */
public interface ViewFinder {
  View findViewById(int id);
}
