package ru.peltavel.elmeter;

/**
 * Runs the base setup for the activity on whatever thread executes it.
 */
final class MainRunnable implements Runnable {

    final MainActivity_ activity;

    MainRunnable(MainActivity_ mainActivity_) {
        activity = mainActivity_;
    }

    @Override
    public final void run() {
        MainActivity_.runSuperSetup(activity);
    }
}
