/*
 * Display states for the pattern grid; Wrong is set after a rejected pattern.
 */
package com.lanbetra.applock_plug_in.view;

public enum PatternStatus {
 	 Correct, Animate, Wrong;
}
