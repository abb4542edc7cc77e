/*
 * Runs as a child activity inside a MainGroupAct parent and forwards title, button, image, payment
 * and menu calls to that parent. The real intent travels wrapped in a "baseParam" extra. getIntent
 * unwraps it, and onNewIntent unwraps it and replays its RequestCode and ResultCode as an
 * onActivityResult call. onResume and onPause switch the parent's header widgets on and off
 * according to the concrete class name. dispatchTouchEvent drops a touch-down that comes within
 * 500 ms of the previous one.
 */
package draderel.AndroidClient.Components;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import draderel.AndroidClient.AndroidClient.MainGroupAct;

public class BaseActivityChild extends BaseActivity implements OnAnimationListener {
protected final int defaultPort=9096;
	@Override
	public void OnAnimationCompleted() {
		
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        
    }

	  // The real intent is wrapped in the "baseParam" extra
	  public Intent getIntent() {
		  Intent intent1= super.getIntent();
		  // Returns the nested intent, or null when no "baseParam" extra was put on the launching
		  // intent.
		  intent1=(Intent) intent1.getParcelableExtra("baseParam");
		    return intent1;
		  }
  
  @Override
	protected void onNewIntent(Intent intent) {
		Intent intents = null;
	    intents = intent.getParcelableExtra("baseParam");
	    // Missing extras fall back to -1 for the request code and -10 for the result code.
	    int requestCode=intents.getIntExtra("RequestCode",-1);
		int resultCode=intents.getIntExtra("ResultCode",-10);
		// The result is delivered before super.onNewIntent, from the unwrapped intent rather than
		// the outer one.
		this.onActivityResult(requestCode, resultCode, intents);
	    super.onNewIntent(intent);
	}
  @Override
	protected void onResume() {
		// Matched by fully-qualified class name, so renaming or moving one of these three classes
		// changes whether the right-hand image is hidden for it.
		if(!this.getClass().getName().equals("draderel.AndroidClient.CommonModule.ReadCardAct")&&
				!this.getClass().getName().equals("draderel.AndroidClient.CommonModule.PrintAct")
				&&!this.getClass().getName().equals("draderel.AndroidClient.MemberRegister.MainAct")){
		
			((MainGroupAct)this.getParent()).IsShowRImageView(false);
		}
		// Only MainAct gets the left button. Every other child first clears the title touch
		// listener, so one set by a previous child does not carry over.
		if(getClass().getName().equals("draderel.AndroidClient.AndroidClient.MainAct")){
			((MainGroupAct)this.getParent()).showLeftButton();
		}else{
			setTitleOnTouchListen(null);
			((MainGroupAct)this.getParent()).showButton();
		}
		super.onResume();
	}
  @Override
	protected void onPause() {
		super.onPause();
		((MainGroupAct)this.getParent()).setRButtonOnClickListener(null);
	}
    public void setTitle(String title){
    	((MainGroupAct)this.getParent()).setMyTitle(title);
    }
   
    public void setTitleOnClickListen(View.OnClickListener listener){
    	((MainGroupAct)this.getParent()).setTitleOnClickListen(listener);
    }
 //按钮内容
    public void setButtonContent(String content){
    	((MainGroupAct)this.getParent()).setButtonText(content);
    }
    
    public void setButtonListener(){
    	
    }
    
    public void setTitleOnTouchListen(View.OnTouchListener listener){
    	((MainGroupAct)this.getParent()).setTitleOnTouchListen(listener);
    }
    public TextView getTitleView(){
    	return ((MainGroupAct)this.getParent()).getTitleView();
    }
    public void isShowRImage(boolean isShow){
    	((MainGroupAct)this.getParent()).IsShowRImageView(isShow);
    }
    public void setRImage(int state){
    	((MainGroupAct)this.getParent()).setRImage(state);
    }
    public void setRText(String text){
    	((MainGroupAct)this.getParent()).setRText(text);
    }
    public void showPaymentPopuwindow(){
    	((MainGroupAct)this.getParent()).showPaymentPopuwindow();
    }
    
    /**
     * Returns null and prints the stack trace when no class has that name.
     */
    public Class<?> getClass(String classNames)  {
    	Class<?> classes = null;
		try {
			classes = Class.forName(classNames);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	return classes;
    }
    
    public void setMenuListener(CallbackMethods listener){
    	((MainGroupAct)this.getParent()).addMenuListener(listener);
    }
    
    /**
     * Shared by every touch on this activity. It starts at 0, so the first tap is never treated as
     * a double click.
     */
    private long lastClickTime = 0;    //记录上一次点击事件  
    @Override    
	public boolean dispatchTouchEvent(MotionEvent ev) {    
        // Only ACTION_DOWN is filtered, and swallowing it returns true without passing the event
        // to any view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {    
            if (isFastDoubleClick()) {    
                return true;    
            }    
        }    
        return super.dispatchTouchEvent(ev);    
    }    
   
       /**
        * lastClickTime is updated on every call, even one that returns true. Taps at 0, 400 and
        * 1000 ms give gaps of 400 (swallowed) and 600 (delivered), so steady taps every 400 ms
        * keep being swallowed.
        */
       public  boolean isFastDoubleClick() {    
        long time = System.currentTimeMillis();     
        long timeD = time - lastClickTime;    
        lastClickTime = time;    
        if (timeD <= 500) {      
            return true;    
        }    
        return false;    
    }    
   
	
	
}
