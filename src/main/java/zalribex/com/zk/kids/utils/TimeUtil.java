/*
 * Helpers for yyyy/MM/dd date strings, including due-date arithmetic. Each call creates its own
 * SimpleDateFormat with the default time zone and locale. Day counts divide the millisecond
 * difference from the current time with integer division, which truncates toward zero.
 */
package zalribex.com.zk.kids.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * The private constructor keeps this static holder from being instantiated.
     */
    private TimeUtil(){

    }

    /*yyyy/MM/dd*/
    public static String timelong(long timeStamp){
       String s="";
        // A zero timestamp means no date and gives an empty string.
        if (timeStamp==0){
            s="";

        }else {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The timestamp is in seconds and is scaled to milliseconds; for example, 86400 gives
            // 1970/01/02 in a UTC zone.
            s = sdf.format(timeStamp*1000);

        }
        return s;

    }

    public static boolean  IsTimeRight(String SelectTime)  {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        boolean istime=true;
        try{
            Date d2 = sdf.parse(SelectTime);
            // The difference is positive when the selected date is in the future.
            long diff = d2.getTime()-System.currentTimeMillis();

            long days = diff / (1000 * 60 * 60 * 24);

            long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60 );
            long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60 ))/(1000* 60);
            System.out.println(""+days+"天"+hours+"小时"+minutes+"分");

            // Only a date more than 294 whole days ahead is rejected, so past dates, today and
            // exactly 294 days all pass. An unparseable string skips this check and the result
            // stays true.
            if (days>294){
                istime=false;
            }else {
                istime=true;
            }
        }catch(Exception e){
        }
            return istime;
        }





    /*
    borntime ==预产期
    return 孕期。。。。
     */
    public static String  ChildBornTime( String  borntime )  {


        String conutChild="";
        // borntime must not be null here.
        if (borntime.equals("")){
            conutChild="";
        }else {


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date d2 = null;
            try {
                d2 = sdf.parse(borntime);
                long diff = d2.getTime()-System.currentTimeMillis();

                long days = diff / (1000 * 60 * 60 * 24);

                // Counts back from week 42. For a due date 73 days away, days/7 is 10, so week is
                // 31. The day is 7-(73-70)-1 = 3, which gives 孕31周3天.
                int week=(42-(int)days/7)-1;
                int  dage=7-(int)(days-(int)days/7*7)-1;
                conutChild="孕"+week+"周"+dage+"天";




            } catch (ParseException e) {

                // On an unparseable date the text stays empty.
                e.printStackTrace();
            }
        }
        return  conutChild;
    }




    /*
    borntime ==预产期 yyyy/MM/dd
    return 孕周，与 ChildBornTime 的计算相同；日期不对时为 0
     */
    public static int getPregnantWeek(String borntime) {
        if (borntime == null || borntime.equals("")) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date d2 = sdf.parse(borntime);
            long diff = d2.getTime() - System.currentTimeMillis();
            long days = diff / (1000 * 60 * 60 * 24);
            // For a due date 70 days away: 42-10-1 = 31.
            return (42 - (int) days / 7) - 1;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /*今天 yyyy/MM/dd*/
    public static String getTime() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /*
    日期格式转换，例如 formatDate("2020/01/31", "yyyy/MM/dd", "MM/dd/yyyy") == "01/31/2020"；
    转换不了时原样返回
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        if (date == null || date.equals("")) {
            return date;
        }
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 2020/02/30
            // rolls over to 2020/03/01 instead of failing.
            Date d = new SimpleDateFormat(fromPattern).parse(date);
            return new SimpleDateFormat(toPattern).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

}
