/*
 * Holds process-wide state for the app. Android creates it as the Application, and onCreate
 * publishes the instance so getInstance can hand it out; before that it returns null. Most fields
 * are per-instance session data behind plain getters and setters. Several, such as the server URL,
 * user name, host, parameters, user agent, cookies and the module-launch flag, are static and
 * shared even when written through instance setters. setModules rebuilds the print module list,
 * and setImei triggers device detection, which fills whichMachine for getMachineMode.
 */
package draderel.AndroidClient.Components;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;

import android_serialport_api.RFID_Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.cookie.Cookie;
import org.w3c.dom.Document;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Exception.CatchExceptionHanlder;
import draderel.AndroidClient.HardwareFactory.FuyouPosUtils;

public class Mglobal extends Application {

	public static final int BUSINESS_TYPE_OPERATION = 1;

	public static final int BUSINESS_TYPE_MANAGEMENT = 2;
	public final static int BUSINESS_TYPE_STATISTICS = 3;
	 public static final int HAVING_GIFTITEM_LENGTH = 9196;
	 
	/**
	 * Set in onCreate and static, so getInstance works without a Context.
	 */
	private static Mglobal mGlobal = null;
	private CatchExceptionHanlder catchExceptionHanlder;
	/**
	 * Each iterator sees a snapshot, so code iterating the print list while setPrintModules clears
	 * and refills it gets no ConcurrentModificationException, though the snapshot may be empty or
	 * partly refilled.
	 */
	private CopyOnWriteArrayList<IModule> printModules = new CopyOnWriteArrayList<IModule>();

	private boolean isLocalPrint = true;// 是否本地打印
	private boolean isAutoPrint = true;// 是否自动弹出打印
	/**
	 * 使用模块列表
	 */
	private static List<IModule> usedModules = new ArrayList<IModule>();

	/**
	 * 模块启动状态，当正在其他模块一般运行时，不能应用其它模块
	 */
	private static boolean isLaunching = false;

	/**
	 * 网络路径
	 */
	private static String httpUrl = null;
	private static boolean httpModule = true;
	public static Boolean SET_DNS = false;
	/**
	 * 参数
	 */
	private static DataRecord ParaMeter = new DataRecord();
	/**
	 * 算法配置信息
	 */
	private Map<String, Object> designformulas;
	/**
	 * 个性化参数取值
	 */
	private Map<String, Object> control_memberconsume;
	/**
	 * 存放会员info
	 */
	private Object[] initialMemberData;
	/**
	 * menus加载的时候默认全部消费
	 */
	private double totalMoney;
	
	/**
	 * 
	 * 结账的时候，显示总张数
	 */
	private String numberGoods;

	/**
	 * 结账的时候，显示应付金额
	 */
	private double checkoutTotalPaid;

	/**
	 * 是否支持远程更换连锁店操作
	 */
	private boolean IsAllowChangeOperateChainStore = false;

	/**
	 * 消费界面备注新增
	 */
	private String otherNameOnConsume;
	/**
	 * 加储值面板操作员
	 */
	private String operator;
	/**
	 * 企业ID
	 */
	private String storeGuid;
	/**
	 * 程序包含的模块列表
	 */
	private List<IModule> modules;
	/**
	 * 网上预约的方式状态
	 */
	private DataRecord callList;
	/**
	 * 程序主界面xml树
	 */
	private Document menuDoc;
	/**
	 * 登陆用户帐号信息，包括总店帐号与分店帐号
	 */
	private DataRecord userInfo = new DataRecord();
	/**
	 * 加储值充值时，检查顾客是否完善数据
	 */
	private DataRecord completeRegula = new DataRecord();
	/**
	 * 总店信息
	 */
	private DataRecord chainStoreInfo;
	private ArrayList<Map<String, String>> goodsTypeList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> goodsPackageList = new ArrayList<Map<String, String>>();
	/**
	 * Their setters replace these lists, except setGoodsItemList, which refills the existing list
	 * in place.
	 */
	private ArrayList<Map<String, Object>> goodsItemList = new ArrayList<Map<String, Object>>();
	/**
	 * 加储值消费界面计算时使用
	 */
	private List<Map<String, String>> goodsList = new ArrayList<Map<String, String>>();
	/**
	 * 加储值消费面板 调用charging优惠券，会保存到Goods里面，显示到消费面板，跟商品一起提交charing
	 */
	private List<Map<String, String>> couponList = new ArrayList<Map<String, String>>();
	/**
	 * 礼品包
	 */
	private List<Map<String, String>> giftTypeList = new ArrayList<Map<String, String>>();

	/*
	 * 获取加赠的金额和赠送金额
	 */
	private String addPlusValue;
	private String addActuallyValue;

	private boolean LessAlarmIsCanConsume;

	private boolean UnMemberIsDiscount;

	private String storeName;
	private String businessName;
	private String businessTel;
	/**
	 * userName, businessAccount and host are static, so their static getters need no instance,
	 * while the setters write them through an instance.
	 */
	private static String userName;
	private String userAccount;
	private String passWord;
	private static String businessAccount;
	private String cardType;
	private String billFooter;
	private static String host;
	private String payGatewayType;
	private Boolean isfirst = true;
	/**
	 * 程序界面分辨率
	 */
	private int width;
	private int higth;
	// 消费界面 商品
	private int usedConuponflag = -1;
	/**
	 * 手机识别码
	 */
	private String imei;
	private String[] MACHINE_WORD = new String[]{"手机", "POS机", "把握手机pos"};
	/**
	 * Device code from whichOfMachine: 0 until detection finds something, then 1 to 4;
	 * getMachineMode names codes 0 to 3.
	 */
	public static int whichMachine = 0;

	private int movePayMode = 0;
	// 加的静态方法
	public static Mglobal getInstance() {
		// Returns null until onCreate has run.
		return mGlobal;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mGlobal = this;
		
		SharedPreferences preferences = getSharedPreferences("FixServer", Context.MODE_PRIVATE);
		// Read from the private "FixServer" preferences under key "fix", false when unset;
		// FIX_SERVER stays null until this runs.
		FIX_SERVER = preferences.getBoolean("fix", false);
	}
	
	public static Boolean FIX_SERVER;
	

	public String getAddActuallyValue() {
		return addActuallyValue;
	}

	public void setAddActuallyValue(String addActuallyValue) {
		this.addActuallyValue = addActuallyValue;
	}

	public String getAddPlusValue() {
		return addPlusValue;
	}

	public void setAddPlusValue(String addPlusValue) {
		this.addPlusValue = addPlusValue;
	}

	public void setHttpUrl(String httpUrls) {
		SplashScreen.myLog(" --->> setting htturl"+httpUrls);
		this.httpUrl = "http://"+httpUrls+"/";
	}
	public void setHttpUrlSave(String url){
		httpUrl = url;
	}
	public static String getHttpUrl() {
		return httpUrl;
	}
	public void setHttpModule(boolean HttpModule){
		httpModule = HttpModule;
	}
	public static boolean getHttpModule(){
		return httpModule;
	}
	private static String userAgent;
	public void setUserAgent(Context context) {
		// Builds a throwaway WebView only to read the default user-agent string, which is kept in
		// a static so getUserAgent needs no instance.
		WebView webview = new WebView(context);
		webview.layout(0, 0, 0, 0);
		WebSettings settings = webview.getSettings();
		this.userAgent = settings.getUserAgentString();
	}
	public static String getUserAgent() {
		return userAgent;
	}

	private static List<Cookie> sessionIdList;

	public static void setSessionIdList(List<Cookie> list) {
		// Keeps the list reference it is given, so later changes by the caller show through.
		sessionIdList = list;
	}

	public static List<Cookie> getSessionIdList() {
		return sessionIdList;
	}

	public void setusedConuponflag(int flag) {
		this.usedConuponflag = flag;
	}

	public int getusedConuponflag() {
		return usedConuponflag;
	}

	public void setControl_memberconsume(
			Map<String, Object> memberconsume) {
		this.control_memberconsume = memberconsume;
	}

	public Map<String, Object> getControl_memberconsume() {
		return control_memberconsume;
	}

	public void setTotalMoney(double money) {
		this.totalMoney = money;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public String getNumberGoods() {
		return numberGoods;
	}

	public void setNumberGoods(String str) {
		numberGoods = str;
	}

	public double getCheckoutTotalPaid() {
		return checkoutTotalPaid;
	}

	public void setCheckoutTotalPaid(double checkout) {
		this.checkoutTotalPaid = checkout;
	}

	public void setOperateChainStore(boolean operateChainStore) {
		this.IsAllowChangeOperateChainStore = operateChainStore;
	}

	public boolean getOperateChainStore() {
		return IsAllowChangeOperateChainStore;
	}

	public void setLessAlarmIsCanConsume(boolean IsCanConsume) {
		this.LessAlarmIsCanConsume = IsCanConsume;
	}

	public boolean getLessAlarmIsCanConsume() {
		return LessAlarmIsCanConsume;
	}

	public void setLoadstroeGuid(String guid) {
		this.storeGuid = guid;
	}

	public String getLoadstroeGuid() {
		return storeGuid;
	}

	public void setUnMemberIsDiscount(boolean IsDiscount) {
		this.UnMemberIsDiscount = IsDiscount;
	}

	public boolean getUnMemberIsDiscount() {
		return UnMemberIsDiscount;
	}

	public void setDesignformulas(Map<String, Object> map) {
		this.designformulas = map;
	}

	public Map<String, Object> getDesignformulas() {
		// Returns null for an empty map; the map must have been set first, because size() is
		// called on it.
		return designformulas.size() > 0 ? designformulas : null;
	}

	public String getBillFooter() {
		return billFooter;
	}

	public void setBillFooter(String Footer) {
		this.billFooter = Footer;
	}

	public String getOtherNameOnConsume() {
		return otherNameOnConsume;
	}

	public void setOtherNameOnConsume(String otherName) {
		this.otherNameOnConsume = otherName;
	}

	public boolean getAutoPrint() {
		return isAutoPrint;
	}

	public void setAutoPrint(boolean AutoPrint) {
		this.isAutoPrint = AutoPrint;
	}

	public boolean getLocalPrint() {
		return isLocalPrint;
	}

	public void setLocalPrint(boolean LocalPrint) {
		this.isLocalPrint = LocalPrint;
	}

	public String getCardType() {
		return cardType;

	}

	public void setCardType(String Type) {
		this.cardType = Type;
	}

	public String getImei() {
		return imei;
	}

	public String getBusinessTel() {
		return businessTel;
	}

	public void setBusinessTel(String business) {
		this.businessTel = business;
	}

	public Object[] getInitialMemberData() {
		return initialMemberData;
	}

	public void setInitialMemberData(Object[] MemberData) {
		this.initialMemberData = MemberData;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operatorl) {
		this.operator = operatorl;
	}

	public String getPayGatewayType() {
		return payGatewayType;
	}

	public void setPayGatewayType(String payGatewa) {
		this.payGatewayType = payGatewa;
	}

	public DataRecord getCallList() {
		return callList;
	}

	public void setCallList(List list) throws Exception {
		// Appends one row through AddRow instead of replacing callList, so earlier rows remain.
		this.callList.AddRow(list);
	}

	public static List<IModule> getUsedModules() {
		return usedModules;
	}

	/**
	 * Reads the static flag, so every caller shares one launch state.
	 */
	public boolean getLaunchingState() {
		return isLaunching;
	}

	public static void setLaunchingState(boolean isLaunchin) {
		isLaunching = isLaunchin;
	}

	public Document getMenus() {
		return menuDoc;
	}

	public void setMenus(Document menuDo) {
		this.menuDoc = menuDo;
	}

	public List<IModule> getModules() {
		return modules;
	}

	public void setModules(List<IModule> moduless) {
		// Assigning modules also rebuilds printModules, so the list passed in must be non-null.
		this.modules = moduless;
		setPrintModules();
	}

	public static String getUserName() {
		return userName;
	}

	public void setUserName(String userNamel) {
		userName = userNamel;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeNamel) {
		storeName = storeNamel;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWordl) {
		passWord = passWordl;
	}

	public void setBusinessName(String businessNamel) {
		businessName = businessNamel;
	}

	public static String getBusinessAccount() {
		return businessAccount;
	}

	public void setBusinessAccount(String businessAccountl) {
		businessAccount = businessAccountl;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccountl) {
		userAccount = userAccountl;
	}

	public static String getHost() {
		return host;
	}

	public void setHost(String Host) {
		host = Host;
	}

	public DataRecord getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(DataRecord userInfol) {
		this.userInfo = userInfol;
	}

	public DataRecord getCompleteRegula() {
		return completeRegula;
	}

	public void setCompleteRegula(DataRecord record) {
		// The previous record is cleared before it is replaced, so anyone still holding it sees it
		// emptied.
		this.completeRegula.clear();
		this.completeRegula = record;

	}

	public static DataRecord getParaMeter() {
		return ParaMeter;
	}

	public void setParaMeter(DataRecord Meter) {
		// Writes the static field, replacing the parameters for every caller.
		this.ParaMeter = Meter;
	}

	public DataRecord getChainStoreInfo() {
		return chainStoreInfo;
	}

	public void setChainStoreInfo(DataRecord chainStoreInfol) {
		this.chainStoreInfo = chainStoreInfol;
	}

	public ArrayList<Map<String, String>> getGoodsTypeList() {
		return goodsTypeList;
	}

	public void setGoodsTypeList(
			ArrayList<Map<String, String>> goodsTypeListl) {
		this.goodsTypeList = goodsTypeListl;
	}

	public ArrayList<Map<String, String>> getGoodsPackageList() {
		return goodsPackageList;
	}

	public void setGoodsPackageList(
			ArrayList<Map<String, String>> goodsPackageListl) {
		this.goodsPackageList = goodsPackageListl;
	}

	public List<Map<String, Object>> getGoodsItemList() {
		return goodsItemList;
	}

	public void setGoodsItemList(List<Map<String, Object>> goodsItemListl) {
		// Refills the existing list so references from getGoodsItemList stay live; passing that
		// same list clears it before the copy and leaves it empty.
		this.goodsItemList.clear();
		for(int i=0;i<goodsItemListl.size();i++){
			this.goodsItemList.add(goodsItemListl.get(i));
		}
	}

	public List<Map<String, String>> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Map<String, String>> goodsListl) {
		// Unlike setGoodsItemList, this swaps the reference, so lists fetched earlier no longer
		// follow it.
		this.goodsList = goodsListl;
	}

	public List<Map<String, String>> getCouponList() {
		return couponList;
	}

	public void setCouponList(
			List<Map<String, String>> couponListl) {
		this.couponList = couponListl;
	}

	public List<Map<String, String>> getGiftTypeList() {
		return giftTypeList;
	}

	public void setGiftTypeList(List<Map<String, String>> giftTypeListl) {
		// Refills in place like setGoodsItemList; passing the list from getGiftTypeList leaves it
		// empty.
		this.giftTypeList.clear();
		for(int i=0;i<giftTypeListl.size();i++){
			this.giftTypeList.add(giftTypeListl.get(i));
		}
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int widthl) {
		this.width = widthl;
	}

	public int getHigth() {
		return higth;
	}

	public void setHigth(int higthl) {
		this.higth = higthl;
	}

	public void setIsfirst(Boolean first) {
		this.isfirst = first;
	}

	public boolean getIsfirst() {
		return isfirst;
	}

	public void setImei(String imeis) {
		SplashScreen.myLog(" ------------->>>Setimei comein");
		this.imei = imeis;
		// Each new IMEI reruns device detection.
		whichOfMachine();
	}

	public CopyOnWriteArrayList<IModule> getPrintModules() {
		return printModules;
	}

	/*
	 * 自定义的打印模块
	 */
	public void setPrintModules() {
		// Copies every app module and then appends a new hand-over module last, so the print list
		// holds one more entry than modules.
		this.printModules.clear();
		for (int i = 0; i < modules.size(); i++) {
			this.printModules.add(modules.get(i));
		}
		draderel.AndroidClient.HandOver.Module handModule = new draderel.AndroidClient.HandOver.Module();
		this.printModules.add(handModule);
	}
	
	
	public void whichOfMachine(){
		// Build.MODEL substrings are checked in a fixed order and the first match wins, giving
		// codes 4, 3 and then 2. Other models probe for a serial port and get 1 if one is found;
		// otherwise whichMachine keeps its earlier value.
		try {
			if (android.os.Build.MODEL.contains("363LB POS")) {
				whichMachine = 4;
			} else if (android.os.Build.MODEL.contains("WIZARHAND_Q1")) {
				whichMachine = 3;
			}else if (android.os.Build.MODEL.contains("P8000")) {
				whichMachine = 2;
				// If this throws, whichMachine is already 2 and stays so after the catch.
				FuyouPosUtils.InitDev();
			} else {
					RFID_Util rfidUtie = new RFID_Util();
					if (rfidUtie.getSerialPort() != null) {
						whichMachine = 1;// 1:有串口的机器
					}
			}
		} catch (Exception e) {
			// Any failure is only printed; detection then leaves whichMachine as it stood.
			e.printStackTrace();
		}
	}
	/**
	 * Maps codes 0 to 3 to names; any other code, including 4, gives an empty string.
	 */
	public static String getMachineMode(){
		String MachineMode = "";
		if (whichMachine == 0) {
			MachineMode = "phone";
		} else if (whichMachine == 1) {
			MachineMode = "haodexin";
		} else if (whichMachine == 2) {
			MachineMode = "fuyou";
		}else if (whichMachine == 3) {
			MachineMode = "wizar";
		}
		return MachineMode;
	}
	public int getMovepayMode() {
		return movePayMode;
	}
	public void setMovePayMode(int movePayMode) {
		this.movePayMode = movePayMode;
	}
}
