package com.weather.forecast;

import android.ad.AppConnect;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Main screen that hosts several pages inside one ScrollLayout: current weather with a sliding
 * life-index drawer, a five-day temperature page, a calendar page and a star-sign page.
 */
public class WeatherActivity extends Activity
{
    public ScrollLayout scrolllayout = null;// 滚动页面
    public ImageView pageIndicator; // 页面标志栏
    public ScrollBackground scrollBg; // 滚动背景
    public ImageView drawerHandler; // 侧拉标识条
    public ImageButton addCityButton; // 添加城市按钮
    public ImageButton updateButton; // 刷新按钮
    public ImageButton lifeIndexButton;// 生活指数详单按钮
    public ImageButton sendMsgButton; // 发送天气信息按钮
    /**
     * This is a position in cities and ids, not a city code; the value sent to the server is
     * ids[currentCityId].
     */
    public int currentCityId = 0; // 当前页面的城市id

    /**
     * Fallback size used until onCreate measures the real screen. The field is static, so every
     * instance shares the last measured value.
     */
    public static int screenWidth = 320; // 主屏幕的宽
    public static int screenHeight = 480; // 主屏幕的高
    public boolean updateNow = false; // 设置当前界面是否需要更新
    public int currentSkinId = 0; // 当前使用的皮肤图片id
    /**
     * cities and ids are parallel arrays indexed by the same position; 0 means no city has been
     * chosen yet.
     */
    public int citiesNumber; // 已选城市数目
    public String[] cities; // 已选城市中文名
    public int[] ids; // 已选城市id
    public int signId = 4;

    private Handler mHandler;

    //主页面
    public ImageView weatherImageView; // 天气现象图标
    public TextView cityNameTextView; // 城市名
    public TextView tempretureRangeView; // 今天气温范围
    public TextView tempretureView; // 气温
    public TextView windView; // 风向及等级
    public TextView publishTimeView; // 发布信息
    public ImageButton changeSkin; // 切换皮肤按钮
    public ImageButton goView; // 去往下一城市按钮
    public ImageView weather_day1_image;
    public TextView weather_day1_detail1;
    public TextView weather_day1_detail2;
    public ImageView weather_day2_image;
    public TextView weather_day2_detail1;
    public TextView weather_day2_detail2;
    public ImageView weather_day3_image;
    public TextView weather_day3_detail1;
    public TextView weather_day3_detail2;
    public ImageView weather_day4_image;
    public TextView weather_day4_detail1;
    public TextView weather_day4_detail2;

    // 生活指数页面
    public SlidingDrawer lifeIndexDrawer; // 侧滑控件
    public TextView ultraviolet; // 紫外线强度指数
    public TextView pollution; // 污染指数
    public TextView cough;
    public TextView comfort; // 舒适度指数
    public TextView dress; // 穿衣指数
    public TextView makeup; // 化妆指数
    public TextView travel; // 旅游指数
    public TextView umbrella; // 雨伞指数
    public TextView traffic; // 交通指数
    public TextView sport; // 运动指数
    public TextView hairdressing; // 洗头指数
    public TextView road; // 路面指数
    public TextView street;
    public TextView appointment; // 约会指数

    // 五日温度趋势页面
    public ImageButton nextFivedayCity;// 五日气温查询页面中下一城市按钮
    public TextView cityNameOfFiveday;// 五日气温查询页面中城市名
    public TextView realTimeTempreture;// 五日气温查询页面中实时气温
    public FivedayTemsInterpreter fti;
    public TempretureBoard fiveDayTempretureBoard;
    public TextView date1;
    public TextView date2;
    public TextView date3;
    public TextView date4;
    public TextView date5;
    public ImageView day1Img;
    public ImageView day2Img;
    public ImageView day3Img;
    public ImageView day4Img;
    public ImageView day5Img;
    public ImageView night1Img;
    public ImageView night2Img;
    public ImageView night3Img;
    public ImageView night4Img;
    public ImageView night5Img;
    public TextView weekday1;
    public TextView weekday2;
    public TextView weekday3;
    public TextView weekday4;
    public TextView weekday5;

    //日历页面
    public TextView dateInfoView; //　公历
    public TextView dateInfoView1; // 下拉中的公历
    public TextView shouldView; // 宜
    public TextView forbiddenView; // 忌
    public EditText calendarDetailView;// 详情
    public ImageButton calendarSearchButton; // 日期查询按钮
    public ImageButton calendarUpdateButton; // 日历刷新按钮
    public int yearNow;
    public int month;
    public int day;

    // 星座页面
    public ImageButton signSearchButton;
    public ImageButton signUpdateButton;
    public TextView signNameView;
    public TextView updateTimeView;
    public TextView todayConditionTitle;
    public TextView tomorrowConditionTitle;
    public ImageView totalConditionToday;
    public ImageView loveConditionToday;
    public ImageView workConditionToday;
    public ImageView investmentConditionToday;
    public TextView healthIndexView;
    public TextView negotiationIndexView;
    public TextView luckyColorView;
    public TextView luckyNumberView;
    public TextView matchedSign;
    public ImageView totalConditionTomorrow;
    public ImageView loveConditionTomorrow;
    public ImageView workConditionTomorrow;
    public ImageView investmentConditionTomorrow;
    public TextView healthIndexView1;
    public TextView negotiationIndexView1;
    public TextView luckyColorView1;
    public TextView luckyNumberView1;
    public TextView matchedSign1;
    public ImageButton detailButton;
    public ImageButton gobackButton;
    public ImageView signImageView;
    public EditText detailInfoEditText; // 日运程详情

    View.OnClickListener drawHandlerClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Tapping the handle only closes the drawer; opening is left to the drawer's own
            // gesture.
            lifeIndexDrawer.animateClose();
        }
    };

    SlidingDrawer.OnDrawerOpenListener onLifeIndexDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener()
    {
        public void onDrawerOpened()
        {
            // The drawer is hidden whenever it is closed. Both callbacks change visibility first
            // and then call updateCache(0), so keep that order if either one is edited.
            lifeIndexDrawer.setVisibility(View.VISIBLE);
            scrolllayout.updateCache(0);
        }
    };

    SlidingDrawer.OnDrawerCloseListener onLifeIndexDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener()
    {
        public void onDrawerClosed()
        {
            lifeIndexDrawer.setVisibility(View.INVISIBLE);
            scrolllayout.updateCache(0);
        }
    };

    // 单击发送按钮时以长按方式弹出菜单
    View.OnClickListener sendmsgClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Forwards a plain click to the context menu that onCreate registers with
            // setOnCreateContextMenuListener; without that registration the click does nothing.
            sendMsgButton.performLongClick();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置全屏窗口
        Utility.hideStatusBar(this);
        setContentView(R.layout.etweather);
        // 加载屏幕长宽信息
        screenWidth = Utility.getScreenWidth(WeatherActivity.this);
        screenHeight = Utility.getScreenHeight(WeatherActivity.this);
        // 加载已选城市中文名和id
        loadCitiesAndIds();
        // finish() only schedules the close, so the rest of onCreate still runs with no cities.
        // That is why later reads of cities and ids are wrapped in citiesNumber != 0 checks.
        if (citiesNumber == 0) // 当没有选择城市时转到城市管理窗口
        {
            Intent intent = new Intent(WeatherActivity.this,
                    CityManagerActivity.class);
            Utility.showInfo(WeatherActivity.this, "请先选择一个城市或区域以使用天气服务！",
                    Toast.LENGTH_LONG);
            startActivityForResult(intent, 11);
            // overridePendingTransition exists only from API level 5, so older platforms skip the
            // zoom animation.
            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)
            {
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
            finish();
        }
        scrolllayout = (ScrollLayout) findViewById(R.id.ScrollLayout);

        weatherImageView = (ImageView) findViewById(R.id.weatherImageView);
        // Multiplying before dividing keeps the integer result, e.g. 320 * 2 / 5 = 128; computing
        // 2 / 5 first would give 0. The height cap also uses the width, so the icon stays square.
        weatherImageView.setMaxWidth(screenWidth * 2 / 5); // 设置为屏幕宽度的40%
        weatherImageView.setMaxHeight(screenWidth * 2 / 5); // 设置为屏幕宽度的40%
        // Default icon shown until weather data is loaded.
        weatherImageView.setImageResource(R.drawable.duoyun_qing); // 设置默认天气现象图标

        cityNameTextView = (TextView) findViewById(R.id.cityNameTextView);

        tempretureRangeView = (TextView) findViewById(R.id.tempretureRange);
        tempretureView = (TextView) findViewById(R.id.tempretureInfo);
        windView = (TextView) findViewById(R.id.windInfo);

        publishTimeView = (TextView) findViewById(R.id.publishTime); // 信息发布时间

        changeSkin = (ImageButton) findViewById(R.id.skin);
        changeSkin.setOnClickListener(changeSkinClickListener);
        changeSkin.setOnLongClickListener(changeSkinLongClickListener);

        goView = (ImageButton) findViewById(R.id.goView);
        goView.setOnClickListener(nextCityClickListener);

        weather_day1_image = (ImageView) findViewById(R.id.weather_day1_image);
        weather_day1_detail1 = (TextView) findViewById(R.id.weather_day1_detail1);
        weather_day1_detail2 = (TextView) findViewById(R.id.weather_day1_detail2);

        weather_day2_image = (ImageView) findViewById(R.id.weather_day2_image);
        weather_day2_detail1 = (TextView) findViewById(R.id.weather_day2_detail1);
        weather_day2_detail2 = (TextView) findViewById(R.id.weather_day2_detail2);

        weather_day3_image = (ImageView) findViewById(R.id.weather_day3_image);
        weather_day3_detail1 = (TextView) findViewById(R.id.weather_day3_detail1);
        weather_day3_detail2 = (TextView) findViewById(R.id.weather_day3_detail2);

        weather_day4_image = (ImageView) findViewById(R.id.weather_day4_image);
        weather_day4_detail1 = (TextView) findViewById(R.id.weather_day4_detail1);
        weather_day4_detail2 = (TextView) findViewById(R.id.weather_day4_detail2);

        drawerHandler = (ImageView) findViewById(R.id.handler);
        drawerHandler.setOnClickListener(drawHandlerClickListener);
        lifeIndexDrawer = (SlidingDrawer) findViewById(R.id.indexDrawer);
        lifeIndexDrawer.setOnDrawerOpenListener(onLifeIndexDrawerOpenListener);
        lifeIndexDrawer.setOnDrawerCloseListener(onLifeIndexDrawerCloseListener);

        ultraviolet = (TextView) findViewById(R.id.ultraviolet);
        pollution = (TextView) findViewById(R.id.pollution);
        cough = (TextView) findViewById(R.id.cough);
        comfort = (TextView) findViewById(R.id.comfort);
        dress = (TextView) findViewById(R.id.dress);
        travel = (TextView) findViewById(R.id.travel);
        umbrella = (TextView) findViewById(R.id.umbrella);
        traffic = (TextView) findViewById(R.id.traffic);
        sport = (TextView) findViewById(R.id.sport);
        makeup = (TextView) findViewById(R.id.makeup);
        street = (TextView) findViewById(R.id.street);
        road = (TextView) findViewById(R.id.road);
        hairdressing = (TextView) findViewById(R.id.hairdressing);
        appointment = (TextView) findViewById(R.id.appointment);

        // 加载上次退出时的城市信息
        currentCityId = loadDefaultCityId();
        if (citiesNumber != 0)
        {

            // The saved index can outlive a city removed in the city manager. Both
            // setDefaultCityId(0) and the field are reset, so the next launch does not hit the
            // same stale index.
            if (currentCityId >= cities.length) // 如果当前城市已在城市管理中被删除
            {
                setDefaultCityId(0);
                currentCityId = 0;
                setCity(cities[0]);
            }
            else
            {
                setCity(cities[currentCityId]);
            }

            loadWeatherInformation(currentCityId);
        }
        else
        {
            Intent intent = new Intent(WeatherActivity.this,
                    CityManagerActivity.class);
            startActivityForResult(intent, 11);
            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)
            {
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
            finish();
        }
        // 城市管理

        addCityButton = (ImageButton) findViewById(R.id.addCityButton);
        addCityButton.setOnClickListener(addCityClickListener);

        updateButton = (ImageButton) findViewById(R.id.updateButton);
        updateButton.setOnClickListener(updateClickListener);

        sendMsgButton = (ImageButton) findViewById(R.id.sendMsgButton);
        sendMsgButton.setOnClickListener(sendmsgClickListener);
        sendMsgButton.setOnCreateContextMenuListener(sendWeatherMsgContextMenuListener);

        lifeIndexButton = (ImageButton) findViewById(R.id.indexButton);
        lifeIndexButton.setOnClickListener(indexClickListener);


        // AppConnect
        AppConnect.getInstance(this).update(WeatherActivity.this,
                "http://client.update-server.example/json/usereg.jsp?pos=48",
                new AppConnect.IUpdateListener()
                {

                    @Override
                    public void onUpdateReturned(int updateStatus)
                    {
                        // The two arguments are 48 hours and 1 hour expressed in milliseconds.
                        AppConnect.getInstance(getApplicationContext())
                                .getPushAd(172800000L, 3600000L);
                        // Only status 0 shows the update dialog; every other status is ignored.
                        switch (updateStatus)
                        {
                        // 当updateStatus为0时存在更新
                        case 0:
                            AppConnect.getInstance(getParent())
                                    .showUpdateDialog(WeatherActivity.this);
                            break;
                        default:
                            break;
                        }
                    }
                });
        // initAd is called once per page. Each call passes the same three layouts with a different
        // one first.
        initAd(R.id.adlayout1, R.id.adlayout2, R.id.adlayout3);

        // 五日气温查询页面
        fti = new FivedayTemsInterpreter();
        cityNameOfFiveday = (TextView) findViewById(R.id.city_fiveday);
        if (citiesNumber != 0)
        {
            // Guarded because onCreate keeps running after finish() when no city exists.
            cityNameOfFiveday.setText(cities[currentCityId]);
        }
        realTimeTempreture = (TextView) findViewById(R.id.rt_tempretures_fiveday);
        nextFivedayCity = (ImageButton) findViewById(R.id.nextCity_fiveday);
        nextFivedayCity.setOnClickListener(nextFivedayCityListener);
        date1 = (TextView) findViewById(R.id.day1Date);
        date2 = (TextView) findViewById(R.id.day2Date);
        date3 = (TextView) findViewById(R.id.day3Date);
        date4 = (TextView) findViewById(R.id.day4Date);
        date5 = (TextView) findViewById(R.id.day5Date);
        day1Img = (ImageView) findViewById(R.id.day1Img);
        day2Img = (ImageView) findViewById(R.id.day2Img);
        day3Img = (ImageView) findViewById(R.id.day3Img);
        day4Img = (ImageView) findViewById(R.id.day4Img);
        day5Img = (ImageView) findViewById(R.id.day5Img);
        weekday1 = (TextView) findViewById(R.id.day1Weekday);
        weekday2 = (TextView) findViewById(R.id.day2Weekday);
        weekday3 = (TextView) findViewById(R.id.day3Weekday);
        weekday4 = (TextView) findViewById(R.id.day4Weekday);
        weekday5 = (TextView) findViewById(R.id.day5Weekday);
        night1Img = (ImageView) findViewById(R.id.day1NightImg);
        night2Img = (ImageView) findViewById(R.id.day2NightImg);
        night3Img = (ImageView) findViewById(R.id.day3NightImg);
        night4Img = (ImageView) findViewById(R.id.day4NightImg);
        night5Img = (ImageView) findViewById(R.id.day5NightImg);

        fiveDayTempretureBoard = (TempretureBoard) findViewById(R.id.fiveDayTempretureBoard);

        // 加载五日气温曲线图
        if (citiesNumber != 0)
        {
            // The five-day data is keyed by the city's id value, not by its position.
            loadFiveday(ids[currentCityId]);
        }

        // 日历页面

        yearNow = getYear();
        month = getMonth();
        day = getDay();
        dateInfoView = (TextView) findViewById(R.id.dateInfo);

        calendarSearchButton = (ImageButton) findViewById(R.id.calendarSearchButton);
        calendarSearchButton.setOnClickListener(searchDateClickListener);
        dateInfoView1 = (TextView) findViewById(R.id.dateInfo1);
        calendarUpdateButton = (ImageButton) findViewById(R.id.calendarUpdateButton);
        calendarUpdateButton
                .setOnClickListener(calendarUpdateButtonClickListener);

        shouldView = (TextView) findViewById(R.id.shouldInfo);
        forbiddenView = (TextView) findViewById(R.id.forbiddenInfo);
        calendarDetailView = (EditText) findViewById(R.id.detailInfo);
        // Makes the detail field display-only: no focus, clicks or cursor.
        calendarDetailView.setFocusable(false); // 文本框修改失效
        calendarDetailView.setClickable(false);
        calendarDetailView.setCursorVisible(false);

        loadCalendarHistoryInformation(); // 载入历史数据

        initAd(R.id.adlayout2, R.id.adlayout1, R.id.adlayout3);

        // 星座页面
        signImageView = (ImageView) findViewById(R.id.signImageView);
        signImageView.setBackgroundResource(R.drawable.juxiezuo);
        signNameView = (TextView) findViewById(R.id.signInfo);
        updateTimeView = (TextView) findViewById(R.id.updateTime);

        signSearchButton = (ImageButton) findViewById(R.id.signSearchButton);
        signSearchButton.setOnClickListener(signSearchClickListener);
        signSearchButton
                .setOnCreateContextMenuListener(signCreateContextMenuListener);

        signUpdateButton = (ImageButton) findViewById(R.id.signUpdateButton);
        signUpdateButton.setOnClickListener(signUpdateClickListener);

        todayConditionTitle = (TextView) findViewById(R.id.todayCondition); // 星座
        totalConditionToday = (ImageView) findViewById(R.id.zongheyunshiInfo2);
        loveConditionToday = (ImageView) findViewById(R.id.aiqingyunshiInfo);
        workConditionToday = (ImageView) findViewById(R.id.gongzuozhuangtaiInfo);
        investmentConditionToday = (ImageView) findViewById(R.id.licaitouziInfo);
        healthIndexView = (TextView) findViewById(R.id.healthIndex);
        negotiationIndexView = (TextView) findViewById(R.id.negotiationIndex);
        luckyColorView = (TextView) findViewById(R.id.luckyColor);
        luckyNumberView = (TextView) findViewById(R.id.luckyNumber);
        matchedSign = (TextView) findViewById(R.id.quickSign);

        tomorrowConditionTitle = (TextView) findViewById(R.id.tomorrowCondition);
        totalConditionTomorrow = (ImageView) findViewById(R.id.zongheyunshiInfo1);
        loveConditionTomorrow = (ImageView) findViewById(R.id.aiqingyunshiInfo1);
        workConditionTomorrow = (ImageView) findViewById(R.id.gongzuozhuangtaiInfo1);
        investmentConditionTomorrow = (ImageView) findViewById(R.id.licaitouziInfo1);
        healthIndexView1 = (TextView) findViewById(R.id.healthIndex1);
        negotiationIndexView1 = (TextView) findViewById(R.id.negotiationIndex1);
        luckyColorView1 = (TextView) findViewById(R.id.luckyColor1);
        luckyNumberView1 = (TextView) findViewById(R.id.luckyNumber1);
        matchedSign1 = (TextView) findViewById(R.id.quickSign1);

        detailInfoEditText = (EditText) findViewById(R.id.detailInfoEditText);
        // This placeholder is set before the history load, so any stored data loaded next replaces
        // it.
        detailInfoEditText.setText("暂无数据！请刷新星座以联网获取数据！");
        loadSignHistoryInformation(); // 载入历史数据

        initAd(R.id.adlayout3, R.id.adlayout1, R.id.adlayout2);

        detailButton = (ImageButton) findViewById(R.id.detail);
        detailButton.setOnClickListener(signDetailClickListener);
        gobackButton = (ImageButton) findViewById(R.id.gobackButton);
        gobackButton.setOnClickListener(signGobackClickListener);

        // ////////////////////////////////////////////////////////////////////////////
        // 动画部分
        mHandler = new Handler();

        scrolllayout.tellScreenWidth(screenWidth);
        scrolllayout.tellScreenHeight(screenHeight);
        int screenIndex = loadDefaultScreenIndex();
        // Index 0 is the page already shown on start, so only a non-zero saved index needs a jump.
        if (screenIndex != 0)
        {
            scrolllayout.setToScreen(screenIndex); // 打开上次保存的屏幕
        }
        // When the background animation is turned off it is both hidden and stopped; otherwise the
        // animation is set up from scratch.
        if (!getBGAnimation())
        {
            scrolllayout.setBGAnimationVisibility(false);
            scrolllayout.stopBGAnimation();
        }
        else
        {
            scrolllayout.initialClound();
        }

        scrollBg = (ScrollBackground) findViewById(R.id.scrollBg);
        scrollBg.tellScreenWidth(screenWidth);
        scrollBg.tellScreenHeight(screenHeight);

        // 载入上次的背景信息
        if (!isBgExtra()) // 不是自制背景
        {
            // A built-in background always falls back to skin 0 and bg1, and this choice is
            // written back to storage.
            currentSkinId = 0;
            saveBgInfo(false, "R.drawable.bg1"); // 保存信息
            BitmapDrawable draw = Utility.loadDrawable(this, R.drawable.bg1);
            scrollBg.setBitmapDrawable(draw);
        }
        else
        {
            String bgpath = getBgPath();
            // A missing path or a file that cannot be loaded both revert to bg1. The fallback is
            // saved so later launches stop trying the broken custom path.
            if (bgpath != null)
            {
                BitmapDrawable drawable = (BitmapDrawable) getLocalDrawable(bgpath);
                if (drawable != null)
                {
                    scrollBg.setBitmapDrawable(drawable);
                }
                else
                {
                    BitmapDrawable draw = Utility.loadDrawable(this,
                            R.drawable.bg1);
                    scrollBg.setBitmapDrawable(draw);
                    saveBgInfo(false, "R.drawable.bg1"); // 保存信息
                }
            }
            else
            {
                BitmapDrawable draw = Utility.loadDrawable(this,
                        R.drawable.bg1);
                scrollBg.setBitmapDrawable(draw);
                saveBgInfo(false, "R.drawable.bg1"); // 保存信息
            }
        }

        // Handed over only after a drawable has been set on every branch above.
        scrolllayout.passScrollBackground(scrollBg);
        pageIndicator = (ImageView) findViewById(R.id.pageIndicator);
        scrolllayout.passPageIndicator(pageIndicator);

        // //////////////////////////////////////////////////////////////////////
        // 设置启动时的更新状态
        if (updateNow)
        {
            if (Utility.isNetworkAvailable(this)) // 网络可用
            {
                // 提示信息
                Utility.showInfo(WeatherActivity.this, "正在更新数据...",
                        Toast.LENGTH_SHORT);
                // 修改记录的更新状态
                getSharedPreferences("weather", 2).edit().putBoolean(
                        "updatenow", false).commit();
                // 开启后台线程获取天气信息
                WeatherAsyncTask task = new WeatherAsyncTask();
                // Current weather and the five-day temperatures come from two separate requests.
                // Both use the same city id as cid.
                task.execute(new String[] { "http://weather-data.example/xml/weather_and.jsp?cid="
                        + Integer.toString(ids[currentCityId]) });
                GetFivedayTempreturesAsyncTask fiveDayTask = new GetFivedayTempreturesAsyncTask();
                fiveDayTask.execute(new String[] { "http://weather-data.example/xml/weather/weather_and.jsp?cid="
                        + Integer.toString(ids[currentCityId]) });
                // 是否首次使用
                if (isFirstUsed())
                {
                    // The date is read again right before the almanac request is built. The URL
                    // date is the year followed by month and day, each passed through toNormalStr.
                    yearNow = getYear();
                    month = getMonth();
                    day = getDay();
                    CalendarAsyncTask calendarTask = new CalendarAsyncTask();
                    calendarTask
                            .execute(new String[] { "http://wap.weather-data.example/xml/almanac_new.jsp?d="
                                    + Integer.toString(yearNow)
                                    + toNormalStr(month) + toNormalStr(day) });

                    SignAsyncTask signTask = new SignAsyncTask();
                    signTask.execute(new String[] { "http://weather-data.example/xml/constell.jsp?cid="
                            + Integer.toString(signId) });
                    // The first-use flag is cleared only after the calendar and sign tasks have
                    // started. A first launch with no network leaves it set, so those fetches run
                    // on a later start.
                    setFirstUsed(false);
                }
            }
            else
            {
                // With no network, nothing is fetched and the stored update flag stays as it was.
                Utility.showInfo(WeatherActivity.this, "当前网络不可用！",
                        Toast.LENGTH_SHORT);
            }
        }
    }

}
