/*
 * Hosts the main screen as an activity group: a title bar on top and a ViewFlipper in which child
 * screens are started. Children reach back through the group, often via the static mainGroupAct,
 * to change the title, its buttons, tips and a popup. On creation it starts MainAct as the first
 * child, then reads a stored flag that decides whether incoming calls are ended automatically.
 * When Mglobal.whichMachine is 0 it registers a call-state listener. On ringing with the flag on,
 * worker threads end the call, look the number up on the server, record it once in the local
 * CallsLog table and, if MainAct is showing, open a member or registration screen.
 */
package draderel.AndroidClient.AndroidClient;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.OnUpdateSurfaceListener;
import draderel.AndroidClient.Components.UI.TitleBar;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.lakala.PaymentSerachAct;
import draderel.AndroidClient.lakala.payparameters.PayParameterSetAct;
import draderel.AndroidClient.tools.UtilTool;

public class MainGroupAct extends NewBaseActivityGroup  implements OnUpdateSurfaceListener {

    private TitleBar titleBar;
    /**
     * Set in onCreate and not cleared in this class, so other classes can reach the running group
     * through it.
     */
    public static MainGroupAct mainGroupAct;
    /**
     * Built on the first showPaymentPopuwindow call and reused afterwards, so its width and click
     * listeners are fixed by that first call.
     */
    private PopupWindow popupWindow;

    //是否开启来电拦截
    public static boolean isPhone=false;

    //获取系统TelePhonymanager类
    private TelephonyManager manager;

    //TelephonyManager的Class对象
    private Class<TelephonyManager> c;

    //利用反射获取到TelephonyManager类中的getITelephony方法。
    private Method getITelephonyMethod = null;
    //通过ITelephony接口来调用系统TelePhony类中的方法
    private ITelephony iTelephony;

    //来电拦截监听
    private myPhoneStateListener mypslistrner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newandroidclient_main);

        //这个类的实例
        mainGroupAct=this;

        // init must run before setPhone and before any title call, because it looks up titleBar
        // and starts the first child.
        init();

        //软键盘默认隐藏，弹出时布局平移
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 初始化来电策略
        setPhone();

    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilTool.HideSoftInputFromWindow(this);
    }

    @Override
    protected void onDestroy() {
        // Both are null when setPhone skipped registration because whichMachine was not 0.
        // LISTEN_NONE stops all call-state callbacks for this listener.
        if (manager != null && mypslistrner != null) {
            manager.listen(mypslistrner, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    private void init()
    {
        // An empty intent, so MainAct starts with no extras.
        Intent intent=new Intent();

        titleBar=(TitleBar) findViewById(R.id.titlebar);

        // mViewFlipper belongs to the base group. It is assigned here before the animation setup
        // and the first child start that follow.
        mViewFlipper = (ViewFlipper) findViewById(R.id.mainViewFlipper);
        setAnimation();


        // The title bar's left button hides the keyboard first, then asks the base group to return
        // to the previous child.
        setLButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏软键盘
                UtilTool.HideSoftInputFromWindow(MainGroupAct.this);

                backToPreviousAct();
            }
        });

        // The flag is true here and for the screens opened after a call, but false for the two
        // screens opened from the payment popup.
        startSubActivity(MainAct.class, intent,true);
    }

    public void destroyChildActivity() {
        // Destroys whichever child the local activity manager reports as current. Passing true
        // also finishes that activity.
        getLocalActivityManager().destroyActivity(getLocalActivityManager().getCurrentId(), true);
    }

    public void setMyTitle(String text) {
        this.titleBar.setText(text);
    }

    public void setTitleOnClickListen(View.OnClickListener titleOnClickListen)
    {
        titleBar.setTitleOnClickListen(titleOnClickListen);
    }

    public void setButtonText(String text)
    {
        titleBar.setButtonContent(text);
    }

    public void setButton(View.OnClickListener Listener)
    {
    }

    public void setTitleOnTouchListen(View.OnTouchListener listen){
        titleBar.setOnTouchListener(listen);
    }

    public TextView getTitleView() {

        return titleBar.getTitleView();
    }

    public void showButton() {
        titleBar.showLButton();
    }

    public void showLeftButton(){
        titleBar.showLeftButton();
    }

    public void setLeftImageView(){
    };

    public void hideTitle(){
        titleBar.setVisibility(View.GONE);
    }

    public void showTitle(){
        titleBar.setVisibility(View.VISIBLE);
    }
    public void hideButton(){
        titleBar.hideLButton();
    }

    public void IsShowRImageView(boolean isShow){
        titleBar.IsShowRImageView(isShow);
    }

    public void setRImage(int ResId){
        titleBar.setRImageView(ResId);
    }

    public void setRText(String text){
        titleBar.setRText(text);
    }

    public void setLButtonOnClickListener(View.OnClickListener listener){
        titleBar.setLButtonOnClickListener(listener);
    }

    public void setRButtonOnClickListener(View.OnClickListener listener){
        titleBar.setRImgViewOnClickListener(listener);
    }
    /**
     * 显示支付管理的弹窗
     */
    public void showPaymentPopuwindow(){
        // The first call builds and shows the popup. Each later call toggles it, dismissing it if
        // it is showing or showing it again at the same spot.
        if(popupWindow!=null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }else{
                // The x offset is three fifths of the bar width, while the popup width is two
                // fifths. Its right edge therefore meets the bar's right edge: a 1000 px bar gives
                // offset 600 and width 400.
                popupWindow.showAsDropDown(titleBar, titleBar.getWidth()*3/5, 0);
            }
        }else{
            //一个自定义的布局，作为显示的内容
            View contentView = LayoutInflater.from(MainGroupAct.this).inflate(R.layout.payment_management_view, null);
            TableRow serachTr = (TableRow) contentView.findViewById(R.id.payment_managment_search_tr);
            TableRow settingTr = (TableRow) contentView.findViewById(R.id.payment_managment_setting_tr);
            popupWindow = new PopupWindow(MainGroupAct.this);
            popupWindow.setAnimationStyle(R.style.AnimationFade);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.light_gray));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The width is read from the title bar at build time, so a later change in bar width
            // does not resize the popup.
            popupWindow.setWidth(titleBar.getWidth()*2/5);
            // With a background drawable set and focus enabled, a touch outside the popup or the
            // back key closes it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(contentView);

            popupWindow.showAsDropDown(titleBar, titleBar.getWidth()*3/5, 0);

            //搜索按钮的点击监听
            serachTr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The popup is dismissed before the child starts, so it does not stay over the
                    // new screen.
                    popupWindow.dismiss();

                    Intent intent=new Intent();
                    startSubActivity(PaymentSerachAct.class,intent,false);
                }
            });

            //设置按钮的点击监听
            settingTr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    Intent intent=new Intent();
                    startSubActivity(PayParameterSetAct.class,intent,false);
                }
            });
        }
    }

    @Override
    public void setButtonChangeListener(int id) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onUpdateSurface(Context context){

    }

    /**
     * 初始化来电策略是开启还是关闭
     */
    public void setPhone()
    {
        // The IsPhone key in the ReadICCard preferences holds a string. Boolean.valueOf gives true
        // only for "true" in any letter case, so any other text leaves blocking off.
        SharedPreferences sp = getSharedPreferences("ReadICCard", MODE_PRIVATE);
        isPhone=Boolean.valueOf(sp.getString("IsPhone", "false"));

        // The listener is registered only when whichMachine is 0. On other values isPhone is still
        // loaded, but no call events are observed.
        if(Mglobal.whichMachine==0){
            SplashScreen.myLog(" ----- 来电拦截功能 ----->  "+Boolean.valueOf(sp.getString("IsPhone", "true")));
            // The null check keeps repeated setPhone calls from registering a second listener.
            // Later calls only reload isPhone, which the live listener reads at ring time.
            if (manager==null) {
                initTelephonyManager();
                //创建电话状体监听器
                mypslistrner = new myPhoneStateListener();
                //通过TelephonyManager注册监听器
                manager.listen(mypslistrner,PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    //初始化电话状态部分
    public void initTelephonyManager()
    {
        //通过context获取TelePhonyManager
        manager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


        // Reflection fetches TelephonyManager's hidden getITelephony and invokes it on manager.
        // Any failure is printed and leaves iTelephony null, while manager stays set, so setPhone
        // still registers the listener.
        c=TelephonyManager.class;
        //获取c中的方法getITelephony
        try
        {
            getITelephonyMethod=c.getDeclaredMethod("getITelephony", null);
            getITelephonyMethod.setAccessible(true);
            //利用反射执行方法getITelephony
            iTelephony=(ITelephony) getITelephonyMethod.invoke(manager, null);
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 在标题栏显示提示
     */
    public void showTip(String txt, String btn, View.OnClickListener listener)
    {
        titleBar.setTip(txt, btn, listener);
    }

    public void destroyTip()
    {
        titleBar.destroyTip();
    }

    //来电拦截监听
    private class myPhoneStateListener extends PhoneStateListener{

        public void onCallStateChanged(int state,final String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            // Only RINGING acts; IDLE and OFFHOOK are ignored.
            switch(state)
            {
                //空闲
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                //通话中
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                //电话响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    // isPhone is read at ring time, so a changed stored flag takes effect on the
                    // next call without re-registering.
                    if(isPhone){
                        //开启来电拦截之后，延迟500毫秒再挂断（在后台线程等待，不阻塞主线程）
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the wait is interrupted, the thread returns without
                                    // ending the call or looking up the number.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                //挂断电话
                                ((android.telecom.TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();

                                // The lookup starts only after endCall returns. CheckPhoneNumber
                                // then adds its own thread and delay.
                                CheckPhoneNumber(incomingNumber);
                            }
                        }).start();
                    }
                    break;

            }
        }

        /**
         * 验证手机号码
         * @param incomingNumber 来电号码
         */
        private void CheckPhoneNumber(final String incomingNumber){

            //挂断后延迟1.2秒再查询会员信息
            if(isPhone){
                // This second thread waits 1.2 s after the hang-up, so about 1.7 s pass between
                // ringing and the server request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1200);
                            //查询

                            DatabaseHelper db=DatabaseHelper.getInstanece(getApplicationContext());
                            ContentValues values=new ContentValues();

                            String action = "BusinessCenter/GetMemberInfoByPhone";
                            // The server call runs on this worker thread. A non-empty result is
                            // read as GUID in results[1] and name in results[2]. An empty array is
                            // treated as a non-member.
                            Object[] results=NetworkService.getRemoteClient().Call(action,
                                    new Object[]{incomingNumber});

                            //转义单引号后用于拼接SQL
                            String escapedNumber = incomingNumber == null ? null : incomingNumber.replace("'", "''");

                            boolean isHave=false;//判断数据库是否存在
                            // Both branches fill the same four columns and insert only when no
                            // CallsLog row exists for this phone. A repeat caller therefore keeps
                            // its first row and CallTime. The branches differ in MemberGuid, Name
                            // and which screen opens.
                            if(results.length>0){

                                values.put("MemberGuid", results[1].toString());
                                values.put("Phone", incomingNumber);
                                values.put("Name", results[2].toString());
                                values.put("CallTime", UtilTool.getNowTime());

                                //验证通话记录数据库是否存在
                                Cursor cursor=db.query(String.format(
                                        "Select * from CallsLog where Phone = '%s' ",escapedNumber));
                                if(cursor.getCount()>0){
                                    isHave=true;
                                }else{
                                    isHave=false;
                                }
                                // The cursor is closed before the insert runs.
                                cursor.close();

                                if(!isHave){
                                    db.insert("CallsLog", values);
                                }

                                //跳转到商家中心的主页面
                                if(getCurrentActivity().getClass().getName().equals("draderel.AndroidClient.AndroidClient.MainAct")){
                                    final Intent intent=new Intent();
                                    intent.putExtra("memberGuid", results[1].toString());
                                    intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MianAct");
                                    // The child is started inside a ViewUpdate callback passed to
                                    // UpdateView, not directly from this worker thread.
                                    UpdateView(new ViewUpdate() {
                                        @Override
                                        public void OnUpdate() {
                                            startSubActivity(draderel.AndroidClient.BusinessCenter.MainAct.class, intent, true);
                                        }
                                    });
                                }

                            }else{

                                // A non-member is logged with an empty GUID and the fixed label
                                // 非会员 as the name.
                                values.put("MemberGuid", "");
                                values.put("Phone", incomingNumber);
                                values.put("Name","非会员");
                                values.put("CallTime", UtilTool.getNowTime());

                                Cursor cursor=db.query(String.format(
                                        "Select * from CallsLog where Phone = '%s' ", escapedNumber));
                                if(cursor.getCount()>0){
                                    isHave=true;
                                }else{
                                    isHave=false;
                                }
                                cursor.close();

                                if(!isHave){
                                    db.insert("CallsLog", values);
                                }
                                //跳转到会员登记页面
                                if(getCurrentActivity().getClass().getName().equals("draderel.AndroidClient.AndroidClient.MainAct")){
                                    final Intent intent=new Intent();
                                    intent.putExtra("Phone", incomingNumber);
                                    intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MianAct");
                                    UpdateView(new ViewUpdate() {
                                        @Override
                                        public void OnUpdate() {
                                            startSubActivity(draderel.AndroidClient.MemberRegister.MainAct.class, intent, true);
                                        }
                                    });
                                }
                            }

                            // This broadcast is sent after either branch, even when the number was
                            // already logged. An exception earlier skips it and is only printed.
                            sendBroadcast(new Intent("draderel.AndroidClient.CommonModule.CallLogAct"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();



            }
        }
    }
}
