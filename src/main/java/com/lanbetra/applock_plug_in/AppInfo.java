package com.lanbetra.applock_plug_in;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One launcher entry of the older list screens (AppLockActivity, UserFragment, SystemFragment):
 * label, package, activity class, "package://" icon URI, lock state, lock icon and launch intent.
 */
public class AppInfo {
	private String iconUri;
	private String appLabel;
	private String appName;
	private String pkgName;
	private boolean checked;
	private Drawable lockeIcon;
	private Intent intent;

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/** true when the app is locked */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setLockeIcon(Drawable lockeIcon) {
		this.lockeIcon = lockeIcon;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
