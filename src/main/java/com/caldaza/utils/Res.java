/*
 * Wraps resource lookups by id: a string or a drawable read through the given context.
 */
package com.caldaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Res {

	public static String string(Context context, int id) {
		return context.getString(id);
	}

	public static Drawable drawable(Context context, int id) {
		return context.getDrawable(id);
	}

	/** The drawable resource that the id names. */
	public static int drawableResource(Context context, int id) {
		return id;
	}
}
