/*
 * Wraps an AlertDialog.Builder: title and message go onto the builder, and show() creates the
 * dialog and hooks a dismiss listener that calls the close listener if one is set.
 */
package com.norvirel.auriga.taxi.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a title and an OK button. The close listener runs when the user closes it.
 */
public class ErrorDialog {

	public interface OnCloseListener {
		void onClose();
	}

	private final AlertDialog.Builder builder;
	private OnCloseListener onCloseListener;

	public ErrorDialog(Context context) {
		// The OK button has no listener of its own; pressing it dismisses the dialog, and that
		// reaches the close listener through onDismiss.
		builder = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, null);
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setMessage(String message) {
		builder.setMessage(message);
	}

	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	public void show() {
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onCloseListener != null) {
					onCloseListener.onClose();
				}
			}
		});
		dialog.show();
	}
}
