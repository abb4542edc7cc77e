/*
 * Collects search criteria for one bill category and hands them to MainAct. The "Index" extra
 * picks the category: 0 consumption, 1 value top-up, 2 count purchase, 3 points, per the code's
 * own comments. The category decides which range rows are shown, how they are labeled and which
 * columns CreateSearchDataRecord emits. Operator names load asynchronously into a spinner, and OK
 * stays disabled until that load succeeds or fails to start. On OK the criteria become a one-row
 * DataRecord, serialized into the "DataRecord" extra and sent to MainAct through the parent
 * activity group.
 */
package draderel.AndroidClient.BillManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**************************************************************
 * 描 述：查询放回结果
 **************************************************************
 */
public class SearchAct extends BaseActivityChild
{
    private Intent dataIntent;
    /**
     * Bill category from the "Index" extra, -1 when absent; only 0 to 3 change the form, and any
     * other value yields only the common columns.
     */
    private int index;
    /**
     * True while a date dialog is open, so further touch events on a date field do not open a
     * second dialog; OK, Cancel and dismissal each reset it.
     */
    private boolean isTimeShowing=false; 
    /**
     * MainAct resolved by class name; it is the activity the OK button starts.
     */
    private Class<?> mainActClass;
    private LinearLayout panel;
    private LinearLayout addModelLayout;
    private LinearLayout lLayout_1;
    private LinearLayout lLayout_2;
    private LinearLayout lLayout_3;
    private LinearLayout lLayout_4;
    private LinearLayout lLayout_5;
    private LinearLayout lLayout_6;
    private LinearLayout lLayout_7;
    /**
     * Start and end dates, set only through the date dialog in year-month-day form; they become
     * StartTime and EndTime.
     */
    private EditText consumeTime_1;
    private EditText consumeTime_2;
    private ArrayAdapter<String> operatorAdapter;
    /**
     * Spinner items; the first entry is the placeholder that means no operator filter.
     */
    private List<String> operatorList;
    private Bundle bundle;
    
    // 初始化界面控件
    private EditText billNumber;
    private EditText meno;
    
    /**
     * The begin/end pairs of layouts two to seven are fixed views whose meaning changes with
     * index. CreateSearchDataRecord reads them by row position, not by label.
     */
    private EditText totailMoney_begin;
    private EditText totailMoney_end;
    private TextView totailMoney_tv;  //名字可变
    
    private EditText payMoney_begin;
    private EditText payMoney_end;
    private TextView payMoney_tv;     //名字可变；
    
    private EditText cashPay_begin;
    private EditText cashPay_end;
    private TextView cashPay_tv;        //名字可变；
    
    private EditText valuePay_begin;
    private EditText valuePay_end;
    private TextView valuePay_tv;       //一直为储值消费
    
    private EditText pointPay_begin;
    private EditText pointPay_end;
    
    private EditText addPoint_begin;
    private EditText addPoint_end;
    
    private MenuItem menuOk;
    private Spinner operator_sp;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billmanagement_search_main);
        InitComponents();
        InitUserAccount();
    }

    private void InitComponents()
    {
        dataIntent = getIntent();
        index = dataIntent.getIntExtra("Index", -1);
        mainActClass = getClass("draderel.AndroidClient.BillManagement.MainAct");
        setTitle("查 询");
        
        // 初始化操作员
        operatorList =new Vector<String>();
        operator_sp = (Spinner) this.findViewById(R.id.search_operator_sp);
        // operatorList starts empty and is filled by the operator-list callback. The adapter shares
        // the same list, so a notifyDataSetChanged call is enough to show new items.
        operatorAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,operatorList);
        operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operator_sp.setAdapter(operatorAdapter);
        
        // 初始化单据号并获取焦点
        billNumber=(EditText) findViewById(R.id.search_billNumber);
        // Focus is given to the bill number field through UpdateView, after the view tree has been
        // loaded.
        UpdateView(new ViewUpdate()
        {
            @Override
            public void OnUpdate()
            {
                UtilTool.getFocus(billNumber);
            }
        });
        // 初始化开始，结束时间
        consumeTime_1 = (EditText) findViewById(R.id.search_payTime_1);
        consumeTime_2 = (EditText) findViewById(R.id.search_payTime_2);
        
        // 初始化附言
        meno = (EditText) findViewById(R.id.search_meno);
        
        // 初始化查询可变布局
        panel = (LinearLayout) findViewById(R.id.search_changeLayout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // 把子布局添加 到父布局中
        addModelLayout = (LinearLayout) inflater.inflate(R.layout.billmanagement_search_mode, null).findViewById(R.id.billmanagement_search_moden_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panel.addView(addModelLayout, layoutParams);
        
        lLayout_1=(LinearLayout) addModelLayout.findViewById(R.id.layout_one);
        lLayout_2=(LinearLayout) addModelLayout.findViewById(R.id.layout_two);
        lLayout_3=(LinearLayout) addModelLayout.findViewById(R.id.layout_three);
        lLayout_4=(LinearLayout) addModelLayout.findViewById(R.id.layout_four);
        lLayout_5=(LinearLayout) addModelLayout.findViewById(R.id.layout_five);
        lLayout_6=(LinearLayout) addModelLayout.findViewById(R.id.layout_six);
        lLayout_7=(LinearLayout) addModelLayout.findViewById(R.id.layout_seven);
        
        
        totailMoney_begin=(EditText) addModelLayout.findViewById(R.id.search_two_1);
        totailMoney_end=(EditText) addModelLayout.findViewById(R.id.search_two_2);
        
        payMoney_begin=(EditText) addModelLayout.findViewById(R.id.search_three_1);
        payMoney_end=(EditText) addModelLayout.findViewById(R.id.search_three_2);
        
        cashPay_begin=(EditText) addModelLayout.findViewById(R.id.search_four_1);
        cashPay_end=(EditText) addModelLayout.findViewById(R.id.search_four_2);
        
        valuePay_begin=(EditText) addModelLayout.findViewById(R.id.search_five_1);
        valuePay_end=(EditText) addModelLayout.findViewById(R.id.search_five_2);
        
        pointPay_begin=(EditText) addModelLayout.findViewById(R.id.search_six_1);
        pointPay_end=(EditText) addModelLayout.findViewById(R.id.search_six_2);
        
        addPoint_begin=(EditText) addModelLayout.findViewById(R.id.search_seven_1);
        addPoint_end=(EditText) addModelLayout.findViewById(R.id.search_seven_2);
        
        // Both date fields open a date picker on touch instead of taking typed text.
        showTimeDailog(consumeTime_1);
        showTimeDailog(consumeTime_2);
        
        // Per category: 0 shows rows four to seven; 1 only relabels rows two and three; 2 shows
        // row one and relabels rows two and three; 3 shows row one, relabels rows two and four and
        // hides row three. Rows not touched here keep the visibility set in the layout.
        if (index == 0) // 消费
        {
        	lLayout_4.setVisibility(View.VISIBLE);
        	lLayout_5.setVisibility(View.VISIBLE);
        	lLayout_6.setVisibility(View.VISIBLE);
        	lLayout_7.setVisibility(View.VISIBLE);
        }
        else if (index == 1) // 充值
        {
            totailMoney_tv=(TextView) addModelLayout.findViewById(R.id.totailMoney_tv);
            totailMoney_tv.setText("充值金额：");
            
            payMoney_tv=(TextView) addModelLayout.findViewById(R.id.payMoney_tv);
            payMoney_tv.setText("实付金额：");
        }
        else if (index == 2) // 购次
        {
            lLayout_1.setVisibility(View.VISIBLE);
            
            totailMoney_tv=(TextView) addModelLayout.findViewById(R.id.totailMoney_tv);
            totailMoney_tv.setText("充次数量：");
            
            payMoney_tv=(TextView) addModelLayout.findViewById(R.id.payMoney_tv);
            payMoney_tv.setText("金额：");
        }
        else if (index == 3) // 积分
        {
            lLayout_1.setVisibility(View.VISIBLE);
            
            totailMoney_tv=(TextView) addModelLayout.findViewById(R.id.totailMoney_tv);
            totailMoney_tv.setText("积分：");
            
            cashPay_tv=(TextView) addModelLayout.findViewById(R.id.cashPay_tv);
            cashPay_tv.setText("积 分：");
            
            lLayout_3.setVisibility(View.GONE);
        }

        menuOk = (MenuItem) findViewById(R.id.menuOk);
        menuOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A progress message is shown before the record is built and MainAct is started.
                ShowProDlg("正在查找...");

                // The record is built from the field values at click time and passed on as text.
                String string = CreateSearchDataRecord().toString();
                
                Intent intent = new Intent();
                intent.putExtra("DataRecord", string);
                // The request code is forwarded from the caller, defaulting to -1. The result code
                // is always RESULT_OK.
                intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode",-1));
                intent.putExtra("ResultCode",Activity.RESULT_OK);
                ((NewBaseActivityGroup) getParent()).startSubActivity(mainActClass, intent, false, true);
            }
        });

        // OK stays disabled until the operator list arrives or its request fails to start, so the
        // spinner has at least the placeholder when CreateSearchDataRecord reads the selected
        // item.
        menuOk.setEnabled(false);
        
        // 如果没有储值消费权限，就把储值消费框隐藏
        if(! Utility.GetSubPermition(Global.getMenus(),"ValueConsume").contains("ValueConsume")){
        	lLayout_5.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * 时间选择器
     * @param view
     */
    private void showTimeDailog(final EditText view)
    {
        // Every touch is consumed by returning true, so the field never gets normal text entry;
        // the first touch event while no dialog is open shows one.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (!isTimeShowing)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchAct.this);
                    final DatePicker datePicker = UtilTool.getDatePicker(SearchAct.this);
                    String strDate = view.getText().toString();
                    
                    // Existing text is split on "-" into year, month and day; the month is lowered
                    // by one because DatePicker months count from 0.
                    String[] dateStr = strDate.split("-");
                    if (dateStr.length > 0 && dateStr[0].toString().length() > 0)
                    {
                        datePicker.init(Integer.valueOf(dateStr[0]), Integer.valueOf(dateStr[1]) - 1,Integer.valueOf(dateStr[2]), null);
                    }
                    else
                    {
                        // An empty field starts the picker on the current date: one year is added
                        // and then subtracted again, leaving this year, month and day.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.YEAR, 1);
                        datePicker.init(c.get(Calendar.YEAR)-1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
                    }
                    
                    builder.setView(datePicker);
                    builder.setTitle("选择时间");
                    builder.setPositiveButton(R.string.string_ok,new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,int which)
                        {
                            datePicker.clearFocus();
                            // Writes the date back as year-month-day without zero padding, with
                            // the month raised by one to count from 1 again.
                            view.setText(String.format("%s-%s-%s",datePicker.getYear(),(datePicker.getMonth() + 1),datePicker.getDayOfMonth()));
                            isTimeShowing=false;
                        }
                    });

                    builder.setNegativeButton(R.string.string_cancel,new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            isTimeShowing=false;
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            isTimeShowing=false;
                        }
                    });
                    builder.create().show();
                    
                    // Set after show(); while it is true, further touches only return true.
                    isTimeShowing = true;
                    view.clearFocus();
                }
                return true;
            }

        });
    }

    /**
     * 得到查询条件
     * @return
     */
    private DataRecord CreateSearchDataRecord()
    {
        // The record's columns are BillNumber, then the category's range columns, then
        // UserAccount, Meno, StartTime and EndTime. Values are placed by position, so the column
        // order and the row indexes below must stay in step.
        DataRecord dr = new DataRecord();
        
        try
        {
            dr.AddColumns("BillNumber");    //单据号    
            switch (index)
            {
                case 0:
                    /**储值消费*/
                    dr.AddColumns("StartTotalPaid");    //开始消费金额
                    dr.AddColumns("EndTotalPaid");      //结束消费金额
                    dr.AddColumns("StartTotalMoney");   //开始应付金额
                    dr.AddColumns("EndTotalMoney");     //结束应付金额
                    dr.AddColumns("StartPaidMoney");    //开始实付现金
                    dr.AddColumns("EndPaidMoney");      //结束实付现金
                    dr.AddColumns("StartPaidValue");    //开始储值消费
                    dr.AddColumns("EndPaidValue");      //结束储值消费
                    dr.AddColumns("StartPaidPoint");    //开始积分抵现
                    dr.AddColumns("EndPaidPoint");      //结束积分抵现
                    dr.AddColumns("StartPoint");        //开始可得积分
                    dr.AddColumns("EndPoint");          //结束可得积分
                    break;
                case 1:
                    /**储值充值*/
                    dr.AddColumns("StartValue"); //充值开始金额
                    dr.AddColumns("EndValue"); //充值结束金额
                    dr.AddColumns("StartPaidMoney");//实付开始现金
                    dr.AddColumns("EndPaidMoney");//实付结束现金
                    break;
                case 2:
                    /**计次充值*/
                    dr.AddColumns("StartNumber");// 开始充值次数; 
                    dr.AddColumns("EndNumber");// 结束充值次数; 
                    dr.AddColumns("StartValue");// 充值开始金额
                    dr.AddColumns("EndValue");// 充值结束金额
                    break;
                case 3:
                    /**积分充值*/
                    dr.AddColumns("StartPoint"); // 余额积分开始金额;
                    dr.AddColumns("EndPoint"); // 余额积分结束金额
                    break;

                default:
                    break;
            }
            
            dr.AddColumns("UserAccount");//操作员
            dr.AddColumns("Meno");//附言
            dr.AddColumns("StartTime");//开始时间
            dr.AddColumns("EndTime");//结束时间

            // The row length equals the column count: 17 for category 0, 9 for categories 1 and 2,
            // 7 for category 3, and 5 for any other index.
            String[] row = new String[dr.getColumns().size()];
            for (int i = 0; i < row.length; i++)
            {
                row[0] = "";
            }
            
            row[0] = billNumber.getText().toString().trim(); 
            // The four common columns are always the last four, so they are filled from the end:
            // with 17 columns, EndTime is row[16], StartTime row[15], Meno row[14] and UserAccount
            // row[13].
            row[row.length - 1] = consumeTime_2.getText().toString().trim();
            row[row.length - 2] = consumeTime_1.getText().toString().trim();
            row[row.length - 3] = meno.getText().toString().trim();

            // The placeholder entry maps to an empty operator.
            if (operator_sp.getSelectedItem().toString().trim().equals("请选择"))
            {
                row[row.length - 4] = "";
            }
            else
            {
                row[row.length - 4] = operator_sp.getSelectedItem().toString().trim();
            }
            
            // Category values fill positions from 1 in the order their columns were added; the
            // same begin/end views serve amounts, counts or points depending on the category.
            switch (index)
            {
                case 0:
                    /**储值消费*/
                    row[1] = totailMoney_begin.getText().toString().trim();  //开始消费金额
                    row[2] = totailMoney_end.getText().toString().trim();  //结束消费金额
                    row[3] = payMoney_begin.getText().toString().trim();    // 开始应付金额
                    row[4] = payMoney_end.getText().toString().trim(); //结束应付金额
                    row[5] = cashPay_begin.getText().toString().trim();      //开始实付现金
                    row[6] = cashPay_end.getText().toString().trim();     //结束实付现金
                    row[7] = valuePay_begin.getText().toString().trim();//开始储值消费
                    row[8] = valuePay_end.getText().toString().trim();  //结束储值消费
                    row[9] = pointPay_begin.getText().toString().trim();  //开始积分抵现
                    row[10] = pointPay_end.getText().toString().trim(); //结束积分抵现
                    row[11] = addPoint_begin.getText().toString().trim();//开始可得积分
                    row[12] = addPoint_end.getText().toString().trim();  //结束可得积分
                    break;
                case 1:
                    /**储值充值*/
                    // 如果是充值的话，则编辑框改为充值金额
                    row[1] = totailMoney_begin.getText().toString().trim();  //充值开始金额
                    row[2] = totailMoney_end.getText().toString().trim();  //充值结束金额
                    row[3] = payMoney_begin.getText().toString().trim();  //实付开始现金
                    row[4] = payMoney_end.getText().toString().trim();  //实付结束现金
                    break;
                case 2:
                    /**计次充值*/
                    // 如果时充次，则编辑框改为充值次数
                    row[1] = totailMoney_begin.getText().toString().trim();  //充次开始次数
                    row[2] = totailMoney_end.getText().toString().trim();  //充次结束次数
                    row[3] = payMoney_begin.getText().toString().trim();  // 开始应付金额
                    row[4] = payMoney_end.getText().toString().trim();  // 结束应付金额
                    break;
                case 3:
                    /**积分充值*/
                    row[1] = totailMoney_begin.getText().toString().trim();        // 积分开始金额
                    row[2] = totailMoney_end.getText().toString().trim();        // 积分结束金额
                    // For category 3 the row has 7 entries, so row[4] is the Meno position already
                    // filled from length minus 3; this writes the same value again.
                    row[4] = meno.getText().toString().trim();        // 附言
                    break;
            }
            
            dr.AddRow(row);
        }
        catch (Exception e)
        {
            // On an exception the record built so far is still returned.
            e.printStackTrace();
        }
        return dr;
    }
    
    /**
     * 初始化时加载UserAccount
     */
    private void InitUserAccount()
    {
        // Operator names are fetched asynchronously. If issuing the call fails, the user is told,
        // only the placeholder is offered and OK is enabled.
        String action="BillManagement/GetOperatorList";
        // 异步回调访问
        try
        {
            // Takes no arguments; results are handed to AsyncInitUserAccount.
            NetworkService.getRemoteClient().CallAsync(action, new Object[]{}, new RPCCallBack()
            {
                @Override
                public void CallBack(Object obj, Object[] results)
                {
                    AsyncInitUserAccount(obj, results);
                }
            }, null, null);

        } catch (Exception e){
            e.printStackTrace();
            operatorList.add("请选择");
            operatorAdapter.notifyDataSetChanged();
            menuOk.setEnabled(true);
            Toast.makeText(this, "获取操作员列表失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 异步回调填充操作员列表
     */
    private void AsyncInitUserAccount(Object obj, Object[] res)
    {
        // With an empty result array nothing is added and OK stays disabled.
        if (res.length > 0)
        {
            DataRecord dataRecord = DataRecord.Parse(res[0].toString());
           // Operator names come from the first column name of the returned record, split on
           // commas, not from its rows.
           String[] rows=((String) dataRecord.getColumns().get(0)).toString().split(",");
            // The placeholder goes first, so it is the spinner's default selection.
            operatorList.add("请选择");
            for (int i = 0; i < rows.length; i++)
            {
                operatorList.add(rows[i]);
            }
            // The list is filled before this update is requested; the update only notifies the
            // adapter and enables OK.
            UpdateView(new ViewUpdate()
            {
                @Override
                public void OnUpdate()
                {
                    operatorAdapter.notifyDataSetChanged();
                    menuOk.setEnabled(true);
                }
            });
        }
    }
}
