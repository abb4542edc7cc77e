/*
 * Lets the user choose an HTTP or a TCP server connection, pick an address from resource-array
 * dropdowns or type one, and save the choice to shared preferences before opening LoginAct.
 * onCreate loads the preferences and the saved mode, but widget setup waits for the first window
 * focus, because the popup width comes from the measured width of the HTTP row. The two check
 * boxes act as a switch that enables one set of fields, and the image views open the dropdown of
 * whichever mode is checked. A picked list row comes back through the handler and fills the edit
 * field, and the confirm menu writes mode, address and port, sets the Global flag and starts
 * LoginAct.
 */
package draderel.AndroidClient.AndroidClient;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.R;

public class SelectConnect_moudle extends BaseActivity implements View.OnClickListener{
	
	private Button btnLeft;

	private EditText httpEditText, tcpEditText, tcpPort;
	
	private LinearLayout http_parent, tcp_parent;
	
	private ImageView httpImageview, tcpImageView;
	
	private CheckBox httpCheckBox, tcpCheckBox;
	
	/**
	 * Built once in initPopuWindow, both at width pwidth.
	 */
	private PopupWindow httpPopupWindow = null, tcpPopupWindow = null;
	
	private OptionsAdapter httpAdapter = null, tcpAdapter = null;
	
	/**
	 * dismiss indexes these lists by list position, so their order must stay the same as the
	 * adapters' rows.
	 */
	private ArrayList<String> httpdata = new ArrayList<String>();	
	
	private ArrayList<String> tcpdata = new ArrayList<String>();
	
	private ListView httplistView = null, tcpListView = null;
	
	private SharedPreferences preferences;
	
	/**
	 * Measured width of http_parent at setup, reused for both popups.
	 */
	private int pwidth;
	
	private TextView titleTextView;
	
	private MenuItem menuConfirm;
	
	/**
	 * Becomes true once initWedget has run, and onClick checks it before showing a popup.
	 */
	private boolean flag = false;
    /**
     * File name and keys shared by the reads in initWedget and the writes in saveLoginInfo.
     */
    public final String CONTECT_MODULE = "test_pre";    	
	public final String MODULE = "module";
	public final String HTTPURL = "httpurl";
	public final String TCPURL = "tcpurl";
	public final String PORT = "port";

	private SharedPreferences.Editor editor;
	// 连接模式
	private boolean HttpModule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_connect_module);
		preferences = getSharedPreferences(CONTECT_MODULE, MODE_PRIVATE);
		HttpModule = preferences.getBoolean(MODULE, true);
        // One editor is reused, and nothing reaches the file until commit in saveLoginInfo.
        editor = preferences.edit();
    	btnLeft = (Button) findViewById(R.id.btnBack);
    	titleTextView = (TextView) findViewById(R.id.titlebar_text);
    	titleTextView.setText("连接网络");
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// widgets are set up once, after the layout has its width
		while (!flag) {
			initWedget();
			flag = true;
		}
	}
    
    private void initWedget() {
    	http_parent = (LinearLayout) findViewById(R.id.layout_select_http);
    	httpEditText = (EditText) findViewById(R.id.http_edittext);
		httpImageview = (ImageView) findViewById(R.id.http_imageview);
		
		tcp_parent = (LinearLayout) findViewById(R.id.layout_select_tcp);
		tcpEditText = (EditText) findViewById(R.id.tcp_edittext);
		tcpImageView = (ImageView) findViewById(R.id.tcp_imageview);
    	tcpPort = (EditText) findViewById(R.id.tcp_port);

		// Must be read before initPopuWindow at the end of this method, which sizes both popups
		// with it.
		pwidth = http_parent.getWidth();
		httpImageview.setOnClickListener(this);
		tcpImageView.setOnClickListener(this);
		
    	httpCheckBox = (CheckBox) findViewById(R.id.http_selct);
    	tcpCheckBox = (CheckBox) findViewById(R.id.tcp_selct);
    	
    	menuConfirm = (MenuItem) findViewById(R.id.menuOk);
    	menuConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveLoginInfo();
			}
		});
    	

		// Restores the saved address, or the first array entry when none is saved, and disables
		// the other mode's fields; with empty preferences the screen opens in HTTP mode showing
		// httpserverAddress[0].
		if (HttpModule) {
			httpCheckBox.setChecked(true);

			httpEditText.setText(preferences.getString(HTTPURL,getResources().getStringArray(R.array.httpserverAddress)[0]));
			tcpEditText.setEnabled(false);
			tcpPort.setEnabled(false);
			httpImageview.setClickable(true);
			tcpImageView.setClickable(false);
		} else {
			tcpCheckBox.setChecked(true);
			tcpEditText.setText(preferences.getString(TCPURL, getResources().getStringArray(R.array.serverAddress)[0]));
			// The port is stored as text, so the int default serverPort[0] is converted to a
			// string.
			tcpPort.setText(preferences.getString(PORT, String.valueOf(getResources().getIntArray(R.array.serverPort)[0])));
			httpEditText.setEnabled(false);
			tcpImageView.setClickable(true);
			httpImageview.setClickable(false);
		}
    	 

		// Checking one box unchecks the other, whose listener then gets false and does nothing;
		// unchecking a box by hand leaves both unchecked, which the back button and saveLoginInfo
		// answer with a dialog.
		httpCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					tcpCheckBox.setChecked(false);
					tcpImageView.setClickable(false);
					tcpEditText.setEnabled(false);
					tcpPort.setEnabled(false);
					
					httpEditText.setEnabled(true);
					httpImageview.setClickable(true);
				}
				
			}        	
		});
		
		tcpCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					httpCheckBox.setChecked(false);
					httpImageview.setClickable(false);
		
					tcpImageView.setClickable(true);

					httpEditText.setEnabled(false);

					tcpPort.setEnabled(true);
					tcpEditText.setEnabled(true);
					// Switching to TCP resets the port to serverPort[0], replacing a loaded or
					// typed port, while the address text stays.
					tcpPort.setText(String.valueOf(getResources().getIntArray(R.array.serverPort)[0]));
				}
			}
			
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!httpCheckBox.isChecked() && !tcpCheckBox.isChecked()) {
					showDialoge("请选择连接方式");
				} else {
					finish();
				}
			}
		});
		initPopuWindow();
    	
    }
    
    /**
     * Each list is cleared first, so calling this again does not duplicate entries.
     */
    private void initDatas() {
    	httpdata.clear();

       int httplength = getResources().getStringArray(R.array.httpserverAddress).length;
        for (int i = 0; i < httplength; i++) {
        	SplashScreen.myLog("-----------http  -->" +getResources().getStringArray(R.array.httpserverAddress)[i]);
        	httpdata.add(getResources().getStringArray(R.array.httpserverAddress)[i]);
        }
        
        
        int tcplngth = getResources().getStringArray(R.array.serverAddress).length;
        tcpdata.clear();
        for (int  j = 0; j < tcplngth; j++) {
        	tcpdata.add(getResources().getStringArray(R.array.serverAddress)[j]);
        	SplashScreen.myLog("-----------tcp  -->" + getResources().getStringArray(R.array.serverAddress)[j]);
        }
    }
    
    
    /**
     * Each popup gets its own inflated options view and adapter, but both share the handler; the
     * background drawable lets the outside-touchable popup close on a touch outside it.
     */
    private void initPopuWindow() {
    	initDatas();
        View loginwindow = getLayoutInflater().inflate(R.layout.options, null);    
        httplistView = (ListView) loginwindow.findViewById(R.id.list);  
        httpAdapter = new OptionsAdapter(this, handler, httpdata);
        httplistView.setAdapter(httpAdapter);
        httpPopupWindow = new PopupWindow(loginwindow, pwidth, LayoutParams.WRAP_CONTENT, true);
        httpPopupWindow.setOutsideTouchable(true);  
        httpPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        View loginwindow2 = getLayoutInflater().inflate(R.layout.options, null);
        tcpListView = (ListView) loginwindow2.findViewById(R.id.list);
        tcpAdapter = new OptionsAdapter(this, handler, tcpdata);
        tcpListView.setAdapter(tcpAdapter);
        tcpPopupWindow = new PopupWindow(loginwindow2, pwidth, LayoutParams.WRAP_CONTENT, true);
        tcpPopupWindow.setOutsideTouchable(true);  
        tcpPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    
    /**
     * Both image views call this, so the checked box, not the tapped image, decides which list
     * opens, anchored just below its row with a 3-pixel overlap.
     */
    public void popupWindwShowing() {
    	if(httpCheckBox.isChecked()) {
    		httpPopupWindow.showAsDropDown(http_parent, 0, -3);
    	}
    	if(tcpCheckBox.isChecked()) {
    		tcpPopupWindow.showAsDropDown(tcp_parent, 0, -3);
    	}
    }
    
    /**
     * selIndex is a row in the checked mode's list, so it indexes httpdata or tcpdata to match.
     */
    public void dismiss(int selIndex) {
    	if(httpCheckBox.isChecked()) {
    		httpPopupWindow.dismiss();
    		httpEditText.setText(httpdata.get(selIndex));
    	}
    	if(tcpCheckBox.isChecked()) {
    		tcpPopupWindow.dismiss();
    		tcpEditText.setText(tcpdata.get(selIndex));
    	}
    }
    
	/**
	 * Acts only on what 1, reading the row position from the bundle int "selIndex"; other codes
	 * are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1:
				int selIndex = data.getInt("selIndex");
				Log.d(" http ---->> ", "  value = " + httpdata.get(selIndex));
				dismiss(selIndex);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Writes the mode and the address shown in the edit field for it, plus the port for TCP.
	 */
	private void saveLoginInfo() {
		if(!httpCheckBox.isChecked() && !tcpCheckBox.isChecked()) {
			showDialoge("请选择连接方式");
		} else {
			// When HTTP is checked the TCP branch is skipped, and the TCP address and port are
			// saved as typed.
			if(httpCheckBox.isChecked()) {
				Global.setHttpModule(true);
				editor.putBoolean(MODULE, true);
				editor.putString(HTTPURL, httpEditText.getText().toString());
		    } else if(tcpCheckBox.isChecked()) {
		    		Global.setHttpModule(false);
		    		editor.putString(TCPURL, tcpEditText.getText().toString());
		    		editor.putString(PORT, tcpPort.getText().toString());
		    		editor.putBoolean(MODULE, false);
		    }
			// commit writes synchronously, so the values are on disk before LoginAct starts.
			editor.commit();
			Intent intent = new Intent();
	        intent.setClass(SelectConnect_moudle.this, LoginAct.class);
	        startActivity(intent);	
	        finish();
		}
	}
	
	private void showDialoge(String content) {
		new AlertDialog.Builder(this)   
		.setTitle("提示")   
		.setMessage(content)   
		.setNegativeButton("确定",null)  
		.show();
    }
	
	 private boolean isWebAddress(String ip)
	 {
	     String rexp = "(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*";
	     Pattern pat = Pattern.compile(rexp);
	     Matcher mat = pat.matcher(ip);
		 return mat.find();
	 }
	
	@Override
	public void onClick(View view) {
		// Popups exist only after initWedget, hence the flag check on both branches.
		switch (view.getId()) {
		case R.id.http_imageview:
			if(flag){
				popupWindwShowing();
			}
			break;
			
		case R.id.tcp_imageview:
			if(flag){
				popupWindwShowing();
			}
			break;
	
		default:
			break;
		}
	}

}
