/*
 * Verifies a member's password against the server and returns to the screen that opened it. The
 * password is checked on a background thread with a blocking RPC call, with a progress dialog
 * shown. Success returns the trimmed password with RESULT_OK and the original RequestCode to the
 * SourceActivity class named in the intent. Cancel returns RESULT_CANCELED the same way.
 */
package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 输入密码
 */
public class PasswordAct extends BaseActivityChild {
    // 密码
    private EditText edtPwd;
    // 验证按钮
    private Button btnConfirm;
    // 取消按钮
    private Button btnCancel;

    //会员GUID
    private String memberGuid = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonmodule_password);
        InitComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume, not once in onCreate.
        setTitle("密码验证");
    }

    /**
     * 初始化控件
     */
    private void InitComponents() {
        //跳转是传过的值
        memberGuid = getIntent().getStringExtra("memberGuid");
        // memberGuid is null when the "memberGuid" extra is absent and is sent to the server as
        // is.
        edtPwd = (EditText) findViewById(R.id.Password_Pwd_edt);
        btnConfirm = (Button) findViewById(R.id.Password_Confirm_btn);
        btnCancel = (Button) findViewById(R.id.Password_Cancel_btn);

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled until the check ends, so repeated taps cannot start parallel checks. It
                // is re-enabled in the empty-input branch or in the finally block.
                v.setEnabled(false);
                UtilTool.HideSoftInputFromWindow(PasswordAct.this);
                CheckPassword();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UtilTool.HideSoftInputFromWindow(PasswordAct.this);
                //结果码
                final Intent intent = new Intent();
                // Cancel returns ResultCode RESULT_CANCELED with the original RequestCode. SourceActivity must
                // be a full class name; if it cannot be found, the error is only printed and the
                // screen stays open.
                intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
                intent.putExtra("ResultCode", Activity.RESULT_CANCELED);

                try {
                    if (getIntent() != null) {
                        final Class<?> sourceClass = Class.forName(getIntent().getStringExtra(
                                "SourceActivity"));
                        UpdateView(new ViewUpdate() {
                            @Override
                            public void OnUpdate() {
                                ((NewBaseActivityGroup) getParent()).startSubActivity(sourceClass, intent, false, true);
                            }
                        });
                    }
                }
                catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
        // Clears the field, focuses it and shows the keyboard as the screen opens.
        resetInput();
    }

    /**
     * 重置页面
     */
    public void resetInput() {
        // Goes through UpdateView, so it can also be called from dialog callbacks after a failed
        // or empty entry.
        UpdateView(new ViewUpdate() {
            @Override
            public void OnUpdate() {
                edtPwd.setText("");
                UtilTool.getFocus(edtPwd);
                UtilTool.showSoftInputFromWindow(PasswordAct.this);
            }
        });

    }

    /**
     * 验证密码
     */
    private void CheckPassword() {
        // The input is trimmed first, so a password of only spaces counts as empty and never
        // reaches the server.
        if (edtPwd.getText().toString().trim().length() <= 0) {
            ShowMsgBox("请输入密码!", "提示", "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 重置密码，并获取焦点
                            resetInput();
                        }
                    });
            btnConfirm.setEnabled(true);
        } else {
            // The RPC Call blocks until the server answers, so it runs on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The progress dialog cannot be cancelled while the check runs.
                        SetProDlgCancelable(false);
                        ShowProDlg("验证中，请稍候...");
                        String action = "CountConsume/CheckPassword";
                        //记得关闭ProgressDialog
                        Object[] objects = NetworkService.getRemoteClient().Call(action, new Object[]{memberGuid, edtPwd.getText().toString().trim()});
                        DismissProDlg();
                        // Boolean.parseBoolean is true only for "true", ignoring case, so any
                        // other first result is treated as a wrong password. An empty result array
                        // throws and goes to ThrowException.
                        if (Boolean.parseBoolean(objects[0].toString())) {
                            final Intent intent = new Intent();
                            // The trimmed password, not the raw field text, is returned to the
                            // calling screen.
                            intent.putExtra("password", edtPwd.getText().toString().trim());
                            intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
                            intent.putExtra("ResultCode", Activity.RESULT_OK);
                            try {
                                // A SourceActivity that cannot be loaded is only printed, leaving
                                // this screen open with the button re-enabled.
                                final Class<?> sourceClass = Class.forName(getIntent().getStringExtra("SourceActivity"));
                                UpdateView(new ViewUpdate() {

                                    @Override
                                    public void OnUpdate() {
                                        ((NewBaseActivityGroup) getParent()).startSubActivity(sourceClass, intent, false, true);

                                    }
                                });

                            }
                            catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ShowMsgBox("密码不正确！请重新输入", "提示", "确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 重置密码，并获取焦点
                                            resetInput();
                                        }
                                    });
                        }

                    }
                    catch (final Exception ex) {
                        // Any failure of the call or the parsing goes to ThrowException.
                        ThrowException(ex);
                    } finally {
                        // Runs on every outcome, including success, so the confirm button is
                        // always usable again.
                        UpdateView(new ViewUpdate() {
                            @Override
                            public void OnUpdate() {
                                btnConfirm.setEnabled(true);
                            }
                        });
                    }
                }
            }).start();
        }
    }

}
