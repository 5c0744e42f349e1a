/*
 * Date-picker helpers built on NumberPickerView, which keep a Context for loading day-label arrays
 * from resources. getNewDay works out how many days a month has. changeDay uses that count to
 * choose the 28-, 29-, 30- or 31-entry day array, and pushes it into the day picker only when the
 * count has changed. getWeiZhi maps a displayed string back to its index in an array.
 */
package zalribex.com.zk.kids.utils;

import android.content.Context;

import java.util.Calendar;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.NumberPickerView;

public class TimePickerUrl {

	private Context context;

	public TimePickerUrl(Context context) {
		this.context = context;
	}

	/**
	 * 设置pikcer initpicker
	 */
	public void setData(NumberPickerView picker, int minValue, int maxValue,
			int values) {
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		picker.setValue(values);
	}
	
	/**
	 * 动态显示天数
	 *
	 * @param year
	 * @param month
	 * @return
	 */
	public int getNewDay(int year, int month) {
		Calendar calendar = Calendar.getInstance();
        // 先置为1号，避免当前日期超出目标月份天数时进位到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        // Calendar months start at zero, so month 2 becomes 1; for month 2 of a leap year
        // getActualMaximum returns 29.
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 日显示改变的值
	 *
	 * @param day_np
	 * @param year
	 * @param yue
	 */
	public String[] changeDay(NumberPickerView day_np,int year, int yue) {
		String[] day_display;
        switch (getNewDay(year, yue)) {
        case 28:
            day_display = context.getResources().getStringArray(R.array.day_display28);
            break;
        case 30:
            day_display = context.getResources().getStringArray(R.array.day_display30);
            break;
        case 31:
            day_display = context.getResources().getStringArray(R.array.day_display);
            break;
        case 29:
            day_display = context.getResources().getStringArray(R.array.day_display29);
            break;
        default:
            day_display = new String[0];
            break;
        }
        // The picker is refreshed only when the month length differs from its current entry count,
        // so it is not reset when moving between months of the same length.
        if (getNewDay(year, yue) != day_np.getRawContentSize()) {
            day_np.refreshByNewDisplayedValues(day_display);
        }
        return day_display;
	}
	
	/**
	 * 获取数字信息键盘数字的下标
	 * @param getValue
	 * @param totalMoney_np_data
	 * @return
	 */
	public int getWeiZhi(String getValue, String[] totalMoney_np_data){
		// If nothing matches, the result is 0, the same as a match at index 0.
		int wei = 0;
		for(int i = 0; i < totalMoney_np_data.length; i++){
			if (getValue.equals(totalMoney_np_data[i])) {
				wei = i;
				break;
			}
		}
		return wei;
		
	}

}
