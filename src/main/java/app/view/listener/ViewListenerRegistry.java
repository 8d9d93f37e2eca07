package app.view.listener;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ViewListenerRegistry {
  private final Set listeners = new LinkedHashSet();

  private static ViewListenerRegistry current;

  /**
   * Returns the previous registry so the caller can restore it afterwards.
   */
  public static ViewListenerRegistry swapCurrent(ViewListenerRegistry registry) {
    ViewListenerRegistry old = current;
    current = registry;
    return old;
  }

  public static void register(ViewListener listener) {
    // Listeners registered while no registry is current are dropped, not queued for later.
    if (current != null) {
      current.listeners.add(listener);
    }
  }

  public final void notifyViewFound(ViewFinder finder) {
    for (Object listener : listeners) {
      ((ViewListener) listener).onViewFound(finder);
    }
  }
}
