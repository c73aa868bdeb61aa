/*
 * A dialog button handler that closes the dialog, whichever button was pressed.
 */
package com.symevan;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
