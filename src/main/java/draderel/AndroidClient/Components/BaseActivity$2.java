package draderel.AndroidClient.Components;

import android.content.DialogInterface;

/**
 * Routes any cancel of the dialog to the outer activity's OnCancelProDlg handler.
 */
class BaseActivity$2 implements DialogInterface.OnCancelListener {
    final /* synthetic */ BaseActivity this$0;

    BaseActivity$2(BaseActivity baseactivity) {
        this.this$0 = baseactivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.this$0.OnCancelProDlg();
    }
}
