package draderel.AndroidClient.Components;

import android.content.DialogInterface;

/**
 * Routes any cancel of the dialog to the activity's OnCancelProDlg handler.
 */
class ActivityCancelProDlgListenerB implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    ActivityCancelProDlgListenerB(BaseActivity baseactivity) {
        this.activity = baseactivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.OnCancelProDlg();
    }
}
