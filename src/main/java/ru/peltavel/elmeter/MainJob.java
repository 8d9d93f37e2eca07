/*
 * Runs the activity's base database setup as a BackgroundExecutor task, and hands any Throwable to
 * the default uncaught exception handler so it is not lost inside the executor.
 */
package ru.peltavel.elmeter;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs the base initDatabase for the activity.
 */
final class MainJob extends BackgroundExecutor.Task {

    final MainActivity_ activity;

    MainJob(MainActivity_ mainActivity_, String s, String s1) {
        super(s, 0, s1);
        activity = mainActivity_;
    }

    @Override
    public final void execute() {
        try{
            MainActivity_.runSuperInitDatabase(activity);
        } catch(Throwable throwable) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
