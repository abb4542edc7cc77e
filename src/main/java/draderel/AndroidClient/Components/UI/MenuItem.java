/*
 * Builds a menu entry from the menuitem layout, with a text label, an icon and an image button.
 * The label and icon come from android:text and android:src in XML, or from the two setters. The
 * button gets a vertical gradient background, and both the enabled state and the click listener
 * are passed on to the button.
 */
package draderel.AndroidClient.Components.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import draderel.AndroidClient.R;

/**
 * 菜单项控件
 */
public class MenuItem extends LinearLayout{

	private TextView textView=null;
	
	private ImageView imageView =null;
	
	private ImageButton imageButon=null;

	private OnClickListener clicklistener;
	
	
	@SuppressLint("NewApi")
	public MenuItem(Context context,AttributeSet attrs) {		
		super(context,attrs);
		
		LayoutInflater.from(context).inflate(R.layout.menuitem, this, true);
		
		this.textView=(TextView)findViewById(R.id.menuitem_textview);
		
		this.imageView=(ImageView)findViewById(R.id.menuitem_imageview);
		this.imageButon=(ImageButton)findViewById(R.id.menuitem_imagebtn);
		
		// A two-colour top-to-bottom gradient made in code, used as the button's background.
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					0xff2c4955,0xff1c3945 });

		// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
			imageButon.setBackgroundDrawable(grad);
		}else{
			imageButon.setBackground(grad);
		}
		
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.MenuItemProperties);
		
		// Text and icon are applied only when the XML sets them, so the inflated layout's defaults
		// stay otherwise.
		CharSequence text=array.getText(R.styleable.MenuItemProperties_android_text);
		
		if(text!=null){
			this.textView.setText(text);
		}
		
		Drawable drawable=array.getDrawable(R.styleable.MenuItemProperties_android_src);
		if(drawable!=null){
			this.imageView.setImageDrawable(drawable);
		}
		array.recycle();
	}
	
	public MenuItem(Context context) {
		this(context,null);
	}
	
	public void setImageResource(int resId){
		this.imageView.setImageResource(resId);
	}
	
	public void setTextViewText(String text){
		this.textView.setText(text);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The inner button is enabled and disabled along with the layout.
		this.imageButon.setEnabled(enabled);
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clicklistener=listener;
		// The listener goes on the inner button, not on the layout, so only taps that reach the
		// button trigger it.
		this.imageButon.setOnClickListener(clicklistener);
	}
	
	@Override
	public boolean performClick(){
		return super.performClick();
	}
	
}
