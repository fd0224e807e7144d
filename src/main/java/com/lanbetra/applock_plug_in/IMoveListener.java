/*
 * Callbacks taking a path, one for a move to internal storage and one for a move to external
 * storage.
 */
package com.lanbetra.applock_plug_in;

/**
 * move接口
 *
 */
public interface IMoveListener {
	 public void onMovedToInternal(String path);
	 public void onMovedToExternal(String path);
}
