/*
 * Holds one popup entry's title; the context passed in is not kept.
 */
package com.landario.nextbus.popupwindow;

import android.content.Context;

/**
 * An entry of a TitlePopup.
 */
public class ActionItem {
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title) {
		this.mTitle = title;
	}
}
