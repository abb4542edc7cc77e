/*
 * Builds a numeric stepper from the numericbox layout, with minus and plus buttons around an
 * EditText. The buttons step the integer in the text by one within minNumber and maxNumber. A
 * TextWatcher clamps typed text, updates which buttons are enabled and then notifies every
 * registered NumericChangedListener with the text.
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

/**
 * 数字选择
 */
public class NumericBox extends LinearLayout{

	
	private ImageButton btnReduce=null;
	private ImageButton btnAdd=null;
	private EditText edtCount=null;
	private int inputType;
	private int minNumber;
	private int maxNumber;
	private Context context;
	private List<NumericChangedListener> listeners=null;
	
	public int getMinNumber(){
		return this.minNumber;
	}
	
	public int getMaxNumber(){
		return this.maxNumber;
	}
	
	public NumericBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.numericbox, this, true);
		this.btnAdd=(ImageButton)findViewById(R.id.add_imgbtn);
		this.btnReduce=(ImageButton)findViewById(R.id.reduce_imgbtn);
		this.edtCount=(EditText)findViewById(R.id.count_edt);
		
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.NumericBoxProperties);
		
		this.inputType=array.getInt(R.styleable.NumericBoxProperties_android_inputType, InputType.TYPE_CLASS_NUMBER);
		this.edtCount.setInputType(this.inputType);
		
		this.edtCount.setEnabled(array.getBoolean(R.styleable.NumericBoxProperties_android_editable, true));
		// The starting value is set before the TextWatcher is attached, so it is not clamped or
		// reported, and the buttons keep their inflated enabled state until the first edit.
		this.edtCount.setText("1");
		
		this.minNumber=1;
		// The default bounds are 1 and Integer.MAX_VALUE, so the box allows any positive count
		// until setMinNumber or setMaxNumber narrows them.
		this.maxNumber=Integer.MAX_VALUE;
		
		array.recycle();
		
		this.btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number=edtCount.getText().toString();
				
				// Empty text becomes minNumber + 1, for example "2" with the default minimum of 1.
				// Otherwise the value goes up by one only while it is below maxNumber.
				if(number.length()>0){
				
					if(inputType==InputType.TYPE_CLASS_NUMBER){
						Integer count=Integer.valueOf(number);
						if(count<maxNumber){
							Editable e=edtCount.getText();
							e.replace(0, e.length(), String.valueOf(count+1));
						}
					}else{
						Integer count=Integer.valueOf(number);
						if(count<maxNumber){
							Editable e=edtCount.getText();
							e.replace(0, e.length(), String.valueOf(count+1));
						}
					}
				}else{
					// Appended rather than set, and the watcher then checks the new text like any
					// other edit.
					edtCount.getText().append(String.valueOf(minNumber+1));
				}
			}
		});
		
		this.btnReduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number=edtCount.getText().toString();
				
				// The value goes down by one only while it is above minNumber, and empty text
				// becomes minNumber itself.
				if(number.length()>0){
					if(inputType==InputType.TYPE_CLASS_NUMBER){
						Integer count=Integer.valueOf(number);
						if(count>minNumber){
							Editable e=edtCount.getText();
							e.replace(0, e.length(), String.valueOf(count-1));
						}
					}else{
						Integer count=Integer.valueOf(number);
						if(count>minNumber){
							Editable e=edtCount.getText();
							e.replace(0, e.length(), String.valueOf(count-1));
						}
					}
				}else{
					edtCount.getText().append(String.valueOf(minNumber));
				}
			}
		});
		this.edtCount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				// Each replace inside afterTextChanged fires this watcher again, so a corrected
				// value goes through a second pass that updates the buttons and notifies
				// listeners.
				if(e.length()>0){
					if(e.toString().equals(".")){
						e.replace(0, e.length(), "0.");
					}
					// A leading zero is dropped unless a decimal point follows, so "05" becomes
					// "5" but "0." stays.
					if(e.charAt(0)=='0' && (e.length()>1 && e.charAt(1)!='.')){
						e.replace(0, 1, "");
					}
					Integer count;
					try{
						count=Integer.valueOf(e.toString());
					}catch(NumberFormatException ex){
						// A decimal, as a decimal input type lets the user type, stays as typed.
						if(!e.toString().matches("-?\\d+")){
							return;
						}
						// Reached for digit strings too long for an int, such as "99999999999",
						// which becomes maxNumber; a leading minus gives minNumber.
						e.replace(0, e.length(), String.valueOf(e.charAt(0)=='-'?minNumber:maxNumber));
						return;
					}
					// With maxNumber 10, typing "15" is replaced by "10"; the pass for "10" then
					// disables the plus button and notifies listeners.
					if(count>maxNumber){
						e.replace(0, e.length(), String.valueOf(maxNumber));
					}else if(count<minNumber){
						e.replace(0, e.length(), String.valueOf(minNumber));
					}else{
						// In range, the plus button stays enabled only below maxNumber, and the
						// minus button only above minNumber.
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
						// Listeners hear only values already inside the bounds; out-of-range input
						// is reported after its clamped second pass.
						NumericChanged();
					}
				}else{
					// In the default number mode an emptied field snaps back to minNumber; other
					// input types may stay empty.
					if(inputType==InputType.TYPE_CLASS_NUMBER){
						e.replace(0, e.length(), String.valueOf(minNumber));
					}
				}
			}
		});
	}
	
	
	public NumericBox(Context context) {
		this(context, null);
	}
	
	public void setMinNumber(int minNumber){
		// New bounds do not re-check the current text; only the next edit is clamped to them.
		this.minNumber=minNumber;
	}
	
	public void setMaxNumber(int maxNumber){
		this.maxNumber=maxNumber;
	}
	
	public void setText(String text){
		this.edtCount.setText(text);
	}
	
	public Editable getText(){
		return this.edtCount.getText();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Passes the flag to the text field and both buttons, so the next edit may change the
		// buttons' enabled state again.
		this.edtCount.setEnabled(enabled);
		this.btnAdd.setEnabled(enabled);
		this.btnReduce.setEnabled(enabled);
	}
	
	public void setOnNumericChangedListener(NumericChangedListener listener){
		// The list is created on the first registration, and each call appends, so the same
		// listener added twice is notified twice.
		if(listeners==null){
			listeners=new ArrayList<NumericChangedListener>();
		}
		listeners.add(listener);
	}
	
	private synchronized void NumericChanged() {
		if(listeners!=null){
			Editable e=this.edtCount.getText();
			for (NumericChangedListener listener : listeners) {
				listener.onNumericChanged(e);
			}
		}
	}
	
	public void addTextChangedListener(TextWatcher textWatcher){
		this.edtCount.addTextChangedListener(textWatcher);
	}
	
}
