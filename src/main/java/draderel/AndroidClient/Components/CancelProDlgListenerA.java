/*
 * Passes a progress dialog's cancel event to the activity group given at construction, by calling
 * its OnCancelProDlg method.
 */
package draderel.AndroidClient.Components;

import android.content.DialogInterface;

/**
 * 进度框之取消监听
 */
class CancelProDlgListenerA implements DialogInterface.OnCancelListener {

	final NewBaseActivityGroup group;

	CancelProDlgListenerA(NewBaseActivityGroup newBaseActivityGroup) {
		this.group = newBaseActivityGroup;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		group.OnCancelProDlg();
	}
}
