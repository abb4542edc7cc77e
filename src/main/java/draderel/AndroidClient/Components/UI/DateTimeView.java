/*
 * Builds an alert dialog around an inflated layout holding a date picker, a 24-hour time picker
 * set to the current hour and minute, and a weekday spinner. Callers switch mode with everyDay,
 * everyWeek, everyMonth, everyYear or showDateOnly. These show, hide or disable the pickers, and
 * all but showDateOnly also set the title. Each repeating mode has a pair of readers: a getAdd...
 * form made of digits and separators, and a get... form with Chinese labels for display. The
 * one-off readers getAddOnce, getDateTimeOnShow, getDateTimeToStr and getTimeToStr include a date
 * or time part only while that picker is visible.
 */
package draderel.AndroidClient.Components.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;

import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.R;

/**
 * 日期时间选择对话框
 */
public class DateTimeView extends AlertDialog.Builder{
	 /**日期类*/
	 private DatePicker dPicker;
	 /**时间类*/
	 private TimePicker tPicker;
	 /**
	  * Weekday spinner backed by weekStr, with item positions 0 to 6 starting from Sunday.
	  */
	 private Spinner weekSp;
	 /**
	  * API level, read once in initView; everyMonth and everyYear branch on it to reach the
	  * picker's inner fields.
	  */
	 private int SDKVersion;//操作系统版本号
	 
	 /**
	  * Weekday labels with Sunday first; getEveryWeek indexes this array by the spinner's item id.
	  */
	 private String[] weekStr = {"星期天","星期一","星期二","星期三","星期四","星期五","星期六"};
	 
	 /**
	  * Builds the whole view at once, so the pickers exist before any mode method or getter is
	  * called.
	  */
	 public DateTimeView(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * 初始化
	 * @param context
	 */
	public void initView(Context context){
		// Inflated with no parent because the dialog hosts the view through setView.
		View view = LayoutInflater.from(context).inflate(R.layout.date_time_view, null);
		this.setView(view);
		this.setTitle("日期时间选择");
		dPicker = (DatePicker) view.findViewById(R.id.datetime_datePicker);
		tPicker = (TimePicker) view.findViewById(R.id.datetime_timePicker);
		//设为24小时制
		tPicker.setIs24HourView(true);
		weekSp= (Spinner) view.findViewById(R.id.datetime_week_sp);
		
		//获取当前小时
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY gives 0 to 23, which matches the 24-hour time picker.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		//设置小时
		tPicker.setCurrentHour(hour);
		tPicker.setCurrentMinute(minute);
		//"星期天","星期一","星期二","星期三","星期四","星期五","星期六"
		ArrayAdapter<String> weekAd = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,weekStr);
		weekSp.setAdapter(weekAd);
		
		//获取操作系统版本
		SDKVersion=getSDKVersionNumber();
		
		//调整日期选择器中间选择框的宽度
		if(Mglobal.whichMachine == 1){
			// Reaches into the date picker's own child views by position (its first child, then
			// that child's first child) and fixes the width of the second child there; this
			// depends on the picker's internal layout having that shape.
			ViewGroup linearLayout_sm = (ViewGroup) dPicker.getChildAt(0);
			ViewGroup tempView = (ViewGroup) linearLayout_sm.getChildAt(0);
			tempView.getChildAt(1).getLayoutParams().width = 85;
		}
	}
	/**获取版本号**/
	public static int getSDKVersionNumber() {  
        int sdkVersion = 0;  
        try {  
            // Build.VERSION.SDK is the API level as a string; if it fails to parse, the method
            // returns 0, which everyMonth and everyYear treat as older than Honeycomb.
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);  
        } catch (NumberFormatException e) {  
        }  
        return sdkVersion;  
    } 
	/**
	 * 获取任务添加时的字符串“yyyy-mm-dd hh:mm”
	 * @return
	 */
	public String getAddOnce(){
		String dateStr = "";
		// Gives yyyy-MM-dd HH:mm with padded fields; getMonth() is zero-based, so index 2 is
		// written 03. The single space is always added, so with the date hidden the result is a
		// space followed by the time.
		if(dPicker.getVisibility() == View.VISIBLE){
			dateStr = dPicker.getYear()+"-"+formatString(dPicker.getMonth()+1)
					+"-"+formatString(dPicker.getDayOfMonth());
		}
		String timeStr = "";
		if(tPicker.getVisibility() == View.VISIBLE ){
			timeStr = formatString(tPicker.getCurrentHour())+":"+formatString(tPicker.getCurrentMinute());
		}
		return dateStr+" "+timeStr;
	}
	/**获取展示界面的字符串**/
	public String getDateTimeOnShow(){
		String dateStr = "";
		if(dPicker.getVisibility() == View.VISIBLE){
			// Display form with no padding, e.g. month index 2, day 5 and 9:05 give 3月5日 then
			// 9时5分.
			dateStr = dPicker.getYear()+"年"+(dPicker.getMonth()+1)+"月"+dPicker.getDayOfMonth()+"日  ";
		}
		String timeStr = "";
		if(tPicker.getVisibility() == View.VISIBLE ){
			timeStr = tPicker.getCurrentHour()+"时"+tPicker.getCurrentMinute()+"分";
		}
		return dateStr+timeStr;
	}
	/**
	 * 获取日期时间字符串"yyyy-mm-dd"后接"h:m"
	 * @return
	 */
	public String getDateTimeToStr(){
		String dateStr = "";
		if(dPicker.getVisibility() == View.VISIBLE){
			String m = "";
			// Month and day are padded by hand, but the time is appended right after the date with
			// an unpadded hour and minute, so 9:05 appears as 9:5.
			if(dPicker.getMonth()+1 < 10){
				m = "0"+(dPicker.getMonth()+1);
			}else{
				m = ""+(dPicker.getMonth()+1);
			}
			String d = "";
			if(dPicker.getDayOfMonth() < 10){
				d = "0"+dPicker.getDayOfMonth();
			}else{
				d = ""+dPicker.getDayOfMonth();
			}
			dateStr = dPicker.getYear()+"-"+m
					+"-"+d;
		}
		String timeStr = "";
		if(tPicker.getVisibility() == View.VISIBLE ){
			timeStr = tPicker.getCurrentHour()+":"+tPicker.getCurrentMinute();
		}
		return dateStr+timeStr;
	}
	/**
	* 获取时间类型参数--- yyyy/mm/dd hh:mm:00
	*/
	public String getTimeToStr()
		   {
	    String dateStr = "";
	    if(dPicker.getVisibility() == View.VISIBLE)
	    {
	    // Slash-separated date and padded time with seconds fixed at 00, e.g. 9:05 becomes
	    // 09:05:00.
	    dateStr = dPicker.getYear()+"/"+formatString(dPicker.getMonth()+1)
	    		+"/"+formatString(dPicker.getDayOfMonth());
	    }
	    String timeStr = "";
	    if(tPicker.getVisibility() == View.VISIBLE )
	    {
	    timeStr = formatString(tPicker.getCurrentHour())+":"+formatString(tPicker.getCurrentMinute())+":00";
	    }
	    return dateStr+" "+timeStr;
	}
	/**获取星期spinner 的index**/
	public int getWeekIndex(){
		// Shifts the zero-based position by one, so Sunday is 1 and Saturday is 7; getAddEveryWeek
		// writes the unshifted id instead.
		return weekSp.getSelectedItemPosition()+1 ;
	}
	/**
	 * 每天--选择时间
	 */
	public void everyDay(){
		this.setTitle("每天");
		// Here the date picker stays visible and only disabled, unlike everyWeek which hides it,
		// so the one-off readers still include a date.
		dPicker.setEnabled(false);
		weekSp.setVisibility(View.GONE);
		tPicker.setVisibility(View.VISIBLE);
	}
	/**
	 * 每天--返回的字符串
	 * @return
	 */
	public String getAddEveryDay(){
		// Hour and minute are not padded, so 9:05 yields 9:5.
		return tPicker.getCurrentHour()+":"+tPicker.getCurrentMinute();
	}
	/**
	 * 每天一行--在一行显示的字符串
	 * @return
	 */
	public String getEveryDay(){
		return "每天 "+tPicker.getCurrentHour()+"时"+tPicker.getCurrentMinute()+"分";
	}
	/**
	 * 每周--选择时间
	 */
	public void everyWeek(){
		this.setTitle("每周");
		dPicker.setVisibility(View.GONE);
		weekSp.setVisibility(View.VISIBLE);
		tPicker.setVisibility(View.VISIBLE);
	}
	/**
	 * 每周--返回的字符串
	 * @return
	 */
	public String getAddEveryWeek(){
		// ArrayAdapter item ids equal positions, so Sunday is written as 0; Monday at 9:05 gives
		// 1,09:05.
		return weekSp.getSelectedItemId()+","+formatString(tPicker.getCurrentHour())
				+":"+formatString(tPicker.getCurrentMinute());
	}
	/**
	 * 每周一行--在一行显示的字符串
	 * @return
	 */
	public String getEveryWeek(){
		return "每个 "+weekStr[(int)weekSp.getSelectedItemId()]+tPicker.getCurrentHour()+"时"+
				tPicker.getCurrentMinute()+"分";
	}
	/**
	 * 每月--选择时间
	 */
	public void everyMonth(){
		this.setTitle("每月");
		
		//禁用日期选择器的前两个选择框
		int index = 1,index1 = 0;
		if(dPicker != null){
			// Below Honeycomb the inner fields are one level down, and above Ice Cream Sandwich
			// they are two levels down. On API levels 11 to 14 neither branch runs and nothing is
			// disabled. The children at positions 0 and 1 are the ones disabled.
			if(this.SDKVersion < Build.VERSION_CODES.HONEYCOMB){
				((ViewGroup)dPicker.getChildAt(0)).getChildAt(index1).setEnabled(false);
				((ViewGroup)dPicker.getChildAt(0)).getChildAt(index).setEnabled(false);
			}else if(this.SDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				((ViewGroup)((ViewGroup)dPicker.getChildAt(0)).getChildAt(index1)).getChildAt(index1).setEnabled(false);
				((ViewGroup)((ViewGroup)dPicker.getChildAt(0)).getChildAt(index1)).getChildAt(index).setEnabled(false);
			}
		}
		
		weekSp.setVisibility(View.GONE);
		tPicker.setVisibility(View.VISIBLE);
	}
	/**
	 * 每月--返回的字符串
	 * @return
	 */
	public String getAddEveryMonth(){
		// Day and hour are padded but the minute is not, so day 5 at 9:05 gives 05 09:5.
		return formatString(dPicker.getDayOfMonth())+" "+formatString(tPicker.getCurrentHour())+":"+tPicker.getCurrentMinute();
	}
	/**
	 * 每月一行--在一行显示的字符串
	 * @return
	 */
	public String getEveryMonth(){
		return "每月 "+dPicker.getDayOfMonth()+" 日"+tPicker.getCurrentHour()+"时"+
				tPicker.getCurrentMinute()+"分";
	}
	/**
	 * 每年--选择时间
	 */
	public void everyYear(){
		this.setTitle("每年");
		
		//禁用日期选择器的第一个选择框
		int index = 0;
		if(dPicker != null){
			// Uses the same version split as everyMonth, but disables only the child at position
			// 0.
			if(this.SDKVersion < Build.VERSION_CODES.HONEYCOMB){
				((ViewGroup)dPicker.getChildAt(0)).getChildAt(index).setEnabled(false);
			}else if(this.SDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				((ViewGroup)((ViewGroup)dPicker.getChildAt(0)).getChildAt(index)).getChildAt(index).setEnabled(false);
			}
		}
		
		weekSp.setVisibility(View.GONE);
		tPicker.setVisibility(View.VISIBLE);
	}
	/**
	 * 每年一行--在一行显示的字符串
	 * @return
	 */
	public String getEveryYear(){
		return "每年 "+(dPicker.getMonth()+1)+"月"+dPicker.getDayOfMonth()+" 日"+tPicker.getCurrentHour()+"时"+
				tPicker.getCurrentMinute()+"分";
	}
	/**
	 * 每年--返回的字符串
	 * @return
	 */
	public String getAddEveryYear(){
		// Month and day are padded and the time is not, so month index 0, day 9 at 8:05 gives
		// 01-09 8:5.
		return formatString(dPicker.getMonth()+1)+"-"+formatString(dPicker.getDayOfMonth())
				+" "+tPicker.getCurrentHour()+":"+tPicker.getCurrentMinute();
	}
	/**整型转成两位字符类型**/
	public String formatString(int number){
		String string = "";
		// Prepends a single zero only, so 7 becomes 07 and 12 stays 12.
		if(number < 10){
			string = "0"+number;
		}else{
			string = String.valueOf(number);
		}
		return string;
	}
	/**只显示日期**/
	public void showDateOnly(){
		// Hides the spinner and the time picker, so the time part of each one-off reader comes
		// back empty.
		dPicker.setVisibility(View.VISIBLE);
		weekSp.setVisibility(View.GONE);
		tPicker.setVisibility(View.GONE);
	}
}
