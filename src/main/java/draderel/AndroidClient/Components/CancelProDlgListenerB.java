/*
 * Same as the other cancel listener: on cancel of a progress dialog, it calls OnCancelProDlg on
 * its stored activity group.
 */
package draderel.AndroidClient.Components;

import android.content.DialogInterface;

/**
 * 进度框之取消监听
 */
class CancelProDlgListenerB implements DialogInterface.OnCancelListener {
	
	final NewBaseActivityGroup group;

	CancelProDlgListenerB(NewBaseActivityGroup newBaseActivityGroup) {
		this.group = newBaseActivityGroup;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		group.OnCancelProDlg();
	}
}
