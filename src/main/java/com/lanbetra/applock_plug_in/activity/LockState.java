package com.lanbetra.applock_plug_in.activity;

/**
 * States of the two bottom buttons while a pattern is set up.
 */
public final class LockState {
    /** Nothing captured yet (Cancel / Next). */
    public static final int INITIAL = 0;
    /** A pattern is captured and frozen (Reset; the right button saves). */
    public static final int RESET = 1;
    /** Waiting for the confirming drawing. */
    public static final int CONFIRM = 2;
}
