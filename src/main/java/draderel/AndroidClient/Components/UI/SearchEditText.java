/*
 * Search box built from an inflated layout holding one edit field and two buttons, with setters
 * that pass listeners, text and hint straight to those views; setFocus hands the field to
 * UtilTool.getFocus.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

public class SearchEditText extends LinearLayout {

	private EditText searchEd;
	private Button searchImgBtn;
	private Button searchSpBtn;
	
	public SearchEditText(Context context) {
		super(context);
		initView(context);
	}
	
	public SearchEditText(Context context,AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setFocus(){
		UtilTool.getFocus(searchEd);
	}
	
	/**
	 * Both constructors call this once; a second call would inflate another copy of the layout
	 * into this view.
	 */
	public void initView(Context context){
		
		LayoutInflater.from(context).inflate(R.layout.searchedittext, this,true);
		searchEd=(EditText) findViewById(R.id.search_edittext_ed);
		searchImgBtn=(Button) findViewById(R.id.search_edittext_img_btn);
		searchSpBtn=(Button) findViewById(R.id.search_edittext_sp_btn);
	}
	
	public void setImgBtnOnClickListener(OnClickListener onClickListener){
		searchImgBtn.setOnClickListener(onClickListener);
	}
	
	public void setSpBtnOnClickListener(OnClickListener onClickListener){
		searchSpBtn.setOnClickListener(onClickListener);
	}
	
	public void setEditTextOnTouchListener(OnTouchListener onTouchListener){
		searchEd.setOnTouchListener(onTouchListener);
	}
	
	public void setText(String str){
		searchEd.setText(str);
	}
	
	/**
	 * Returns a snapshot of the text as a String, not the live Editable.
	 */
	public String getText(){
		return searchEd.getText().toString();
	}
	
	public void setHint(String str){
		searchEd.setHint(str);
	}
	
}
