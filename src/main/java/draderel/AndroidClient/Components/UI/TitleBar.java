/*
 * Title bar inflated from a layout with a left button, a title, a right button and a tip row
 * holding a message and a button. The left button has two looks: showLButton gives a back icon
 * with a label and no background, showLeftButton a background image with no label or icon, and
 * each clears what the other sets. setLButtonOnClickListener always switches to the back look. The
 * right button and tip row keep their layout state until setRImageView or setTip shows them.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import draderel.AndroidClient.R;

public class TitleBar extends LinearLayout {

    private Button btnLeft = null;
    private TextView textView = null;
    private Button rImageView = null;
    private RelativeLayout titleRela = null;
    private TextView titleTxt = null;
    private Button titleBtn = null;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
        btnLeft = (Button) this.findViewById(R.id.btnBack);
        textView = (TextView) this.findViewById(R.id.titlebar_text);
        rImageView = (Button) this.findViewById(R.id.rimageview);

        titleRela = (RelativeLayout) this.findViewById(R.id.titlebar_rel);
        titleTxt = (TextView) this.findViewById(R.id.titlebar_txt);
        titleBtn = (Button) this.findViewById(R.id.titlebar_btn);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TitleBarProperties);
        // If android:text is absent, the title keeps the text from the layout.
        CharSequence text = a.getText(R.styleable.TitleBarProperties_android_text);
        if (text != null) {
            textView.setText(text);
        }
        a.recycle();
    }

    public void setTip(String content, String buttonTxt,
                       View.OnClickListener onClickListener) {
        // destroyTip hides the row with GONE, so it takes no space once removed.
        titleRela.setVisibility(View.VISIBLE);
        titleTxt.setText(content);
        titleBtn.setText(buttonTxt);
        titleBtn.setOnClickListener(onClickListener);
    }

    public void destroyTip() {
        titleRela.setVisibility(View.GONE);
    }

    public void setRImageView(int id) {
        this.IsShowRImageView(true);
        // Zero is not a valid resource id, so it selects a plain title-bar colour instead of an
        // image.
        if (id == 0) {
            rImageView.setBackgroundColor(getResources().getColor(R.color.titlebar_bg_new));
        } else {
            rImageView.setBackgroundResource(id);
        }
    }

    public void setRText(String txt) {
        rImageView.setText(txt);
    }

    public void setButtonContent(String txt) {
        btnLeft.setText(txt);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showLButton() {
        btnLeft.setBackgroundDrawable(null);

        // setCompoundDrawables draws using the drawable's existing bounds, so they are set to its
        // minimum size below; without that the icon would have empty bounds.
        Drawable drawable = this.getResources().getDrawable(R.drawable.payment_back);
        // 画出边界
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // 设置为左边的图标
        btnLeft.setCompoundDrawables(drawable, null, null, null);
        btnLeft.setText("返回");
        btnLeft.setVisibility(View.VISIBLE);

    }

    public void showLeftButton() {
        // Removes the back icon that showLButton may have set, so only the background image shows.
        btnLeft.setCompoundDrawables(null, null, null, null);

        Drawable drawable = this.getResources().getDrawable(R.drawable.new_mian_view_btn_show_slidingmenu);
        btnLeft.setBackgroundDrawable(drawable);
        btnLeft.setText("");
        btnLeft.setVisibility(View.VISIBLE);
    }

    public void hideLButton() {
        // INVISIBLE keeps the space the button takes in the layout.
        btnLeft.setVisibility(View.INVISIBLE);
    }

    public void setLButtonOnClickListener(OnClickListener onClickListener) {
        // Registering a click handler also switches the button to the back look and shows it.
        this.showLButton();
        btnLeft.setOnClickListener(onClickListener);
    }

    public void IsShowRImageView(boolean isShow) {
        if (isShow) {
            rImageView.setVisibility(View.VISIBLE);
        } else {
            // Hiding uses INVISIBLE, which keeps the button's space.
            rImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setRImgViewOnClickListener(OnClickListener onClickListener) {
        rImageView.setOnClickListener(onClickListener);
    }

    public void setTitleOnClickListen(OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
    }

    public void setTitleOnTouchListen(OnTouchListener onTouchListener) {
        textView.setOnTouchListener(onTouchListener);
    }

    /**
     * Gives callers the title view itself, so they can change it beyond setText.
     */
    public TextView getTitleView() {
        return textView;
    }
}
