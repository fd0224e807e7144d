/*
 * Callback that reports an id together with a boolean status.
 */
package com.lanbetra.applock_plug_in;

interface OnClickBoxListener {
 	void OnClickBox(int id,boolean status);
}
