/*
 * Builds a birthday picker dialog with solar and lunar radio buttons and year, month and day
 * spinners. The constructor parses an optional "year-month-day" string into data, which initData
 * and the selection callbacks use as the preferred spinner positions. Selecting a year fills the
 * month list in lunar mode, selecting a month fills the day list, and each spinner callback writes
 * its value into the static y, m and d. Toggling a radio button converts y, m and d to the other
 * calendar, stores the result in data and rebuilds the spinners through initData.
 */
package draderel.AndroidClient.Components.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.UI.adpter.CalandarApter;
import draderel.AndroidClient.Components.UI.adpter.CalendarSolarToLunar;
import draderel.AndroidClient.Components.UI.adpter.CalendarNongLiFuntion;
import draderel.AndroidClient.Components.UI.adpter.CalendarLunarToSolar;
import draderel.AndroidClient.Components.UI.adpter.CalendarYangLiFuntion;
import draderel.AndroidClient.R;

public class CalendarView extends AlertDialog.Builder implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	private RadioButton calendarRdGl;
	private RadioButton calendarRdNl;
	private Spinner calendarSpYear;
	private Spinner calendarSpMonth;
	private Spinner calendarSpDay;
	private CalandarApter calandarApter;
	private ArrayList<String> year = new ArrayList<String>();
	private ArrayList<String> month = new ArrayList<String>();
	private ArrayList<String> dayofMonth = new ArrayList<String>();
	private Context context;
	private LayoutInflater inflater;
	private View view;
	/**
	 * These are static, so every CalendarView instance shares them, and a new dialog starts from
	 * the previous dialog's picked values.
	 */
	private static int y = 0;
	private static int m = 1;//阳历，月从1开始
	private static int d = 1;
	private CalendarYangLiFuntion calendarYangLiFuntion;
	private CalendarNongLiFuntion calendarNongLiFuntion;
	private int id = 0; //0表示阳历，1表示农历
	/**
	 * Preferred selection as strings, indexed year, month, day. The entries stay null when no
	 * birth string was given, which makes initData and onItemSelected fall back to default
	 * positions.
	 */
	private String[] data = new String[3];
	private String lastData = "";
	private String selectYear;
	private String selectMonth;
	private String selectDay;

	/**
	 * @param context
	 * @param id 0:表示阳历，1:表示农历
	 */
	public CalendarView(Context context, int id, String birth) {
		super(context);
		try{
			if(birth != null && !birth.equals("") && birth.length() > 0){
				lastData = birth;
				// Splits on "-" and removes one leading zero per part, so "07" becomes "7". Parts
				// are only trimmed when there are exactly three.
				data = birth.split("-");
				if(data.length == 3){
					for(int i=0;i < data.length;i++){
						if(data[i].startsWith("0")){
							data[i] = data[i].substring(1);
						}
						SplashScreen.myLog("zhang--->"+data[i]);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.calendar_view, null);
		calendarYangLiFuntion = new CalendarYangLiFuntion();
		calendarNongLiFuntion = new CalendarNongLiFuntion();
		this.id = id;
		setView(view);
		// init must run before initData, because initData uses the widgets that init looks up.
		init();
		initData(id);
	}

	public void init() {
		setTitle("生日选择");
		calendarRdGl = (RadioButton) view.findViewById(R.id.calendar_rd_gl);
		calendarRdNl = (RadioButton) view.findViewById(R.id.calendar_rd_nl);
		calendarSpYear = (Spinner) view.findViewById(R.id.calendar_sp_year);
		calendarSpMonth = (Spinner) view.findViewById(R.id.calendar_sp_month);
		calendarSpDay = (Spinner) view.findViewById(R.id.calendar_sp_day);
		calendarSpYear.setOnItemSelectedListener(this);
		calendarSpMonth.setOnItemSelectedListener(this);
		calendarSpDay.setOnItemSelectedListener(this);
	}

	/**
	 * Creates a new adapter on every call, which replaces the spinner's list. The type argument is
	 * 1 for year, 2 for month and 3 for day lists.
	 */
	public void setAdpter(Spinner sp, ArrayList<String> list, int type,int id) {
		calandarApter = new CalandarApter(context, list, type,id);
		sp.setAdapter(calandarApter);
		calandarApter.notifyDataSetChanged();
	}
	public void initData(int id) {
		year.clear();
		month.clear();
		dayofMonth.clear();
		SplashScreen.myLog(id+" ---zhang---> y : M : d ----> "+y+" : "+m+" : "+d);
		if(id == 0){
			calendarRdGl.setChecked(true);
			calendarRdNl.setChecked(false);
			year = calendarYangLiFuntion.getYear();
			month = calendarYangLiFuntion.getMonth();
			setAdpter(calendarSpYear, year, 1,id);
			if(data[0] != null){
				// Year list positions count back from the current year, so position equals the
				// current year minus the wanted year; a birth year 30 years back lands on position
				// 30.
				calendarSpYear.setSelection(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(data[0]));
			}else{
				calendarSpYear.setSelection(Calendar.getInstance().get(Calendar.YEAR) - 1990);
			}
			setAdpter(calendarSpMonth, month, 2,id);
			if(data[1] != null){
				// Month positions are zero based, so a wanted month of 5 selects position 4.
				calendarSpMonth.setSelection(Integer.parseInt(data[1])-1);
			}else{
				calendarSpMonth.setSelection(Calendar.getInstance().get(Calendar.MONTH));
			}
			
		}else{
			calendarRdGl.setChecked(false);
			calendarRdNl.setChecked(true);
			// Lunar months are not filled here, because the month list depends on the chosen
			// year's leap month; it is built in onItemSelected once the year spinner reports its
			// selection.
			year = calendarNongLiFuntion.getYear();
			setAdpter(calendarSpYear, year, 1,id);
			if(data[0] != null){
				calendarSpYear.setSelection(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(data[0]));
			}else{
				calendarSpYear.setSelection(Calendar.getInstance().get(Calendar.YEAR) - 1990);
			}
		}
		// Listeners are attached after the setChecked calls above, so the first initData call does
		// not reenter onCheckedChanged.
		calendarRdGl.setOnCheckedChangeListener(this);
		calendarRdNl.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.calendar_rd_gl:
			if(isChecked){
				id = 0;//阳历
				// Converts the current y, m, d. Only data is updated here; y, m and d are
				// rewritten by the spinner callbacks after initData selects the new positions.
				CalendarLunarToSolar calendarLunarToSolar = new CalendarLunarToSolar(y,m,d);
				String solarStr = calendarLunarToSolar.toSolarDate(y,m,d);
				SplashScreen.myLog(" ---农历转阳历--- "+solarStr);
				String[] date = solarStr.split("-");
				if(date.length == 3){
				data[0] = date[0];
				data[1] = date[1];
				data[2] = date[2];
				}
				initData(id);
			}
			break;
		case R.id.calendar_rd_nl:
			if (isChecked) {
				id = 1;//农历
				Calendar calendar = Calendar.getInstance();
				// Calendar months start at 0, hence m-1.
				calendar.set(y, m-1, d);
				CalendarSolarToLunar lunar = new CalendarSolarToLunar(calendar);
				y = lunar.getYear();
				m = lunar.getMonth();
				// m becomes the month's list position: a date in the leap month or in a later
				// month is moved one up, past the leap month's slot.
				if(lunar.leapMonth(y) > 0 && (lunar.leapMonth(y) < m || lunar.leapMonth(y) == m && lunar.isLeapForTheMonth())){
					m = m + 1;
				}
				d = lunar.getDayOfMonth();
				SplashScreen.myLog(lunar.isLeapForTheMonth()+" ---阳历转农历--- "+m+" -- "+d);
				data[0] = y+"";
				data[1] = m+"";
				data[2] = d+"";
				initData(id);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.calendar_sp_year:
				// This reverses the position rule in initData: position 30 means 30 years before
				// the current year.
				y = Calendar.getInstance().get(Calendar.YEAR) - position;
				selectYear = year.get(position);
				if(this.id != 0){
					month.clear();
					// The lunar month list is rebuilt for each year, since the leap month changes
					// the list.
					month = calendarNongLiFuntion.getMonth(y);
					setAdpter(calendarSpMonth, month, 2,this.id);
					if(data[1] != null){
						calendarSpMonth.setSelection(Integer.parseInt(data[1])-1);
					}else{
						calendarSpMonth.setSelection(Calendar.getInstance().get(Calendar.MONTH));
					}
				}else if(calendarSpMonth.getAdapter() != null && calendarSpDay.getAdapter() != null){
					int dayPos = calendarSpDay.getSelectedItemPosition();
					dayofMonth = calendarYangLiFuntion.getDaysByYearAndMonth(y, calendarSpMonth.getSelectedItemPosition() + 1);
					setAdpter(calendarSpDay, dayofMonth, 3,this.id);
					calendarSpDay.setSelection(Math.max(0, Math.min(dayPos, dayofMonth.size() - 1)));
				}
			break;
		case R.id.calendar_sp_month:
				// In lunar mode m is the list position plus one, so after a leap month it is one
				// more than the lunar month number.
				m = position + 1;
				selectMonth = month.get(position);
				dayofMonth.clear();
				if(this.id == 0){
					dayofMonth = calendarYangLiFuntion.getDaysByYearAndMonth(y, m);
					setAdpter(calendarSpDay, dayofMonth, 3,this.id);
					if(data[2] != null){
						// Clamps the wanted day to the month's length: a wanted day of 31 in a
						// 30-day month selects position 29.
						calendarSpDay.setSelection(Math.min(Integer.parseInt(data[2]), dayofMonth.size())-1);
					}else{
						calendarSpDay.setSelection(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)-1);
					}
				}else{
					dayofMonth = calendarNongLiFuntion.getDayByYearAndMonth(y, m);
					setAdpter(calendarSpDay, dayofMonth, 3,this.id);
					
					if(data[2] != null){
						//防止选中的天数超出当月天数
						if(Integer.parseInt(data[2]) >= dayofMonth.size()) {
							calendarSpDay.setSelection(dayofMonth.size()-1);
						} else {
							calendarSpDay.setSelection(Integer.parseInt(data[2])-1);
						}
					}else{
						if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= dayofMonth.size()) {
							calendarSpDay.setSelection(dayofMonth.size()-1);
						} else {
							calendarSpDay.setSelection(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)-1);
						}
					}
				}
			break;
		case R.id.calendar_sp_day:
				// Day labels are taken from dayofMonth, while d is simply the position plus one.
				d = position + 1;
				selectDay = dayofMonth.get(position);
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * @return y,m,d
	 */
	public int[] getDataByArrays(){
		// Returns the static values, so the array reflects the last selection made in any
		// instance.
		return new int[] {y,m,d};
	}
	
	public String getCalendarStrShow(){
		// Lunar mode builds the text from the spinner labels saved in the callbacks, while solar
		// mode prints the numbers.
		if(id == 1){
			return new StringBuilder ().append(selectYear).append("年").append(selectMonth).append("月").append(selectDay).toString();
		}else{
			return y+"-"+m+"-"+d;
		}
	}
	
	/**
	 * Returns the raw shared values; in lunar mode m is the month's list position, not the lunar
	 * month number.
	 */
	public String getCalendarData(){
		return y+"-"+m+"-"+d;
	}
	/**
	 * Resets the static y, m and d to the birth string given to the constructor, undoing later
	 * selections. It does nothing when no birth string was given.
	 */
	public void setLastData(){
		if(!lastData.equals("") && lastData!=null && lastData.length()>0){
			String[] temp = lastData.split("-");
			if(temp.length == 3){
				for(int i=0;i < temp.length;i++){
					if(temp[i].startsWith("0")){
						temp[i] = temp[i].substring(1);
					}
				}
			}
			y = Integer.parseInt(temp[0]);
			m = Integer.parseInt(temp[1]);
			d = Integer.parseInt(temp[2]);
		}
	}
	/**
	 * Returns 0 for solar mode and 1 for lunar mode, updated whenever the radio buttons toggle.
	 */
	public int getTypeID(){
		return id;
	}
}
