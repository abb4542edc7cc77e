/*
 * Dialog that inflates the phone-check layout in onCreate and looks up its mobile-number field and
 * confirm and cancel buttons. The widget fields stay null until the dialog's onCreate has run. The
 * listener setters and getEditText hold no logic, and getEditText returns an empty string.
 */
package draderel.AndroidClient.Components.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;

public class CheckPhoneDialog extends AlertDialog{
	private Context context;
	private Button cancelBtn;
	private Button okBtn;
	private EditText mobileEd;

	public CheckPhoneDialog(Context context) {
		super(context);
		this.context = context;
		
	}

	public void setLeftBtnLinsten(View.OnClickListener listener){
		
	}
    public void  setRightBtnLinsten(View.OnClickListener listener){
		
	}
	
    public String getEditText(){
    	return "";
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates with a null parent and then installs the view as the whole dialog content, so
		// the layout defines everything the dialog shows.
		View view = LayoutInflater.from(context).inflate(R.layout.cashier_checkmoblie_layout, null);
		this.setContentView(view);
		SplashScreen.myLog("CheckPhoneDialog-----> onCreate----> ");
		// These lookups depend on the ids existing in the layout inflated just above; any other
		// layout leaves the fields null.
		mobileEd = (EditText) view.findViewById(R.id.cashier_checkmoblie_ed);
		okBtn = (Button) view.findViewById(R.id.cashier_checkmoblie_menuConfirm_ok);
		cancelBtn = (Button) view.findViewById(R.id.cashier_checkmoblie_menuConfirm_cancel);
		
	}

}
