package draderel.AndroidClient.BusinessCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import hdx.msr.ReadCardTools;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.CalendarView;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener {
	private DataRecord memberInfo;
	private ImageView memberImg;
	// Sent as the first argument of every remote call made here.
	private String memberGuid = null;
	private boolean isForever;	
	private Spinner date;
	private EditText id,endTime,addTime,newTime;
	private ArrayAdapter dateAdapter;
	private CalendarView builder;
	private boolean isNewForever;
	
	private EditText old,password,confirm;
	private EditText oldPassWordEd;
	private boolean isTimeShowing;
	
	private EditText oldCardId;
	private EditText newCardId;
	
	
	private void changeCard(){
		LayoutInflater inflater = LayoutInflater.from(this);  
        View reView =   
                inflater.inflate(R.layout.businesscenter_operator_change_card_dlg,null);  
        oldCardId = (EditText) reView.findViewById(R.id.old_card);
        oldCardId.setText((CharSequence)memberInfo.getRow(0).get("CardId"));
        newCardId = (EditText) reView.findViewById(R.id.new_card);
        Button okBtn = (Button) reView.findViewById(R.id.change_card_menuConfirm_ok);  
        Button cancelBtn = (Button) reView.findViewById(R.id.change_card_menuConfirm_cancel);
        // The hardware reader fills the new card field on any machine type other than 0. Both
        // buttons stop it with destroyRead.
        if(Mglobal.whichMachine !=0)ReadCardTools.startRead(newCardId,MainAct.this);
        oldCardId.setInputType(InputType.TYPE_CLASS_NUMBER);
        oldPassWordEd = (EditText) reView.findViewById(R.id.old_password_edit_tv);
        ImageButton scanBtn = (ImageButton) reView.findViewById(R.id.common_ReadCard_Camera_btn);
        scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainAct.this,BarcodeScannerActivity.class);
	    		startActivityForResult(intent, 1);
			}
		});
        final Dialog builder = new Dialog(this,R.style.dialog_background);
        builder.setTitle("换卡");
        builder.setContentView(reView);
        setBuilderScanner(builder,1);
        builder.setCancelable(false);
        builder.show();  
        okBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
            	ReadCardTools.destroyRead();
            	final String oldPassWord = oldPassWordEd.getText().toString();
            	final String newCardIdStr = newCardId.getText().toString().trim();
            	if("".equals(oldPassWord)){
            		ShowMsgBox("密码不能为空!","提示","确定",null);
            	}else if ("".equals(newCardIdStr)) {
					ShowMsgBox("新卡号不能为空!","提示","确定",null);
				}else {
					new Thread(new Runnable() {
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							// Checked again on the worker thread, together with the old card
							// number that the button handler does not check.
							if(CheckIdInput()){
								 String action = "BusinessCenter/ExchangeCardIdModify";
								try{
									// The network call runs off the UI thread. The finally block
									// closes the dialog whether the call succeeds or throws.
									final Object[] result = NetworkService.getRemoteClient().Call(action, new Object[]{memberGuid,newCardIdStr,oldPassWord});
									if (result.length > 0){
										// The result is read as [success flag, message]. The
										// member is reloaded only when the flag parses to true,
										// after the message is acknowledged.
										ShowMsgBox(result[1].toString(), "提示",
											R.string.string_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (Boolean.parseBoolean(result[0].toString())) {
														try { 
															LoadMemberInfo();
														} catch (Exception e) {
															ThrowException(e);
														}
													}
												}
											});
									}
								}catch(Exception ex){ 
									ThrowException(ex);
								}finally{
									builder.cancel();
								}
							}
						}
					}).start();
				}
            }  
        });  
        cancelBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	ReadCardTools.destroyRead();
                builder.cancel();  
            }   
        });  
	}

	public void setBuilderScanner(Dialog view,final int requestCode){
		view.setOnKeyListener(new DialogInterface.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                         && event.getAction() == KeyEvent.ACTION_DOWN) {
                	 // The menu key opens the scanner only on machine type 1. The request code is
                	 // passed on so the result can be matched to the dialog.
                	 if(Mglobal.whichMachine == 1){
                		 SplashScreen.myLog("菜单键.........");
	                	 Intent intent = new Intent();
		     				intent.setClass(MainAct.this,BarcodeScannerActivity.class);
		    	    		startActivityForResult(intent, requestCode);
                	 }
                 }
                 // Returning false leaves the key to the dialog's default handling, even after the
                 // scanner is started.
                 return false;
             }
         });
	}
	
	private void ModifyPassword(){
		LayoutInflater inflater = LayoutInflater.from(this);  
        View reView =   
                inflater.inflate(R.layout.businesscenter_operator_modify_password_dlg,null);  
        old=(EditText)reView.findViewById(R.id.dlg_old);
        password=(EditText)reView.findViewById(R.id.dlg_new);
        confirm=(EditText)reView.findViewById(R.id.dlg_dup);
        Button okBtn = (Button) reView.findViewById(R.id.business_center_reset_password_menuConfirm_ok);  
        Button cancelBtn = (Button) reView.findViewById(R.id.business_center_reset_password_menuConfirm_cancel);
        final Dialog builder = new Dialog(this,R.style.dialog_background);
        builder.setTitle("修改密码");
        builder.setContentView(reView);  
        builder.show();  
        okBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	new Thread(new Runnable() {
					
					@SuppressWarnings("synthetic-access")
					@Override
					public void run() {
						if (checkPasswordInput()) {
							// The progress dialog is dismissed only after the call returns.
							ShowProDlg("正在修改密码，请稍等...");
							String action = "BusinessCenter/ChangePassword";	
							try{
								Object[] results = NetworkService.getRemoteClient().Call(action,new Object[]{memberGuid,old.getText().toString(),
										password.getText().toString()});
								DismissProDlg();
							    if(results.length > 0){
								    ShowMsgBox(results[1].toString(), "提示");
							    }
							} catch (Exception ex) {
								ThrowException(ex);
							} finally{
								builder.cancel();
							}
						}
					}
				}).start();
            }  
        });  
        cancelBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                builder.cancel();  
            }   
        });  
	}
	
	private boolean checkPasswordInput(){
		boolean checked=false;
		if(old.getText()==null||old.getText().toString().trim().length()<=0)
		{
			ShowMsgBox("原密码输入不能为空","提示");
		}else if(password.getText()==null||password.getText().toString().trim().length()<=0)
		{
			ShowMsgBox("新密码输入不能为空","提示");
		}else if (password.getText().toString().length() <= 5 || password.getText().toString().length() >= 17 || 
				confirm.getText().toString().length() <= 5 || confirm.getText().toString().length() >= 17) {
			ShowMsgBox("新密码长度必须在6~16位之间！","提示");
		}else if(!password.getText().toString().trim().equals(confirm.getText().toString().trim()))
		{
			ShowMsgBox("两次输入的密码不一致","提示");
		}
		else
		{
			checked=true;
		}
		return checked;
	}
	
	private boolean CheckIdInput() {
		boolean checked = false;
		if (oldCardId.getText() == null
				|| oldCardId.getText().toString().trim().length() <= 0) {
			ShowMsgBox("原来卡号输入不能为空", "提示");
		} else if (newCardId.getText() == null
				|| newCardId.getText().toString().trim().length() <= 0) {
			ShowMsgBox("新卡号输入不能为空", "提示");
		} else {
			checked = true;
		}
		return checked;
	}
	
	private void MemberUpdate() {
		Intent intent = new Intent();
		intent.putExtra("memberGuid", memberGuid);
		intent.putExtra("SourceActivity","draderel.AndroidClient.BusinessCenter.MainAct");
		// The target activity receives the member GUID, the source class name and request code 3.
		intent.putExtra("RequestCode", 3);
		((NewBaseActivityGroup)getParent()).startSubActivity(MemberLevelUpdate.class, intent, true);
	}

	private void Postpone() {		
		LayoutInflater inflater = LayoutInflater.from(this);  
        View reView =   
                inflater.inflate(R.layout.businesscenter_operator_postpone_dlg,null); 
        date=(Spinner)reView.findViewById(R.id.spinner_date);
        date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				changeAreas();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        id=(EditText)reView.findViewById(R.id.editText1);
        id.setText((CharSequence)memberInfo.getRow(0).get("CardId"));
        endTime=(EditText)reView.findViewById(R.id.editText2);
        endTime.setText((CharSequence)memberInfo.getRow(0).get("DurationTime"));
        addTime=(EditText)reView.findViewById(R.id.editText_3);
        addTime.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { 	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { 
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				changeAreas();
			}
			
		});
        newTime=(EditText)reView.findViewById(R.id.editText_4);
        newTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isTimeShowing stops a second picker from opening. OK, cancel and back-cancel
				// each clear it.
				if(!isTimeShowing){
				AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
				final DatePicker datePicker  = UtilTool.getDatePicker(MainAct.this);
				// An empty field splits to a single empty string, so the picker keeps today's
				// date. Otherwise three parts are expected.
				String []birthStr = newTime.getText().toString().split("-");
				if(birthStr.length>0 && birthStr[0].toString().length()>0){
					// DatePicker months are 0-based, and the text holds 1-based months.
					datePicker.init(Integer.valueOf(birthStr[0]), Integer.valueOf(birthStr[1])-1, Integer.valueOf(birthStr[2]), null);
				}
				builder.setView(datePicker);
				builder.setTitle("更改日期");
				builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						datePicker.clearFocus();
						// The written date is not zero-padded (for example 2024-3-5), while
						// changeAreas and InitFrom write yyyy-MM-dd.
						newTime.setText(String.format("%s-%s-%s", datePicker.getYear(),datePicker.getMonth()+1,datePicker.getDayOfMonth()));	
						isTimeShowing = false;
					}
				});	
				builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {						
						isTimeShowing = false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isTimeShowing = false;
					}
				});
				builder.create().show();
				isTimeShowing = true;
				newTime.clearFocus();
				}
			}
		});
        // Not focusable, so a tap opens the picker instead of the keyboard.
        newTime.setFocusable(false);
        // Must run after id, endTime, newTime and date are assigned above, because it writes to
        // all of them.
        InitFrom();
		Button okBtn = (Button) reView.findViewById(R.id.business_center_postpone_menuConfirm_ok);  
        Button cancelBtn = (Button) reView.findViewById(R.id.business_center_postpone_menuConfirm_cancel);
        final Dialog builder = new Dialog(this,R.style.dialog_background);
        builder.setTitle("会员延期");
        builder.setContentView(reView);  
        builder.show();  
        okBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	new Thread(new Runnable() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void run() {						
						try {
							PostponeClick();
						} catch (Exception e) {
							ThrowException(e);
						}finally{
							builder.cancel();
						}
					}
				}).start();
            }  
        });  
        cancelBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                builder.cancel();  
            }   
        });   	
	}
	
	protected void changeAreas() {		
		// Runs on every edit of the amount and every unit change, and does nothing until an amount
		// is entered.
		if (TextUtils.isEmpty(addTime.getText())) {
			return ;
		}
		String[] spiltTime;
		Integer year,month,day;
		if (endTime.getText().toString().equals("永久有效")) {			
	       	Calendar cc = Calendar.getInstance();
	        year = cc.get(Calendar.YEAR);
	        // months are handled 1-based below, as parsed from the end date
	        month = cc.get(Calendar.MONTH) + 1;
	        day = cc.get(Calendar.DAY_OF_MONTH);
	       
		}else{
			// The end date must be "year-month-day" with three numeric parts, or parsing throws.
			spiltTime = endTime.getText().toString().trim().split("-");  
			year= Integer.parseInt(spiltTime[0]);
			month = Integer.parseInt(spiltTime[1]);
			day = Integer.parseInt(spiltTime[2]);
		}
       	Calendar c = Calendar.getInstance();
       	// The 1-based month is passed where Calendar expects a 0-based one, so c starts one month
       	// late and each unit below takes that month back. With an end date of 2020-3-15, c starts
       	// at April 15; "年" with 2 gives 2022-03-15, "季度" with 1 sets month 3+3-1=5 for 2020-06-15,
       	// and "月" with 1 gives 2020-04-15.
       	c.set(year, month, day);
       	// A non-numeric amount makes parseInt throw NumberFormatException inside this listener.
       	int number=Integer.parseInt(addTime.getText().toString().trim()); 
       	// With "永久" the date is still formatted, but the field is cleared instead of showing it.
       	if(date.getSelectedItem().equals("永久")){
       		isNewForever = true;
       	}else if(date.getSelectedItem().equals("年")){
       		c.set(Calendar.YEAR,year+number);  
       		c.set(Calendar.MONTH, month-1);
       	    isNewForever = false;
       	}else if(date.getSelectedItem().equals("季度")){
       		month = month+number*3-1;
       		c.set(Calendar.MONTH,month);
       		isNewForever = false;
       	}else if(date.getSelectedItem().equals("月")){
       		month = month+number-1;
       		c.set(Calendar.MONTH,month);
       		isNewForever = false;
       	}else if(date.getSelectedItem().equals("周")){
       		c.set(Calendar.DAY_OF_MONTH,day+7*number);
       		// c.get forces the pending fields to be computed first, so day overflow into the next
       		// month is applied before the month is stepped back. For 2020-3-15 plus one week,
       		// April 22 becomes March 22.
       		c.set(Calendar.MONTH,c.get(Calendar.MONTH)-1); 
       		isNewForever = false;
       	}else if(date.getSelectedItem().equals("天")){
       		c.set(Calendar.DAY_OF_MONTH,day+number);
       		c.set(Calendar.MONTH,c.get(Calendar.MONTH)-1); 
       		isNewForever = false;
       	}
       	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
       	String date =formatter.format(c.getTime());
       	if(!isNewForever){
       		newTime.setText(date);
       	}else{
       		newTime.setText("");
       	}		
	}
	
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();
	}
	private void InitFrom(){
    	id.setText((CharSequence)memberInfo.getRow(0).get("CardId"));
    	if(((String)memberInfo.getRow(0).get("DurationTime")).equals("永久有效")){
    		isForever=true;
    	}
    	endTime.setText((CharSequence)memberInfo.getRow(0).get("DurationTime"));
    	String[] spiltT = endTime.getText().toString().trim().split("-");
    	Calendar cdar  = Calendar.getInstance();
    	// For a forever member the new date starts from today.
    	if(isForever)
    	    cdar.set(Calendar.YEAR,cdar.get(Calendar.YEAR));  
    	else{
    		cdar.set(Calendar.YEAR,Integer.parseInt(spiltT[0]));  
    		// The stored month is 1-based and Calendar's is 0-based, hence the minus one.
    		cdar.set(Calendar.MONTH,Integer.parseInt(spiltT[1])-1); 
    		cdar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(spiltT[2]));
    	}    	
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	newTime.setText(formatter.format(cdar.getTime()));
    	dateAdapter = ArrayAdapter.createFromResource(this,R.array.time,android.R.layout.simple_spinner_item);
    	dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Setting the adapter and selection fires onItemSelected, which calls changeAreas. That
		// call returns early while the amount field is still empty.
		date.setAdapter(dateAdapter);
		date.setSelection(1);
    }
	
	private void CallBackPhoto(Object photoPath,final Object[] results) {
		try {
			// A missing or empty photo falls back to the default image: Sex "1" gets the male
			// drawable, anything else the female one.
			if (results.length == 0 || results[0].toString().length() <= 0) {
				if(((String)memberInfo.getRow(0).get("Sex")).equals("1")){
					UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						 memberImg.setImageDrawable(getResources().getDrawable(R.drawable.male));
					}
				});
				}else{
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							 memberImg.setImageDrawable(getResources().getDrawable(R.drawable.female));
						}
					});
				}
			} else {
				byte[] buffer = Base64Utility.decode(results[0].toString());
            	if(buffer != null) {
					final Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(buffer, 0, buffer.length);
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							BitmapDrawable bd = new BitmapDrawable(bitmap);
							memberImg.setBackgroundDrawable(bd);
						}
					});

					// 保存到本地
					File file = new File(Utility.GetPhotoDir()+ Mglobal.getBusinessAccount());
					// If the photo directory cannot be created, nothing is written and only a
					// toast is shown. The image is already on screen at this point.
					if (!file.exists() && !file.mkdirs()) {
						ShowToast("保存照片到本地失败!");
						return;
					}
					File myCaptureFile = new File(photoPath.toString());
					if (!myCaptureFile.exists())
						myCaptureFile.createNewFile();
					// The decoded bytes are written unchanged to photoPath, replacing any existing
					// file.
					FileOutputStream fos = new FileOutputStream(myCaptureFile);
                    fos.write(buffer);
					fos.flush();
					fos.close();
				}
			}
		} catch (Exception ex) {
			// 显示错误信息并记录
			ShowToast("保存照片到本地失败!");
			ThrowException(ex);
		}
	}
}
