/*
 * Drives a screen that, for a logged-in user, fills a horizontal book list, a latest-notes list,
 * reading statistics, a one-line text banner and a month calendar from several POST requests, and
 * resets them to zeros and empty lists when logged out. findViews wires the views, creates the
 * shared MediaPlayer and calls updateAllData, which starts those requests; each callback writes
 * only its own views and the list fields the adapters display. EventBus messages and
 * swipe-to-refresh re-run parts of that fan-out. Note rows can play audio through the one
 * MediaPlayer, or be turned into text by a server speech endpoint or by downloading the image and
 * running Baidu OCR, and edited text comes back through request code 101. initData also starts a
 * single AMap location fix whose successful result is stored in SharedPreferences.
 */
package com.cysarix.dushu.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.ui.PhotoListActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.RLog;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.tamic.novate.Novate;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxFileCallBack;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.HttpRequest;
import com.cysarix.dushu.ui.activity.home.ClockInActivity;
import com.cysarix.dushu.ui.activity.home.FileToTextActivity;
import com.cysarix.dushu.ui.activity.home.MoerTextNoteActivity;
import com.cysarix.dushu.ui.activity.home.NewMsgActivity;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.adapter.bookshele.NoteListAdapter;
import com.cysarix.dushu.ui.adapter.home.ZuiJinReadingAdapter;
import com.cysarix.dushu.ui.bean.AllResultBean;
import com.cysarix.dushu.ui.bean.AudioToTextBean;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.CalendarBean;
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;
import com.cysarix.dushu.ui.bean.HomeBannerBean;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;
import com.cysarix.dushu.utils.DateUtils;
import com.cysarix.dushu.utils.RangerEvent;
import com.cysarix.dushu.utils.SpacesItemDecorationYuo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the two header icons and as the swipe layout's refresh
 * listener, so both the icon taps and the pull-to-refresh gesture arrive in this class.
 */
public class HomeFragment_2 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_home_2;
    }

    RecyclerView rcv_zuijin_yuede, rcv_zuixin_biji;
    /**
     * The spinner is turned off by both callbacks of latest_notes and by the logged-out branch of
     * updateAllData, which are the paths a refresh ends on.
     */
    SwipeRefreshLayout swipe;
    LinearLayout iv_no_note_ui;
    /**
     * Shared by the speech and the image conversion flows; each flow creates a new dialog and
     * overwrites this field, and the callbacks dismiss whichever dialog the field holds at that
     * moment.
     */
    ProgressDialog progress;
    TextView tv_home_meiri, tv_lianxu_daka_day, tv_book_num, tv_reading_time, tv_text_size;
    /**
     * Row that holds tv_text_size; it is hidden when the statistics response has no sum number.
     */
    LinearLayout ll_text_size_ui;

    /**
     * Created lazily on the first successful notes response, so it is null until then; every use
     * below sits behind that first response or behind a non-null maxNewNoteDatas.
     */
    NoteListAdapter mNoteListAdapter;
    /**
     * The one player for all note rows; it is also handed to the note adapter, reset in onStop and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, audio that is playing is stopped and reset to the idle state,
        // so a later initMediaPlayer can set a new source; a paused player is left as it is.
        if (!isVisibleToUser) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            }
        }
    }

    @Override
    protected void findViews(View fragmentRootView, Bundle savedInstanceState) {
        // Registration comes before updateAllData so the all, endReading and updateNoteList
        // messages handled in onEventMainThread can reload parts of this page.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this))
            EventBus.getDefault().register(this);
        rcv_zuixin_biji = fragmentRootView.findViewById(R.id.rcv_zuixin_biji);
        tv_home_meiri = fragmentRootView.findViewById(R.id.tv_home_meiri);
        swipe = fragmentRootView.findViewById(R.id.swipe);
        iv_no_note_ui = fragmentRootView.findViewById(R.id.iv_no_note_ui);
        tv_lianxu_daka_day = fragmentRootView.findViewById(R.id.tv_lianxu_daka_day);
        tv_book_num = fragmentRootView.findViewById(R.id.tv_book_num);
        tv_reading_time = fragmentRootView.findViewById(R.id.tv_reading_time);
        tv_text_size = fragmentRootView.findViewById(R.id.tv_text_size);
        ll_text_size_ui = fragmentRootView.findViewById(R.id.ll_text_size_ui);

        rcv_zuijin_yuede = fragmentRootView.findViewById(R.id.rcv_zuijin_yuede);


        fragmentRootView.findViewById(R.id.iv_in_new_msg).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.iv_in_book_add).setOnClickListener(this);
        swipe.setOnRefreshListener(this);

        // Building the book adapter here with an empty list means mZuiJinReadingAdapter exists
        // before updateAllData, whose logged-out branch calls notifyDataSetChanged on it.
        zuiJinYueDuDatas.clear();
        initZuiJinYuDuUi(zuiJinYueDuDatas);

        // The player must exist before the first notes response, because initMaxNewNoteUi passes
        // it to the note adapter.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // mCalendarView is still null at this point, so the logged-out branch skips clearing
        // calendar markers; the calendar request from the logged-in branch is issued again by the
        // lines below.
        updateAllData();


        mTextMonthDay = fragmentRootView.findViewById(R.id.tv_month_day);
        tv_lianxu_daka = fragmentRootView.findViewById(R.id.tv_lianxu_daka);
        mCalendarView = fragmentRootView.findViewById(R.id.calendarView);
        tv_zuo = fragmentRootView.findViewById(R.id.tv_zuo);
        tv_you = fragmentRootView.findViewById(R.id.tv_you);
        // nextMonth is the year followed by a two-digit month, the same shape onMonthChange
        // builds, and is the only parameter getGaoliangDate sends.
        nextMonth = DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyyMM");
        initRiLi();
        getGaoliangDate();
    }


    /**
     * Adapter for the horizontal list; built once in initZuiJinYuDuUi and then only notified.
     */
    ZuiJinReadingAdapter mZuiJinReadingAdapter;
    /**
     * The same list object is kept for the fragment's life and refilled in place, so the adapter
     * given it through setNewData sees each refill after notifyDataSetChanged.
     */
    List<ReadingBookListBean.ResultBean.BookListBean> zuiJinYueDuDatas = new ArrayList<>();

    /**
     * Sets the header label from the calendar's current month and installs the month-change and
     * arrow listeners; the month is zero padded, so month 3 shows as 03 and month 11 as 11.
     */
    private void initRiLi() {
        String monthText = "";
        if (mCalendarView.getCurMonth() < 10) {
            monthText = "0" + mCalendarView.getCurMonth();
        } else {
            monthText = mCalendarView.getCurMonth() + "";
        }

        mTextMonthDay.setText(mCalendarView.getCurYear() + "年" + monthText + "月");
        mCalendarView.setEnabled(false);

        mCalendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
            }
        });

        // Each month change rebuilds nextMonth and the header and asks for that month's marked
        // days; for month 9 the string becomes the year followed by 09.
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                RLog.e("tag---", "年 =" + year + "月 = " + month);
                String months = "";
                if (month < 10) {
                    months = "0" + month;
                } else {
                    months = month + "";
                }
                nextMonth = year + months;
                mTextMonthDay.setText(year + "年" + months + "月");

                // The response adds its dates to the shared marker map, so markers from months
                // seen earlier stay in the map.
                getGaoliangDate();
            }
        });

        tv_you.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow only scrolls the view; nextMonth and the header change only when the
                // month-change listener runs.
                mCalendarView.scrollToNext();
            }
        });

        tv_zuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nextMonth equals 202001 a toast is shown, and scrollToPre still runs
                // afterwards in either case.
                if (nextMonth.equals("202001")) {
                    ToastUtils.Toast(mContext, "已经到底了");
                }
                mCalendarView.scrollToPre();
            }
        });
    }

    /**
     * Month sent to the calendar endpoint; set in findViews, in onMonthChange and in the logged-in
     * branch of updateAllData.
     */
    private String nextMonth;
    ImageView tv_zuo, tv_you;
    CalendarView mCalendarView;
    TextView mTextMonthDay;
    /**
     * Heading written from the calendar response's continuous day count, separate from
     * tv_lianxu_daka_day, which the statistics response fills.
     */
    TextView tv_lianxu_daka;

    @Override
    protected void initData() {

        // Only location starts here; the page data is loaded from findViews.
        initLocation();


    }


    /**
     * Calendar markers keyed by Calendar.toString(); entries build up across calendar responses
     * and are emptied only by the all event.
     */
    Map<String, Calendar> map = new HashMap<>();


    /**
     * Posts the month in nextMonth and, when the code is 0, writes the continuous day count to the
     * calendar heading and passes the day list to initDateUi; other codes are ignored. The local
     * map here is the request body and hides the marker field of the same name.
     */
    private void getGaoliangDate() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("date", nextMonth);

        NovateUtils.getInstance().Post(getContext(), "/home_page/calendar", map, new NovateUtils.setRequestReturn<CalendarBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(CalendarBean bean) {
                if (bean.getCode() == 0) {

                    tv_lianxu_daka.setText("连续打卡" + bean.getResult().getContinuousDay() + "天");

                    initDateUi(bean.getResult().getCalendarList());

                }
            }
        });
    }

    /**
     * Each date string is split on "-" into year, month and day; Integer.valueOf drops leading
     * zeros, so parts 03 and 07 become month 3 and day 7. A string with fewer than three parts
     * throws ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    private void initDateUi(List<CalendarBean.ResultBean.CalendarListBean> calendarList) {
        for (int i = 0; i < calendarList.size(); i++) {
            String date = calendarList.get(i).getDate();
            String[] split = date.split("-");
            int year = Integer.valueOf(split[0]);
            int month = Integer.valueOf(split[1]);
            int day = Integer.valueOf(split[2]);
            // Two equal Calendar objects are built, one only to produce the key; a date that is
            // already present replaces its old entry, so duplicate dates leave one marker.
            map.put(getSchemeCalendar(year, month, day, -1, "假").toString(),
                    getSchemeCalendar(year, month, day, -1, "假"));
        }
        // The whole accumulated map is applied each time, not only the dates of this response.
        mCalendarView.setSchemeDate(map);
    }


    /**
     * Builds a marker day with the given scheme color and text; every caller in this class passes
     * -1 and the same text.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        return calendar;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        if (event.type.equals("all")) {
            if (mCalendarView != null) {
                // The marker map is cleared together with the calendar's markers, so the reload
                // starts from an empty set.
                mCalendarView.clearSchemeDate();
                map.clear();
            }
            updateAllData();
        } else if (event.type.equals("endReading")) {
            getRecent_reading_record();
            get_consecutive_clock_days();
        } else if (event.type.equals("updateNoteList")) {
            // page is set to 0 first so initMaxNewNoteUi replaces the note list instead of
            // appending to it.
            page = 0;
            latest_notes();
        }
    }

    /**
     * Logged out, it empties both lists, hides the notes list, zeroes the four statistics, stops
     * the spinner and clears calendar markers. Logged in, it starts the book, notes, statistics,
     * banner and calendar requests.
     */
    private void updateAllData() {
        if (!isLogin()) {
            // maxNewNoteDatas becomes non-null only in initMaxNewNoteUi, after mNoteListAdapter is
            // created, so the adapter exists whenever this notify runs.
            if (maxNewNoteDatas != null) {
                maxNewNoteDatas.clear();
                mNoteListAdapter.notifyDataSetChanged();
            }
            // zuiJinYueDuDatas comes from a field initializer, and its adapter is built in
            // findViews before this method first runs.
            if (zuiJinYueDuDatas != null) {
                zuiJinYueDuDatas.clear();
                mZuiJinReadingAdapter.notifyDataSetChanged();
            }

            rcv_zuixin_biji.setVisibility(View.GONE);
            iv_no_note_ui.setVisibility(View.VISIBLE);
            tv_lianxu_daka_day.setText("0");
            tv_book_num.setText("0");
            tv_reading_time.setText("0");
            tv_text_size.setText("0");
            swipe.setRefreshing(false);
            // Only the view's markers are cleared here; the marker map field keeps its entries.
            if (mCalendarView != null) {
                mCalendarView.clearSchemeDate();
            }
        } else {
            getRecent_reading_record();
            // Reset before latest_notes for the same replace-versus-append reason as in the event
            // handler.
            page = 0;
            latest_notes();
            get_consecutive_clock_days();
            getBanner_mottoData();

            // The calendar request goes back to the current month even if the user had scrolled to
            // another one.
            nextMonth = DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyyMM");
            getGaoliangDate();
        }
    }


    /**
     * Posts an empty body and, on code 0, shows the returned content in tv_home_meiri.
     */
    public void getBanner_mottoData() {
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(getContext(), "/home_page/banner_motto", map, new NovateUtils.setRequestReturn<HomeBannerBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(HomeBannerBean bean) {
                if (bean.getCode() == 0) {

                    tv_home_meiri.setText(bean.getResult().getContent());
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Sends the note id to the speech endpoint on an AsyncTask thread, because
     * HttpRequest.httpPost returns the response body directly and so blocks; the token comes from
     * SharedPreferences. The result is parsed on the main thread, joined and handed to
     * FileToTextActivity with request code 101.
     */
    public void voice_recognition(int index) {
        HashMap<String, Object> map = new HashMap<>();
        // The map and index are captured by the anonymous task and runnable, so they must stay
        // effectively final.
        map.put("notesId", maxNewNoteDatas.get(index).getNotesId());

        progress = new ProgressDialog(mContext);
        progress.setMessage("语音转文字中...");
        progress.show();


        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {

                final String response = HttpRequest.httpPost(NovateUtils.Url + "/baidu/voice_recognition", map, (String) SharedPreferencesUtil.getData(mContext, "token", ""));
                RLog.e("tag---", "原生网络请求ss" + response.toString());

                // The dialog, Gson parsing and view updates run on the main looper, since views
                // may only be touched from the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                        // A body that is not valid JSON for AudioToTextBean makes Gson throw
                        // inside this runnable.
                        AudioToTextBean bean = new Gson().fromJson(response, AudioToTextBean.class);
                        if (bean.getCode() == 0) {

                            // Two separate empty cases lead to the same toast: a null result list,
                            // and a list whose pieces join to nothing, for example two empty
                            // strings.
                            if (bean.getResult().getResult() == null) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }
                            StringBuffer buffer = new StringBuffer();
                            // Pieces are joined with no separator, so pieces ab and cd become
                            // abcd.
                            for (String res : bean.getResult().getResult()) {
                                buffer.append(res);
                            }
                            if (TextUtils.isEmpty(buffer.toString())) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }


                            Intent intent = new Intent(mContext, FileToTextActivity.class);
                            intent.putExtra("index", index);
                            intent.putExtra("noteId", maxNewNoteDatas.get(index).getNotesId());
                            intent.putExtra("toTexContent", buffer.toString());
                            // The returned text is handled in onActivityResult under code 101.
                            startActivityForResult(intent, 101);

                            // The joined text is also stored on the row right away, before the
                            // opened screen returns.
                            maxNewNoteDatas.get(index).setToTextContent(buffer.toString());
                            mNoteListAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.Toast(mContext, bean.getMsg());
                        }
                    }
                });
                return response;
            }
        }.execute();
    }


    /**
     * reset() comes first because setDataSource is only valid in the idle state. The work is
     * posted to a Handler on the calling thread. prepareAsync() returns at once, and playback
     * starts once the stream is ready. Only IOException is caught here.
     */
    private void initMediaPlayer(String url) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);  // url是需要播放的url地址(String类型)
                    // The listener is set again on every call; prepareAsync later calls it and
                    // playback begins there.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    RLog.e("tag", "音频播放错误=" + e.getMessage().toString());
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 comes from the add icon in onClick; only the first result is checked, which is
        // CAMERA in the order requested there.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //选择了“始终允许”
                // Opens the scanner with code 78; onActivityResult in this class acts only on code
                // 101.
                startActivityForResult(new Intent(mContext, CaptureActivity.class), 78);
            } else {
                Toast.makeText(mContext, "请授予权限！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 10086) {//定位权限
            // Code 10086 comes from initLocation; location starts whatever the user answered, and
            // startLocation does nothing if the client is null.
            startLocation();
        }
    }


    /**
     * 获取最近阅读
     */
    private void getRecent_reading_record() {
        // Posts an empty body and, on code 0, refills the horizontal list through
        // initZuiJinYuDuUi.
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(getContext(), "/home_page/recent_reading_record", map, new NovateUtils.setRequestReturn<ReadingBookListBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(ReadingBookListBean bean) {
                if (bean.getCode() == 0) {
                    initZuiJinYuDuUi(bean.getResult().getBookList());
                }
            }
        });
    }

    /**
     * Posts an empty body and, on code 0, fills continuous days, book quantity and hours, then
     * shows or hides the sum row.
     */
    private void get_consecutive_clock_days() {
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(getContext(), "/home_page/get_consecutive_clock_days", map, new NovateUtils.setRequestReturn<AllResultBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(AllResultBean bean) {
                if (bean.getCode() == 0) {
                    tv_lianxu_daka_day.setText(bean.getResult().getContinuousDay() + "");
                    tv_book_num.setText(bean.getResult().getBookQuantity() + "");
                    tv_reading_time.setText(bean.getResult().getHour() + "");

                    // TextUtils.isEmpty treats null and "" alike; either hides the row, blanks the
                    // text and stores isSum false, otherwise isSum is stored true and the sum is
                    // shown.
                    if (TextUtils.isEmpty(bean.getResult().getSumNumber())) {
                        ll_text_size_ui.setVisibility(View.GONE);
                        tv_text_size.setText("");
                        SharedPreferencesUtil.saveData(mContext, "isSum", false);
                    } else {
                        ll_text_size_ui.setVisibility(View.VISIBLE);
                        SharedPreferencesUtil.saveData(mContext, "isSum", true);
                        tv_text_size.setText(bean.getResult().getSumNumber() + "");
                    }
                }
            }
        });
    }


    /**
     * Refills the shared list in place; on the first call it builds the adapter, a horizontal
     * layout manager, 30 units of item spacing and the image click handler, and on later calls it
     * only notifies. A null bookList makes addAll throw.
     */
    private void initZuiJinYuDuUi(List<ReadingBookListBean.ResultBean.BookListBean> bookList) {
        zuiJinYueDuDatas.clear();
        zuiJinYueDuDatas.addAll(bookList);
        if (mZuiJinReadingAdapter == null) {
            mZuiJinReadingAdapter = new ZuiJinReadingAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rcv_zuijin_yuede.setLayoutManager(manager);
            // The decoration is added only in this first branch, because adding it on every refill
            // would stack the spacing.
            rcv_zuijin_yuede.addItemDecoration(new SpacesItemDecorationYuo(30));
            mZuiJinReadingAdapter.setNewData(zuiJinYueDuDatas);
            rcv_zuijin_yuede.setAdapter(mZuiJinReadingAdapter);


            mZuiJinReadingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (view.getId() == R.id.img) {

                        // Type 1 opens ClockInActivity directly; any other type is first checked
                        // with the server by isBookReadingEnd.
                        if (zuiJinYueDuDatas.get(position).getType() == 1) {
                            Intent intent = new Intent(mContext, ClockInActivity.class);
                            intent.putExtra("bookId", zuiJinYueDuDatas.get(position).getBookId());
                            intent.putExtra("bookName", zuiJinYueDuDatas.get(position).getTitle());
                            startActivity(intent);
                        } else {
                            isBookReadingEnd(zuiJinYueDuDatas.get(position).getBookId(), zuiJinYueDuDatas.get(position).getTitle());
                        }
                    }
                }
            });
        } else {
            mZuiJinReadingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取书籍详情
     *
     * @param bookId
     */
    private void isBookReadingEnd(final String bookId, final String bookName) {
        // Code 0 opens ClockInActivity, code 103 shows the re-read prompt, and any other code is
        // ignored without a message.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        NovateUtils.getInstance().Post(getContext(), "/bookrack/select_book", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(GoReadingNoteBean bean) {
                if (bean.getCode() == 0) {
                    Intent intent = new Intent(mContext, ClockInActivity.class);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("bookName", bookName);
                    startActivity(intent);
                } else if (bean.getCode() == 103) {
                    isToBook(bookId, bookName);
                }
            }
        });
    }

    /**
     * Dialog index 0 opens ClockInActivity for the book at once, and index 1 first calls
     * addReadingEndBook; other indexes do nothing.
     */
    private void isToBook(final String bookId, final String bookName) {
        PromptDialog promptDialog = new PromptDialog(mContext, "《" + bookName + "》" + "已阅读完，是否重新阅读", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int index) {
                if (index == 0) {
                    Intent intent = new Intent(mContext, ClockInActivity.class);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("bookName", bookName);
                    startActivity(intent);
                } else if (index == 1) {
                    addReadingEndBook(bookId, bookName);
                }
            }
        });
        promptDialog.showDialog();
    }

    /**
     * On success it posts two sticky events; this class reacts only to endReading, by reloading
     * the book list and statistics, and EventBus keeps sticky events for subscribers that register
     * later.
     */
    private void addReadingEndBook(String bookId, String bookName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        NovateUtils.getInstance().Post(getContext(), "/bookrack/add_book", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(GoReadingNoteBean bean) {
                if (bean.getCode() == 0) {
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("1"));
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                } else {
                    ToastUtils.Toast(getContext(), bean.getMsg());
                }
            }
        });
    }


    /**
     * When 0, initMaxNewNoteUi replaces the note list and toggles the empty view; any other value
     * appends the response to the current list.
     */
    int page = 0;

    /**
     * 获取最近笔记
     */
    private void latest_notes() {
        // Posts an empty body; both callbacks stop the refresh spinner, so it stops on failure and
        // on a non-zero code as well.
        HashMap<String, Object> map = new HashMap<>();

        NovateUtils.getInstance().Post(getContext(), "/home_page/latest_notes", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
            }

            @Override
            public void onSuccee(GoReadingNoteBean bean) {
                swipe.setRefreshing(false);
                if (bean.getCode() == 0) {
                    initMaxNewNoteUi(bean.getResult().getReadingNotes());
                }
            }
        });
    }

    /**
     * Null until the first successful notes response; after that it is the response's own list,
     * which the adapter also holds through setNewData, so removals and item setters show after a
     * notify.
     */
    List<GoReadingNoteBean.ResultBean.ReadingNotesBean> maxNewNoteDatas;

    /**
     * On the first call it creates the adapter and both click handlers, then either replaces the
     * list (page 0) or appends to it.
     */
    private void initMaxNewNoteUi(List<GoReadingNoteBean.ResultBean.ReadingNotesBean> readingNotes) {
        if (mNoteListAdapter == null) {
            mNoteListAdapter = new NoteListAdapter();
            rcv_zuixin_biji.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_zuixin_biji.setAdapter(mNoteListAdapter);
            // The adapter gets the same player, so its rows and the tap handlers below share one
            // playback state.
            mNoteListAdapter.setMediaPlayer(mediaPlayer);

            mNoteListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // isFastDoubleClick drops a tap that follows the previous one too closely,
                    // which keeps one tap from opening two screens.
                    if (ButtonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(mContext, MoerTextNoteActivity.class);
                    intent.putExtra("type", maxNewNoteDatas.get(position).getType());
                    intent.putExtra("noteId", maxNewNoteDatas.get(position).getNotesId());
                    intent.putExtra("index", position);
                    // Extras depend on the type string: 1 sends content as the text; 2 sends
                    // textWord, content as the audio URL and the burning time; 3 sends textWord
                    // and content as the image URL. Other types send only type, id and index.
                    switch (maxNewNoteDatas.get(position).getType()) {
                        case "1":
                            intent.putExtra("noteText", maxNewNoteDatas.get(position).getContent());
                            break;
                        case "2":
                            intent.putExtra("noteText", maxNewNoteDatas.get(position).getTextWord());
                            intent.putExtra("audioUrl", maxNewNoteDatas.get(position).getContent());
                            intent.putExtra("audioTime", maxNewNoteDatas.get(position).getBurning_time());
                            break;
                        case "3":
                            intent.putExtra("noteText", maxNewNoteDatas.get(position).getTextWord());
                            intent.putExtra("imgUrl", maxNewNoteDatas.get(position).getContent());

                            break;
                    }
                    startActivityForResult(intent, 101);
                }
            });

            mNoteListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                    switch (view.getId()) {
                        case R.id.yuyin_biji:
                            if (ButtonUtils.isFastDoubleClick()) {
                                return;
                            }
                            // If any note is playing it is paused, whichever row was tapped;
                            // otherwise the tapped row's URL is loaded from its start. With row A
                            // playing, a tap on row B pauses A, and a second tap on B starts B.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            } else {
                                initMediaPlayer(maxNewNoteDatas.get(position).getContent());
                            }

                            break;
                        case R.id.tv_is_to_str:
                            if (ButtonUtils.isFastDoubleClick()) {
                                return;
                            }
                            // Type 2 goes to the speech endpoint and type 3 to the image download
                            // and OCR; other types do nothing.
                            if (maxNewNoteDatas.get(position).getType().equals("2")) {//语音
                                voice_recognition(position);
                            } else if (maxNewNoteDatas.get(position).getType().equals("3")) {//图片
                                // The same file name is passed every time, so each image
                                // conversion writes to the same file.
                                saveFile(position, "linshi.jpg");
                            }
                            break;
                        case R.id.img_biji:
                            if (ButtonUtils.isFastDoubleClick()) {
                                return;
                            }
                            // The viewer gets a one-item list holding the note's content URL, with
                            // type string.
                            ArrayList<String> imageUrls = new ArrayList<>();
                            imageUrls.add(maxNewNoteDatas.get(position).getContent());
                            Intent intent = new Intent(mContext, PhotoListActivity.class);
                            intent.putExtra("type", "string");
                            intent.putStringArrayListExtra("data", imageUrls);

                            startActivity(intent);
                            break;
                        case R.id.tv_del_note:
                            if (ButtonUtils.isFastDoubleClick()) {
                                return;
                            }
                            // Deletion goes through a confirmation dialog first.
                            popuDelNote(position);
                            break;
                    }
                }
            });
        }
        // The empty view is toggled only for page 0; appended pages leave it as it is.
        if (page == 0) {

            if (readingNotes.size() == 0) {
                rcv_zuixin_biji.setVisibility(View.GONE);
                iv_no_note_ui.setVisibility(View.VISIBLE);
            } else {
                rcv_zuixin_biji.setVisibility(View.VISIBLE);
                iv_no_note_ui.setVisibility(View.GONE);
            }
            maxNewNoteDatas = readingNotes;
            // setNewData hands the adapter the same list object now held in maxNewNoteDatas.
            mNoteListAdapter.setNewData(maxNewNoteDatas);
        } else {
            maxNewNoteDatas.addAll(readingNotes);
            mNoteListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the note id at the given position and, on code 0, removes that position from the list
     * and notifies; other codes show the server message.
     */
    public void delete_notes(final int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("noteId", maxNewNoteDatas.get(position).getNotesId());
        NovateUtils.getInstance().Post(mContext, "/bookrack/delete_notes", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                if (bean.getCode() == 0) {
                    ToastUtils.Toast(mContext, "删除成功");
                    // remove(int) removes by index here, because position is an int.
                    maxNewNoteDatas.remove(position);
                    mNoteListAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }


    ////是否删除 -dialog
    private void popuDelNote(final int index) {
        PromptDialog promptDialog = new PromptDialog(mContext, "是否删除？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int which) {
                if (which == 1) {
                    delete_notes(index);
                }
            }
        });
        promptDialog.showDialog();
    }

    @Override
    public void onClick(View view) {
        // The message icon opens its screen without any login check; the add icon needs a login
        // and both permissions.
        switch (view.getId()) {
            case R.id.iv_in_new_msg://消息页面
                startActivity(new Intent(mContext, NewMsgActivity.class));
                break;
            case R.id.iv_in_book_add:
                if (!isLogin()) {
                    toLoginPopu();
                    return;
                }
                // Both storage and camera must already be granted to open the scanner at once;
                // otherwise both are requested with code 100, camera first.
                if (ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(mContext, CaptureActivity.class), 78);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Setting page 0 here keeps the refresh a full replace, and it also covers the logged-out
        // branch, which does not reset page.
        page = 0;
        updateAllData();
    }


    /**
     * Dialog index 1 opens the login screen; other indexes just close it.
     */
    private void toLoginPopu() {
        PromptDialog promptDialog = new PromptDialog(mContext, "是否去登录？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int index) {
                if (index == 1) {
                    startActivity(new Intent(mContext, LoginActivity.class));

                }
            }
        });
        promptDialog.showDialog();
    }

    /**
     * Shows the dialog, downloads the note's content URL into a dushu folder on external storage,
     * and passes the file to imgFileToText; the dialog stays up until OCR ends, since each OCR
     * callback dismisses it. Error and cancel dismiss it and show the message.
     */
    private void saveFile(final int index, final String filename) {
        progress = new ProgressDialog(mContext);
        progress.setMessage("正在图片转文字");
        progress.show();
        Novate novate = new Novate.Builder(mContext)
                .connectTimeout(30)
                .baseUrl("http://192.168.0.145:9002")
                .addLog(true)
                .build();
        // The file lands under Environment.getExternalStorageDirectory(), which needs the storage
        // permission requested in onClick.
        novate.rxGet(maxNewNoteDatas.get(index).getContent(), new HashMap(), new RxFileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dushu", filename) {
            @Override
            public void onError(Object tag, Throwable e) {
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onProgress(Object tag, float progress, long downloaded, long total) {

            }

            @Override
            public void onNext(Object tag, File file) {
                // The dialog is not dismissed here; each of the three callbacks in imgFileToText
                // dismisses it.
                imgFileToText(index, file);
            }
        });
    }

    private void imgFileToText(final int index, File file) {

        // Recognition needs the token, so it starts once the token has come.
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {

                // Orientation detection is turned on and the downloaded file is the image sent for
                // recognition.
                GeneralBasicParams param = new GeneralBasicParams();
                param.setDetectDirection(true);
                param.setImageFile(file);


                OCR.getInstance(mContext).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
                    @Override
                    public void onResult(GeneralResult result) {

                        StringBuffer buffer = new StringBuffer();
                        // Recognized words are joined with no separator, the same way as speech
                        // pieces.
                        for (WordSimple wordSimple : result.getWordList()) {
                            buffer.append(wordSimple.getWords());
                        }

                        // Same hand-off as the speech flow: FileToTextActivity with code 101, and
                        // the text stored on the row at once.
                        Intent intent = new Intent(mContext, FileToTextActivity.class);
                        intent.putExtra("index", index);
                        intent.putExtra("noteId", maxNewNoteDatas.get(index).getNotesId());
                        intent.putExtra("toTexContent", buffer.toString());
                        startActivityForResult(intent, 101);

                        maxNewNoteDatas.get(index).setToTextContent(buffer.toString());
                        mNoteListAdapter.notifyDataSetChanged();

                        RLog.e("tag", "sd = " + buffer.toString());
                        progress.dismiss();
                    }

                    @Override
                    public void onError(OCRError ocrError) {
                        RLog.e("tag", "ocrError = " + ocrError.getMessage());
                        progress.dismiss();
                        ToastUtils.Toast(mContext, ocrError.getMessage());
                    }
                });
            }

            @Override
            public void onError(OCRError error) {
                progress.dismiss();
                ToastUtils.Toast(mContext, error.getMessage());
            }
        }, mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with code 101 is handled; a non-empty toText replaces the note's content,
        // otherwise toTexContent goes into textWord. With toText empty, toTexContent x and index
        // 2, row 2's textWord becomes x.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    String toText = data.getStringExtra("toText");
                    if (TextUtils.isEmpty(toText)) {
                        // A missing index extra falls back to 0, so the first row would be
                        // changed.
                        maxNewNoteDatas.get(data.getIntExtra("index", 0)).setTextWord(data.getStringExtra("toTexContent"));
                    } else {
                        maxNewNoteDatas.get(data.getIntExtra("index", 0)).setContent(toText);
                    }
                    mNoteListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location client is destroyed first, then the player is stopped and released; after
        // release the player cannot be used again.
        destroyLocation();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Unregistering ends delivery of the page-refresh messages once the fragment is gone.
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    //---------------定位----------------
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Nulling both fields makes any later startLocation do nothing.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
// 设置定位参数
        if (null != locationClient) {
            // The option is set again before starting; when the client is null, such as after
            // destroyLocation, nothing happens.
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
//初始化client
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        try {
            List<String> stringList = getPermissionList((Activity) mContext);
            if (stringList.size() > 0) {
                // Below API 23 with permissions missing, it returns without requesting and without
                // starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(stringList.toArray(new String[stringList.size()]), 10086);
                }
                return;
            }
        } catch (Exception e) {
            // 权限检查失败时直接定位
        }
        startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High-accuracy mode, a single fix, an address lookup so city and district are filled, no
        // sensors, Wi-Fi scanning on and no cached location.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        /**
         * 设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
         * 注意：只有在高精度模式下的单次定位有效，其他方式无效
         */
        mOption.setGpsFirst(false);
        //可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setHttpTimeOut(30000);
        /**
         * 设置定位间隔,单位毫秒,默认为2000ms，最低1000ms。
         * 在定位结束后，在间隔时间内（比如2s），如果调用stopLocation()方法，则定位动作也会停止。
         */
        mOption.setInterval(2000);
        mOption.setNeedAddress(true);
        /**
         * 可选，设置是否单次定位。默认是false
         */
        mOption.setOnceLocation(true);
        /**
         * 该方法默认为false。true表示获取最近3s内精度最高的一次定位结果：
         * locationMode = Battery_Saving，设置true无效。
         */
        mOption.setOnceLocationLatest(false);
        /**
         * 设置是否使用传感器。
         * 默认是false
         */
        mOption.setSensorEnable(false);
        /**
         * 设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新WiFi列表
         * 如果设置为false将只能使用GPS定位（室外）和网络定位中的精度和可信度都比较高的基站定位
         */
        mOption.setWifiScan(true);
        /**
         * 设置是否使用缓存定位
         */
        mOption.setLocationCacheEnable(false);
        // 獲取經緯度的協議
        AMapLocationClientOption.setLocationProtocol
                (AMapLocationClientOption.AMapLocationProtocol.HTTP);

        return mOption;
    }

    /**
     * Returns only the ungranted ones of fine and coarse location, so an empty list means both are
     * granted; with only fine missing the list holds that one permission.
     */
    public List<String> getPermissionList(Activity context) {
        List<String> stringList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stringList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stringList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return stringList;
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
                if (location.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + location.getLocationType() + "\n");
                    sb.append("经    度    : " + location.getLongitude() + "\n");
                    sb.append("纬    度    : " + location.getLatitude() + "\n");
                    sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + location.getProvider() + "\n");

                    sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + location.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + location.getSatellites() + "\n");
                    sb.append("国    家    : " + location.getCountry() + "\n");
                    sb.append("省            : " + location.getProvince() + "\n");
                    sb.append("市            : " + location.getCity() + "\n");
                    sb.append("城市编码 : " + location.getCityCode() + "\n");
                    sb.append("区            : " + location.getDistrict() + "\n");
                    sb.append("区域 码   : " + location.getAdCode() + "\n");
                    sb.append("地    址    : " + location.getAddress() + "\n");
                    sb.append("兴趣点    : " + location.getPoiName() + "\n");
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + location.getErrorCode() + "\n");
                    sb.append("错误信息:" + location.getErrorInfo() + "\n");
                    sb.append("错误描述:" + location.getLocationDetail() + "\n");
                }

                sb.append("***定位质量报告***").append("\n");
                // The quality report is read for failed fixes as well as successful ones.
                sb.append("* WIFI开关：").append(location.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS星数：").append(location.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + location.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + location.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");

                String result = sb.toString();
                // Values are stored as strings, and only from a successful fix: a failed one keeps
                // the place stored before. A null city or address is stored as the text "null",
                // because null + "" gives "null".
                if (location.getErrorCode() == 0) {
                    SharedPreferencesUtil.saveData(mContext, "Longitude", location.getLongitude() + "");
                    SharedPreferencesUtil.saveData(mContext, "Latitude", location.getLatitude() + "");
                    SharedPreferencesUtil.saveData(mContext, "cityName", location.getCity() + "");
                    SharedPreferencesUtil.saveData(mContext, "areaId", location.getAdCode() + "");
                    SharedPreferencesUtil.saveData(mContext, "areaName", location.getDistrict() + "");
                    SharedPreferencesUtil.saveData(mContext, "detailedAddress", location.getAddress() + "");
                }
                RLog.e("RegionFindDoctorActivity", result);
            } else {
                RLog.e("RegionFindDoctorActivity", "定位失败，loc is null");
            }
        }
    };


    @Override
    public void onStop() {
        super.onStop();
        // Returns the player to the idle state whenever the fragment stops; this relies on
        // findViews having created it.
        mediaPlayer.reset();
    }
}
