/*
 * Shows the order-revocation screen. Its one action is a phone row: tapping it opens the dialer
 * with the number taken from the text view.
 */
package draderel.AndroidClient.lakala;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.R;

public class RevokeAct extends  BaseActivityChild{
	private View callRl;
	private TextView callTv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lakala_revoke_main);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("订单撤销");
	}
	public void initView() {
		callRl=findViewById(R.id.revoke_call_rl);
		callTv=(TextView)findViewById(R.id.revoke_call_tv);
		callRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer, so the user still has to start the call.
				Uri uri=Uri.parse("tel:"+callTv.getText().toString());
				Intent intent=new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}
}
