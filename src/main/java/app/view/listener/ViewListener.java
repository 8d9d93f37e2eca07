package app.view.listener;

/**
 * Called once for each notifyViewFound on the registry it was registered with.
 */
public interface ViewListener {
  void onViewFound(ViewFinder finder);
}
