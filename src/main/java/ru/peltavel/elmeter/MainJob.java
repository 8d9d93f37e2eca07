package ru.peltavel.elmeter;

import b.b.a.c;

/**
 * Runs setup for the activity.
 */
final class MainJob extends c {

    final MainActivity_ activity;

    MainJob(MainActivity_ mainActivity_, String s, String s1) {
        super(s, s1);
        activity = mainActivity_;
    }

    @Override
    public final void a() {
        try{
            MainActivity_.setup(activity);
        } catch(Throwable throwable) {
            // A throwable goes to the default uncaught exception handler instead of propagating.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
