/*
 * Runs the shift handover screen, from loading the shift statistics to submitting the handover and
 * returning to login. On creation it opens a progress dialog and makes two remote calls. The first
 * fills the summary tab and copies each figure into HandOverPrintUtil's static fields. The second,
 * on its own thread, builds an HTML table per payment method that a WebView on the second tab
 * shows. The hand-up and hand-down fields recompute the shift balance from totalHandAmount as they
 * change. Confirming runs AddShiftNote on a worker thread, which stores the server reply in
 * results and either opens the print view or shows the server message before returnLogin.
 */
package draderel.AndroidClient.AndroidClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Communication.ServiceSocketClient;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.HandOver.HandOverPrintUtil;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Runs as a child of an activity group: navigation casts getParent() to MainGroupAct or
 * NewBaseActivityGroup to start sub-activities, so it must be hosted inside such a group.
 */
public class HandOverAct extends BaseActivityChild
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidclient_handover);
        // The dialog opened here is dismissed along getGetShiftStaticsWithTable's path, by addHtml
        // or by its empty-result branch; LoadShiftStatics does not dismiss it.
        this.ShowProDlg("加载中...");
        // InitComponents must come first, because both loaders below write into the views it looks
        // up and SetPanel needs panel and tempLayout.
        InitComponents();
        LoadShiftStatics();
        // Fills tableList and then the WebView inside otherLayout, which is shown when the second
        // tab is picked.
        getGetShiftStaticsWithTable();
        // Index 0 shows tempLayout, which matches btnTemp starting disabled in InitComponents.
        SetPanel(0);
        
    }
    
    /**
     * Runs each time the activity resumes, so the title and button label set here are reapplied on
     * every return to this screen, not only after onCreate.
     */
    @Override     
    protected void onResume() { 
    	//此处为页面名  
		super.onResume();
		this.setTitle("交班");
		this.setButtonContent("返回");
		// results is only assigned by AddShiftNote. Once a handover call has returned at least
		// three items with a true flag, coming back to this screen (for example from the print view) shows the
		// server message, and both OK and cancel lead to returnLogin.
		if(results!=null&&results.length>=3&&Boolean.valueOf(results[0].toString()))
    	{
    		this.ShowMsgBox(results[1].toString(), "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				returnLogin();
    			}
    		}, new DialogInterface.OnCancelListener() {
    			
    			@Override
    			public void onCancel(DialogInterface arg0) {
    				returnLogin();
    			}
    		});
    	}
	}
    
    /**
     * Looks up the tab buttons and panel in the main layout and inflates the two tab pages. It
     * then finds their child views and wires the amount watchers, the confirm menu item and the
     * history menu item.
     */
    private void InitComponents() //初始化组件
    {
        btnTemp=(Button)findViewById(R.id.androidClient_handOver_temp_btn);
        btnOther=(Button)findViewById(R.id.androidClient_handOver_other_btn);
        panel=(LinearLayout)findViewById(R.id.androidClient_handOver_panel);   
        
        LayoutInflater infla= android.view.LayoutInflater.from(this);
		// Inflated with a null root so SetPanel can remove and re-add the same page objects to
		// panel; the child lookups below go through these page objects, not findViewById on the
		// activity.
		tempLayout=(RelativeLayout)infla.inflate(R.layout.androidclient_handover_temp,null);
		otherLayout=(LinearLayout)infla.inflate(R.layout.androidclient_handover_other,null);
		tableWebView=(WebView)otherLayout.findViewById(R.id.handOver_table_webView);
		txtHandTime=(TextView)tempLayout.findViewById(R.id.androidclient_handOver_handTime_txt);
		txtLastTotalMoney=(TextView)tempLayout.findViewById(R.id.handOver_lastTotalMoney_txt);//上一班结余金额
		
		txtTotalCashIn=(TextView)tempLayout.findViewById(R.id.handOver_totalCashIn_txt);//现金收入总额

		txtTotalCardIn=(TextView)tempLayout.findViewById(R.id.handOver_totalCardIn_txt);//银行卡收入总额
		txtTotalValueIn=(TextView)tempLayout.findViewById(R.id.handOver_totalValueIn_txt);//储值卡收入总额
		txtTotalCountIn=(TextView)tempLayout.findViewById(R.id.handOver_totalCountIn_txt);//次卡收入总额
		txtTotalAmount=(TextView)tempLayout.findViewById(R.id.handOver_totalAmount_txt);//合计总金额
		txtHandAmount=(TextView)tempLayout.findViewById(R.id.handOver_handAmount_txt);//本班结存
		txtUserAccount=(TextView)tempLayout.findViewById(R.id.handOver_userAccount_txt);//交班人
		
		edtHandUp=(EditText)tempLayout.findViewById(R.id.handOver_handUp_edt);//交给上级
		edtHandDown=(EditText)tempLayout.findViewById(R.id.handOver_handDown_edt);//交给下级
		
		edtMeno=(EditText)tempLayout.findViewById(R.id.handOver_meno_txt);//备注
		txtTotalMember=(TextView)tempLayout.findViewById(R.id.handOver_totalMember_txt);//新发放会员数
        txtTotalCount=(TextView)tempLayout.findViewById(R.id.handOver_totalCount_txt);//次卡金额
        txtTotalValueOut=(TextView)tempLayout.findViewById(R.id.handOver_totalValueOut_txt);//储值卡支出总额
        txtTotalGift=(TextView)tempLayout.findViewById(R.id.handOver_totalGift_txt);//赠品兑换次数
        txtTotalPointIn=(TextView)tempLayout.findViewById(R.id.handOver_totalPointIn_txt);//积分收入总额
        txtTotalPointOut=(TextView)tempLayout.findViewById(R.id.handOver_totalPointOut_txt);//积分支出总额
        txtUnDoCount=(TextView)tempLayout.findViewById(R.id.handOver_UnDoCount_txt);//撤销单数
        
		// The disabled button marks the active tab: each click handler disables its own button,
		// enables the other and switches the panel page.
		btnTemp.setEnabled(false);
        btnOther.setEnabled(true);
        
        btnTemp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnTemp.setEnabled(false);
		        btnOther.setEnabled(true);
		        SetPanel(0);
			}
		});
        
        btnOther.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	btnTemp.setEnabled(true);
                btnOther.setEnabled(false);
                SetPanel(1);
            }
        });
        
        
        
        // Recomputes the balance whenever the hand-up amount changes. Both fields are read and
        // rounded to cents, and hand-up is capped at totalHandAmount before the balance is shown
        // as totalHandAmount + handdown - handup. With a total of 500, hand-up 120.456 becomes
        // 120.46 and the balance shows 379.54.
        edtHandUp.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				double handup = 0;
    			double handdown = 0;
    			// Empty text and text starting with '.' count as 0, so ".5" is treated as 0; any
    			// other text goes to Double.valueOf and must parse as a number.
    			if(edtHandUp.getText().toString().length()>0 && !edtHandUp.getText().toString().startsWith(".")){
    				handup = Math.round(Double.valueOf(edtHandUp.getText().toString())*100)/100.0;
    			}
    			if(edtHandDown.getText().toString().length()>0 && !edtHandDown.getText().toString().startsWith(".")){
    				handdown = Math.round(Double.valueOf(edtHandDown.getText().toString())*100)/100.0;
    			}
    			// When the cap applies, e.clear() and e.append() fire this watcher again. The
    			// first pass sees empty text and the second sees "500.0", which is not above a
    			// total of 500, so the rewriting stops after one cap.
    			if(handup>totalHandAmount && handup > 0){
    				handup = totalHandAmount;
    				e.clear();
    				e.append(String.valueOf(handup));
    			}
    			txtHandAmount.setText(String.format("%.2f", totalHandAmount + handdown - handup));
				
			}
		});
        
        // Same balance formula as the hand-up watcher, but hand-down has no cap. With a total of
        // 500, hand-up 100 and hand-down 50, the balance shows 450.00.
        edtHandDown.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				double handdown = 0;
    			double handup = 0;
    			if(edtHandDown.getText().toString().length()>0 && !edtHandDown.getText().toString().startsWith(".")){
    				handdown = Math.round(Double.valueOf(edtHandDown.getText().toString())*100)/100.0;
    			}
    			if(edtHandUp.getText().toString().length()>0 && !edtHandUp.getText().toString().startsWith(".")){
    				handup = Math.round(Double.valueOf(edtHandUp.getText().toString())*100)/100.0;
    			}
    			txtHandAmount.setText(String.format("%.2f", totalHandAmount + handdown - handup));
				
			}
		});
        
		// Each click inflates a fresh dialog view, so the dialog always opens with a new checkbox
		// and no earlier choice carried over.
		menuConfirm=(MenuItem)findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	LayoutInflater li = LayoutInflater.from(HandOverAct.this);   
        		View view=li.inflate(R.layout.handoveract_handdialog, null);
        		
        		// Reassigned on every click so the positive button below reads the checkbox of the
        		// dialog actually shown.
        		isSendSmsCh=(CheckBox)view.findViewById(R.id.handover_hand_dialog_issendSms_ch);
        		
        		AlertDialog.Builder builder=new AlertDialog.Builder(HandOverAct.this);
        		builder.setTitle("确定要交班？");
        		builder.setView(view);

        		
        		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
        			
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				ShowProDlg("正在交班...");
        				// The checkbox state is sent to the server as the string "true" or
        				// "false", as the last call argument.
        				AddShiftNote(String.valueOf(isSendSmsCh.isChecked()));
        			}
        		});
        		
        		builder.setNegativeButton("取消",null);
				
        		//显示对话框
        		builder.show();
            }
            
            
        });
		
		
		// Opens HandOverHistoryAct inside the group, passing this class name as SourceActivity.
		menuConfirmHistory=(MenuItem)findViewById(R.id.menuConfirm_history);
		menuConfirmHistory.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent intent = new Intent();
        		intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.HandOverAct");
        		((MainGroupAct)HandOverAct.this.getParent()).startSubActivity(HandOverHistoryAct.class, intent, true);
            }
        });
    }
    /**
     * Clears the panel before adding a page, so at most one page is shown; an index other than 0
     * or 1 leaves the panel empty.
     */
    private void SetPanel(int index)
    {
        panel.removeAllViews();
        switch (index)
        {
        case 0:
            panel.addView(tempLayout);
            break;
        case 1:
            panel.addView(otherLayout);
            break;
        }
    }
    
    private LinearLayout panel;
    
    private Button btnTemp;  //选项卡方式①
    private Button btnOther; //选项卡方式②
    
    private RelativeLayout tempLayout;
    private LinearLayout otherLayout;
    private WebView tableWebView;              //某一种支付方式的详细信息列表
    
    
	private TextView txtTotalCashIn;//现金收入总额
    private TextView txtTotalCardIn;//银行卡收入总额
    private TextView txtTotalValueIn;//储值卡收入总额
    private TextView txtTotalCountIn;//次卡收入总额
    private EditText edtHandUp;//交给上级
    private EditText edtHandDown;//交给下级
    private EditText edtMeno;//备注
    
    /**
     * Set in AysncLoadShiftStatics to TotalIn + LastTotalMoney and stays 0 until then, so edits
     * made before the statistics arrive compute the balance against 0.
     */
    private double totalHandAmount;//总计使用这个值
    
    private TextView txtHandTime;
	private TextView txtLastTotalMoney;//上一班结余金额
	
	private TextView txtTotalAmount;//合计
	private TextView txtHandAmount;//本班结存
    private TextView txtUserAccount;//交班人
    
    private TextView txtTotalMember;//新发放会员数
    private TextView txtTotalCount;//次卡金额
    private TextView txtTotalValueOut;//储值卡支出总额
    private TextView txtTotalGift;//赠品兑换次数
    private TextView txtTotalPointIn;//积分收入总额
    private TextView txtTotalPointOut;//积分支出总额
    private TextView txtUnDoCount;//撤销单数
    
	private MenuItem menuConfirm;
	private MenuItem menuConfirmHistory;
	private CheckBox isSendSmsCh;
	/**
	 * Written by AddShiftNote on its worker thread and read by onResume and onActivityResult.
	 * Index 0 holds the success flag, index 1 the message to show and index 2 the shift note id
	 * handed to SkipToPrint.
	 */
	private Object[] results;
    /* 加载班次统计信息 */
    private void LoadShiftStatics()
    {
         // Requests the summary statistics with no arguments, and the callback passes the result
         // array to AysncLoadShiftStatics. An exception raised while making the request goes to
         // ThrowException.
         try
         {
             String Action = "ShiftLogin/GetShiftStatics";
             NetworkService.getRemoteClient().CallAsync(Action, new Object[]{}, new RPCCallBack(){
                 public void CallBack(Object sender, Object[] results)
                 {
                     AysncLoadShiftStatics(sender, results);
                 }
             }, null);
         }
         catch (Exception ex)
         {
             ThrowException(ex);
         }
    }
    
    /* 异步加载班次统计信息信息 */
    private void AysncLoadShiftStatics(Object sender, Object[] results)
    {
    	// Only the first row of the first result is used; an empty result array or a record with
    	// no rows leaves every view and totalHandAmount unchanged.
    	if(results.length>0)
    	{
    		final DataRecord dr=DataRecord.Parse(results[0].toString());
			if(dr.getRows().size()>0)
			{
				final Map<String,String> row=dr.getRow(0);
	            UpdateView(new ViewUpdate() {
					
					@Override
					public void OnUpdate() {
						
						// Every amount column read with Double.valueOf must be present and
						// numeric. For example, TotalIn 300 and LastTotalMoney 200 give a total of
						// 500, shown as "500.00".
						HandOverAct.this.totalHandAmount=Double.valueOf(row.get("TotalIn"))+Double.valueOf(row.get("LastTotalMoney"));//总计使用这个值
						String str_totalHandAmount = String.format("%.2f", totalHandAmount);
		                txtHandTime.setText("起始 : "+row.get("StartTime")+"\n截止 : "+row.get("EndTime"));
		                // Each shown figure is also copied into HandOverPrintUtil's static fields
		                // for the print path. Amounts are stored at two decimals and counts as the
		                // server sent them.
		                HandOverPrintUtil.dutyStartTime = row.get("StartTime");
		                HandOverPrintUtil.dutyEndTime = row.get("EndTime");
		                
		                txtLastTotalMoney.setText(String.format("%.2f", Double.valueOf(row.get("LastTotalMoney"))));
		                //单位是元
		                HandOverPrintUtil.lastTotalMoney = String.format("%.2f", Double.valueOf(row.get("LastTotalMoney")));
		                
		                txtTotalCashIn.setText(String.format("%.2f", Double.valueOf(row.get("TotalCashIn"))));
		                HandOverPrintUtil.totalCashIn=String.format("%.2f", Double.valueOf(row.get("TotalCashIn")));
		                txtTotalCardIn.setText(String.format("%.2f", Double.valueOf(row.get("TotalCardIn"))));
		                HandOverPrintUtil.totalCardIn=String.format("%.2f", Double.valueOf(row.get("TotalCardIn")));
		                
		                txtTotalValueIn.setText(String.format("%.2f", Double.valueOf(row.get("TotalValueIn"))));
		                HandOverPrintUtil.totalValueIn=String.format("%.2f", Double.valueOf(row.get("TotalValueIn")));
		                txtTotalCountIn.setText(String.format("%.2f", Double.valueOf(row.get("TotalCountIn"))));
		                HandOverPrintUtil.totalCountIn=String.format("%.2f", Double.valueOf(row.get("TotalCountIn")));
		                
		                txtTotalAmount.setText(str_totalHandAmount);
		                
		                // This initial balance is replaced a few lines below, when setting
		                // edtHandUp fires its watcher.
		                txtHandAmount.setText(str_totalHandAmount);
		                
		                txtUserAccount.setText(row.get("UserAccount"));
		                
		                
		                // An empty TotalMember string is shown and stored as "0"; other counts
		                // such as TotalCount and TotalGift are passed through unchanged.
		                txtTotalMember.setText(row.get("TotalMember").length()<=0?"0":row.get("TotalMember"));
		                HandOverPrintUtil.totalRegisterMemberAmount=row.get("TotalMember").length()<=0?"0":row.get("TotalMember");
		                txtTotalCount.setText(row.get("TotalCount"));
		                HandOverPrintUtil.totalCountDeductAmount=row.get("TotalCount");
		                
		                txtTotalValueOut.setText(String.format("%.2f", Double.valueOf(row.get("TotalValueOut"))));
		                HandOverPrintUtil.totalValueDeduct=String.format("%.2f", Double.valueOf(row.get("TotalValueOut")));
		                txtTotalGift.setText(row.get("TotalGift"));
		                HandOverPrintUtil.totalGiftExchangeAmount=row.get("TotalGift");
		                txtTotalPointIn.setText(String.format("%.2f", Double.valueOf(row.get("TotalPointIn"))));
		                HandOverPrintUtil.totalProducePoint=String.format("%.2f", Double.valueOf(row.get("TotalPointIn")));
		                txtTotalPointOut.setText(String.format("%.2f", Double.valueOf(row.get("TotalPointOut"))));
		                HandOverPrintUtil.totalExchangePoint=String.format("%.2f", Double.valueOf((row.get("TotalPointOut"))));
		                txtUnDoCount.setText(row.get("UndoCount"));
		                HandOverPrintUtil.totalUndoBillAmount=row.get("UndoCount");
		                HandOverPrintUtil.totalReturnGoodsBillAmount=row.get("TotalReturnCount");
		                HandOverPrintUtil.totalReturnCardAmount=row.get("ExchangeCardIdCount");
		                HandOverPrintUtil.totalOtherPaidIn=row.get("TotalOtherMoney");
		                
		                HandOverPrintUtil.totalBankCardIn=String.format("%.2f", Double.valueOf(row.get("TotalCardMoney")));
		                HandOverPrintUtil.totalCouponIn=String.format("%.2f", Double.valueOf(row.get("TotalCouponSum")));
		                HandOverPrintUtil.totalThirdPaidIn= String.format("%.2f", Double.valueOf(row.get("TotalThirdPayMoney")));
		                // Replaces the raw TotalOtherMoney stored above with its two-decimal form.
		                // totalBusinessMoney, set just below from TotalIn, is replaced again in
		                // SkipToPrint when local printing is on.
		                HandOverPrintUtil.totalOtherPaidIn= String.format("%.2f", Double.valueOf(row.get("TotalOtherMoney")));
		                HandOverPrintUtil.totalBusinessMoney=String.format("%.2f", Double.valueOf(row.get("TotalIn")));
		                // totalHandAmount is already set when this fires the hand-up watcher, so
		                // with TotalIn 300 and LastTotalMoney 200 the balance becomes 500 - 300 =
		                // 200.00, or LastTotalMoney plus any hand-down amount.
		                edtHandUp.setText(row.get("TotalIn"));
		                
		                SplashScreen.myLog(" ------->> TotalIn "+row.get("TotalIn"));
					}
				});
			}
    	}
    }
    
    /**
     * Builds the intent for PrintViewAct with the shift note id as its only parameter. The intent
     * carries both a "SourceActivity" and a "sourceActivity" extra, with different values. When
     * local printing is on, it first refreshes the print fields from what the screen currently
     * shows.
     */
    public void SkipToPrint(String ShiftnoteId)
    {
    	Intent intent=new Intent();
		intent.putExtra("Action", "ShiftLogin/ShiftPrintAndroidPos");
		intent.putExtra("Index", "7");
		intent.putExtra("Title", "交班");
		intent.putExtra("AutoPrint", false);
		intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.LoginAct");
		intent.putExtra("sourceActivity", "draderel.AndroidClient.AndroidClient.HandOverAct");
		// onActivityResult acts only on request code 0, which is the code set here.
		intent.putExtra("RequestCode", 0);
		intent.putExtra("Params", new String[]{ShiftnoteId});
		/*============参数设置开始================*/
		intent.putExtra("PrintUtilClassName", "NETWORK");
		
		// Only for local printing are the store details and the four handover amounts copied into
		// HandOverPrintUtil; each empty field is stored as "0.00".
		if(Global.getLocalPrint())
		{
			HandOverPrintUtil.businessName = Global.getBusinessName();
			HandOverPrintUtil.storeName = Global.getStoreName();
			HandOverPrintUtil.telephone = Global.getChainStoreInfo().getRow(0).get("Tel");
			HandOverPrintUtil.opertion = Global.getUserAccount();
			// An empty field becomes "0.00"; otherwise the trimmed text is parsed and reformatted,
			// so "120.5" becomes "120.50".
			if(edtHandUp.getText().toString() == null || "".equals(edtHandUp.getText().toString()))
			{
				//如果为空串
				HandOverPrintUtil.totalHandUpBusinessMoney = "0.00";
			}
			else
			{
				HandOverPrintUtil.totalHandUpBusinessMoney = String.format("%.2f",Double.parseDouble(edtHandUp.getText().toString().trim()));
			}
			if(edtHandDown.getText().toString() == null || "".equals(edtHandDown.getText().toString()))
			{
				//如果为空串
				HandOverPrintUtil.totalHandDownBusinessMoney = "0.00";
			}
			else
			{
				HandOverPrintUtil.totalHandDownBusinessMoney = String.format("%.2f",Double.parseDouble(edtHandDown.getText().toString().trim()));
			}
			if(txtTotalAmount.getText().toString() == null || "".equals(txtTotalAmount.getText().toString()))
			{
				//如果为空串
				HandOverPrintUtil.totalBusinessMoney = "0.00";
			}
			else
			{
				// txtTotalAmount holds the formatted totalHandAmount, so this replaces the TotalIn
				// value stored earlier with TotalIn plus LastTotalMoney.
				HandOverPrintUtil.totalBusinessMoney = String.format("%.2f",Double.parseDouble(txtTotalAmount.getText().toString().trim()));
			}
			if(txtHandAmount.getText().toString() == null || "".equals(txtHandAmount.getText().toString()))
			{
				//如果为空串
				HandOverPrintUtil.handOverMoney = "0.00";
			}
			else
			{
				HandOverPrintUtil.handOverMoney = String.format("%.2f",Double.parseDouble(txtHandAmount.getText().toString().trim()));
			}
		}
		
		
		/*============参数设置结束================*/
		UpdateView(new ViewUpdate() {

            @Override
            public void OnUpdate()
            {
                ((NewBaseActivityGroup)HandOverAct.this.getParent()).startSubActivity(PrintViewAct.class, intent, true);
            }
        });
    }
    
    /* 增加班次信息 */
    private void AddShiftNote(final String isSendSms)
    {
        // Runs both remote calls synchronously on a new thread, so the confirm dialog returns at
        // once while the progress dialog stays up. The reply is kept in the results field so the
        // print path can show its message later.
        new Thread()
        {
            public void run()
            {
                try
                {
                    String Action = "ShiftLogin/AddShiftNote_New";
                    // The argument order is hand-up, hand-down, balance, note and the SMS flag,
                    // all taken as the texts currently on screen.
                    results = NetworkService.getRemoteClient().Call(Action, new Object[]{edtHandUp.getText().toString(), edtHandDown.getText().toString(), txtHandAmount.getText().toString(), edtMeno.getText().toString(),isSendSms});
                    //目的是得到交班底部信息
                    HandOverPrintUtil.billFooter = NetworkService.getRemoteClient().Call("SetLogic/GetParameterValueByNames", new Object[] {"BillFooter"})[0].toString().trim();
                    // Only a result with at least three items and a non-empty flag is acted on.
                    // The progress dialog is dismissed after this branch in every case.
                    if(results.length>=3&&results[0].toString().length()>0)
                    {
                    	if(Boolean.valueOf(results[0].toString()))
                    	{
                    		// A Parameters row with KeyName 'HandOver' and Value '1' selects the
                    		// print path over showing the message at once.
                    		Cursor cursor = getDB().query("Select count(*) from Parameters where KeyName='HandOver' and Value='1'");
                    		int count = cursor.getInt(0);
                    		cursor.close();
                    		
                    		if(count>0)
                    		{
                    			// On the print path the message is shown later, by
                    			// onActivityResult or onResume, once control comes back to this
                    			// screen.
                    			SkipToPrint(results[2].toString());
                    		}
                    		else
                    		{
	                    		ShowMsgBox(results[1].toString(), "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
	                    			
	                    			@Override
	                    			public void onClick(DialogInterface dialog, int which) {
	                    				returnLogin();
	                    			}
	                    		}, new DialogInterface.OnCancelListener() {
	                    			
	                    			@Override
	                    			public void onCancel(DialogInterface arg0) {
	                    				returnLogin();
	                    			}
	                    		});
                    		}
                    	}
                    	else
                    	{
                    		// A false flag only shows the server message as a toast, so the user
                    		// stays on this screen with their entries and can try again.
                    		ShowToast(results[1].toString());
                    	}
                    	
                    }
                    DismissProDlg();
                }
                catch (Exception ex)
                {
                    ThrowException(ex);
                }
            }
        }.start();
    }
    
    /**
     * Ends the session. It turns off AutoLogin, starts LoginAct with FLAG_ACTIVITY_CLEAR_TOP and
     * closes both network clients. It then clears the group's local activities and finishes this
     * one. commit() writes the preference synchronously, so the flag is stored before LoginAct
     * starts.
     */
    public void returnLogin()
    {

		SharedPreferences share = getSharedPreferences("UserInfo", MODE_PRIVATE);
		share.edit().putBoolean("AutoLogin", false).commit();
		Intent intent = new Intent(HandOverAct.this, LoginAct.class);
		// 在登录模块退出后，唯一保留的这个activity是登录界面，其它所有父、子activity都要返回到这里进行最终finish
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);

		//断开连接
		ServiceSocketClient.INSTANCE.Disconnect();
		
		NetworkService.getRemoteClient().destroy();
		
    	((MainGroupAct) this.getParent()).getLocalActivityManager().destroyActivity(
    			((MainGroupAct) this.getParent()).getLocalActivityManager().getCurrentId(), true);
    	
    	((MainGroupAct) this.getParent()).getLocalActivityManager().removeAllActivities();
    	
    	finish();
    }
    
    /**
     * Stops the heartbeat, sends a logout with the user name and no callback, then destroys the
     * remote client. The destroy call sits after the try/catch, so it is reached after a logout
     * failure once ThrowException returns.
     */
    protected void exit() 
    {
    	NetworkService.StopHeart();
        try
        {
        	/**
             * 用户注销
             */
            NetworkService.getRemoteClient().CallAsync("UserLogin/Logout", new Object[]{Mglobal.getUserName()}, null, null);
        }
        catch (Exception e)
        {
            ThrowException(e);
        }
        
        NetworkService.getRemoteClient().destroy();

		
	};
    
    /**
     * Filled by getGetShiftStaticsWithTable with the server rows plus one summary row; nothing
     * shown here clears it.
     */
    private List<Map<String,String>> tableList = new ArrayList<Map<String,String>>();
	/**
	 * Holds the header row with nine columns in this order: operation, cash, points, stored value,
	 * bank card, e-coupon, third party, other and total. addHtml appends the data rows and the
	 * closing tags to this string.
	 */
	private String html = "<table cellpadding=\"2\" cellspacing=\"0\" border=\"1\">"+
				"<tbody><tr>" +
				"<td style=\"text-align:center;\"><nobr>业务操作/支付方式</nobr></td><td style=\"text-align:center;\"><nobr>现金</nobr></td><td style=\"text-align:center;\"><nobr>积分</nobr></td><td style=\"text-align:center;\"><nobr>储值</nobr></td><td style=\"text-align:center;\"><nobr>银行卡</nobr></td><td style=\"text-align:center;\"><nobr>电子券</nobr></td>" +
				"<td style=\"text-align:center;\"><nobr>第三方</nobr></td><td style=\"text-align:center;\">\t<nobr>其他</nobr></td><td style=\"text-align:center;\"><nobr>合计</nobr></td></tr>";
    /**
     * Runs on its own thread with a synchronous call. It copies every returned row into tableList,
     * then sums seven payment columns into a summary row. For example, rows with Cash 10 and 5.5
     * give the summary a Cash value of UtilTool.chanageNumEndTwo(15.5).
     */
    public void getGetShiftStaticsWithTable()
    {
    	new Thread(){
    		@Override
        	public void run() {
    			try {
                    String shiftLoginAction = "ShiftLogin/GetShiftStatics_New";
                    Object[] result = NetworkService.getRemoteClient().Call(shiftLoginAction, new Object[] {});
                    if(result.length>0){//返回信息数组大于0
                    	DataRecord dr = DataRecord.Parse(result[0].toString());
                    	for (int i = 0; i < dr.getRows().size(); i++) {
                    		for (String key : dr.getRow(i).keySet()) {
                    			SplashScreen.myLog(i+" 获取交班表格详情---> "+key+" == "+dr.getRow(i).get(key));
							}
                        	// The DataRecord row maps are added as they are, so the summary loop
                        	// below reads the same keys the server sent.
                        	tableList.add(dr.getRow(i));
						}
                    	
                    	//增加合计值
                    	String OperateWay = "合计";
                    	double Cash = 0;//共计现金
                    	double Point = 0;//共计积分
                    	double StoreValue = 0;//共计储值卡
                    	double BankCard = 0;//共计银行卡
                    	double TotalCouponSum = 0;//共计电子券
                    	double TotalThirdPayMoney = 0;//共计三方
                    	double Other = 0;//共计其他
                    	// Each row must carry numeric Cash, Point, StoreValue, BankCard,
                    	// TotalCouponSum, TotalThirdPayMoney and Other values; the Total column is
                    	// not summed.
                    	for(int i=0;i<tableList.size();i++)
                		{
                			Cash += Double.valueOf(tableList.get(i).get("Cash"));
                			Point += Double.valueOf(tableList.get(i).get("Point"));
                			StoreValue += Double.valueOf(tableList.get(i).get("StoreValue"));
                			BankCard += Double.valueOf(tableList.get(i).get("BankCard"));
                			TotalCouponSum += Double.valueOf(tableList.get(i).get("TotalCouponSum"));
                			TotalThirdPayMoney += Double.valueOf(tableList.get(i).get("TotalThirdPayMoney"));
                			Other += Double.valueOf(tableList.get(i).get("Other"));
                		}
                    	Map<String,String> item = new HashMap<String, String>();
                    	item.put("OperateWay", OperateWay+"");
                    	item.put("Cash", UtilTool.chanageNumEndTwo(Cash));
                    	item.put("Point", UtilTool.chanageNumEndTwo(Point));
                    	item.put("StoreValue", UtilTool.chanageNumEndTwo(StoreValue));
                    	item.put("BankCard", UtilTool.chanageNumEndTwo(BankCard));
                    	item.put("TotalCouponSum", UtilTool.chanageNumEndTwo(TotalCouponSum));
                    	item.put("TotalThirdPayMoney", UtilTool.chanageNumEndTwo(TotalThirdPayMoney));
                    	item.put("Other", UtilTool.chanageNumEndTwo(Other));
                    	// The summary row's Total is fixed at "0.00", which addHtml renders as
                    	// "-".
                    	item.put("Total", "0.00");
                    	tableList.add(item);//添加合计栏
                    	
                    	addHtml();
                    	
                    	
                    }else{
                    	// With an empty result the table is never built and only the progress
                    	// dialog is dismissed; on the other path addHtml dismisses it.
                    	UpdateView(new ViewUpdate() {
                    		public void OnUpdate() {
                    			DismissProDlg();
                    		}});
                    }
                } catch (final Exception ex) {
                    ThrowException(ex);
                }
        	}
    	}.start();
    }
    
    /**
     * Turns each tableList row into an HTML row. Any numeric column equal to 0 shows as "-" and
     * the rest keep the server's string, so "0.00" becomes "-" and "12.50" stays "12.50". Every
     * row needs all eight numeric keys, including Total. It then closes the table and loads it
     * into the WebView.
     */
    public void addHtml(){
    	for(int i=0;i<tableList.size();i++){
    		String OperateWay = tableList.get(i).get("OperateWay");
    		
    		String Cash = "";
    		if(Double.parseDouble(tableList.get(i).get("Cash")) == 0){
    			Cash = "-";
    		}else{
    			Cash = tableList.get(i).get("Cash");
    		}
    		
    		String Point = "";
    		if(Double.parseDouble(tableList.get(i).get("Point")) == 0){
    			Point = "-";
    		}else{
    			Point = tableList.get(i).get("Point");
    		}
    		
    		String StoreValue = "";
    		if(Double.parseDouble(tableList.get(i).get("StoreValue")) == 0){
    			StoreValue = "-";
    		}else{
    			StoreValue = tableList.get(i).get("StoreValue");
    		}
    		
    		String BankCard = "";
    		if(Double.parseDouble(tableList.get(i).get("BankCard")) == 0){
    			BankCard = "-";
    		}else{
    			BankCard = tableList.get(i).get("BankCard");
    		}
    		
    		String TotalCouponSum = "";
    		if(Double.parseDouble(tableList.get(i).get("TotalCouponSum")) == 0){
    			TotalCouponSum = "-";
    		}else{
    			TotalCouponSum = tableList.get(i).get("TotalCouponSum");
    		}
    		
    		String TotalThirdPayMoney = "";
    		if(Double.parseDouble(tableList.get(i).get("TotalThirdPayMoney")) == 0){
    			TotalThirdPayMoney = "-";
    		}else{
    			TotalThirdPayMoney = tableList.get(i).get("TotalThirdPayMoney");
    		}
    		
    		String Other = "";
    		if(Double.parseDouble(tableList.get(i).get("Other")) == 0){
    			Other = "-";
    		}else{
    			Other = tableList.get(i).get("Other");
    		}
    		
    		String Total = "";
    		if(Double.parseDouble(tableList.get(i).get("Total")) == 0){
    			Total = "-";
    		}else{
    			Total = tableList.get(i).get("Total");
    		}

    	   // The nine cells match the nine header cells in html's initial value, in the same
    	   // order; OperateWay is inserted as text without any zero check.
    	   html += "<tr>" +
	    	        	"<td style=\"text-align:center;\">"+OperateWay+"</td>"+
	    	        	"<td style=\"text-align:center;\">"+Cash+"</td>" +
	    	        	"<td style=\"text-align:center;\">"+Point+"</td>" +
	    	        	"<td style=\"text-align:center;\">"+StoreValue+"</td>" +
	    	        	"<td style=\"text-align:center;\">"+BankCard+"</td>" +
	    	        	"<td style=\"text-align:center;\">"+TotalCouponSum+"</td>" +
	    	        	"<td style=\"text-align:center;\">"+TotalThirdPayMoney+"</td>" +
	    	        	"<td style=\"text-align:center;\">"+Other+"</td>" +
	    	        	"<td style=\"text-align:center;\">"+Total+"</td>" +
	    		   "</tr>";
                    	

    	}
    	// The closing tags are appended once, after all rows, so the table is complete before it
    	// is loaded.
    	html += "</tbody></table>";
    	UpdateView(new ViewUpdate() {
			
			@Override
			public void OnUpdate() {
				// The text size is set before loading. loadDataWithBaseURL with an empty base URL
				// renders the built string as UTF-8 HTML.
				tableWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		    	tableWebView.loadDataWithBaseURL("",html, "text/html", "UTF-8", "");
				DismissProDlg();
			}
		});
    }
    
    /**
     * Only request code 0 with RESULT_OK acts; it shows results[1], and both OK and cancel lead to
     * returnLogin. Any other code or result does nothing. results is already set because
     * SkipToPrint is only called after AddShiftNote stores the reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(requestCode == 0){
    		switch(resultCode){
	    		case Activity.RESULT_OK:
	    			
	    			ShowMsgBox(results[1].toString(), "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				returnLogin();
		    			}
		    		}, new DialogInterface.OnCancelListener() {
		    			
		    			@Override
		    			public void onCancel(DialogInterface arg0) {
		    				returnLogin();
		    			}
		    		});
    				break;
    			default:
    				break;
    		}
    	}
    }
}
