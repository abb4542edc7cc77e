/*
 * Row of pot icons acting as a single-choice selector. Each icon is tagged with a running counter
 * that matches its position, because icons are only appended or removed at the end and mTagCount
 * drops on removal. A tap notifies every listener with the previous index and the tapped tag,
 * disables the tapped icon to mark it selected and re-enables the previous one. setSelection with
 * a valid index, selectNext and selectPrevious go through the same click path, while setPotCount
 * and clearSelection reset the choice silently.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.SelectedPotChangedListener;
import draderel.AndroidClient.R;

/**
 * 锅炉导航器
 *
 */
public class PotSwitcher extends LinearLayout {
	//锅炉数量
	protected int mPotCount = 1;
	protected boolean hasBackground = true;
	protected Context mContext;
	//最后选择的位置索引
	protected int mLastSelectedIndex = -1;
	//标识计数器
	protected int mTagCount = 0;
	/**
	 * Set during a click so that a listener which calls setSelection does not re-enter the click
	 * handler while the change is in progress.
	 */
	private boolean isRunning = false;
	
	//选项改变时通知的监听器
	private List<SelectedPotChangedListener> mListener = null;
	
    public PotSwitcher(Context context) {
        this(context, null);
    }

	public PotSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		//获取自定义对象属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPotSwitcherProperties);
		//获取默认锅炉数量
		mPotCount = a.getInt(R.styleable.CustomPotSwitcherProperties_defaultPotCount, 1);
		//是否显示背景
		hasBackground = a.getBoolean(R.styleable.CustomPotSwitcherProperties_hasBackground, true);
		a.recycle();
		this.setGravity(Gravity.CENTER);

		this.init(context);
	}
	
	public PotSwitcher(Context context, int potCount, boolean hasBackground){
		this(context, null);
		// The default count's icons and background go, so that init adds the requested ones alone.
		this.removeAllViews();
		this.setBackground(null);
		// Restarts the tag counter so the new icons are tagged from 0 upward again.
		mTagCount = 0;
		mPotCount = potCount;
		this.hasBackground = hasBackground;
		
		this.init(context);
	}
	
	/**
	 * 初始化锅炉导航器
	 * @param context 上下文
	 */
	private void init(Context context) {
		//添加锅炉图标
		if (hasBackground)
			this.setBackgroundResource(R.drawable.pot_background);
		for (int i = 0; i < mPotCount; i++) {
			ImageView potView = createImageView(context);
			this.addView(potView);
		}
	}

	//设置锅炉数量
	public void setPotCount(int potCount){
		// Zero or negative counts are ignored. Going from 3 to 5 appends icons tagged 3 and 4;
		// going from 5 to 2 removes the children at 4, 3 and 2 and brings mTagCount back to 2.
		if(potCount>0){
			if(potCount>mPotCount){
				//添加数量
				for(int i=mPotCount;i<potCount;i++){
					ImageView potView = createImageView(mContext);
					this.addView(potView);
				}
			}else{
				//减少数量
				for(int i=mPotCount;i>potCount;i--){
					removeViewAt(i-1);
					mTagCount--;
				}
			}
			mPotCount = potCount;
			// Any previous choice is dropped without notifying listeners.
			this.clearSelection();
		}
	}
	
	//获取锅炉数目
	public int getPotCount(){
		return mPotCount;
	}
	
	//设置选项改变时的监听事件
	public void setOnSelectedPotChangedListener(SelectedPotChangedListener listener){
		if(mListener==null){
			mListener = new ArrayList<SelectedPotChangedListener>();
		}
		mListener.add(listener);
	}
	
	//获取当前选中的位置索引值
	public int getNowaIndex(){
		return mLastSelectedIndex;
	}

	//设置选择
	public void setSelection(int selectIndex){
		if(selectIndex==-1){
			this.clearSelection();
		}else{
			if(selectIndex>=0&&selectIndex<mPotCount){
				// Indices outside 0 to count-1 and the current choice are ignored; otherwise a
				// simulated click runs the same path as a tap, listeners included.
				if(selectIndex!=mLastSelectedIndex){
					this.getChildAt(selectIndex).performClick();
				}				
			}
		}
	}
	
	//选择下一个
	public void selectNext(){
		// With nothing selected the index is -1, so this selects the first icon.
		if(mLastSelectedIndex<(mPotCount-1))
			this.setSelection(mLastSelectedIndex+1);
	}
	
	//选择前一个
	public void selectPrevious(){
		if(mLastSelectedIndex>0){
			this.setSelection(mLastSelectedIndex-1);
		}
	}
	
	private void clearSelection(){
		if(mLastSelectedIndex!=-1){
			//选中的图标可能已被移除
			View child = getChildAt(mLastSelectedIndex);
			if(child!=null){
				child.setEnabled(true);
			}
			mLastSelectedIndex=-1;
		}
	}
	
	//创建图片视图
	private ImageView createImageView(Context context){
		//创建图片对象
		ImageView potView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        potView.setLayoutParams(params);
        Drawable drawable =this.getResources().getDrawable(R.drawable.index);
        potView.setImageDrawable(drawable);
        potView.setTag(createTagIndex());
        
        //添加点击监听事件
        potView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				//防止重复进入
				if(!isRunning){
					isRunning=true;
					if(mListener!=null){
						for(SelectedPotChangedListener listener:mListener){
							// The previous index is -1 when nothing was selected yet.
							listener.onSelectedPotChanged(mLastSelectedIndex, Integer.valueOf(v.getTag().toString()));
						}
					}
					v.setEnabled(false);
					// The previous icon is re-enabled before the index moves on, so only the new
					// choice stays disabled.
					if(mLastSelectedIndex==-1){
						mLastSelectedIndex=indexOfChild(v);
					}else{
						getChildAt(mLastSelectedIndex).setEnabled(true);
						mLastSelectedIndex = Integer.valueOf(v.getTag().toString());
					}				
					isRunning = false;
				}
			}
		});		
        return potView;
	}
	
	/**
	 * 创建标识索引，每次创建都自加
	 * @return
	 */
	private int createTagIndex(){
		return mTagCount++;
	}
	
}
