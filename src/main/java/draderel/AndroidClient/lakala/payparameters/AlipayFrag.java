/*
 * Fragment for the Alipay payment parameters, which shows one of three views of authorization
 * state and saves legacy partner credentials. initData must run first: it finds every view from
 * the host activity and wires the click handlers. onUpdate then takes the server's parameter map,
 * draws the authorization QR code and picks a state. authTokenSuc switches to the authorized state
 * from outside. Tapping the QR code opens a full-screen enlarged copy. The download icon opens a
 * dialog that saves the on-screen QR code to the gallery. Save posts the two text fields to the
 * server on a background thread.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class AlipayFrag extends BaseFragment {
    private ImageView imagQrcode;
    private ImageView imagDown;
    private LinearLayout lineOldConfigure;
    private ClearEditText textIdentityid;
    private ClearEditText textKeyPower;
    private TextView textSave;
    private BaseActivityChild activityChild;
    private PopupWindow popQrcode;
    private TextView textOldEmpower;
    private LinearLayout lineEmpowerStatus;
    private TextView textEmpowerStatus;
    private LinearLayout lineEmpowerSuc;
    private TextView textEmpowerPid;
    private LinearLayout lineClaimWarn;
    private TextView textClaim;
    private TextView textReClaim;
    private PopDialoge dowloadPop;
    private View downView;
    private TextView downText;
    private TextView cancelText;
    /**
     * Replaced wholesale by onUpdate; ShowPopWindow reads the auth address from it, so the popup
     * needs onUpdate to have run first.
     */
    private Map<String, String> alipayMap = new HashMap<String, String>();
    private LinearLayout parentLayout;

    /**
     * Needs initData to have run and lkMap to hold non-null values for AlipayAuthAddress,
     * AlipayAuthToken and AlipayPartner; when a token is present, AlipayAuthPID is shown too.
     */
    public void onUpdate(Map<String, String> lkMap) {
        alipayMap = lkMap;
        parentLayout.setVisibility(View.VISIBLE);
        // 165 dp in pixels: at density 2.0 the QR bitmap is 330 by 330 px.
        int wh = (int) (165 * mActivity.getResources().getDisplayMetrics().density);
        // An empty address leaves whatever background the QR view already had.
        if(!alipayMap.get("AlipayAuthAddress").equals(""))
        {
            BitmapDrawable qrCode = new BitmapDrawable(
                    UtilTool.createImage(alipayMap.get("AlipayAuthAddress"), wh, wh));
            imagQrcode.setBackgroundDrawable(qrCode);
        }
        // Authorized state; the same view changes are made by authTokenSuc, so the two must stay
        // in step.
        if(!alipayMap.get("AlipayAuthToken").equals(""))
        {
            textOldEmpower.setVisibility(View.GONE);
            lineEmpowerStatus.setVisibility(View.VISIBLE);
            lineEmpowerSuc.setVisibility(View.VISIBLE);
            textEmpowerStatus.setText("已授权");
            textEmpowerPid.setText(alipayMap.get("AlipayAuthPID"));
            lineClaimWarn.setVisibility(View.GONE);
            textReClaim.setVisibility(View.VISIBLE);
            lineOldConfigure.setVisibility(View.GONE);
        }else{
            // No token but a legacy partner: the old-configuration block is shown with partner and
            // key filled in for editing.
            if(!alipayMap.get("AlipayPartner").equals(""))
            {
                textOldEmpower.setVisibility(View.VISIBLE);
                lineEmpowerStatus.setVisibility(View.GONE);
                lineClaimWarn.setVisibility(View.VISIBLE);
                textReClaim.setVisibility(View.GONE);
                lineOldConfigure.setVisibility(View.VISIBLE);
                textIdentityid.setText(alipayMap.get("AlipayPartner"));
                textKeyPower.setText(alipayMap.get("AlipayPrivatekey"));
            }else if(alipayMap.get("AlipayAuthToken").equals("")&&alipayMap.get("AlipayPartner").equals("")){
                textOldEmpower.setVisibility(View.GONE);
                lineEmpowerStatus.setVisibility(View.VISIBLE);
                lineEmpowerSuc.setVisibility(View.GONE);
                lineClaimWarn.setVisibility(View.VISIBLE);
                textReClaim.setVisibility(View.GONE);
                lineOldConfigure.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_alipay, container, false);
    }

    @Override
    protected void initData(){
        super.initData();
        // Views are found through the activity rather than the fragment's own view, so these ids
        // must be unique across the whole activity layout.
        parentLayout=(LinearLayout)mActivity.findViewById(R.id.alipay_lineparent);
        lineEmpowerStatus=(LinearLayout)mActivity.findViewById(R.id.alipay_line_empowerstatus);
        lineEmpowerSuc=(LinearLayout)mActivity.findViewById(R.id.alipay_line_emSuc);
        textOldEmpower=(TextView)mActivity.findViewById(R.id.alipay_text_olduser);
        textEmpowerStatus=(TextView)mActivity.findViewById(R.id.alipay_empower_statu);
        textEmpowerPid=(TextView)mActivity.findViewById(R.id.alipay_text_alipid);
        lineClaimWarn=(LinearLayout)mActivity.findViewById(R.id.alipay_line_aboutAsk);
        textClaim=(TextView)mActivity.findViewById(R.id.alipay_text_howask);
        textReClaim=(TextView)mActivity.findViewById(R.id.alipay_text_epSuccess);
        imagQrcode=(ImageView)mActivity.findViewById(R.id.alipay_image_qrcode);
        imagDown=(ImageView)mActivity.findViewById(R.id.alipay_iamge_download);
        lineOldConfigure=(LinearLayout)mActivity.findViewById(R.id.alipay_line_oldConfigure);
        textIdentityid=(ClearEditText)mActivity.findViewById(R.id.alipay_edit_sfid);
        textKeyPower=(ClearEditText)mActivity.findViewById(R.id.alipay_edit_m5key);
        textSave=(TextView)mActivity.findViewById(R.id.alipay_save);
        activityChild=(BaseActivityChild)mActivity;
        textSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // uploadParameter makes a synchronous remote call, so it runs on a new thread to
                // keep the call off the main thread; each tap starts another thread.
                new Thread (new Runnable(){
                    public void run(){
                        uploadParameter();
                    }
                }).start();
            }
        });
        imagQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SplashScreen.myLog("---------->>>>  fuck you ");
                ShowPopWindow();
            }
        });
        imagDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dowloadPop.show();
            }
        });
        textClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                ((NewBaseActivityGroup)activityChild.getParent()).startSubActivity(
                        AlipayDirectory.class, intent, true);
            }
        });
        // Builds the download dialog once here, so the download icon's listener has a dialog to
        // show.
        initDownDialoge();
    }
    /**
     * Packs the two trimmed fields into a one-row DataRecord and sends its string form as the only
     * argument of the save action. The message box shows results[1] as the server's reply when the
     * array has at least two entries, and otherwise a generic failure text.
     */
    private void uploadParameter() {
        activityChild.ShowProDlg("正在保存数据，请稍候...");
        String action = "Cashier/SetPaymentParameterData";
        DataRecord dr = new DataRecord();
        try {
            dr.AddColumns("AlipayPartner","AlipayPrivatekey");
            dr.AddRow(textIdentityid.getText().toString().trim(),
                    textKeyPower.getText().toString().trim());
            Object[] results = NetworkService.getRemoteClient().Call(action,
                    new Object[] { dr.toString() });
            if (results.length > 1) {
                activityChild.ShowMsgBox(results[1].toString(), "提示", "确定",
                        null);
            } else {
                activityChild.ShowMsgBox("保存失败，请稍后重试", "提示", "确定",
                        null);
            }
            activityChild.DismissProDlg();
        } catch (Exception e) {
            activityChild.DismissProDlg();
            activityChild.ShowMsgBox("保存失败，请稍后重试", "提示", "确定",
                    null);
            e.printStackTrace();
        }

    }
    @SuppressLint("NewApi")
    private void ShowPopWindow(){
        mActivity.getLayoutInflater();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_alipay_qrcode, null);
        DisplayMetrics displayMetrics=mActivity.getResources().getDisplayMetrics();
        int screenWidth=displayMetrics.widthPixels;
        // Full-screen and focusable, so taps anywhere land on the inflated view, whose click
        // listener below dismisses the popup.
        popQrcode = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        ImageView qrcode=(ImageView)view.findViewById(R.id.alipay_qrcode_huge);
        SplashScreen.myLog(" width = "+screenWidth);
        // Square of 80% of screen width: on a 1080 px screen the QR view and its bitmap are both
        // 864 px, drawn at full size rather than stretched from the small one.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)(screenWidth * .8), (int)(screenWidth*.8));
        if(!alipayMap.get("AlipayAuthAddress").equals(""))
        {
            BitmapDrawable qrCode = new BitmapDrawable(
                    UtilTool.createImage(alipayMap.get("AlipayAuthAddress"), (int)(screenWidth*.8), (int)(screenWidth*.8)));
            qrcode.setBackground(qrCode);
        }
        qrcode.setLayoutParams(ll);
        popQrcode.setOutsideTouchable(true);
        // An empty background lets the popup respond to outside touches and the back key on older
        // Android releases.
        popQrcode.setBackgroundDrawable(new BitmapDrawable());
        popQrcode.showAtLocation(imagDown, Gravity.CENTER, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popQrcode.dismiss();
            }
        });
    }
    /**
     * Puts the view in the authorized state with the given PID, without touching alipayMap.
     */
    public void authTokenSuc(String pid)
    {
        textOldEmpower.setVisibility(View.GONE);
        lineEmpowerStatus.setVisibility(View.VISIBLE);
        lineEmpowerSuc.setVisibility(View.VISIBLE);
        textEmpowerStatus.setText("已授权");
        textEmpowerPid.setText(pid);
        lineClaimWarn.setVisibility(View.GONE);
        textReClaim.setVisibility(View.VISIBLE);
        lineOldConfigure.setVisibility(View.GONE);
    }
    private void initDownDialoge(){
        dowloadPop=new PopDialoge(mActivity, R.layout.pop_download, R.style.PopDialoge);
        dowloadPop.setCanceledOnTouchOutside(true);
        downView=dowloadPop.getView();
        downText=(TextView)downView.findViewById(R.id.dowpop_text);
        cancelText=(TextView)downView.findViewById(R.id.dowpop_cancel);
        downText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saves the drawing cache of the small on-screen QR view, so the gallery image has
                // that view's pixel size rather than the popup's.
                imagQrcode.buildDrawingCache();
                Bitmap bm = imagQrcode.getDrawingCache();
                UtilTool.saveImageToGallery(mActivity,bm);
                dowloadPop.dismiss();
                // The toast is shown once the save call returns, then the dialog is already
                // closed.
                Toast.makeText(mActivity, "保存成功！", Toast.LENGTH_SHORT).show();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dowloadPop.dismiss();
            }
        });
    }
}
