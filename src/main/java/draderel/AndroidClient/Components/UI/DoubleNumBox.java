/*
 * A numeric stepper made of an inflated edit field between plus and minus image buttons, holding a
 * double that starts at 1.00 within a range of 1.00 to Double.MAX_VALUE. The buttons step the text
 * by one and write it with two decimals. A text watcher then clamps the value into range, enables
 * each button only while there is room to move that way, and notifies registered
 * NumericChangedListeners. setMinNumber and setMaxNumber leave the current text untouched, so new
 * bounds apply from the next edit or click.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import draderel.AndroidClient.Components.NumericChangedListener;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 浮点型数字输入框
 */
public class DoubleNumBox extends LinearLayout { 
	/**
	 * Created lazily by the first setOnNumericChangedListener call; while null, nobody is
	 * notified.
	 */
	private List<NumericChangedListener> listeners = null;
    private ImageButton btnAdd,btnReduce;
    private EditText edtCount; 
    private double minNumber ;  
    private double maxNumber ;
    
    public double getMinNumber() {
		return minNumber;
	}
	public double getMaxNumber() {
		return maxNumber;
	}

	/**
	 * Delegates to the AttributeSet constructor with no attributes, so the layout is inflated
	 * with default values.
	 */
	public DoubleNumBox(Context context) { 
        this(context, null);  
    } 
	
	/**
	 * 初始化view
	 * @param context
	 * @param attrs
	 */
	public DoubleNumBox(Context context, AttributeSet attrs) { 
        super(context, attrs);  
        LayoutInflater.from(context).inflate(R.layout.numericbox, this, true);
        btnAdd = (ImageButton) findViewById(R.id.add_imgbtn);
        btnReduce = (ImageButton) findViewById(R.id.reduce_imgbtn);
        edtCount = (EditText) findViewById(R.id.count_edt);
        
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NumericBoxProperties);
        // android:editable is read as the enabled flag and defaults to true.
        edtCount.setEnabled(array.getBoolean(R.styleable.NumericBoxProperties_android_editable, true));
        // Set before the watcher is attached, so this initial text causes no clamping and no
        // notification.
        edtCount.setText("1.00");
        minNumber = 1.00;
        maxNumber = Double.MAX_VALUE;
        array.recycle();
        
        btnAdd.setOnClickListener(new OnClickListener() {			 
			@Override
			public void onClick(View v) {
				String str = edtCount.getText().toString();
				//判断最大值
				if(str.length() > 0 && !UtilTool.isNumeric(str)) return;
				if(str.length() >0){
					double d = Double.valueOf(str);
					// Only the starting value is checked against the bound: with max 5, text 4.50
					// becomes 5.50, and the watcher then replaces it with 5.0.
					if(d < maxNumber){
						Editable editable = edtCount.getText();
						// Locale.US keeps a dot as the decimal mark, so Double.valueOf can parse
						// the text back.
						editable.replace(0, editable.length(), String.format(Locale.US, "%.2f", d+1));
					}
				}else{
					// For an empty field this appends min plus one, e.g. 2.00 with the default
					// minimum.
					edtCount.getText().append(String.format(Locale.US, "%.2f", minNumber+1));
				}
			}
		});
        btnReduce.setOnClickListener(new OnClickListener() {			 
			@Override
			public void onClick(View v) {
				String str = edtCount.getText().toString();
				//判断最小值
				if(str.length() > 0 && !UtilTool.isNumeric(str)) return;
				if(str.length() >0){
					double d = Double.valueOf(str);
					if(d>minNumber){
						Editable editable = edtCount.getText();
						editable.replace(0, editable.length(), String.format(Locale.US, "%.2f", d-1));
					}
				}else{
					// For an empty field this appends the minimum itself, e.g. 1.00.
					edtCount.getText().append(String.format(Locale.US, "%.2f", minNumber));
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
				//解决文本框数值为空时，快速点击加号报错的异常
				if(e.length() > 0){
					if(UtilTool.isNumeric(e.toString())){
						double newV = Double.valueOf(e.toString());
						// Out-of-range values are replaced through String.valueOf, giving forms
						// such as 1.0. That replace fires this watcher again, which then runs the
						// in-range branch for the clamped value.
						if(newV > maxNumber){
							e.replace(0, e.length(),String.valueOf(maxNumber));
						}else if(newV < minNumber){
							e.replace(0, e.length(), String.valueOf(minNumber));
						}else{
							//如果小于最大值，则加号可用
							if(newV < maxNumber){
								if(!btnAdd.isEnabled()){
									btnAdd.setEnabled(true);
								}
							}else if(newV == maxNumber){
								//如果等于最大值，则加号不可用
								if(btnAdd.isEnabled()){
									btnAdd.setEnabled(false);
								}
							}else{//如果大于最大值，则不可用
								
								if(btnAdd.isEnabled()){
									btnAdd.setEnabled(false);
								}
							}
							//如果大于最小值，则减号可用
							if(newV > minNumber){
								if(!btnReduce.isEnabled()){
									btnReduce.setEnabled(true);
								}
							}else if(newV == minNumber){//如果等于最小值，则减号不可用
								if(btnReduce.isEnabled()){
									btnReduce.setEnabled(false);
								}
							}else{
								if(btnReduce.isEnabled()){
									btnReduce.setEnabled(false);
								}
							}
							
							//通知值改变监听
							NumericChanged();
						}
                    }
				}else{
					// Clearing the field puts the minimum back, so an edit never leaves it empty.
					e.replace(0, e.length(), String.valueOf(minNumber));
				}
			}
		});
    } 
	
	public void setMinNumber(double minNumber){
		this.minNumber = minNumber;
	}
	
	public void setMaxNumber(double maxNumber){
		this.maxNumber = maxNumber;
	}
	
	public void setText(String txt){
		edtCount.setText(txt);
	}
	
	public Editable getText(){
		return edtCount.getText();
	}
	
	@Override
	public void setEnabled(boolean isEnable){
		// Toggles the three children directly; the watcher re-enables a button on the next
		// in-range change if its bound allows.
		edtCount.setEnabled(isEnable);
		btnAdd.setEnabled(isEnable);
		btnReduce.setEnabled(isEnable);
	}
	
	public void setOnNumericChangedListener(NumericChangedListener listener){
		if(listeners == null){
			listeners = new ArrayList<NumericChangedListener>();
		}
		listeners.add(listener);
	}
	
	/**
	 * Each listener receives the field's live Editable, in registration order. This runs only for
	 * numeric text within range.
	 */
	private synchronized void NumericChanged(){
		if(listeners != null){
			Editable e = edtCount.getText();
			for(NumericChangedListener listener : listeners){
				listener.onNumericChanged(e);
			}
		}
	}
	
	public void addTextChangedListener(TextWatcher textWatcher){
		// Extra watchers are attached after the internal one, so they run after the clamping for
		// the same change.
		edtCount.addTextChangedListener(textWatcher);
	}
}
