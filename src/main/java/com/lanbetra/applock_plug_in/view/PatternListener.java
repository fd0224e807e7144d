/*
 * Callback receiving the list of cells once a pattern is drawn.
 */
package com.lanbetra.applock_plug_in.view;

import java.util.List;

public interface PatternListener {
	void onPatternComplete(List list);
}
