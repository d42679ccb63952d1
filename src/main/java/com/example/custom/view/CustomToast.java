/*
 * Returns the platform Toast unchanged from Toast.makeText, so the caller must still call show()
 * for anything to appear.
 */
package com.example.custom.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast.
 */
public class CustomToast {

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
