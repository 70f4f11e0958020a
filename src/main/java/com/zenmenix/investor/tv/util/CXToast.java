/*
 * Shows a message as a short toast; nothing is kept between calls.
 */
package com.zenmenix.investor.tv.util;

import android.content.Context;
import android.widget.Toast;

public class CXToast {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
