/*
 * Turns keypad taps into a payment amount. Digits, operators and the point build one expression
 * string held in showString, such as "12+3". Pressing a second operator first works out the
 * pending one, so only one operation is ever pending. The confirm key has two modes. In "=" mode
 * it evaluates the expression and rounds it to two decimals. In "确 认" mode it sends the amount and
 * the note field to CashierAct. After most taps, show() normalises the string and copies it to the
 * result view, and each key plays a SoundPool sound.
 */
package draderel.AndroidClient.lakala;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.CashierAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 收款（输入金额）
 * 
 */
public class PaymentCalculatorActivity extends BaseActivityChild implements OnClickListener {

    private Button btn_clean;
    private Button btn_divide;
    private Button btn_multiply;
    private Button btn_7;
    private Button btn_8;
    private Button btn_9;
    private Button btn_minus;
    private Button btn_4;
    private Button btn_5;
    private Button btn_6;
    private Button btn_plus;
    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_0;
    private Button btn_point;
    private LinearLayout btn_delete;
    private LinearLayout btn_confirm;
    private TextView show_menu;
    private TextView result;
    private TextView confirm;
    private TextView rightTv;
    private EditText menu_et;
    // StringBuffer对象，用于显示四则运算的过程
    private StringBuffer showString = new StringBuffer();
    // 四则运算符
    public String[] symbol = { "+", "-", "x", "÷" };
    /**
     * Static, so the flag outlives any single instance of this screen. onResume empties the
     * display only when the flag is true and then resets it; onDestroy also resets it.
     */
    public static boolean isClear = false;
    /**
     * Built in initSoundData and released in onDestroy, so soundPlay must not run after the screen
     * is destroyed.
     */
    private SoundPool pool;// 加载音频

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_calculator);
        initView();
        setListeners();

    }

    @Override
    protected void onResume() {
        // 设置标题
        super.onResume();
        setTitle("输入金额");
        isShowRImage(false);
        // 如果是管理员，点击右侧按钮就弹出popuwindow，
        // 否则就跳到PaymentSerachAct类，做收款查询操作
        setRImage(android.R.color.transparent);
        setRText("管理");
        // The user group comes from the first row of the global user info. The right-button
        // listener is set on the parent MainGroupAct on every resume, because that button belongs
        // to the parent and not to this screen.
        if ("管理员".equals(Global.getUserInfo().getRow(0).get("UserGroupName"))) {
            ((MainGroupAct) getParent()).setRButtonOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPaymentPopuwindow();
                }
            });
        } else {
            ((MainGroupAct) getParent()).setRButtonOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ((MainGroupAct) getParent()).startSubActivity(PaymentSerachAct.class, intent,
                            false);
                }
            });
        }
        // 当用户付完钱之后，将显示结果积极清0
        if (isClear) {
            // Both the visible text and the buffer are emptied, so the next digit starts a new
            // amount instead of extending the one just paid.
            result.setText("0");
            showString.delete(0, showString.length());
            isClear = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees every loaded sound. Any later soundPlay call would play on a released pool.
        pool.release();
        isClear = false;
        setRText("");
    }

    // 关联控件
    private void initView() {
        btn_clean = (Button) findViewById(R.id.payment__clean_btn);
        btn_divide = (Button) findViewById(R.id.payment_divide_btn);
        btn_multiply = (Button) findViewById(R.id.payment_multiply_btn);
        btn_7 = (Button) findViewById(R.id.payment_7_btn);
        btn_8 = (Button) findViewById(R.id.payment_8_btn);
        btn_9 = (Button) findViewById(R.id.payment_9_btn);
        btn_minus = (Button) findViewById(R.id.payment_minus_btn);
        btn_4 = (Button) findViewById(R.id.payment_4_btn);
        btn_5 = (Button) findViewById(R.id.payment_5_btn);
        btn_6 = (Button) findViewById(R.id.payment_6_btn);
        btn_plus = (Button) findViewById(R.id.payment_plus_btn);
        btn_1 = (Button) findViewById(R.id.payment_1_btn);
        btn_2 = (Button) findViewById(R.id.payment_2_btn);
        btn_3 = (Button) findViewById(R.id.payment_3_btn);
        btn_0 = (Button) findViewById(R.id.payment_0_btn);
        btn_point = (Button) findViewById(R.id.payment_point_btn);
        show_menu = (TextView) findViewById(R.id.payment_show_menu_btn);
        result = (TextView) findViewById(R.id.payment_result);
        confirm = (TextView) findViewById(R.id.payment_confirm_textview);
        rightTv = (TextView) findViewById(R.id.titlebar_text);
        menu_et = (EditText) findViewById(R.id.payment_menu_edittext);
        btn_delete = (LinearLayout) findViewById(R.id.payment_delete_btn);
        btn_confirm = (LinearLayout) findViewById(R.id.payment_confirm);
        initSoundData();
    }

    // 加载音频
    private void initSoundData() {
        // 构造SoundPool对象
        pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 6);
        // SoundPool已经加载好了声音,返回的soundID
        // SoundPool.play方法播放这些音效.
        pool.load(this, R.raw.zero, 1);
        // The ids passed to soundPlay assume that load returns ids 1 to 18 in this call order:
        // zero is 1, nine is 10, ac is 11, del is 14, equal is 17 and point is 18. Reordering
        // these calls changes which sound each key plays.
        pool.load(this, R.raw.one, 1);
        pool.load(this, R.raw.two, 1);
        pool.load(this, R.raw.three, 1);
        pool.load(this, R.raw.four, 1);
        pool.load(this, R.raw.five, 1);
        pool.load(this, R.raw.six, 1);
        pool.load(this, R.raw.seven, 1);
        pool.load(this, R.raw.eight, 1);
        pool.load(this, R.raw.nine, 1);
        pool.load(this, R.raw.ac, 1);
        pool.load(this, R.raw.div, 1);
        pool.load(this, R.raw.mul, 1);
        pool.load(this, R.raw.del, 1);
        pool.load(this, R.raw.minus, 1);
        pool.load(this, R.raw.plus, 1);
        pool.load(this, R.raw.equal, 1);
        pool.load(this, R.raw.point, 1);
    }

    // 监听控件并响应事件
    private void setListeners() {
        btn_clean.setOnClickListener(this);
        btn_divide.setOnClickListener(this);
        btn_multiply.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_minus.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_0.setOnClickListener(this);
        btn_point.setOnClickListener(this);
        // The result view has no case in the switch, so a tap on it only runs the 8-digit check
        // and show().
        result.setOnClickListener(this);
        // 当用户点击删除图标与确认按钮之后进行的事件响应
        btn_delete.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        /**
         * 点击该图标之后，输入收款备注，或隐藏备注输入栏
         */
        show_menu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty visible field is made INVISIBLE. A field with text stays visible and
                // only the keyboard is dropped, so the note stays on screen. An INVISIBLE field is
                // shown again. GONE matches no branch.
                if (menu_et.getVisibility() == View.VISIBLE
                        && "".equals(menu_et.getText().toString())) {
                    menu_et.setVisibility(View.INVISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(menu_et.getWindowToken(), 0);
                } else if (menu_et.getVisibility() == View.VISIBLE
                        && menu_et.getText().toString().length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(menu_et.getWindowToken(), 0);
                } else if (View.INVISIBLE == menu_et.getVisibility()) {
                    menu_et.setVisibility(View.VISIBLE);
                    UtilTool.getFocus(menu_et);
                    UtilTool.showSoftInputFromWindow(
                            PaymentCalculatorActivity.this);
                }
            }

        });
    }

    // 检验输入确认后是否有四则运算
    private boolean checkResult(String result) {
        // Sets the confirm label after a delete. Any operator character, or a trailing point,
        // means the text still needs "=", so "12+3" gives true and "15" gives false.
        if (result.contains("+") || result.contains("-")
                || result.contains("x") || result.contains("÷")
                || result.endsWith(".")) {
            return true;
        }
        return false;
    }

    // 当未做完四则运算前，检验结果是否以."+","-","x","÷"结尾
    private boolean checkResultEndChar(String result) {
        // Also rejects a trailing point, so an operator or "=" is never applied to an unfinished
        // number such as "3.".
        if (result.endsWith(".") || result.endsWith("+")
                || result.endsWith("-") || result.endsWith("x")
                || result.endsWith("÷")) {
            return true;
        }
        return false;
    }

    //判断是否为0或者为空
    private boolean checkZeroPosition(String value){
        // Used by the operator keys: an operator cannot follow an empty display or the bare "0"
        // left by the clear key.
        if(value.length() == 0 || "0".equals(value)){
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Once the whole string is a plain number of 8 or more characters, only clear, delete and
        // confirm still work. Digits, the point and the operators are all blocked, so "12345678"
        // cannot grow to "12345678+".
        if (UtilTool.isNumeric(showString.toString())
                && v.getId() != R.id.payment__clean_btn
                && v.getId() != R.id.payment_delete_btn
                && v.getId() != R.id.payment_confirm
                && showString.length() >= 8) {
            ShowToast("只支持8位");
        } else {
            switch (v.getId()) {
                case R.id.payment__clean_btn:
                    //清屏
                    clearStringBuffer(showString);
                    // Clear leaves "0" rather than an empty string, so operator keys stay blocked
                    // until a digit is entered. show() drops that leading zero when the digit
                    // arrives.
                    showString.append("0");
                    confirm.setText("确 认");
                    soundPlay(11);
                    break;
                case R.id.payment_divide_btn:
                    //除号
                    if(!checkZeroPosition(showString.toString()) && !checkResultEndChar(showString.toString())){
                        // Chaining works out the pending operation first: with "12+3", pressing
                        // "÷" turns the text into "15" and then "15÷".
                        if (isContainsOp()) {//如果含有运算符
                            getResult();
                        }
                        showString.append("÷");
                        confirm.setText("=");
                        soundPlay(12);
                    }else{
                        return;
                    }
                    break;
                case R.id.payment_multiply_btn:
                    //乘号
                    if(!checkZeroPosition(showString.toString()) && !checkResultEndChar(showString.toString())){
                        if (isContainsOp()) {//如果含有运算符
                            getResult();
                        }
                        showString.append("x");
                        confirm.setText("=");
                        soundPlay(13);
                    }else{
                        return;
                    }
                    break;
                case R.id.payment_delete_btn: {//删除
                    //删除字符串
                    if(showString.toString().length() > 0){
                        // Removes the last character by copying everything except it back into the
                        // buffer. The confirm label is then worked out again from what is left.
                        String text = showString.subSequence(0,
                                showString.toString().length() - 1).toString();
                        clearStringBuffer(showString);
                        showString.append(text);
                        if (checkResult(text)) {
                            confirm.setText("=");
                        } else {
                            confirm.setText("确 认");
                        }
                    }else{
                        // An empty buffer stays empty, but the delete sound still plays and show()
                        // then displays an empty result.
                        showString.append("");
                    }
                    soundPlay(14);
                }

                    break;
                case R.id.payment_7_btn:
                    showString.append("7");
                    soundPlay(8);
                    break;
                case R.id.payment_8_btn:
                    showString.append("8");
                    soundPlay(9);
                    break;
                case R.id.payment_9_btn:
                    showString.append("9");
                    soundPlay(10);
                    break;
                case R.id.payment_minus_btn:
                    //减号
                    if(!checkZeroPosition(showString.toString()) && !checkResultEndChar(showString.toString())){
                        if (isContainsOp()) {//如果含有运算符
                            getResult();
                        }
                        showString.append("-");
                        confirm.setText("=");
                        soundPlay(15);
                    }else{
                        return;
                    }
                    break;
                case R.id.payment_4_btn:
                    showString.append("4");
                    soundPlay(5);
                    break;
                case R.id.payment_5_btn:
                    showString.append("5");
                    soundPlay(6);
                    break;
                case R.id.payment_6_btn:
                    showString.append("6");
                    soundPlay(7);
                    break;
                case R.id.payment_plus_btn:
                    //加号
                    if(!checkZeroPosition(showString.toString()) && !checkResultEndChar(showString.toString())){
                        if (isContainsOp()) {//如果含有运算符
                            getResult();
                        }
                        showString.append("+");
                        confirm.setText("=");
                        soundPlay(16);
                    }else{
                        return;
                    }
                    break;
                case R.id.payment_1_btn:
                    showString.append("1");
                    soundPlay(2);
                    break;
                case R.id.payment_2_btn:
                    showString.append("2");
                    soundPlay(3);
                    break;
                case R.id.payment_3_btn:
                    showString.append("3");
                    soundPlay(4);
                    break;
                case R.id.payment_0_btn:
                    showString.append("0");
                    soundPlay(1);
                    break;
                case R.id.payment_point_btn: {
                    // 判断是否含有小数点
                    String opString = showString.toString();

                    // A point cannot start the text or follow an operator, so "12+" stays as it
                    // is.
                    if (opString.length() == 0 || opString.endsWith("+") || opString.endsWith("-") || opString.endsWith("x")
                            || opString.endsWith("÷")) {
                        return;
                    }
                    boolean isContains = false;
                    // The check looks only at the number after the operator, found by its last
                    // index, with the index above 0 so a leading minus is skipped. With "1.5+2"
                    // the part after "+" is "2", so the point is allowed and the text becomes
                    // "1.5+2.".
                    for (int i = 0; i < symbol.length; i++) {
                        int index = opString.lastIndexOf(symbol[i]);
                        if (opString.contains(symbol[i]) && index > 0) {
                            isContains = true;
                            String[] temp = {opString.substring(0, index),opString.substring(index + 1, opString.length())};
                            if(temp[1] != null){
                                if(temp[1].contains(".")){
                                    return;
                                }
                            }
                        }
                    }
                    // With no operator present the whole string is one number, so a second point
                    // is refused: "1.5" stays "1.5".
                    if (!isContains) {
                        if (showString.toString().contains(".")){
                            return;
                        }
                    }
                    showString.append(".");
                    soundPlay(18);
                }
                break;
                case R.id.payment_confirm: {
                    // "=" mode: an expression ending in an operator or a point only shows a toast.
                    // Otherwise it is worked out and the label goes back to "确 认".
                    if ("=".equals(confirm.getText().toString().trim())) {//确保输入的情况下
                        if(showString.toString().length() == 0){
                            return;
                        }
                        if(!checkResultEndChar(showString.toString())){
                            // If no operator is pending, as with "3." trimmed back to "3", nothing
                            // is computed and only the rounding below applies.
                            if (isContainsOp()) {//推测含有运算符情况下，把结果算出来
                                getResult();
                            }
                            String result = showString.toString();
                            if(result.contains(".")){
                                // Rounds any result with more than two decimals, so "10÷3" gives
                                // 3.333 from getResult and is then shown as "3.33".
                                if(result.substring(result.indexOf(".") + 1).length() > 2){
                                    String value = String.format("%.2f", Double.parseDouble(result));
                                    showString.delete(0, showString.length());
                                    showString.append(value);
                                }
                            }
                            confirm.setText("确 认");
                            soundPlay(17);
                        }else{
                            ShowToast("输入有误");
                        }
                    }else{
                        // "确 认" mode: the string must pass isNumeric and be above zero. A negative
                        // result such as "-2" from "3-5" gets the "金额为0或有误" toast.
                        if ("确 认".equals(confirm.getText().toString().trim())) {
                            //获取金额值、获取收款备注、跳转到CashierAct类
                            if(UtilTool.isNumeric(showString.toString())){
                                if(Double.parseDouble(showString.toString()) > 0){
                                    Intent intent = new Intent();
                                    intent.putExtra("meno", menu_et.getText().toString());
                                    String value = showString.toString();
                                    // Only a value with more than 2 decimals is formatted to 2
                                    // decimals. A whole amount such as "150" or "15" is sent
                                    // unchanged.
                                    if(value.contains(".") && value.substring(value.indexOf(".") + 1).length() > 2){
                                        value = String.format("%.2f", Double.parseDouble(value));
                                        clearStringBuffer(showString);
                                        showString.append(value);
                                    }
                                    intent.putExtra("TotalMoney", value);
                                    // When isShow fails, no screen is opened. show() then runs
                                    // below, resets the display to "0" and shows the overflow
                                    // toast.
                                    if(isShow()){// isShow为false:结果太大，发生异常；  isShow为true:结果正常
                                        ((NewBaseActivityGroup) getParent()).startSubActivity(CashierAct.class, intent, true);
                                    }
                                }else{
                                    ShowToast("金额为0或有误");
                                }
                            }else{
                                ShowToast("金额输入有误");
                            }
                        }
                    }
                }
                break;
            }
            // Runs after every case that did not return early, so the display always matches the
            // buffer after a normal tap.
            show();
        }
    }

    /**
     * 逐字播放结果的语音
     * resultText为结果
     */
    private void resultSoundPlay(final String resultText){
        // Reads the text one character at a time on a background thread, half a second apart. Each
        // character is mapped to the sound id of the same key.
        new Thread(){
            @Override
            public void run() {
                int id = 0;
                for(int i = 0;i<resultText.length();i++){
                    String single = String.valueOf(resultText.charAt(i));
                    SplashScreen.myLog("结果中的字符串--->" + single);
                    if(".".equals(single)){
                        id = 18;
                    }else{
                        // A digit d maps to id d+1, matching the load order: "0" is 1 and "9" is
                        // 10.
                        id = Integer.parseInt(single)+1;
                    }
                    SplashScreen.myLog("播放id--------->"+id);
                    try {
                        // The pause comes before each sound, so even the first character waits
                        // half a second.
                        sleep(500);//每播一个字，延迟0.5秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PaymentCalculatorActivity.this.soundPlay(id);
                }
            }
        }.start();
    }

    /**
     * 播放语音
     * 直接用SoundPool.play()播放  建议资源大小不要超过 1MB
     */
    private void soundPlay(int id){
        // Sounds play at full left and right volume, once and at normal speed, and only while no
        // wired headset is reported.
        if(!mAudioManager.isWiredHeadsetOn()){//未插入耳机时才播放
            pool.play(id, // 播放声音
                    1, 1, // left volumn, right volumn
                    0, // priority
                    0, // 循环次数，0不循环，-1一直循环
                    1); // 播放的速率,0.5-2.0之间
        }
    }
	
	/*
	 * 如果数值太大，无法显示，返回false
	 * 正常显示，则返回true
	 */
    private boolean isShow() {
        // Runs the same tests as show() but changes nothing. It returns false for exponent text or
        // for a plain number longer than 8 characters.
        String opString = showString.toString();
        if (opString.toString().contains("e")
                || opString.toString().contains("E")) {
            return false;
        } else if (UtilTool.isNumeric(showString.toString())) {
            if (showString.toString().length() > 8) {
                return false;
            }
        }
        return true;
    }

    /*
    * 判断结果是否以0开头，若以0开头，则去掉0
    * 判断结果太大是否按科学技术显示，若是，重新赋值为0
    */
    private void show() {
        String temp = showString.toString();
        if (temp.length() > 1) {
            // Drops one leading zero unless it starts a decimal. "07" becomes "7", while "0.5"
            // stays as it is. Since this runs after each key, repeated zeros collapse one at a
            // time.
            if (temp.startsWith("0") && !temp.startsWith("0.")) {
                clearStringBuffer(showString);
                showString.append(temp.substring(1));
            }
        }
        // BigDecimal results with 4 significant digits can print in exponent form, e.g. 12345÷1
        // gives "1.235E+4". Such results are replaced by "0".
        if (showString.toString().contains("e")
                || showString.toString().contains("E")) {
            clearStringBuffer(showString);
            showString.append("0");
            ShowToast("数值太大，结果溢出");
        }
        if (UtilTool.isNumeric(showString.toString())) {
            // A computed result can exceed 8 characters even though typing cannot. For example,
            // "99999999x9" gives "899999991", which is reset to "0".
            if (showString.toString().length() > 8) {
                clearStringBuffer(showString);
                showString.append("0");
                ShowToast("数值太大，计算错误");
            }
        }
        result.setText(showString.toString());
    }

    private void getResult() {
        // Call this only when isContainsOp() is true. The operators are tried in the order + - x
        // ÷, and the first one found past index 0 splits the string at its last occurrence.
        String opString = showString.toString();
        BigDecimal result = new BigDecimal(0);
        String[] temp = new String[2];
        String op = "";
        // The index must be above 0, so a leading minus from an earlier result is kept with the
        // left operand: "-5+3" splits into "-5" and "3" and gives -2.
        for (int i = 0; i < symbol.length; i++) {
            int index = opString.lastIndexOf(symbol[i]);
            if (opString.contains(symbol[i]) && index > 0) {
                temp[0] = opString.substring(0, index);
                temp[1] = opString.substring(index + 1, opString.length());
                op = symbol[i];
                break;
            }
        }
        // Both operands are parsed by BigDecimal, so the "1.10+2" style keeps scale and gives
        // "3.10".
        BigDecimal left = new BigDecimal(temp[0]);
        BigDecimal right = new BigDecimal(temp[1]);
        // Addition, subtraction and multiplication are exact. Division keeps 4 significant digits,
        // HALF_UP: 10÷3 gives 3.333. Division results with more than 4 integer digits come out in
        // exponent form, which show() turns into "0". Division by zero gives "0".
        MathContext mc = new MathContext(4, RoundingMode.HALF_UP);
        if ("+".equals(op)) {
            result = left.add(right);
        } else if ("-".equals(op)) {
            result = left.subtract(right);
        } else if ("x".equals(op)) {
            result = left.multiply(right);
        } else if ("÷".equals(op)) {
            if (right.signum() != 0) {
                result = left.divide(right, mc);
            } else {
                ShowToast("输入有误");
            }
        }
        // The buffer is replaced by the BigDecimal's toString, which can be in exponent form.
        // show() handles that case.
        clearStringBuffer(showString);
        showString.append(result);
    }

    // 判断是否存在四则运算，其中缺一不可：  有+ - x ÷，并且不能在以+ - x ÷结尾
    private boolean isContainsOp() {
        boolean result = false;
        // Requires an operator past index 0 that is not the last character. "12+" and a lone "-5"
        // are false, while "-5-3" is true.
        for (int i = 0; i < symbol.length; i++) {
            if (showString.toString().contains(symbol[i])
                    && showString.toString().lastIndexOf(symbol[i]) > 0 && !showString.toString().endsWith(symbol[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 清空StringBuffer
     *
     * @param sb
     */
    private void clearStringBuffer(StringBuffer sb) {
        // Empties the buffer in place, so every field that refers to this same buffer sees the
        // change.
        sb.delete(0, sb.toString().length());
    }
}
