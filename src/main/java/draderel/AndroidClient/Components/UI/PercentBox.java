/*
 * Numeric entry control: an inflated edit field between an add and a reduce button, holding a
 * value kept within minNumber and maxNumber. Each button reads the text, steps it by 1 if it is
 * still inside the bound and writes it back. That write triggers the text watcher, which
 * normalises and clamps the text, enables or disables each button at the bounds and then notifies
 * the registered listeners. Bounds default to 0 and Integer.MAX_VALUE, and changing them does not
 * recheck the current text until it next changes.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.NumericChangedListener;
import draderel.AndroidClient.R;

public class PercentBox extends LinearLayout{

	private int inputType=0;	
	private List<NumericChangedListener> listeners = null;
	private ImageButton btnAdd =null;
	private ImageButton btnReduce =null;
	private EditText edtCount =null;
	/**
	 * Lower bound, and also the text written back when the field is emptied in plain number mode.
	 */
	private Double minNumber;
	
	private Double maxNumber;
	
	public Double getMinNumber() {
		return minNumber;
	}
	public Double getMaxNumber() {
		return maxNumber;
	}
	public PercentBox(Context context) {
		this(context, null);
	}	
	
	public PercentBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.percentbox, this,true);
		btnAdd = (ImageButton)this.findViewById(R.id.add_imgbtn);
		btnReduce = (ImageButton)this.findViewById(R.id.reduce_imgbtn);
		edtCount = (EditText)this.findViewById(R.id.count_edt);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumericBoxProperties);
		
		//初始化输入模式，默认为Integer
		inputType = a.getInt(R.styleable.NumericBoxProperties_android_inputType, InputType.TYPE_CLASS_NUMBER);
		edtCount.setInputType(inputType);
		//设置输入框属性
		edtCount.setEnabled(a.getBoolean(R.styleable.NumericBoxProperties_android_editable, true));
		// The starting text is set before the watcher is attached, so it is neither clamped nor
		// reported to listeners.
		edtCount.setText("100.00");
		this.minNumber = 0.00;
		this.maxNumber = (double) Integer.MAX_VALUE;
		a.recycle();	
		
		//添加监听
		btnAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String temp = edtCount.getText().toString();
				if(temp.length()>0){
					if(inputType==InputType.TYPE_CLASS_NUMBER){
						Double iCount = Double.valueOf(temp);				
						// The step is 1 whatever the value, so 99.5 with maximum 100 becomes
						// 100.5, which the watcher then clamps to 100.0.
						if(iCount<maxNumber){							
							edtCount.setText(String.valueOf(iCount+1));						
						}
					}else{
						 Double iCount = Double.valueOf(temp);
						 if(iCount<maxNumber){
							 edtCount.setText(String.valueOf(iCount+1));
						 }
					}
				}else{
					// Empty text only lasts when the input type is not plain TYPE_CLASS_NUMBER,
					// since the watcher refills it otherwise; with minimum 0 this writes 1.0.
					edtCount.getText().append(String.valueOf(minNumber.doubleValue()+1));
				}
			}
		});
		btnReduce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String temp = edtCount.getText().toString();
				if(temp.length()>0){
					if(inputType==InputType.TYPE_CLASS_NUMBER){
						Double iCount = Double.valueOf(temp);
						if(iCount>minNumber){
							edtCount.setText(String.valueOf(iCount-1));
						}
					}else{
						Double iCount = Double.valueOf(temp);
						if(iCount>minNumber){
							edtCount.setText(String.valueOf(iCount-1));
						}						
					}
				}else{
					// Empty text here starts from the minimum itself, one below what the add
					// button writes.
					edtCount.getText().append(String.valueOf(minNumber));
				}
			}
		});		
		edtCount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				// Each replace() below calls this watcher again. The nested pass handles the new
				// text, so the outer pass does not go on with it.
				if(e.length()>0){
					// A lone dot cannot be parsed, so it becomes 0., which parses as 0.
					if(e.toString().equals(".")){
						e.replace(0, e.length(), "0.");					
						return;
					}
					// Drops one leading zero unless a decimal point follows, so 05 becomes 5 while
					// 0.5 stays; 007 takes two passes.
					if(e.charAt(0)=='0'&&e.length()>1&&e.charAt(1)!='.'){
						e.replace(0, 1, "");
						return;
					}					
					// Values outside the bounds are replaced by the bound, and only in-range text
					// reaches the button updates and the listener call.
					Double count = Double.valueOf(e.toString());
						if(count>maxNumber){
							e.replace(0, e.length(), String.valueOf(maxNumber));
						}else if(count<minNumber){
							e.replace(0, e.length(), String.valueOf(minNumber));
						}else{
							// The add button stays enabled only while the value is below the
							// maximum, and the reduce button only while it is above the minimum.
							if(count<maxNumber){
								if(!btnAdd.isEnabled()){
									btnAdd.setEnabled(true);
								}
							}else if(count==maxNumber){
								if(btnAdd.isEnabled()){
									btnAdd.setEnabled(false);
								}						
							}else{
								if(btnAdd.isEnabled()){
									btnAdd.setEnabled(false);
								}
							}
									
							if(count>minNumber){
								if(!btnReduce.isEnabled()){
									btnReduce.setEnabled(true);
								}
							}else if(count==minNumber){
								if(btnReduce.isEnabled()){
									btnReduce.setEnabled(false);
								}
							}else{
								if(btnReduce.isEnabled()){
									btnReduce.setEnabled(false);
								}
							}
							NumericChanged();
						}					
				}else{
					// Outside plain number mode the field may stay empty, and no listener is told.
					if(inputType==InputType.TYPE_CLASS_NUMBER){
						e.replace(0, e.length(), String.valueOf(minNumber));
					}
				}	
			}
		});
	}
	
	public void setMinNumber(Double minNumber) {
		this.minNumber = minNumber;
	}
	public void setMaxNumber(Double maxNumber) {
		this.maxNumber = maxNumber;
	}
	public void setText(String s){
		edtCount.setText(s);
	}
	public Editable getText(){
		return edtCount.getText();
	}
	/**
	 * Only the three children change, and a later text change can turn a button back on through
	 * the watcher.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		edtCount.setEnabled(enabled);
		btnAdd.setEnabled(enabled);
		btnReduce.setEnabled(enabled);
	}
	

	/**
	 * Listeners accumulate in registration order; the list is created on first use, and the same
	 * listener added twice is called twice.
	 */
	public void setOnNumericChangedListener(NumericChangedListener listener) {
		if(this.listeners==null){
			listeners = new ArrayList<NumericChangedListener>();
		}
		this.listeners.add(listener);
	}
	/**
	 * 触发内容改变事件
	 */
	private synchronized void NumericChanged(){
		if(listeners!=null){
			// Each listener receives the field's live Editable rather than a copy of the text.
			Editable e = edtCount.getText();
			for(NumericChangedListener listener:listeners){
				listener.onNumericChanged(e);
			}			
		}
	}
	
}
