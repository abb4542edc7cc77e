/*
 * Drives the main desktop after login. onCreate restores session values saved by
 * onSaveInstanceState, then starts background work that fetches login parameters, store lists and
 * checkout settings from the remote service, loads the permission menu, builds each permitted
 * module by reflection and fills the operation, management and statistics grids from the local
 * ShortCut table, seeding that table when it has no rows. Worker threads pass view changes to
 * UpdateView, and shared results go into the static Global and Mglobal holders. A sliding side
 * list offers settings, handover, logout and exit, and a receiver registered in onResume forwards
 * back-navigation broadcasts to the parent activity group.
 */
package draderel.AndroidClient.AndroidClient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import draderel.AndroidClient.Components.Adapter.SlidingLayoutAdapter;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Communication.SerializableCookieStore;
import draderel.AndroidClient.Components.Communication.ServiceSocketClient;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.SlidingMenu;
import draderel.AndroidClient.Components.UI.gridview.Item;
import draderel.AndroidClient.Components.UI.gridview.PagedDragDropGrid;
import draderel.AndroidClient.Components.UI.gridview.ThePagedDragDropGridAdapter;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.Download.DownloadUtil;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.receiver.MyReceiver;
import draderel.AndroidClient.tools.BitmapConvertor;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Runs as a child of an activity group: openActivity casts getParent() to MainGroupAct and
 * backReceiver casts it to NewBaseActivityGroup, so those casts fail if the activity is started
 * outside such a group. Several members are static, so a recreated instance sees the page counts,
 * sliding menu and flags left by the previous one.
 */
public class MainAct extends BaseActivityChild {
    // 桌面业务类型：管理
    public static final int BUSINESS_TYPE_MANAGEMENT = 2;
    // 桌面业务类型：操作
    public static final int BUSINESS_TYPE_OPERATION = 1;
    // 桌面业务类型：统计
    public static final int BUSINESS_TYPE_STATISTICS = 3;
    public static final int HAVING_GIFTITEM_LENGTH = 9196;
    /**
     * Shared preferences for branding data, assigned inside the GetOemInfo thread. SaveImage and
     * convertImage call edit() on it when a folder cannot be created, so GetOemInfo must have
     * assigned it before either of them reaches that branch.
     */
    private static SharedPreferences OemSP;
    /**
     * Relative folder appended to the storage root by GetPhotoDir; it starts and ends with a
     * separator, so the joined result is a directory path that a file name can follow directly.
     */
    private static final String PHOTOPATH = "/AndroidClient/Data/Photo/";
    /**
     * Set to the running instance in InitComponents and read by convertImage and updateApp; each
     * new instance overwrites it.
     */
    public static MainAct context;
    /**
     * Static so that the static setLeftButtonListener can reach it; initSlidingMenu assigns it, so
     * the menu cannot be toggled before that has run.
     */
    private static SlidingMenu slidingLayout;
    /**
     * Business-info dialog built in modifyBusinessInfo; kept as a field because the button
     * handlers and the editBusinessInfo result step close it.
     */
    private Dialog builder;
    /**
     * Registration rules parsed from index 4 of the login parameters or from index 2 of a
     * store-switch answer; each write is mirrored into Global.
     */
    private DataRecord completeRegula;
    // 内容ListView
    private ListView contentListView;
    /**
     * Built from Mglobal's session cookies the first time onSaveInstanceState runs and reused on
     * later saves; onCreate reads it back under the key "cookiesore".
     */
    private SerializableCookieStore cookieStore;
    /**
     * Each desktop owns one paged grid and one adapter. The grids are created once in
     * initMainView, while InitListView replaces all three adapters with ones built over fresh item
     * lists.
     */
    private PagedDragDropGrid managementDragDropGrid;
    private ThePagedDragDropGridAdapter managementDropGridAdapter;
    private MediaPlayer mediaPlayer;
    private PagedDragDropGrid operationDragDropGrid;
    private ThePagedDragDropGridAdapter operationDropGridAdapter;
    // 滑动内容适配器
    private SlidingLayoutAdapter slidingLayoutAdapter;
    private PagedDragDropGrid statisticsDragDropGrid;
    private ThePagedDragDropGridAdapter statisticsDropGridAdapter;
    /**
     * Store rows from index 2 of the login parameters; assigned inside the getModifyData callback
     * before getChainStorePaged reads it on that same thread.
     */
    private DataRecord stores;
    // 内容TabHost
    private TabHost tabHost;

    // 定义一个Map存储模块
    private Map<String, String> moduleDict = null;
    // 定义一个列表存储模块
    private List<IModule> modules = null;
    //隐藏菜单
    boolean shortCutBoolean = false;

    /**
     * Last title text in the form Business[Store]; null until login data arrives, and reapplied by
     * onResume so the title is restored on each return to the screen.
     */
    private String titleName= null;
    /**
     * Holds the side menu state that setLeftButtonListener reads and flips on every call.
     */
    public static boolean isClose = true;// 定义左菜单状态，true为关闭

    //广播传值时的 action值
    public static String backMainAct ="draderel.AndroidClient.MainAct.back";
    /**
     * Broadcast actions matched by backReceiver; senders must use these exact strings, and
     * onResume adds both to the receiver's filter.
     */
    public static String rePay ="draderel.AndroidClient.MainAct.repay";

    //定义桌面View
    private List<Item> operationItems = new ArrayList<Item>();
    /**
     * InitListView clears these lists and then replaces them with the new lists fillMap returns,
     * so an adapter still holding an old list sees it emptied; that is why new adapters are built
     * afterwards.
     */
    private List<Item> managementItems = new ArrayList<Item>();
    private List<Item> statisticsItems = new ArrayList<Item>();
    //定义每页的View数量
    public static int pageSize = 9;
    // 定义每个桌面的页数数量
    public static int operationPageCount = 0, managementPageCount = 0;

    /**
     * Page counts written by fillMap for each business type and passed to the adapters; being
     * static, they carry over to a new instance until fillMap runs again.
     */
    public static int statisticsPageCount = 0;
    /**
     * Set to true when logout or exit is chosen; this class never sets it back to false.
     */
    public static boolean isExit =false;
    /**
     * Created on the helper thread in progressDialogShow and cleared by progressDialogDismiss.
     */
    private ProgressDialog progressDialog = null;
    /**
     * onResume runs on every return to the screen; this flag keeps backReceiver from being
     * registered more than once per instance.
     */
    private boolean receiverRegistered = false;
    /**
     * File names for the print logo and QR code images, written under Utility.GetPhotoDir() plus
     * the business account.
     */
    public String photoName ="print_logo.bmp";
    public String qrcodeName ="print_Qrcode.bmp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidclient_main);
        // 恢复被回收前保存的登录状态
        if (savedInstanceState != null) {
            // The keys read here ("url", "mode", "BusinessAccount", "cookiesore", "UserAccount")
            // must match the ones onSaveInstanceState writes; the saved cookies are put back into
            // Mglobal before any remote call below is made.
            Global.setHttpUrlSave(savedInstanceState.getString("url"));
            Global.setHttpModule(savedInstanceState.getBoolean("mode"));
            Global.setBusinessAccount(savedInstanceState.getString("BusinessAccount"));
            SerializableCookieStore cookieStore = (SerializableCookieStore) savedInstanceState.getSerializable("cookiesore");
            List<Cookie> cookies = cookieStore.getCookie();
            Mglobal.setSessionIdList(cookies);
            Global.setUserAccount(savedInstanceState.getString("UserAccount"));
        }
        // The calls run in sequence, but most of them only start a thread, so their work can
        // overlap. InitComponents is synchronous and builds the views, grids and pageSize that the
        // getInitModule thread later relies on, so it must stay ahead of getInitModule.
        getModifyData();
        InitComponents();
        GetOemInfo();
        getInitModule();
        deleterTable();
        control_memberconsume();
        checkeTheVersion();
    }

    /**
     * Decodes the base64 text and hands the bitmap to BitmapConvertor, which writes it as
     * photoName inside photoPath. A null decode result ends quietly, and an IOException is printed
     * and swallowed, so callers get no signal of failure.
     */
    private void convertImage(Object base64Stream,String photoName,String photoPath,boolean isLogo){
        try {
            byte[] buff = Base64Utility.decode(base64Stream.toString());
            if (buff == null)
                return;
            File file = new File(photoPath);
            if (!file.exists()){
                if (! file.mkdirs()){
                    // Clearing the branding preferences also removes "Path", the key GetOemInfo
                    // checks to skip its request, so a failed folder creation makes the branding
                    // fetch run again on a later start.
                    OemSP.edit().clear().commit();
                    SplashScreen.myLog("----> 保存照片到本地失败!");
                    return;
                }
            }

            File myCaptureFile = new File(photoPath);
            if (!myCaptureFile.exists()){
                myCaptureFile.createNewFile();
            }
            BitmapConvertor bm = new BitmapConvertor(MainAct.context);
            // Gives the same result as BitmapFactory.decodeByteArray, which yields null when the
            // bytes are not a decodable image; the bitmap is passed to the converter as is.
            Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(buff, 0, buff.length);
            bm.convertBitmap(bitmap, photoPath, photoName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the server for the checkout payment settings with no arguments and handles the answer
     * in the callback. The callback flattens every column of every row of the first result into
     * one map, so a key present in several rows keeps the value of the last row: rows {A=1} and
     * {A=2, B=3} give {A=2, B=3}.
     */
    public void control_memberconsume(){
        try {
            // 请求list
            RPCCallBack acb = new RPCCallBack() {

                @Override
                public void CallBack(Object state, Object[] result) {
                    for (int i = 0; i < result.length; i++){
                        SplashScreen.myLog("消费收银 结账  i = " + i + "  " + result[i]);
                    }
                    // With an empty result the earlier checkout settings in Global stay in place.
                    if(result.length > 0){
                        DataRecord dr = DataRecord.Parse(result[0].toString());
                        Map<String, Object> controlSetting = new HashMap<String, Object>();
                        for(int i = 0; i < dr.getRows().size(); i++){
                            for (String key : dr.getRow(i).keySet()) {
                                controlSetting.put(key,dr.getRow(i).get(key));
                                SplashScreen.myLog(" i = " + i + " keys " + key + " value = " + dr.getRow(i).get(key));
                            }
                        }
                        Global.setControl_memberconsume(controlSetting);
                        int size = controlSetting.size();
                    }
                }
            };

            // 获取结账支付方式设置
            NetworkService.getRemoteClient().CallAsync("Localization/GetCheckOutPayWaySetting", null, acb, null);
        } catch (Exception e) {
            // Only errors raised while issuing the call reach this handler; exceptions thrown
            // later inside the callback are not caught here.
            ThrowException(e);
        }
    }
    /**
     * Replaces the local ChainStore table with the rows in stores: deletes all rows, builds one
     * ContentValues per store and inserts the list in one call. It needs stores to be assigned
     * first, which getModifyData does just before calling it from its callback.
     */
    private void getChainStorePaged() {
        ArrayList<ContentValues> list_store = new ArrayList<ContentValues>();
        String sql = "Delete  from ChainStore";
        DatabaseHelper db = getDB();
        // The instanceof test chooses between the instrumentation wrapper, used when the helper is
        // a SQLiteDatabase, and the helper's own execSQL otherwise; the same dispatch recurs
        // wherever this class runs raw SQL.
        if (!((Object) db instanceof SQLiteDatabase)){
            db.execSQL(sql);
        } else{
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
        }
        SplashScreen.myLog("获取的店面数量------>"+stores.getRows().size());
        //截取店面列表对象
        for (int i = 0; i < stores.getRows().size(); i++){
            Map<String, String> storeMap = stores.getRow(i);
            for (String keys : storeMap.keySet()) {
                SplashScreen.myLog("写入 商铺信息  ----->>"+storeMap.get(keys));
            }
            ContentValues values = new ContentValues();
            values.put("Guid", storeMap.get("Guid"));
            values.put("StoreName", storeMap.get("StoreName"));
            // The account comes from the current login rather than from the store row, so every
            // inserted row is tagged with the signed-in business.
            values.put("BusinessAccount", Mglobal.getBusinessAccount());
            values.put("Telephone", (String)storeMap.get("Telephone"));
            values.put("StoreDiscountRate", (String)storeMap.get("StoreDiscountRate"));
            values.put("StorePointRate", (String)storeMap.get("StorePointRate"));
            values.put("EnableMemberGroupPoint", (String)storeMap.get("EnableMemberGroupPoint"));
            values.put("EnableTimelyRules", (String)storeMap.get("EnableTimelyRules"));
            values.put("EnableBillRules", (String)storeMap.get("EnableBillRules"));
            values.put("EnableGoodsItemPoint", (String)storeMap.get("EnableGoodsItemPoint"));
            values.put("EnableMemberGroupDiscount", (String)storeMap.get("EnableMemberGroupDiscount"));
            values.put("EnableGoodsItemDiscount", (String)storeMap.get("EnableGoodsItemDiscount"));
            list_store.add(values);
        }
        // After the insert, the store picker is opened only when Global says the user may operate
        // other chain stores; getModifyData sets that flag just before calling this method.
        getDB().insert("ChainStore", list_store);

        // 判断是否可以操作连锁门店
        if (Global.getOperateChainStore()) {
            // 操作多门店
            getStoreListInfo(stores);
        }
    }

    /**
     * 获取一些门店信息
     */
    private void getModifyData() {
        // Starts a thread that requests the login parameters asynchronously; the callback fills
        // Global, rewrites the ChainStore table when the switch key is present and sets the title.
        new Thread() {
            public void run() {
                try {
                    // 请求list
                    RPCCallBack acb = new RPCCallBack() {

                        @Override
                        public void CallBack(Object state, Object[] result) {
                            // The callback reads result indices 0, 2, 4, 5 and 6 (user and store
                            // row, store list, registration rules, goods count text, base
                            // parameters), so a non-empty answer must have at least seven entries.
                            if(result.length > 0){
                                //基本门店信息对象
                                final DataRecord dr = DataRecord.Parse(result[0].toString());
                                //门店网点列表对象
                                stores = DataRecord.Parse(result[2].toString());
                                //门店列表所有的对象
                                for (int i = 0; i < stores.getRows().size(); i++) {
                                    Map<String, String> map =  stores.getRow(i);
                                }

                                completeRegula = DataRecord.Parse(result[4].toString());
                                Global.setCompleteRegula(completeRegula);

                                // The goods count arrives as text and is stored as it is.
                                Global.setNumberGoods(result[5].toString());

                                //S基础设置对象
                                final DataRecord parm = DataRecord.Parse(result[6].toString());
                                // The base parameters replace the Global value only when they
                                // contain rows; an empty record leaves the earlier one.
                                if (parm.getRows().size()>0) {
                                    Global.setParaMeter(parm);
                                }

                                // 保存登陆账号信息；及门店信息
                                try {
                                    // Runs before the key loop; its failure is printed and
                                    // swallowed so the remaining keys are still applied.
                                    initLoadUser(dr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Every key of the first row passes through setModifyData; only
                                // the IsAllowChangeOperateChainStore key also triggers the
                                // store-table rewrite, so without that key the ChainStore table is
                                // left as it was.
                                for (String keys : dr.getRow(0).keySet()) {
                                    //获取一些本地数据
                                    setModifyData(dr,keys);
                                    // 操作多门店
                                    if (keys.equals("IsAllowChangeOperateChainStore")) {

                                        // Boolean.valueOf returns true only for the text "true" in
                                        // any letter case; "1", an empty string or null give
                                        // false.
                                        boolean isTrue  = Boolean.valueOf(dr.getRow(0).get(keys));
                                        //将当前商铺的操作店面数据对象存入全局变量
                                        Global.setOperateChainStore(isTrue);
                                        //存入分页的商铺列表对象的数据
                                        getChainStorePaged();
                                    }
                                }
                                // Builds the title as BusinessName[ChainStoreName], so "Shop" and
                                // "North" give "Shop[North]"; it is kept in titleName for onResume
                                // and applied to the view through UpdateView, as in the other
                                // background paths.
                                final String titleText = dr.getRow(0).get("BusinessName")+"["+dr.getRow(0).get("ChainStoreName")+"]";
                                titleName =titleText;
                                // 更新标题
                                UpdateView(new ViewUpdate() {
                                    @Override
                                    public void OnUpdate() {

                                        MainAct.this.setTitle(titleText);
                                    }
                                });
                            }
                        }
                    };

                    //获取基本门店信息对象
                    String action = "Localization/GetLoginParameters";

                    //获取本地的logo存储路径
                    String oldPath = MainAct.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("print_path","");
                    // Both saved paths default to an empty string when absent.
                    String oldQrcodePath = MainAct.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("Qrcode_path","");
                    // Joined with a comma, so "a/1.bmp" and an empty QR path give "a/1.bmp,". The
                    // request sends this text followed by 0 and 5, and a fresh Object serves as
                    // the state passed back to the callback.
                    String oldPathArr = oldPath+","+oldQrcodePath;
                    // 异步获取登录参数
                    NetworkService.getRemoteClient().CallAsync(action,new Object[]{oldPathArr,0,5},acb,new Object());

                } catch (Exception e) {
                    ThrowException(e);
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * 将门店信息（名称+guid）存入全局变量（切换门店时使用）
     */
    private void getStoreListInfo(final DataRecord storeRecord) {
        // Copies each store's Guid and StoreName into a Vector of maps on a worker thread, then
        // opens the picker through UpdateView. An empty record shows no dialog. Hashtable rejects
        // null values, so a store row lacking either column makes put throw and the thread ends
        // without a dialog.
        new Thread(new Runnable() {

            @Override
            public void run() {

                DataRecord dr = storeRecord;
                if (dr.getRows().size() > 0) {
                    Vector<Map<String, String>> v = new Vector<Map<String, String>>();
                    for (int i = 0; i < dr.getRows().size(); i++) {
                        Map<String, String> map = new Hashtable<String, String>();
                        map.put("Guid", dr.getRow(i).get("Guid"));
                        map.put("StoreName", dr.getRow(i).get("StoreName"));
                        v.add(map);
                    }
                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            showAllChainStoreDialog(v);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     *  每次登陆保存当前用户信息，用作切换门店时使用
     * @param dr
     * @throws Exception
     */
    private void initLoadUser(DataRecord dr) throws Exception{
        //保存用户信息
        // 创建基本门店信息列
        Object[] infoColumns = { "UserGroupName", "Account", "ChainStoreName",
                "TrueName", "Tel", "Mobile" };
        // 创建基本门店信息记录集
        DataRecord infoDr = new DataRecord();
        // 绑定基本门店信息列
        infoDr.AddColumns(infoColumns);

        // The six values fill the columns by position, so the source key UserTel lands in the Tel
        // column; reordering either list shifts every value.
        infoDr.AddRow(dr.getRow(0).get("UserGroupName"), dr.getRow(0).get("Account"),
                dr.getRow(0).get("ChainStoreName"), dr.getRow(0).get("TrueName"),
                dr.getRow(0).get("UserTel"), dr.getRow(0).get("Mobile"));
        Global.setUserInfo(infoDr);
        // 创建基本门店信息列
        Object[] infoCol = { "Tel", "ProvinceId", "CountyId", "CityId" };
        // 创建基本门店信息记录集
        DataRecord dd = new DataRecord();
        // 绑定基本门店信息列
        dd.AddColumns(infoCol);

        // Same positional mapping: the store's phone and its province, county and city ids go into
        // Tel, ProvinceId, CountyId and CityId in that order.
        dd.AddRow(dr.getRow(0).get("StoreTel"), dr.getRow(0).get("StoreProviceId"),
                dr.getRow(0).get("StoreCountyId"), dr.getRow(0).get("StoreCityId"));
        Global.setChainStoreInfo(dd);
    }

    /**
     * 修改商家信息以及logo存储路径
     * @param dr
     * @param keys
     */
    private void setModifyData(DataRecord dr,String keys) {
        // Each branch matches one key, and a key that matches none is ignored; the method is
        // called once per key of the first row, and each branch reads row 0 directly.
        if(keys.equals("OtherNameOnConsume"))
        {
            // An empty value falls back to a default label, the same way BillFooter does below.
            if((dr.getRow(0).get("OtherNameOnConsume")).length()>0)
                Global.setOtherNameOnConsume(dr.getRow(0).get("OtherNameOnConsume"));
            else
                Global.setOtherNameOnConsume("其他支付");
        }
        if(keys.equals("BillFooter"))
        {
            if ((dr.getRow(0).get(keys)).length() > 0)
                Global.setBillFooter(dr.getRow(0).get(keys));
            else
                Global.setBillFooter("敬请保留本小票！");
        }
        // Records the store the session loaded with; changeChainStore overwrites it on a switch.
        if(keys.equals("ChainStoreGuid"))
        {
            String guid = dr.getRow(0).get(keys);
            SplashScreen.myLog("-------->> guid 第一次 "+guid);
            Global.setLoadstroeGuid(guid);
        }

        if(keys.equals("LessAlarmIsCanConsume"))
        {
            boolean IsCanConsume = Boolean.valueOf(dr.getRow(0).get(keys));
            Global.setLessAlarmIsCanConsume(IsCanConsume);
        }

        if(keys.equals("UnMemberIsDiscount"))
        {
            boolean UnMemberIsDiscount = Boolean.valueOf(dr.getRow(0).get(keys));
            Global.setUnMemberIsDiscount(UnMemberIsDiscount);
        }

        if(keys.equals("Mobile"))
        {
            Global.setBusinessTel(dr.getRow(0).get(keys));
        }
        if (keys.equals("CardType"))
            Global.setCardType(dr.getRow(0).get(keys));


        if(keys.equals("BusinessName"))
        {
            Global.setBusinessName(dr.getRow(0).get(keys));
        }
        if(keys.equals("ChainStoreName")){
            Global.setStoreName(dr.getRow(0).get(keys));
        }

        //保存logo存储本地的路径
        if(keys.equals("BillLogoPath"))
        {
            // The logo is decoded only when the server path differs from the saved one and base64
            // data is present: saved "p/1.bmp" and server "p/2.bmp" with data trigger a rewrite
            // and save "p/2.bmp", while equal paths skip the work.
            String oldPath = MainAct.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("print_path","");
            if(!(dr.getRow(0).get(keys).equals(oldPath))){
                if (!(dr.getRow(0).get("BillLogoBase64String").equals(""))){
                    // Writes print_logo.bmp under the photo folder plus the business account, so
                    // each business keeps its own files.
                    convertImage(dr.getRow(0).get("BillLogoBase64String").toString(),photoName,Utility.GetPhotoDir()+ Mglobal.getBusinessAccount(),false);
                    // 将解析出来的 LOGO 路径存入本地
                    MainAct.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("print_path",
                            dr.getRow(0).get(keys)).commit();
                }
            }

        }
        //保存二维码存储本地的路径
        if(keys.equals("BillQrcodePath"))
        {
            // Same rule as the logo: a new path with data rewrites print_Qrcode.bmp and stores the
            // new path under Qrcode_path.
            String oldQrcodePath = MainAct.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("Qrcode_path","");
            if(!(dr.getRow(0).get(keys).equals(oldQrcodePath))){
                if (!(dr.getRow(0).get("BillQrcodeBase64String").equals(""))){
                    convertImage(dr.getRow(0).get("BillQrcodeBase64String").toString(),qrcodeName,Utility.GetPhotoDir()+ Mglobal.getBusinessAccount(),false);
                    // 将解析出来的二维码路径存入本地
                    MainAct.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Qrcode_path",
                            dr.getRow(0).get(keys)).commit();
                }
            }

        }
    }

    /**
     * Shows a spinner of store names and switches to the picked store on confirm. storeList is
     * filled in the same order as v, so a spinner position indexes v directly: picking position 1
     * switches to the Guid in v.get(1).
     */
    private void showAllChainStoreDialog(final Vector<Map<String, String>> v) {

        List<String> storeList = new ArrayList<String>();// 门店列表
        for (int i = 0; i < v.size(); i++) {
            storeList.add(v.get(i).get("StoreName"));
        }
        View view = LayoutInflater.from(this).inflate(
                R.layout.modify_store_dialog, null);
        // 设置TextView内容
        TextView modify_store_dialog_textview = (TextView) view
                .findViewById(R.id.modify_store_dialog_textview);
        final Spinner storeSpinner = (Spinner) view
                .findViewById(R.id.modify_store_dialog_spinner);
        storeSpinner.setPrompt("请选择操作店面");
        // The label shows the name of the store currently in use.
        modify_store_dialog_textview.setText(Global.getStoreName());
        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, storeList);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter添加到spinner中
        storeSpinner.setAdapter(adapter);

        Dialog dlg = new AlertDialog.Builder(this)
                .setTitle("请选择操作店面").setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // Cancel has no listener, so it only closes the dialog without switching.
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // 切换门店
                        changeChainStore(v.get(storeSpinner.getSelectedItemPosition()).get("Guid"));
                    }
                }).setNegativeButton("取消", null).create();
        dlg.show();
    }

    /**
     * 切换门店
     *
     * @param guid
     *            门店id
     */
    private void changeChainStore(String guid){
        // Sends the chosen store id with a blocking call on a new thread; the answer carries user
        // info, store info and registration rules at indices 0, 1 and 2, which replace the
        // matching Global values before the title is rebuilt.
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {

                    // 解析结果
                    // [0] 基本门店信息 [1]门店信息 [2]注册规则
                    Object[] objResults = NetworkService.getRemoteClient().Call("SetLogic/EditUSerChainStoreGuid", new Object[]{guid});
                    // The loaded store id is updated as soon as the call returns, even when the
                    // answer is empty.
                    Global.setLoadstroeGuid(guid);

                    if (objResults.length > 0) {

                        DataRecord dr = DataRecord.Parse(objResults[0].toString());
                        // 保存基本门店信息对象
                        Global.setUserInfo(dr);
                        // 门店注册规则
                        completeRegula = DataRecord.Parse(objResults[2].toString());
                        Global.setCompleteRegula(completeRegula);
                        // 保存门店信息对象
                        DataRecord dd = DataRecord.Parse(objResults[1].toString());
                        Global.setChainStoreInfo(dd);
                        // 获取商户门店名称
                        String shopName = DataRecord.Parse(
                                objResults[0].toString()).getRow(0)
                                .get("ChainStoreName");
                        // The store name comes from parsing index 0 a second time, the same text
                        // dr was built from.
                        Global.setStoreName(shopName);
                        //切换门店的时候，将切换门店的电话号码存入全局变量
                        Global.setBusinessTel(dr.getRow(0).get("Mobile"));
                        SplashScreen.myLog("选择店面后的电话--->"+dr.getRow(0).get("Mobile"));
                        // 更新标题
                        UpdateView(new ViewUpdate() {

                            @Override
                            public void OnUpdate() {
                                // 设置标题
                                MainAct.this.setTitle(Global.getBusinessName()+ "["
                                        + Global.getStoreName() + "]");
                                // titleName is kept in step with the view so onResume shows the
                                // newly chosen store.
                                titleName= Global.getBusinessName()+ "[" + Global.getStoreName() + "]";
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ThrowException(e);
                }
            }
        }).start();
    }

    /**
     * 删除数据库中上次的数据
     */

    public void deleterTable() {
        // Work happens only when the receiver flag is set, and the flag is cleared after the
        // delete so later starts skip it. Once ShortCut is empty, the next fillMap takes its
        // seeding branch and rebuilds the default layout.
        if (MyReceiver.is_nedd_del) {
            // 删除快捷按钮的信息，更新数据库
            new Thread() {
                public void run() {
                    SplashScreen.myLog("正在删除 数据 ...");
                    DatabaseHelper db =getDB();
                    if(!((Object) db instanceof SQLiteDatabase)){
                        db.execSQL(" delete from GoodsItem;delete from GoodsPackage; delete from ShortCut ");
                    }else{
                        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db," delete from GoodsItem;delete from GoodsPackage; delete from ShortCut ");
                    }
                    MyReceiver.is_nedd_del =false;
                };
            }.start();
        }
    }

    /**
     * 获取模块权限数据，初始化模块界面
     */
    public void getInitModule() {
        // Shows a progress dialog, then on a worker thread loads the permission menu, turns each
        // permitted module into an IModule and hands off to InitListView, whose UI step dismisses
        // the dialog; on failure the catch block dismisses it instead.
        SplashScreen.myLog("门店的电话号码--->"+Global.getBusinessTel());
        ShowProDlg("初始化中...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 初始化快捷按钮权限
                    InitPermitionMenu();

                    // The name-to-assembly map is built once per instance and reused, while the
                    // module list is rebuilt on every call.
                    if (moduleDict == null) {

                        moduleDict = GetModules();

                    }
                    modules = new ArrayList<IModule>();

                    for (String key : moduleDict.keySet()) {

                        try {
                            // 利用Class类的forName()方法加载（定义）虚拟机的模块，并返回该类的实例
                            Class<?> c = Class.forName(
                                    "draderel.AndroidClient."
                                            + moduleDict.get(key) + ".Module");
                            // One assembly name is left off the desktop even when its class
                            // exists.
                            if (!moduleDict.get(key).equals("KuaiQian")) {
                                @SuppressWarnings("unchecked")
                                IModule m = (IModule) c.newInstance();
                                // newInstance needs a public no-argument constructor;
                                // instantiation errors are not caught by the inner handler, so
                                // they end the whole loop in the outer catch.
                                SplashScreen.myLog("显示在桌面的--moduleDict--> "+m.getKeyName()+" == "+m.getText()+" == "+m.getIndexId());
                                modules.add(m);
                            }
                        } catch (java.lang.ClassNotFoundException ex) {
                        }
                    }
                    // The order comes from UtilTool.sort; fillMap walks the list in this order
                    // when seeding a new layout, so it sets the default position of each shortcut.
                    modules = UtilTool.sort(modules);
                    Global.setModules(modules);
                    // 初始化ListView
                    InitListView();
                    // 开启新线程 触摸到标题时,判断是否为虚拟商家
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits one second on a separate thread before the trial-business
                                // check, then runs initPrintData on that same thread.
                                Thread.sleep(1000);
                                UpdateView(new ViewUpdate() {
                                    // 对当前试用版的商家判断其商家的名字
                                    @Override
                                    public void OnUpdate() {
                                        // The edit dialog opens only when Mglobal.whichMachine is
                                        // 0 and UtilTool.checkPhone accepts the business name.
                                        if(Mglobal.whichMachine==0)
                                        {
                                            if (UtilTool.checkPhone(Global
                                                    .getBusinessName())) {
                                                modifyBusinessInfo();
                                            }
                                        }
                                    }
                                });
                                // 初始化打印信息
                                initPrintData();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ThrowException(ex);
                    // Dismissed here only on error; the normal path dismisses it at the end of
                    // InitListView's UI step.
                    DismissProDlg();
                }
            }
        }).start();
    }

    /**
     * 初始化本地打印信息
     */
    public void initPrintData() {
        // Syncs the Parameters table with the print modules from Global; modules with the four
        // excluded labels or IsPrint false are skipped. When whichMachine is nonzero a missing key
        // is inserted with Value "1"; when it is 0, an existing row keeps its value and a missing
        // key is inserted with "0". The cursor is opened once before the loop, so rows inserted
        // during this run are not seen by later lookups.
        Cursor c = getDB().query("Select * from Parameters");
        StringBuffer sb = new StringBuffer();
        StringBuffer isChoose = new StringBuffer();
        boolean isInsertDb = false;
        CopyOnWriteArrayList<IModule> mylist = Global.getPrintModules();
        for (IModule imodule : mylist) {
            isInsertDb = false;
            // Four modules are excluded by their display label, so changing one of those labels
            // would bring that module into the table.
            if (!imodule.getText().equals("会员级别")
                    && !imodule.getText().equals("消费项目")
                    && !imodule.getText().equals("会员列表")
                    && !imodule.getText().equals("礼品管理")) {
                if (!imodule.IsPrint()) {// 不需要打印到列表的模块

                } else {
                    Map<String, String> map = new Hashtable<String, String>();
                    if (Mglobal.whichMachine != 0) {
                        DatabaseHelper db = getDB();
                        String sql = String
                                .format("insert into Parameters(KeyName,Value) values('%s','%s')",
                                        imodule.getKeyName(), "1");
                        // hasParameter moves the shared cursor; the whichMachine 0 branch
                        // repositions it with moveToFirst before its own scan.
                        if (hasParameter(c, imodule.getKeyName())) {
                        } else if(!((Object) db instanceof SQLiteDatabase)){
                            db.execSQL(sql);
                        }else{
                            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db,sql);

                        }
                        sb.append(imodule.getText());
                        sb.append(",");
                        isChoose.append(1);
                        isChoose.append(",");
                        map.put("TEXT", imodule.getText());
                        map.put("PICID", String.valueOf(imodule.getImageId()));
                        map.put("KeyName", imodule.getKeyName());
                        map.put("IsChecked", "1");
                    } else {
                        if (c.getCount() != 0) {
                            c.moveToFirst();
                            do {
                                // Column 1 is compared with the key name and column 2 is read as
                                // the value, so the table's column order must stay fixed; the scan
                                // stops at the first match.
                                if (c.getString(1).equals(imodule.getKeyName())) {
                                    isInsertDb = true;
                                    map.put("TEXT", imodule.getText());
                                    map.put("KeyName", imodule.getKeyName());
                                    map.put("PICID",
                                            String.valueOf(imodule.getImageId()));
                                    // Any stored value other than "1" counts as unchecked.
                                    if (c.getString(2).equals("1")) {
                                        map.put("IsChecked", "1");
                                    } else {
                                        map.put("IsChecked", "0");
                                    }
                                    sb.append(imodule.getText());
                                    sb.append(",");
                                    isChoose.append(c.getString(2));
                                    isChoose.append(",");
                                    break;
                                }
                            } while (c.moveToNext());
                        }
                        // Reached when the cursor was empty or no row matched; the new row starts
                        // unchecked.
                        if (!isInsertDb) {
                            DatabaseHelper db = getDB();
                            String sql = String
                                    .format("insert into Parameters(KeyName,Value) values('%s','%s')",
                                            imodule.getKeyName(), "0");
                            if(!((Object) db instanceof SQLiteDatabase)){
                                db.execSQL(sql);
                            }else{
                                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db,sql);

                            }
                            sb.append(imodule.getText());
                            sb.append(",");
                            isChoose.append(0);
                            isChoose.append(",");
                            map.put("TEXT", imodule.getText());
                            map.put("PICID", String.valueOf(imodule.getImageId()));
                            map.put("KeyName", imodule.getKeyName());
                            map.put("IsChecked", "0");
                        }
                    }
                }
            }
        }
        // Closed once after the loop, since every lookup reuses the same cursor.
        c.close();
    }

    /**
     * Scans the cursor from the first row and returns true at the first row whose column 1 equals
     * keyName; an empty cursor returns false. The cursor is left on the matching or the last row.
     */
    private boolean hasParameter(Cursor c, String keyName) {
        if (c.moveToFirst()) {
            do {
                if (keyName.equals(c.getString(1)))
                    return true;
            } while (c.moveToNext());
        }
        return false;
    }
    /**
     * 检测最新版本
     */
    private void checkeTheVersion() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences spServer = getSharedPreferences("ServerInfo",
                        Context.MODE_PRIVATE);
                final String 	serverUrl = spServer
                        .getString("serverAddress",
                                "http://"
                                        + getResources().getStringArray(
                                        R.array.serverAddress)[0]);
                SharedPreferences sp = getSharedPreferences("UserInfo",
                        Context.MODE_PRIVATE);
                final String bsAccount = sp
                        .getString(
                                "businessAccount",
                                Mglobal.getBusinessAccount());
                final String userAccount = sp.getString(
                        "userAccount", Global.getUserAccount());
                String s = Utility.CheckUpdate(MainAct.this, serverUrl,
                        bsAccount, userAccount);
                if (s != null && s.length() > 0) {
                    // The answer is pipe-separated: "true|notes|link\r\n" gives the flag "true",
                    // the notes shown in the prompt, and the link with the line break removed.
                    String[] values = s.split("\\|");
                    // A flag other than "true", or fewer than three parts, shows no prompt.
                    if (values != null && Boolean.valueOf(values[0])) {
                        if (values.length >= 3) {
                            final String url = values[2].replace("\r\n", "");
                            ShowMsgBox(
                                    "检测到最新版本，是否升级?\r\n" + values[1],
                                    "升级提示", "下载安装",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            new Thread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The download starts before the update note is
                                                            // sent, both on the same worker thread.
                                                            updateApp(url);
                                                            Utility.AddUpdateNote(
                                                                    MainAct.this,
                                                                    serverUrl,
                                                                    bsAccount,
                                                                    userAccount);

                                                        }
                                                    }).start();
                                        }
                                    }, "退出",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            new Thread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ExitApplication();
                                                        }
                                                    }).start();
                                        }
                                    },
                                    new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(
                                                DialogInterface dialog) {
                                            new Thread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Canceling the prompt only dismisses the progress
                                                            // dialog; the app keeps running.
                                                            DismissProDlg();
                                                        }
                                                    }).start();
                                        }
                                    });
                        }
                    }
                }
            }
        }).start();

    }
    /**
     * 更新应用程序
     */
    private void updateApp(String url) {
        // 创建下载对象
        try{
            // Starts the download through DownloadUtil with the static context; an
            // IllegalArgumentException from it is answered with a prompt asking the user to enable
            // the download manager by hand, whose only button exits the app.
            DownloadUtil downloadUtil = new DownloadUtil(context, "vpos_id",
                    "epos.apk", url);
            // 初始化
            downloadUtil.init();
            // 下载
            downloadUtil.download();
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            ShowMsgBox("请到设置-->应用中手动开启下载管理器,再重新登录",
                    "下载失败", "退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ExitApplication();
                                        }
                                    }).start();
                        }
                    });
        }

    }
    @Override
    protected void onResume() {
        // Runs on every return to the screen: restores the stored title, clears the button text,
        // registers backReceiver once and installs the title touch handler.
        super.onResume();
        setTitle(titleName);
        setButtonContent("");
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MainAct.backMainAct);
        myIntentFilter.addAction(MainAct.rePay);
        if (!receiverRegistered) {
            registerReceiver(backReceiver, myIntentFilter);
            receiverRegistered = true;
        }

        // On press, a business whose name UtilTool.checkPhone accepts turns the title red and,
        // when whichMachine is 0, opens the edit dialog; other names stay white. Release restores
        // white, and returning true consumes every touch.
        setTitleOnTouchListen(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if ( UtilTool.checkPhone(Global
                                .getBusinessName())) {//判断是否为虚拟商户
                            getTitleView().setTextColor(getResources().getColor(R.color.red));
                            if(Mglobal.whichMachine==0)
                            {
                                modifyBusinessInfo();
                            }
                        }else
                        {
                            //当平常按下的时候，将颜色变为原来的颜色
                            getTitleView().setTextColor(getResources().getColor(R.color.white));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        getTitleView().setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 打开或关闭左侧滑动菜单
     */
    public static void setLeftButtonListener() {
        // Toggles the side menu using isClose as the current state; relies on initSlidingMenu
        // having assigned slidingLayout.
        if (isClose) {
            slidingLayout.openMenu();
            isClose = false;
        } else {
            slidingLayout.closeMenu();
            isClose = true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the values onCreate restores; the key names must stay in sync with that method.
        outState.putString("url", Mglobal.getHttpUrl());
        outState.putString("BusinessAccount", Mglobal.getBusinessAccount());
        outState.putBoolean("mode", Mglobal.getHttpModule());
        outState.putString("UserAccount", Global.getUserAccount());
        // Session.SessionId
        if (cookieStore == null)
            cookieStore = new SerializableCookieStore(
                    Mglobal.getSessionIdList());
        outState.putSerializable("cookiesore", cookieStore);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    // 初始化组件
    private void InitComponents() {


        // 获取手机分辨率
        if (Global.getWidth() == 0){
            // Screen size is measured once and cached in Global; a stored width of 0 means it has
            // not been measured yet.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Global.setWidth(dm.widthPixels);
            Global.setHigth(dm.heightPixels);
        }
        // 是否本地打印
        if (getSharedPreferences("LocalPrint", Context.MODE_PRIVATE).getString("IsLocalPrint", null) != null)
            Global.setLocalPrint(Boolean.parseBoolean(getSharedPreferences("LocalPrint", Context.MODE_PRIVATE).getString("IsLocalPrint", null)));
        // 消费自动打印
        if (getSharedPreferences("AutoPrint", Context.MODE_PRIVATE).getString("IsAutoPrint", null) != null)
            Global.setAutoPrint(Boolean.parseBoolean(getSharedPreferences("AutoPrint", Context.MODE_PRIVATE).getString("IsAutoPrint", null)));
        // Assigned during creation so convertImage and updateApp can reach this instance.
        context = this;

        // 根据手机分辨率判断快捷方式一个页面的最大值
        int width = Global.getWidth();
        int height = Global.getHigth();
        // Picks shortcuts per page from the pixel count, with bounds 153600, 384000 and 409920:
        // 240x320 (76800) gives 15, 320x480 (153600) gives 18, 480x800 (384000) gives 20. Every
        // count at or above 384000 gives 20, which replaces the initial 9.
        if (height * width < 960 * 160)// 小于960*160分辨率的手机定义15个快捷方式
            pageSize = 15;
        else if (height * width >= 960 * 160 && height * width < 480 * 800)// 小于480*800分辨率的手机定义18个快捷方式
            pageSize = 18;
        else if (height * width >= 480 * 800 && height * width < 480 * 854)// 小于480*854的分辨率的定义20个快捷方式
            pageSize = 20;
        else if (height * width >= 480 * 854)// 不小于480*854的分辨率的定义20个快捷方式
            pageSize = 20;
        else
            pageSize = 20;// 其他定义20个快捷方式

        // 初始化滑动栏
        initSlidingMenu();

        // The login sound is prepared only when no wired headset is plugged in at creation;
        // InitListView checks again before playing it.
        if (!mAudioManager.isWiredHeadsetOn())
            mediaPlayer = MediaPlayer.create(this, R.raw.login);

        //设置component的事件

        setOnClickListener();

    }

    // 初始化滑动窗口
    @SuppressLint("NewApi")
    private void initSlidingMenu() {
        // 获取滑动布局图
        slidingLayout = (SlidingMenu) findViewById(R.id.slidinglayout);
        // 获取TabHost
        tabHost = (TabHost) findViewById(R.id.tabHost);
        // 获取ListView
        contentListView = (ListView) findViewById(R.id.content_listview);
        // 获取滑动ListView数据
        List<SlidingItem> itemList = getSlidingItems();
        // 设置滑动ListView相配置
        slidingLayoutAdapter = new SlidingLayoutAdapter(this, itemList);
        // 设置适配器
        contentListView.setAdapter(slidingLayoutAdapter);

        // 设置TabHost
        TabWidget tabwidget = (TabWidget) findViewById(android.R.id.tabs);
        // setup() is required before adding tabs to a TabHost that is not hosted by a TabActivity.
        tabHost.setup();

        // initMainView runs first so the operation, management and statistics layouts already hold
        // their grids when they become tab contents.
        initMainView();
        // 标签1
        TabHost.TabSpec firspec = tabHost.newTabSpec("first").setIndicator("操作",getResources().getDrawable(R.drawable.opt));
        firspec.setContent(R.id.operation);
        tabHost.addTab(firspec);

        // 标签2
        TabHost.TabSpec tabTwoSpec = tabHost.newTabSpec("second").setIndicator("管理",getResources().getDrawable(R.drawable.mag_s));
        tabTwoSpec.setContent(R.id.management);
        tabHost.addTab(tabTwoSpec);

        // 标签3
        TabHost.TabSpec tabThreeSpec = tabHost.newTabSpec("third").setIndicator("统计", getResources().getDrawable(R.drawable.sta_s));
        tabThreeSpec.setContent(R.id.statistics);
        tabHost.addTab(tabThreeSpec);

        // Tabs are read back by index 0 to 2 in the order they were added, so adding or reordering
        // tabs shifts every lookup below and in the tab-change listener.
        tabwidget.setStripEnabled(false);
        GradientDrawable grad = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                0xff2c4955, 0xff1c3945 });
        // 设置字体颜色
        TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(0)
                .findViewById(android.R.id.title);
        TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(1)
                .findViewById(android.R.id.title);
        TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(2)
                .findViewById(android.R.id.title);
        tv1.setTextColor(Color.WHITE);
        tv2.setTextColor(Color.WHITE);
        tv3.setTextColor(Color.WHITE);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            tabHost.getTabWidget().getChildAt(0).setBackgroundDrawable(grad);
            tabHost.getTabWidget().getChildAt(1).setBackgroundDrawable(grad);
            tabHost.getTabWidget().getChildAt(2).setBackgroundDrawable(grad);
        } else {
            tabHost.getTabWidget().getChildAt(0).setBackground(grad);
            tabHost.getTabWidget().getChildAt(1).setBackground(grad);
            tabHost.getTabWidget().getChildAt(2).setBackground(grad);
        }
    }

    private void initMainView() {
        // Adds one grid to each tab layout and gives it an adapter over the current item list and
        // static page count; the lists are still empty here, and InitListView replaces the
        // adapters once data is loaded.
        RelativeLayout operationLayout = (RelativeLayout) findViewById(R.id.operation);
        RelativeLayout managementLayout = (RelativeLayout) findViewById(R.id.management);
        RelativeLayout statisticsLayout = (RelativeLayout) findViewById(R.id.statistics);

        // 存放操作界面全部View,一张桌面的全部View
        operationDragDropGrid = new PagedDragDropGrid(this);
        // 存放管理界面全部View,一张桌面的全部View
        managementDragDropGrid = new PagedDragDropGrid(this);
        // 存放统计界面全部View,一张桌面的全部View
        statisticsDragDropGrid = new PagedDragDropGrid(this);

        operationLayout.addView(operationDragDropGrid);
        managementLayout.addView(managementDragDropGrid);
        statisticsLayout.addView(statisticsDragDropGrid);

        // 存放操作界面的单个View,一张桌面中的一小块区域，一块view；分页的list
        operationDropGridAdapter = new ThePagedDragDropGridAdapter(this,
                operationDragDropGrid, operationItems, operationPageCount);
        // 存放管理界面的单个View,一张桌面中的一小块区域，一块view
        managementDropGridAdapter = new ThePagedDragDropGridAdapter(this,
                managementDragDropGrid, managementItems, managementPageCount);
        // 存放统计界面的单个View,一张桌面中的一小块区域，一块view
        statisticsDropGridAdapter = new ThePagedDragDropGridAdapter(this,
                statisticsDragDropGrid, statisticsItems, statisticsPageCount);

        operationDragDropGrid.setAdapter(operationDropGridAdapter);
        managementDragDropGrid.setAdapter(managementDropGridAdapter);
        statisticsDragDropGrid.setAdapter(statisticsDropGridAdapter);
    }

    // 设置Listener
    private void setOnClickListener() {

        // The list position is passed straight to openActivity, which relies on getSlidingItems
        // keeping its order.
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // ListView的点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                openActivity(position);
            }
        });


        // The selected tab shows its plain icon and the other two their "_s" variants, so "second"
        // gives opt_s, mag and sta_s.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if ("first".equals(tabId)) {

                    // 获取tabhost第一个内容中的ImageView
                    ImageView image1 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(0).findViewById(android.R.id.icon);
                    // 设置图片
                    image1.setImageDrawable(getResources().getDrawable(
                            R.drawable.opt));

                    // 获取tabhost第二个内容中的ImageView
                    ImageView image2 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(1).findViewById(android.R.id.icon);
                    // 设置图片
                    image2.setImageDrawable(getResources().getDrawable(
                            R.drawable.mag_s));

                    // 获取tabhost第三个内容中的ImageView
                    ImageView image3 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(2).findViewById(android.R.id.icon);
                    // 设置图片
                    image3.setImageDrawable(getResources().getDrawable(
                            R.drawable.sta_s));

                } else if ("second".equals(tabId)) {
                    // 获取tabhost第一个内容中的ImageView
                    ImageView image1 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(0).findViewById(android.R.id.icon);
                    // 设置图片
                    image1.setImageDrawable(getResources().getDrawable(
                            R.drawable.opt_s));

                    // 获取tabhost第二个内容中的ImageView
                    ImageView image2 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(1).findViewById(android.R.id.icon);
                    image2.setImageDrawable(getResources().getDrawable(
                            R.drawable.mag));

                    // 获取tabhost第三个内容中的ImageView
                    ImageView image3 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(2).findViewById(android.R.id.icon);
                    // 设置图片
                    image3.setImageDrawable(getResources().getDrawable(
                            R.drawable.sta_s));

                } else if ("third".equals(tabId)) {
                    // 获取tabhost第一个内容中的ImageView
                    ImageView image1 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(0).findViewById(android.R.id.icon);
                    // 设置图片
                    image1.setImageDrawable(getResources().getDrawable(
                            R.drawable.opt_s));

                    // 获取tabhost第二个内容中的ImageView
                    ImageView image2 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(1).findViewById(android.R.id.icon);
                    image2.setImageDrawable(getResources().getDrawable(
                            R.drawable.mag_s));

                    // 获取tabhost第三个内容中的ImageView
                    ImageView image3 = (ImageView) tabHost.getTabWidget()
                            .getChildAt(2).findViewById(android.R.id.icon);
                    // 设置图片
                    image3.setImageDrawable(getResources().getDrawable(
                            R.drawable.sta));
                }
            }
        });
    }

    // 打开相应的Activity
    protected void openActivity(int position) {
        // Positions follow getSlidingItems: 0 settings, 1 handover, 2 logout, 3 exit; any other
        // position does nothing.
        switch (position) {
            // 设置
            case 0:
                // Request code 10 pairs with the branch in onActivityResult that reloads the grids
                // when IsSetShortCut is true.
                final Intent settingIntent = new Intent();
                settingIntent.putExtra("SourceActivity", MainAct.class.getName()); // 这是把源Activity名字告诉欲启动的Activity。
                settingIntent.putExtra("RequestCode", 10);// 用以判断是哪一个Activity传过来的

                ((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {

                    @Override
                    public void OnUpdate() {
                        ((MainGroupAct) getParent()).startSubActivity(SettingAct.class,
                                settingIntent, true);
                    }
                });
                break;

            // 交班
            case 1:
                // Unlike settings, handover is started directly rather than through UpdateView.
                Intent handoverIntent = new Intent();
                handoverIntent.putExtra("SourceActivity", MainAct.class.getName());
                ((MainGroupAct) getParent()).startSubActivity(HandOverAct.class,
                        handoverIntent, true);
                break;
            // 注销
            case 2:
                logout();// 注销登陆
                break;
            // 退出
            case 3:
                // Set as soon as exit is chosen, before the user confirms.
                isExit = true;
                exitPromotion();// 退出程序
                break;
            default:
                break;
        }

    }

    /*注销登陆*/
    private void logout(){
        // On confirmation, a worker stops the order status service, turns off auto-login and
        // closes the remote session: through exit() while the socket is connected, otherwise by
        // stopping the heartbeat and disconnecting.
        ShowMsgBox("确定要注销?", null, R.string.string_ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {

                            public void run() {
                                try {
                                    isExit = true;
                                    stopService(new Intent(
                                            "Cashier.GetOrderStatusService").setPackage(getPackageName()));
                                    ShowProDlg("正在注销...");
                                    SharedPreferences SpUser = getSharedPreferences(
                                            "UserInfo",
                                            Context.MODE_PRIVATE);
                                    SpUser.edit()
                                            .putBoolean("AutoLogin", false)
                                            .commit();
                                    if (ServiceSocketClient.INSTANCE
                                            .IsConnected()) {

                                        exit();
                                    } else {
                                        NetworkService.StopHeart();
                                        // 断开网络连接
                                        ServiceSocketClient.INSTANCE
                                                .Disconnect();
                                    }
                                    DismissProDlg();
                                } catch (Exception e) {
                                    ThrowException(e);
                                } finally {
                                    // The finally block opens the login screen, disconnects and
                                    // finishes this activity whether or not the steps above
                                    // succeeded.
                                    Intent intent = new Intent();
                                    intent.setClass(MainAct.this,
                                            LoginAct.class);
                                    startActivity(intent);
                                    // 是否停止
                                    if (!MainAct.this.equals(null)) {
                                        // 断开连接
                                        ServiceSocketClient.INSTANCE
                                                .Disconnect();
                                        MainAct.this.finish();
                                    } else {
                                        System.gc();
                                    }
                                }
                            }
                        }).start();
                    }
                }, R.string.string_cancel, null);
    }

    // 获取滑动窗口的List
    private List<SlidingItem> getSlidingItems() {
        // The order of the four entries defines the positions openActivity switches on.
        List<SlidingItem> itemList = new ArrayList<SlidingItem>();

        itemList.add(new SlidingItem(getResources().getDrawable(
                R.drawable.main_view_option), "设置"));
        itemList.add(new SlidingItem(getResources().getDrawable(
                R.drawable.main_view_handover), "交班"));
        itemList.add(new SlidingItem(getResources().getDrawable(
                R.drawable.main_view_logoff), "注销"));
        itemList.add(new SlidingItem(getResources().getDrawable(
                R.drawable.main_view_exit), "退出"));

        return itemList;
    }

    /**
     * 加载线上模块权限的Menu节点
     */
    private Map<String, String> GetModules() {

        // Reads every menu element of the permission document stored by InitPermitionMenu and maps
        // its name to its assembly. Missing attributes read as empty strings, and a repeated name
        // keeps the last assembly seen.
        NodeList nl = Global.getMenus().getElementsByTagName("menu");

        Map<String, String> modules = new Hashtable<String, String>();
        // Both branches return the same map, which is empty when no menu element exists.
        if (nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element node;
                node = (Element) nl.item(i);
                SplashScreen.myLog(i
                        + "  ===  "
                        + node.getAttribute("name")
                        + " ---获取开启模块键值对---- "
                        + node.getAttribute("assembly"));
                // Three names are added only when Utility.GetSubPermition returns text containing
                // that same name; names not handled by a branch go in unconditionally.
                if (node.getAttribute("name").equals("GoodsItemList")) {
                    // 判断第一次有无权限 ;没数据
                    if (Utility.GetSubPermition(Global.getMenus(),
                            "GoodsItemList").contains("GoodsItemList")) {
                        modules.put(node.getAttribute("name"),
                                node.getAttribute("assembly"));
                    }
                } else if (node.getAttribute("name").equals("MemberList")) {
                    // 判断第一次有无权限 ;没数据
                    if (Utility.GetSubPermition(Global.getMenus(),
                            "MemberList").contains("MemberList")) {
                        modules.put(node.getAttribute("name"),
                                node.getAttribute("assembly"));
                    }
                } else if (node.getAttribute("name").equals("GiftList")) {
                    // 判断第一次有无权限 ;没数据
                    if (Utility.GetSubPermition(Global.getMenus(), "GiftList")
                            .contains("GiftList")) {
                        modules.put(node.getAttribute("name"),
                                node.getAttribute("assembly"));
                    }
                }// 手工加积分有权限时，额外添加lakala模块
                else if (node.getAttribute("name").equals("ManuelPoint")) {
                    //判断第一次有无权限，没数据
                    if (Utility.GetSubPermition(Global.getMenus(), "ManuelPoint")
                            .contains("ManuelPoint")) {
                        // With its sub-permission, ManuelPoint also adds one extra fixed entry
                        // whose key and assembly are the same string; ManuelPoint itself is added
                        // either way.
                        modules.put("lakala", "lakala");
                    }
                    modules.put(node.getAttribute("name"),
                            node.getAttribute("assembly"));
                }
                else {
                    modules.put(node.getAttribute("name"),
                            node.getAttribute("assembly"));
                }

            }
            return modules;
        } else {
            return modules;
        }
    }

    // 初始化mapView
    private void InitListView() {
        // On a worker thread, clears the three item lists and the used-module list and rebuilds
        // each list through fillMap; the UI step then builds new adapters with the page counts
        // fillMap just set, refreshes the grids, plays the login sound and dismisses the progress
        // dialog.
        new Thread() {
            public void run() {

                operationItems.clear();
                managementItems.clear();
                statisticsItems.clear();
                // The used-module list is rebuilt from scratch because fillMap adds every module
                // it places on a desktop.
                Mglobal.getUsedModules().clear();
                // 获取桌面显示操作View
                operationItems = fillMap(BUSINESS_TYPE_OPERATION);
                // 获取桌面显示管理View
                managementItems = fillMap(BUSINESS_TYPE_MANAGEMENT);
                // 获取桌面显示统计View
                statisticsItems = fillMap(BUSINESS_TYPE_STATISTICS);

                // 更新界面
                UpdateView(new ViewUpdate() {
                    @Override
                    public void OnUpdate() {
                        // New adapters are needed because the lists are new objects and the page
                        // counts may have changed.
                        operationDropGridAdapter = new ThePagedDragDropGridAdapter(
                                MainAct.this, operationDragDropGrid, operationItems,
                                operationPageCount);
                        managementDropGridAdapter = new ThePagedDragDropGridAdapter(
                                MainAct.this, managementDragDropGrid,
                                managementItems, managementPageCount);
                        statisticsDropGridAdapter = new ThePagedDragDropGridAdapter(
                                MainAct.this, statisticsDragDropGrid,
                                statisticsItems, statisticsPageCount);

                        operationDragDropGrid.setAdapter(operationDropGridAdapter);
                        managementDragDropGrid
                                .setAdapter(managementDropGridAdapter);
                        statisticsDragDropGrid
                                .setAdapter(statisticsDropGridAdapter);

                        operationDragDropGrid.notifyDataSetChanged();
                        managementDragDropGrid.notifyDataSetChanged();
                        statisticsDragDropGrid.notifyDataSetChanged();
                        // 未插耳机时播放登录提示音
                        if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null)
                            mediaPlayer.start();


                        // Closes the dialog opened by getInitModule or by the shortcut reload in
                        // onActivityResult.
                        DismissProDlg();
                    }
                });

            };
        }.start();
    }

    // 显示相应的进度条
    public void progressDialogShow(final String ModuleName) {
        // Shows the dialog from a new thread that runs its own Looper: prepare gives the thread a
        // message queue for the dialog, and loop blocks until the dismiss listener quits that
        // looper, so the thread lives exactly as long as the dialog.
        new Thread() {

            @Override
            public void run() {
                try {
                    Looper.prepare();
                    progressDialog = new ProgressDialog(MainAct.this);
                    // 设置进度条对话框要显示形式，这里设置的是旋转进度条
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("加载[" + ModuleName + "]...");
                    // 设置是否可以取消正在显示的进度条
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Captured before show so the dismiss listener quits this thread's looper and
                    // not another one.
                    final Looper looper = Looper.myLooper();
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            looper.quit();
                        }
                    });
                    progressDialog.show();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void progressDialogDismiss() {
        // Nothing happens when the dialog was never created or is hidden, which also covers a call
        // made before the helper thread has assigned it.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // dismiss() from another thread is posted to the dialog's own looper thread,
                // whose dismiss listener then quits that looper.
                progressDialog.dismiss();
                // Cleared so a second call does nothing.
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }





    /**
     * Builds one desktop's items. When ShortCut holds rows for this user, account, host and
     * business type, each row is matched to a loaded module by display text and becomes an Item.
     * Otherwise every module of that business type becomes an Item in list order and the layout is
     * written to ShortCut. Both branches record placed modules in Mglobal's used list and set the
     * static page count for the type.
     */
    private List<Item> fillMap(int businessType) {
        List<Item> items = new ArrayList<Item>();
        String sql = String
                .format("select * from ShortCut where UserName='%s' and BussinessAccount='%s' and HostAddress='%s' and businessType='%d' order by desktopId,pageId asc",
                        Mglobal.getUserName(), Mglobal.getBusinessAccount(),
                        Mglobal.getHost(), businessType);
        Cursor c = getDB().query(sql);
        if (c.getCount() != 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                // Columns are read by position (4 image id, 5 text, 7 and 8 passed into the item,
                // 9 business type), so the table's column order must stay fixed. Rows whose text
                // matches no loaded module produce no item.
                for (IModule imodule : modules) {
                    if (c.getString(5).equals(imodule.getText())
                            && Integer.parseInt(c.getString(9)) == businessType) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("icon", Integer.parseInt(c.getString(4)));
                        map.put("text", c.getString(5));
                        // This one stored label is shown under a different label on the desktop;
                        // the module and icon stay the same.
                        if (c.getString(5).equals("收款")) {
                            items.add(new Item(c.getInt(7), "移动支付", Integer
                                    .parseInt(c.getString(4)), imodule, c
                                    .getInt(8), businessType));
                        } else {
                            items.add(new Item(c.getInt(7), c.getString(5),
                                    Integer.parseInt(c.getString(4)), imodule, c
                                    .getInt(8), businessType));
                        }
                        Mglobal.getUsedModules().add(imodule);

                    }
                }
                c.moveToNext();
            }
            c.close();

            // With saved rows, the page count is the number of distinct pageId values in the
            // table.
            switch (businessType) {
                case BUSINESS_TYPE_OPERATION:
                    operationPageCount = getPageCount(businessType);
                    break;
                case BUSINESS_TYPE_MANAGEMENT:
                    managementPageCount = getPageCount(businessType);
                    break;
                case BUSINESS_TYPE_STATISTICS:
                    statisticsPageCount = getPageCount(businessType);
                    break;
            }
            return items;
        } else {
            c.close();
            // Seeding: the item id is the module's index in modules and every item starts on page
            // 0 until insertDatabase assigns pages.
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).getBusinessType() == businessType) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("icon", modules.get(i).getImageId());
                    map.put("text", modules.get(i).getText());

                    items.add(new Item(i, modules.get(i).getText(), modules
                            .get(i).getImageId(), modules.get(i), 0,
                            businessType));
                    Mglobal.getUsedModules().add(modules.get(i));
                }

            }

            switch (businessType) {
                case BUSINESS_TYPE_OPERATION:
                    // Pages are the ceiling of items over pageSize: 23 items at 20 per page gives
                    // 23/20 + 1 = 2, 40 items give exactly 2, and 0 items give 0 with nothing
                    // inserted.
                    operationPageCount = items.size() % pageSize == 0 ? items
                            .size() / pageSize : items.size() / pageSize + 1;
                    insertDatabase(operationPageCount, items, businessType);
                    break;
                case BUSINESS_TYPE_MANAGEMENT:
                    managementPageCount = items.size() % pageSize == 0 ? items
                            .size() / pageSize : items.size() / pageSize + 1;
                    insertDatabase(managementPageCount, items, businessType);
                    break;
                case BUSINESS_TYPE_STATISTICS:
                    statisticsPageCount = items.size() % pageSize == 0 ? items
                            .size() / pageSize : items.size() / pageSize + 1;
                    insertDatabase(statisticsPageCount, items, businessType);
                    break;
            }

            return items;

        }

    }

    /**
     * Grouping by pageId returns one row per page, so the cursor's row count is the number of
     * pages: rows on pages 0, 0 and 1 give 2. A failed query returns 0.
     */
    private int getPageCount(int businessType) {
        Cursor cc = null;
        int count = 0;
        try {
            String Csql = String
                    .format("select count(*) from ShortCut where UserName='%s' and BussinessAccount='%s' and HostAddress='%s' and businessType='%d' group by pageId ",
                            Mglobal.getUserName(),
                            Mglobal.getBusinessAccount(), Mglobal.getHost(),
                            businessType);
            cc = getDB().query(Csql);

            count = cc.getCount();
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return count;
        } finally {
            if (cc != null) {
                cc.close();
            }
        }
    }

    /**
     * Splits items into pages of pageSize: page i covers indices i*pageSize up to (i+1)*pageSize,
     * stopping at the list end. desktopId restarts at 0 on each page, so with 20 per page and 23
     * items, items 20 to 22 go to page 1 with desktopIds 0, 1 and 2. The item objects receive the
     * same page and business type as their rows.
     */
    private void insertDatabase(int pageCount, List<Item> items,
                                int businessType) {

        for (int i = 0; i < pageCount; i++) {

            int index = 0;
            for (int j = i * pageSize; ((j < (i + 1) * pageSize) && (j < items
                    .size())); j++) {

                items.get(j).setPageId(i);
                items.get(j).setBusinessType(businessType);
                DatabaseHelper db = getDB();
                String sql = String
                        .format("insert into ShortCut(UserName,BussinessAccount,KeyName,ImageId,MTEXT,HostAddress,desktopId,pageId,businessType) values('%s','%s','%s','%s','%s','%s','%d','%d','%d')",
                                Mglobal.getUserName(),
                                Mglobal.getBusinessAccount(), items.get(j)
                                        .getModule().getKeyName(), items.get(j)
                                        .getModule().getImageId(), items.get(j)
                                        .getModule().getText(),
                                Mglobal.getHost(), index, i, businessType);
                if(!((Object) db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                }else{
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db,sql);
                }
                index++;
            }
        }
    }

    /**
     * 初始化快捷按钮后台权限
     */
    private void InitPermitionMenu() throws Exception {
        // Blocking call for the permission menu; the first result is XML text parsed into a DOM
        // document and stored in Global for GetModules. An empty answer leaves the earlier
        // document in place.
        String action = "UserLogin/InitModuleMenu";
        // 同步获取权限菜单
        Object[] objMenus = NetworkService.getRemoteClient().Call(action, new Object[] {});
        if (objMenus.length > 0) {
            DocumentBuilderFactory DBfactory = DocumentBuilderFactory
                    .newInstance();
            // 不展开实体引用
            DBfactory.setExpandEntityReferences(false);
            DocumentBuilder DBbuilder = DBfactory.newDocumentBuilder();
            // 获取Menu节点，完整的权限菜单树
            Document doc = DBbuilder.parse(new ByteArrayInputStream(objMenus[0]
                    .toString().getBytes()));
            // 设置Menu节点
            Global.setMenus(doc);
        }

    }

    /**
     * 退出程序
     */
    private void exitPromotion() {
        // On confirmation, a worker stops the order status service, closes the dialog, ends the
        // remote session through exit() and finally calls ExitApplication whether or not the
        // earlier steps failed.
        ShowMsgBox("确定要退出?", null, R.string.string_ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        new Thread(new Runnable() {

                            public void run() {
                                try {
                                    stopService(new Intent(
                                            "Cashier.GetOrderStatusService").setPackage(getPackageName()));
                                    dialog.dismiss();
                                    ShowProDlg("正在退出...");

                                    exit();
                                    DismissProDlg();
                                } catch (Exception e) {
                                    ThrowException(e);
                                } finally {

                                    ExitApplication();
                                }
                            }
                        }).start();
                    }
                }, R.string.string_cancel, null);
    }

    private void GetOemInfo() {
        // Fetches branding data once: when "Path" is already stored the request is skipped.
        // Otherwise it posts action GetAgentInfo with the business account to the login handler
        // and reads a JSON object. isAgent is saved in either case; success stores the text fields
        // and two images, failure stores only Path. Any exception is printed and leaves Path
        // unset, so the request runs again on the next start.
        new Thread(new Runnable() {
            public void run() {
                try {
                    OemSP = getSharedPreferences("OemInfo",
                            Context.MODE_PRIVATE);
                    if (OemSP.getString("Path", "").length() > 0)
                        return;
                    SharedPreferences spServer = getSharedPreferences(
                            "ServerInfo", Context.MODE_PRIVATE);
                    String url = spServer.getString(
                            "serverAddress",
                            "http://"
                                    + getResources().getStringArray(
                                    R.array.serverAddress)[0]);
                    List<NameValuePair> parms = new ArrayList<NameValuePair>();
                    parms.add(new BasicNameValuePair("action", "GetAgentInfo"));
                    parms.add(new BasicNameValuePair("BusinessAccount",
                            Mglobal.getBusinessAccount()));
                    String operate = "/Interface/MobileClient/Login.ashx";
                    JSONTokener jsonParser = new JSONTokener(Utility.PostData(url,
                            operate, parms));
                    SplashScreen.myLog(" <----获取oem--->" + jsonParser);
                    SplashScreen.myLog(url + " : " + operate + " : " + parms);
                    JSONObject agentInfo = (JSONObject) jsonParser.nextValue();
                    // getBoolean throws when the key is missing, which ends in the catch with Path
                    // still unset.
                    boolean retValue = agentInfo.getBoolean("success");
                    boolean isAgent = agentInfo.getBoolean("isAgent");
                    //保存是否为代理商
                    getSharedPreferences("UserInfo",Context.MODE_PRIVATE).edit()
                            .putBoolean("isAgent", isAgent)
                            .commit();
                    if (retValue) {
                        String CompanyName = agentInfo.getString("CompanyName");
                        String Linktel = agentInfo.getString("LinkTel");
                        String Title = agentInfo.getString("Title");
                        // The login logo is saved under a fixed file name.
                        String Logo = "myoem";
                        String LoginLogoStream = agentInfo
                                .getString("LoginLogoStream");
                        String Background = agentInfo
                                .getString("LaunchLogoName");
                        String BackgroundStream = agentInfo
                                .getString("LaunchLogoStream");
                        String path = GetPhotoDir();
                        String webSiteAddress = agentInfo.getString("WebAddress");

                        SaveOemInfo(CompanyName, Linktel, Title, Logo,
                                Background,
                                webSiteAddress);
                        // Both images go to the folder from GetPhotoDir; the logo uses the fixed
                        // name and the background uses the name the server sent.
                        SaveImage(LoginLogoStream, Logo, path, true);
                        SaveImage(BackgroundStream, Background, path, false);
                    } else {
                        OemSP.edit().putString("Path", GetPhotoDir()).commit();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uses external storage when it is mounted and the data directory otherwise, then appends
     * PHOTOPATH; this is separate from Utility.GetPhotoDir used for the print images.
     */
    private static String GetPhotoDir() {
        String path = "";
        if (!android.os.Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            path = android.os.Environment.getDataDirectory() + PHOTOPATH;
        else
            path = android.os.Environment.getExternalStorageDirectory()
                    + PHOTOPATH;
        return path;
    }

    private void SaveOemInfo(String CompanyName, String Linktel, String Title,
                             String Logo, String Background, String webSiteAddress) {

        // Each value is committed on its own; Path is the marker GetOemInfo checks, so once it is
        // written later starts skip the branding request.
        OemSP.edit().putString("CompanyName", CompanyName).commit();
        OemSP.edit().putString("Linktel", Linktel).commit();
        OemSP.edit().putString("Logo", Logo).commit();
        OemSP.edit().putString("Background", Background).commit();
        OemSP.edit().putString("Title", Title).commit();
        OemSP.edit().putString("Path", GetPhotoDir()).commit();
        OemSP.edit().putString("WebSiteAddress", webSiteAddress).commit();
    }

    /**
     * Decodes base64 and writes the bytes unchanged to ImageName inside path, creating the folder
     * when needed. A null decode or a failed folder creation ends early, the latter also clearing
     * the branding preferences; an IOException is printed and swallowed.
     */
    public static void SaveImage(Object base64Stream, String ImageName,
                                 String path, boolean isLogoAdapter) {
        SplashScreen.myLog("保存 地址---> " + path + " --- 名称---> " + ImageName);
        try {
            byte[] buff = Base64Utility.decode(base64Stream.toString());
            if (buff == null)
                return;
            File file = new File(path);
            if (!file.exists()){
                if (!file.mkdirs()){
                    OemSP.edit().clear().commit();
                    SplashScreen.myLog("----> 保存照片到本地失败!");
                    return;
                }
            }
            File myCaptureFile = new File(path, ImageName);
            // Both paths are made canonical and the file must lie under the folder, so a name such
            // as "../x" that resolves outside it is refused.
            if (!myCaptureFile.getCanonicalPath().startsWith(
                    file.getCanonicalPath() + File.separator)) {
                SplashScreen.myLog("----> 保存照片到本地失败!");
                return;
            }
            if (!myCaptureFile.exists())
                myCaptureFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myCaptureFile));
            // The stream is closed in finally even when a write fails.
            try {
                bos.write(buff);
                bos.flush();
            } finally {
                bos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the heartbeat first; while connected it then sends an asynchronous logout with the
     * user name and no callback, and destroys the remote client.
     */
    private void exit() throws Exception {
        NetworkService.StopHeart();
        if (ServiceSocketClient.INSTANCE.IsConnected()) {

            // 释放资源
            NetworkService.getRemoteClient().CallAsync("UserLogin/Logout",
                    new Object[] { Mglobal.getUserName() }, null, null);
            // 退出
            NetworkService.getRemoteClient().destroy();
        }
    }

    /**
     * 获取用户的信息
     */
    public void loadUserInfo() {
        // Refreshes user and store info with a blocking call; the answer is used only when it has
        // exactly four entries, taking indices 0 and 3.
        new Thread() {
            public void run() {
                try {
                    Object[] arr = NetworkService.getRemoteClient().Call(
                            "SetLogic/GetUserInfo", new Object[] {});
                    if (arr.length == 4) {
                        // 解析结果
                        // [0] 基本门店信息 [3]门店信息
                        DataRecord dr = DataRecord.Parse(arr[0].toString());
                        // 保存基本门店信息对象
                        Global.setUserInfo(dr);
                        // 保存门店信息对象
                        DataRecord dd = DataRecord.Parse(arr[3].toString());
                        Global.setChainStoreInfo(dd);
                    }
                } catch (Exception ex) {
                    ThrowException(ex);
                }

            };

        }.start();
    }

    // 处理返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 with RESULT_OK turns off auto-login, ends the session and exits the app;
        // request code 10, set by the settings entry, reloads the desktop grids when the result
        // carries IsSetShortCut true.
        if (requestCode == 2) {
            switch (resultCode) {
                case RESULT_OK:
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                SharedPreferences SpUser = getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
                                SpUser.edit().putBoolean("AutoLogin", false).commit();

                                exit();
                            } catch (Exception e) {
                                ThrowException(e);
                            } finally {
                                ExitApplication();
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("IsSetShortCut", false)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // InitListView only starts its own thread, so the DismissProDlg below runs
                        // right away; InitListView's UI step dismisses the dialog again later.
                        ShowProDlg("加载中...");
                        InitListView();
                        DismissProDlg();
                    }
                }).start();
            }

        }
    }




    //按返回键或Home键回到桌面，使程序在后台运行
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back or Home launches the home screen instead of finishing, so the activity stays alive
        // in the background and the key counts as handled. The single | evaluates both
        // comparisons, and the assignment keeps the result for the return.
        if (ret=((keyCode==KeyEvent.KEYCODE_BACK|keyCode==KeyEvent.KEYCODE_HOME))){
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
        else {
            ret= super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /*
     * 释放广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onResume registered, drops the title listener and releases
        // the login sound player.
        unregisterReceiver(backReceiver);
        setTitleOnTouchListen(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        SplashScreen.myLog(" ------->>> destory !!! mainacti");
    }

    //处理返回的广播
    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to one overload of the parent group's backToPreviousAct; what they
            // do is defined by that group.
            if (intent.getAction().equals(MainAct.backMainAct)) {
                System.out.println("回退首页");
                ((NewBaseActivityGroup)getParent()).backToPreviousAct(true);
            } else if (intent.getAction().equals(MainAct.rePay)) {
                System.out.println("回退两个页面");
                ((NewBaseActivityGroup)getParent()).backToPreviousAct();
            }
        }
    };


    /*
     * 得到基本logo
     */
    public void getPrintLogo() {
        // Sends the saved logo path with a blocking call; a non-empty first result is written as
        // print_logo.bmp through SaveImage and the second result is saved as the new path, while
        // an empty first result clears the saved path.
        new Thread() {
            public void run() {
                try {
                    String oldPath = getSharedPreferences("UserInfo",Context.MODE_PRIVATE).getString("print_path","");
                    String action="SetLogic/GetPrintLogo";
                    // 同步获取打印logo
                    Object[] result = NetworkService.getRemoteClient().Call(action,new Object[]{oldPath});
                    if(result.length > 0){
                        if (!"".equals(result[0].toString())){
                            SaveImage(result[0].toString(), photoName, Utility.GetPhotoDir()+ Mglobal.getBusinessAccount(),false);
                            // 将解析出来的 LOGO 路径存入本地
                            getSharedPreferences("UserInfo",Context.MODE_PRIVATE).edit()
                                    .putString("print_path", result[1].toString()).commit();
                        }else{
                            getSharedPreferences("UserInfo",Context.MODE_PRIVATE).edit()
                                    .putString("print_path", "")
                                    .commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            };
        }.start();
    }


    /**
     * 修改商家信息
     */
    public void modifyBusinessInfo(){
        // Builds a dialog sized to the screen width less 30 and its window height less 50,
        // prefilled with the business name; the OK handler validates the fields and starts
        // editBusinessInfo.
        View view = LayoutInflater.from(this).inflate(R.layout.businessinfo, null);
        builder = new Dialog(this,R.style.dialog_background);
        builder.setTitle("修改商家信息");
        builder.setContentView(view);
        builder.getWindow().setLayout(Global.getWidth()-30, builder.getWindow().getAttributes().height-50);

        builder.show();


        final EditText bsNameEd = (EditText) view.findViewById(R.id.businesinfo_name_ed);
        final EditText bsLinkedEd = (EditText) view.findViewById(R.id.businesinfo_linked_ed);
        final EditText bsPw01Ed = (EditText) view.findViewById(R.id.businesinfo_pw01_ed);
        final EditText bsPw02Ed = (EditText) view.findViewById(R.id.businesinfo_pw02_ed);

        Button okBtn = (Button) view.findViewById(R.id.businesinfo_ok_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.businesinfo_cancel_btn);
        //默认商家名称
        bsNameEd.setText(Global.getBusinessName());
        TextView tv = (TextView) view.findViewById(R.id.businesinfo_name_tv);
        UtilTool.getFocus(tv);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: name, contact, password, repeat, then equality; the first
                // failure shows a toast, focuses that field and keeps the dialog open.
                if (bsNameEd.getText().toString().equals("")) {
                    ShowToast("商家名称不能为空！");
                    UtilTool.getFocus(bsNameEd);
                    return;
                }
                if (bsLinkedEd.getText().toString().equals("")) {
                    ShowToast("联系人不能为空！");
                    UtilTool.getFocus(bsLinkedEd);
                    return;
                }
                if (bsPw01Ed.getText().toString().equals("")) {
                    ShowToast("密码不能为空！");
                    UtilTool.getFocus(bsPw01Ed);
                    return;
                }
                if (bsPw02Ed.getText().toString().equals("")) {
                    ShowToast("重复密码不能为空！");
                    UtilTool.getFocus(bsPw02Ed);
                    return;
                }
                if (!bsPw01Ed.getText().toString().equals(bsPw02Ed.getText().toString())) {
                    ShowToast("两次密码不一致!");
                    UtilTool.getFocus(bsPw01Ed);
                    return;
                }
                // The dialog is canceled right after the request starts; the progress dialog stays
                // until the result arrives.
                ShowProDlg("正在修改...");
                editBusinessInfo(bsNameEd.getText().toString(),bsLinkedEd.getText().toString(),bsPw01Ed.getText().toString());
                builder.cancel();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
    }
    /**
     * 修改商家信息
     * @param bsName
     * @param linkedName
     * @param pw
     */
    public void editBusinessInfo(final String bsName,final String linkedName,final String pw){
        // Sends account, name, contact and password with a blocking call; index 0 is read as a
        // boolean and index 1 is the message shown afterwards in every case.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String action ="SetLogic/ModifyBuinessInfo";
                    final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{Mglobal.getBusinessAccount(),bsName,linkedName,pw});
                    for (int i = 0; i < results.length; i++) {
                        SplashScreen.myLog("修改商户信息---> "+results[i]);
                    }
                    UpdateView(new ViewUpdate() {

                        @Override
                        public void OnUpdate() {

                            // Only on success are the title, business name, titleName and stored
                            // password updated; the progress dialog is dismissed either way.
                            if(Boolean.parseBoolean(results[0].toString())){
                                MainAct.this.setTitle(bsName+"["+Global.getStoreName()+"]");
                                Global.setBusinessName(bsName);
                                titleName =bsName+"["+Global.getStoreName()+"]";
                                Global.setPassWord(pw);
                                builder.dismiss();
                            }
                            //关闭进度条框，清除资源
                            DismissProDlg();
                        }
                    });
                    ShowMsgBox(results[1].toString(), "提示", "确定", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    ThrowException(e);
                }

            }
        }).start();

    }
}
