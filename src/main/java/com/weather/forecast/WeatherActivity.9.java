package com.weather.forecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows horoscope data for one sign: today and tomorrow, parsed from '|'-separated strings and
 * cached in the "sign" preferences file.
 */
public class WeatherActivity extends Activity {
    /**
     * Sign IDs are 1-based. signId - 1 indexes signNames and signImagesResIds, so 4 selects index
     * 3.
     */
    public int signId = 4;//星座ID
    
    public String todaySignContent;//今日星座内容
    public String tomorrowSignContent;//明日星座内容
    public TextView signNameView;
    public TextView updateTimeView;
    public TextView todayConditionTitle;
    public ImageView totalConditionToday;
    public ImageView loveConditionToday;
    public ImageView workConditionToday;
    public ImageView investmentConditionToday;
    public TextView healthIndexView;
    public TextView negotiationIndexView;
    public TextView luckyColorView;
    public TextView luckyNumberView;
    public TextView matchedSign;
    
    public TextView tomorrowConditionTitle;
    public ImageView totalConditionTomorrow;
    public ImageView loveConditionTomorrow;
    public ImageView workConditionTomorrow;
    public ImageView investmentConditionTomorrow;
    public TextView healthIndexView1;
    public TextView negotiationIndexView1;
    public TextView luckyColorView1;
    public TextView luckyNumberView1;
    public TextView matchedSign1;
    
    public ImageView signImageView;
    public EditText detailInfoEditText;
    
    /**
     * Star ratings 1 to 5 map to indexes 0 to 4. Rating 1 shows R.drawable.star and rating 5 shows
     * R.drawable.fivestar. Any other rating throws ArrayIndexOutOfBoundsException in the
     * set*Condition* methods.
     */
    private int[] starImgResId = {R.drawable.star, R.drawable.twostar, R.drawable.threestar, R.drawable.fourstar,
            R.drawable.fivestar};
    
    private Handler mHandler;
    
    /**
     * Builds "year/month/day" with no zero padding, so month 3, day 7 gives ".../3/7", not
     * ".../03/07".
     */
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        String year = Integer.toString(calendar.get(Calendar.YEAR));
        String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);//月份从0~11
        String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
        return year + "/" + month + "/" + day;
    }

    /**
     * Computes tomorrow's date by hand in the same unpadded "year/month/day" form as
     * getCurrentDate.
     */
    public String getTomorrowDate() {
        String year = null;
        String month = null;
        String day = null;
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year2 = calendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH) + 1;//月份从0~11
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        // Every month has at least 28 days, so days 1 to 27 never roll over.
        if (day2 < 28){//1~27号直接加一天
            day2 = day2 + 1;
        }else  if ((month2 == 2) && (day2 == 28)) {//2月28号
            if (((year2 % 4 == 0) | (year2 % 400 == 0))) {//闰年
                day2 = 29;
            }else{//平年
                day2 = 1;
                month2 = 3;
            }
        }else if ((month2 == 2) && (day2 == 29)) {//闰年2月29号
            day2 = 1;
            month2 = 3;
        }else if ((month2 == 12) && (day2 == 31)) {//12月31号
            day2 = 1;
            month2 = 1;
            year2 += 1;
        }else if ((month2 == 1) | (month2 == 3) | (month2 == 5) | (month2 == 7) | (month2 == 8) | (month2 == 10) | (month2 == 12)) {//大月，月底为31号
            if (day2 < 31) {
                day2 = day2 + 1;
            }else if (day2 >= 31) {
                day2 = 1;
                month2 = month2 + 1;
            }
        }else if ((month2 == 2) | (month2 == 4) | (month2 == 9) | (month2 == 6) | (month2 == 11)) {//小月，月底为30号
            if (day2 < 30) {
                day2 = day2 + 1;
            }else if (day2 >= 30) {
                day2 = 1;
                month2 = month2 + 1;
            }
        }
        
        year = Integer.toString(year2);
        month = Integer.toString(month2);
        day = Integer.toString(day2);
        return year + "/" + month + "/" + day;
    }
    
    public void setUpdateTimeView(String updateTime) {
        updateTimeView.setText(updateTime);
    }

    public void setTodayConditionTitle(String todayDate) {
        todayConditionTitle.setText(todayDate);
    }
   
    /**
     * todaySignContent fields by index: 0 total, 1 love, 2 work, 3 investment (integer star
     * counts), 4 health, 5 negotiation, 6 lucky color, 7 lucky number, 8 matched sign, 9 detail.
     * For example "4|3|5|2|..." gives total 4, love 3. With null content this returns 1, which
     * still maps to a valid star image.
     */
    public int getTotalConditionToday(){
        String String_totalCondition = null;
        String[] Content = null;
        int totalCondition = 1;//综合运势
        if (todaySignContent != null) {
            // The pipe is escaped because split takes a regex. Fewer fields than the index read
            // throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
            // NumberFormatException.
            Content = todaySignContent.split("\\|");
            String_totalCondition = Content[0];
            totalCondition = Integer.parseInt(String_totalCondition);
        }
       return totalCondition;
    }
    public void setTotalConditionToday(int totalConditionStars) {
        totalConditionToday.setImageResource(starImgResId[totalConditionStars - 1]);
    }
    
    public int getLoveConditionToday(){
        String String_loveCondition = null;
        String[] Content = null;
        int loveCondition = 1;//爱情运势
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            String_loveCondition = Content[1];
            loveCondition = Integer.parseInt(String_loveCondition);
        }
       return loveCondition;
    }
    public void setLoveConditionToday(int loveConditionStars){
        loveConditionToday.setImageResource(starImgResId[loveConditionStars - 1]);
    }
    
    public int getWorkConditionToday(){
        String String_workCondition = null;
        String[] Content = null;
        int workCondition = 1;//工作状况
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            String_workCondition = Content[2];
            workCondition = Integer.parseInt(String_workCondition);
        }
       return workCondition;
    }
    
    public void setWorkConditionToday(int workConditionStars) {
        workConditionToday.setImageResource(starImgResId[workConditionStars - 1]);
    }
    
    public int getInvestmentConditionToday(){
        String String_investmentCondition = null;
        String[] Content = null;
        int investmentCondition = 1;//理财投资
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            String_investmentCondition = Content[3];
            investmentCondition = Integer.parseInt(String_investmentCondition);
        }
       return investmentCondition;
    }
    public void setInvestmentConditionToday(int investmentConditionStars) {
        investmentConditionToday.setImageResource(starImgResId[investmentConditionStars - 1]);
    }

    /**
     * Returns "" when todaySignContent is null. The string fields need at least 5 to 10 parts
     * depending on the index read.
     */
    public String getHealthIndexToday(){
        String healthIndexInfo = "";
        String[] Content = null;
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            healthIndexInfo = Content[4];
        }
       return healthIndexInfo;
    }
    public void setHealthIndexToday(String healthIndexInfo) {
        healthIndexView.setText(healthIndexInfo);
    }
    
    public String getNegotiationIndexToday(){
        String negotiationIndexInfo = "";
        String[] Content = null;
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            negotiationIndexInfo = Content[5];
        }
       return negotiationIndexInfo;
    }
    public void setNegotiationIndexToday(String negotiationIndexInfo) {
        negotiationIndexView.setText(negotiationIndexInfo);
    }
    
    public String getLuckyColorToday(){
        String luckyColorInfo = "";
        String[] Content = null;
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            luckyColorInfo = Content[6];
        }
       return luckyColorInfo;
    }
    public void setLuckyColorToday(String luckyColorInfo) {
        luckyColorView.setText(luckyColorInfo);
    }
    
    public String getLuckyNumberToday(){
        String luckyNumberInfo = "";
        String[] Content = null;
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            luckyNumberInfo = Content[7];
        }
       return luckyNumberInfo;
    }
    public void setLuckyNumberToday(String luckyNumberInfo) {
        luckyNumberView.setText(luckyNumberInfo);
    }
    
    public String getMatchSignToday(){
        String matchSignInfo = "";
        String[] Content = null;
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            matchSignInfo = Content[8];
        }
       return matchSignInfo;
    }
    public void setMatchSignToday(String matchSignInfo) {
        matchedSign.setText(matchSignInfo);
    }
    
    /**
     * Field 9 is the long text shown in detailInfoEditText after a reload.
     */
    public String getTodayDetail(){
        String todayDetailInfo = "";
        String[] Content = null;
        if (todaySignContent != null) {
            Content = todaySignContent.split("\\|");
            todayDetailInfo = Content[9];
        }
       return todayDetailInfo;
    }
    
    public void setTomorrowConditionTitle(String tomorrowDate) {
        tomorrowConditionTitle.setText(tomorrowDate);
    }
    
    /**
     * Same field layout and null default of 1 as getTotalConditionToday, applied to
     * tomorrowSignContent.
     */
    public int getTotalConditionTomorrow(){
        String String_totalCondition = null;
        String[] Content = null;
        int totalCondition = 1;//综合运势
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            String_totalCondition = Content[0];
            totalCondition = Integer.parseInt(String_totalCondition);
        }
       return totalCondition;
    }
    public void setTotalConditionTomorrow(int totalConditionStars) {
        totalConditionTomorrow.setImageResource(starImgResId[totalConditionStars - 1]);
    }
    
    public int getLoveConditionTomorrow(){
        String String_loveCondition = null;
        String[] Content = null;
        int loveCondition = 1;//爱情运势
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            String_loveCondition = Content[1];
            loveCondition = Integer.parseInt(String_loveCondition);
        }
       return loveCondition;
    }
    public void setLoveConditionTomorrow(int loveConditionStars){
        loveConditionTomorrow.setImageResource(starImgResId[loveConditionStars - 1]);
    }
    
    public int getWorkConditionTomorrow(){
        String String_workCondition = null;
        String[] Content = null;
        int workCondition = 1;//工作状况
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            String_workCondition = Content[2];
            workCondition = Integer.parseInt(String_workCondition);
        }
       return workCondition;
    }
    
    public void setWorkConditionTomorrow(int workConditionStars) {
        workConditionTomorrow.setImageResource(starImgResId[workConditionStars - 1]);
    }
    
    public int getInvestmentConditionTomorrow(){
        String String_investmentCondition = null;
        String[] Content = null;
        int investmentCondition = 1;//理财投资
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            String_investmentCondition = Content[3];
            investmentCondition = Integer.parseInt(String_investmentCondition);
        }
       return investmentCondition;
    }
    public void setInvestmentConditionTomorrow(int investmentConditionStars) {
        investmentConditionTomorrow.setImageResource(starImgResId[investmentConditionStars - 1]);
    }

    public String getHealthIndexTomorrow(){
        String healthIndexInfo = "";
        String[] Content = null;
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            healthIndexInfo = Content[4];
        }
       return healthIndexInfo;
    }
    public void setHealthIndexTomorrow(String healthIndexInfo) {
        healthIndexView1.setText(healthIndexInfo);
    }
    
    public String getNegotiationIndexTomorrow(){
        String negotiationIndexInfo = "";
        String[] Content = null;
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            negotiationIndexInfo = Content[5];
        }
       return negotiationIndexInfo;
    }
    public void setNegotiationIndexTomorrow(String negotiationIndexInfo) {
        negotiationIndexView1.setText(negotiationIndexInfo);
    }
    
    public String getLuckyColorTomorrow(){
        String luckyColorInfo = "";
        String[] Content = null;
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            luckyColorInfo = Content[6];
        }
       return luckyColorInfo;
    }
    public void setLuckyColorTomorrow(String luckyColorInfo) {
        luckyColorView1.setText(luckyColorInfo);
    }
    
    public String getLuckyNumberTomorrow(){
        String luckyNumberInfo = "";
        String[] Content = null;
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            luckyNumberInfo = Content[7];
        }
       return luckyNumberInfo;
    }
    public void setLuckyNumberTomorrow(String luckyNumberInfo) {
        luckyNumberView1.setText(luckyNumberInfo);
    }
    
    public String getMatchSignTomorrow(){
        String matchSignInfo = "";
        String[] Content = null;
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            matchSignInfo = Content[8];
        }
       return matchSignInfo;
    }
    public void setMatchSignTomorrow(String matchSignInfo) {
        matchedSign1.setText(matchSignInfo);
    }
    
    public String getTomorrowDetail(){
        String tomorrowDetailInfo = "";
        String[] Content = null;
        if (tomorrowSignContent != null) {
            Content = tomorrowSignContent.split("\\|");
            tomorrowDetailInfo = Content[9];
        }
       return tomorrowDetailInfo;
    }
    
    
    /**
     * Keys ending in "1" hold tomorrow's values. loadSignHistoryInformation and getMsgSignContent
     * read these exact keys, so a rename must change all three methods.
     */
    public void saveCurrentSignInformation() {
        SharedPreferences sp = getSharedPreferences("sign", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();//为了向SharePreferences文件中写数据
        // The same editor is reused. Each commit writes synchronously and includes every put made
        // before it.
        editor.putInt("SignId", signId).commit();
        
        // "dateoftoday" records the device date at save time. "todaydate" records whatever title
        // text is on screen.
        editor.putString("dateoftoday", getCurrentDate()).commit();
        // The cast assumes getText() returns a String. A CharSequence of another type would throw
        // ClassCastException.
        editor.putString("updatetime", (String) updateTimeView.getText()).commit();
        editor.putString("todaydate", (String) todayConditionTitle.getText()).commit();
        // Star ratings are stored re-parsed from the raw content, not read back from the image
        // views.
        editor.putInt("zongheyunshi", getTotalConditionToday()).commit();
        editor.putInt("aiqingyunshi", getLoveConditionToday()).commit();
        editor.putInt("gongzuozhuangtai", getWorkConditionToday()).commit();
        editor.putInt("licaitouzi", getInvestmentConditionToday()).commit();
        editor.putString("jiankangzhishu", getHealthIndexToday()).commit();
        editor.putString("shangtanzhishu", getNegotiationIndexToday()).commit();
        editor.putString("xingyunyanse", getLuckyColorToday()).commit();
        editor.putString("xingyunshuzi", getLuckyNumberToday()).commit();
        editor.putString("supeixingzuo", getMatchSignToday()).commit();
        editor.putString("detail", getTodayDetail()).commit();
        
        editor.putString("dateoftomorrow", getTomorrowDate()).commit();
        editor.putString("tomorrowdate", (String) tomorrowConditionTitle.getText()).commit();
        editor.putInt("zongheyunshi1", getTotalConditionTomorrow()).commit();
        editor.putInt("aiqingyunshi1", getLoveConditionTomorrow()).commit();
        editor.putInt("gongzuozhuangtai1", getWorkConditionTomorrow()).commit();
        editor.putInt("licaitouzi1", getInvestmentConditionTomorrow()).commit();
        editor.putString("jiankangzhishu1", getHealthIndexTomorrow()).commit();
        editor.putString("shangtanzhishu1", getNegotiationIndexTomorrow()).commit();
        editor.putString("xingyunyanse1", getLuckyColorTomorrow()).commit();
        editor.putString("xingyunshuzi1", getLuckyNumberTomorrow()).commit();
        editor.putString("supeixingzuo1", getMatchSignTomorrow()).commit();
        editor.putString("detail1", getTomorrowDetail()).commit();
    }

    /**
     * The new thread only posts mRunnable3. The runnable itself runs on the Looper mHandler is
     * bound to, not on this thread. mHandler must be set before this is called. Any exception is
     * printed and swallowed.
     */
    private void getSignDataByRunnable() {
         new Thread() {//启动一个单线程
            public void run() {
                try {
                    mHandler.post(mRunnable3);//把mRunnable3投递给Handler执行
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Restores the screen from the "sign" file. Missing keys fall back to sign 4, rating 1 and
     * placeholder text, so the star and sign array indexes stay in range on first launch.
     */
    public void loadSignHistoryInformation() {
        SharedPreferences sp = getSharedPreferences("sign", Context.MODE_PRIVATE);
        signId = sp.getInt("SignId", 4);
        
        // A stored SignId outside the range of signNames throws here.
        signNameView.setText(signNames[signId - 1]);
        signImageView.setBackgroundResource(signImagesResIds[signId - 1]);
        setUpdateTimeView(sp.getString("updatetime", "无更新时间！"));
        setTodayConditionTitle(sp.getString("todaydate", "[今日运势 未知日期]"));
        setTotalConditionToday(sp.getInt("zongheyunshi", 1));
        setLoveConditionToday(sp.getInt("aiqingyunshi", 1));
        setWorkConditionToday(sp.getInt("gongzuozhuangtai", 1));
        setInvestmentConditionToday(sp.getInt("licaitouzi", 1));
        // The prefix is added at display time because the stored value is the bare field from the
        // content string.
        setHealthIndexToday("健康指数:" + sp.getString("jiankangzhishu", "无数据"));
        setNegotiationIndexToday("商谈指数:" + sp.getString("shangtanzhishu", "无数据"));
        setLuckyColorToday("幸运颜色:" + sp.getString("xingyunyanse", "无数据"));
        setLuckyNumberToday("幸运数字:" + sp.getString("xingyunshuzi", "无数据"));
        setMatchSignToday("速配星座:" + sp.getString("supeixingzuo", "无数据"));
        setTomorrowConditionTitle(sp.getString("tomorrowdate", "[明日运势 未知日期]"));
        setTotalConditionTomorrow(sp.getInt("zongheyunshi1", 1));
        setLoveConditionTomorrow(sp.getInt("aiqingyunshi1", 1));
        setWorkConditionTomorrow(sp.getInt("gongzuozhuangtai1", 1));
        setInvestmentConditionTomorrow(sp.getInt("licaitouzi1", 1));
        setHealthIndexTomorrow("健康指数:" + sp.getString("jiankangzhishu1", "无数据"));
        setNegotiationIndexTomorrow("商谈指数:" + sp.getString("shangtanzhishu1", "无数据"));
        setLuckyColorTomorrow("幸运颜色:" + sp.getString("xingyunyanse1", "无数据"));
        setLuckyNumberTomorrow("幸运数字:" + sp.getString("xingyunshuzi1", "无数据"));
        setMatchSignTomorrow("速配星座:" + sp.getString("supeixingzuo1", "无数据"));
        // The detail box puts today's title and detail, a blank line, then tomorrow's title and
        // detail. The fallbacks differ from the ones used for the title views.
        detailInfoEditText.setText(sp.getString("todaydate", "今日") + "\n" + sp.getString("detail", "无数据!")
                + "\n\n" + sp.getString("tomorrowdate", "明日") + "\n" + sp.getString("detail1", "无数据！"));
    }

    /**
     * Writes only the stored SignId. The signId field keeps its old value until something else
     * assigns it.
     */
    public void updateSignIdDb(int signId) {
        SharedPreferences sp = getSharedPreferences("sign", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();//为了向SharePreferences文件中写数据
        editor.putInt("SignId", signId).commit();
    }
    
    /**
     * Cancelling by back press or outside touch dismisses the dialog without calling either button
     * listener.
     */
    public void askUpdateNow() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(WeatherActivity.this);
        dialog.setTitle("温馨提示！");
        dialog.setMessage("你已经更换了星座，是否立刻获取该星座的数据？");
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setCancelable(true);
        dialog.setNegativeButton("取消", cancelUpdateNowClickListener);
        dialog.setPositiveButton("确定", sureUpdateNowClickListener);
        dialog.show();
    }

    /**
     * Comparison is against the in-memory signId. Picking the current sign again neither writes
     * nor prompts.
     */
    public void notifySignIdChanged(int IdToChange) {
        if (IdToChange != signId) {
            updateSignIdDb(IdToChange);
            askUpdateNow();
        }
    }
    
    /**
     * Builds a plain-text summary from the last saved values, not from the views or the raw
     * content strings. Only the sign name comes from the current signId field. Star ratings render
     * as e.g. "综合运势:3星".
     */
    public String getMsgSignContent(){
        SharedPreferences sp = getSharedPreferences("sign", Context.MODE_PRIVATE);

        String date = sp.getString("dateoftoday", "无日期");
        String currentSign = signNames[signId - 1];
        String todaycondition = sp.getString("todaydate", "无内容");
        String zongheyunshi = "综合运势:" + Integer.toString(sp.getInt("zongheyunshi", 1)) + "星";
        String aiqingyunshi = "爱情运势:" + Integer.toString(sp.getInt("aiqingyunshi", 1)) + "星";
        String gongzuozhuangtai = "工作状况:" + Integer.toString(sp.getInt("gongzuozhuangtai", 1)) + "星";
        String licaitouzi = "理财投资:" + Integer.toString(sp.getInt("licaitouzi", 1)) + "星";
        String jiankangzhishu = "健康指数:" + sp.getString("jiankangzhishu", "无数据");
        String shangtanzhishu = "商谈指数:" + sp.getString("shangtanzhishu", "无数据");
        String xingyunyanse = "幸运颜色:" + sp.getString("xingyunyanse", "无数据");
        String xingyunshuzi = "幸运数字:" + sp.getString("xingyunshuzi", "无数据");
        String supeixingzuo = "速配星座:" + sp.getString("supeixingzuo", "无数据");
        
        String tomorrowcondition =  sp.getString("tomorrowdate", "无内容");
        String zongheyunshi1 = "综合运势:" + Integer.toString(sp.getInt("zongheyunshi1", 1)) + "星";
        String aiqingyunshi1 = "爱情运势:" + Integer.toString(sp.getInt("aiqingyunshi1", 1)) + "星";
        String gongzuozhuangtai1 = "工作状况:" + Integer.toString(sp.getInt("gongzuozhuangtai1", 1)) + "星";
        String licaitouzi1 = "理财投资:" + Integer.toString(sp.getInt("licaitouzi1", 1)) + "星";
        String jiankangzhishu1 = "健康指数:" + sp.getString("jiankangzhishu1", "无数据");
        String shangtanzhishu1 = "商谈指数:" + sp.getString("shangtanzhishu1", "无数据");
        String xingyunyanse1 = "幸运颜色:" + sp.getString("xingyunyanse1", "无数据");
        String xingyunshuzi1 = "幸运数字:" + sp.getString("xingyunshuzi1", "无数据");
        String supeixingzuo1 = "速配星座:" + sp.getString("supeixingzuo1", "无数据");
        
        // One item per line: saved date, sign name, today's title and nine fields, then tomorrow's
        // title and nine fields. There is no trailing newline.
        String msgContent = date + "\n" + currentSign + "\n"
                + todaycondition + "\n"
                + zongheyunshi + "\n"
                + aiqingyunshi + "\n"
                + gongzuozhuangtai + "\n"
                + licaitouzi + "\n"
                + jiankangzhishu + "\n"
                + shangtanzhishu + "\n"
                + xingyunyanse + "\n"
                + xingyunshuzi + "\n"
                + supeixingzuo + "\n"
                + tomorrowcondition + "\n"
                + zongheyunshi1 + "\n"
                + aiqingyunshi1 + "\n"
                + gongzuozhuangtai1 + "\n"
                + licaitouzi1 + "\n"
                + jiankangzhishu1 + "\n"
                + shangtanzhishu1 + "\n"
                + xingyunyanse1 + "\n"
                + xingyunshuzi1 + "\n"
                + supeixingzuo1;
        
        return msgContent;
    }
}
