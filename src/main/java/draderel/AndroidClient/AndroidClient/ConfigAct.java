/*
 * Lets the user pick a server address from a resource list and type a port, and stores both in the
 * private "ServerInfo" preferences. onCreate inflates the layout, and then InitComponents binds
 * the spinner, restores the saved address and port, and wires up Save and Cancel.
 */
package draderel.AndroidClient.AndroidClient;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.R;

/*
 * 配置 Activity
 * 
 */
public class ConfigAct extends BaseActivity {
	private Spinner spnServerAddress;
	private EditText edtPort;
	private Button btnSave;
	private Button btnCancel;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.androidclient_config);
		InitComponents();

	}

	private ArrayAdapter<String> adapter;

	// 初始化 控件 
	private void InitComponents() {
		this.spnServerAddress = (Spinner) findViewById(R.id.config_serverAddress_spn);//配置服务器地址
		this.edtPort = (EditText) findViewById(R.id.config_port_edt);//端口号
		this.btnSave = (Button) findViewById(R.id.config_save_btn);//保存
		this.btnCancel = (Button) findViewById(R.id.config_cancel_btn);//取消
		String[] serverList = getResources().getStringArray(R.array.serverAddress);

		// 为spinner 绑定adapter 并设置样式
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,serverList); //为了使用系统自带布局
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnServerAddress.setAdapter(adapter);

		// 初始化 弹出Spinner--------------------------------------------
        //获取 SharedPreferences 对象
        sp = getSharedPreferences("ServerInfo", MODE_PRIVATE);
		String server = sp.getString("serverAddress", "").replace("http://", "");

		//获取当前选择的服务器地址
		if (server.length() > 0) { //spinner 选中配置的地址项
			// If the saved address is no longer in the list, no match is found and the spinner
			// keeps its default first item.
			for (int i = 0; i < serverList.length; i++) {
				if (server.equals(serverList[i])) {
					spnServerAddress.setSelection(i);
					break;
				}
			}
		} else { // spinner 选中第一项
			spnServerAddress.setSelection(0);
		}

		// 初始化 端口号
		int[] serverPorts = getResources().getIntArray(R.array.serverPort);
		// With no saved port, the first entry of the serverPort resource array is shown.
		int serverPort = sp.getInt("serverPort", serverPorts[0]);
		edtPort.setText(String.valueOf(serverPort));

		// 保存
		btnSave.setOnClickListener(new View.OnClickListener() {
			// The port is parsed before anything is committed, so an empty or non-numeric port
			// saves nothing and leaves the screen open.
			@Override
			public void onClick(View arg0) {
				int port;
				try {
					port = Integer.parseInt(edtPort.getText().toString().trim());
				} catch (NumberFormatException e) {
					return;
				}
				// 保存服务器地址(拼接"http://")
				sp.edit().putString("serverAddress",
						"http://" + spnServerAddress.getSelectedItem().toString()).commit();
				// 保存端口号
				sp.edit().putInt("serverPort", port).commit();
				// The screen closes only after both values have been committed.
				ConfigAct.this.finish();
			}
		});

		// 取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the screen without writing anything, so edits to the spinner or
				// the port are discarded.
				ConfigAct.this.finish();
			}
		});

	}
}
