package cn.jallarix.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The builder of the platform's dialogs, handed to their listeners.
 */
public class DialogBuilder extends AlertDialog.Builder {

	/**
	 * Adds nothing to AlertDialog.Builder; dialogs are built on the given context.
	 */
	public DialogBuilder(Context context) {
		super(context);
	}
}
