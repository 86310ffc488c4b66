/*
 * Drives the home screen, which shows a calendar marking the days with reading, streak and reading
 * statistics, a daily motto, a horizontal list of recently read books and a list of the newest
 * notes. Each section is filled by a POST request whose callback writes straight into views and
 * shared lists. findViews wires the views, creates the shared MediaPlayer and calls updateAllData,
 * which either blanks everything when logged out or fires the section requests; swipe-to-refresh
 * and EventBus events re-run parts of that. Notes can be opened, deleted, played, or turned into
 * text by server speech recognition or by image download plus OCR, with edits coming back under
 * request code 101. Tapping a book cover passes through the location-permission flow before
 * clock-in, and the location client stores the last good fix in shared preferences.
 */
package com.cysarix.dushu.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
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
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.cysarix.dushu.api.DuShuUser;
import com.cysarix.dushu.api.HttpRequest;
import com.cysarix.dushu.ui.activity.home.ClockInActivity;
import com.cysarix.dushu.ui.activity.home.FileToTextActivity;
import com.cysarix.dushu.ui.activity.home.MoerTextNoteActivity;
import com.cysarix.dushu.ui.activity.home.NewMsgActivity;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.adapter.bookshele.NoteListAdapter;
import com.cysarix.dushu.ui.adapter.home.PopuDuShuJiLuAdapter;
import com.cysarix.dushu.ui.adapter.home.ZuiJinReadingAdapter;
import com.cysarix.dushu.ui.bean.AllResultBean;
import com.cysarix.dushu.ui.bean.AudioToTextBean;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.CalendarBean;
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;
import com.cysarix.dushu.ui.bean.HomeBannerBean;
import com.cysarix.dushu.ui.bean.HomeDuShuJiLu;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;
import com.cysarix.dushu.utils.CheckUpdate;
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
 * 首页
 */
public class HomeFragment_3 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    AppBarLayout appbar_layout;
    RecyclerView rcv_zuixin_biji, rcv_zuijin_yuede;

    NoteListAdapter mNoteListAdapter;
    ZuiJinReadingAdapter mZuiJinReadingAdapter;
    TextView tv_home_meiri, tv_lianxu_daka_day, tv_book_num, tv_lianxu_daka,
            tv_reading_time, tv_text_size, mTextMonthDay;
    SwipeRefreshLayout swipe;
    LinearLayout iv_no_note_ui, ll_text_size_ui;
    ImageView tv_zuo, tv_you;
    CalendarView mCalendarView;
    private PopupWindow popupWindow;
    private View prompt_box;
    private String nextMonth;

    /**
     * Backing list handed once to the recent-reading adapter; initZuiJinYuDuUi clears and refills
     * this same instance rather than replacing it, so the adapter keeps seeing the current books
     * and cover taps can look them up by index.
     */
    List<ReadingBookListBean.ResultBean.BookListBean> zuiJinYueDuDatas = new ArrayList<>();
    /**
     * Null until the first successful latest_notes reply, then the very list object from that
     * reply; click handlers, voice and image conversion, deletion and onActivityResult all index
     * into it by adapter position.
     */
    List<GoReadingNoteBean.ResultBean.ReadingNotesBean> maxNewNoteDatas;
    /**
     * Chooses between replacing and appending in initMaxNewNoteUi; every assignment in this class
     * sets it to 0, so each notes reply replaces the list.
     */
    int page = 0;
    /**
     * Days that had reading, keyed by the string form of a scheme Calendar; initDateUi adds to it,
     * the select listener checks membership before asking for that day's details, and the "all"
     * event clears it.
     */
    Map<String, Calendar> map = new HashMap<>();
    /**
     * One dialog field shared by voice recognition and image OCR; whichever conversion started
     * last owns it, and each of their end paths dismisses it.
     */
    ProgressDialog progress;
    /**
     * Set when a book cover is tapped so that getPermission, or the permission result for code 86,
     * goes on to open clock-in once location permission is granted; it is reset to false after
     * that navigation.
     */
    boolean isInClock = false;
    /**
     * 是否隐藏
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible, any playing voice note is stopped and reset so
        // audio does not keep going on a hidden page.
        if (!isVisibleToUser) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }
    /*最近阅读和笔记——————————————————*/
    @Override
    protected void findViews(View view, @Nullable Bundle savedInstanceState) {
        // Guarded so that rebuilding the views does not register the fragment a second time;
        // onDestroy does the matching unregister.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {//注册EventBus
            EventBus.getDefault().register(this);
        }
        appbar_layout = view.findViewById(R.id.appbar_layout);
        rcv_zuixin_biji = view.findViewById(R.id.rcv_zuixin_biji);
        tv_home_meiri = view.findViewById(R.id.tv_home_meiri);
        swipe = view.findViewById(R.id.swipe);
        iv_no_note_ui = view.findViewById(R.id.iv_no_note_ui);
        tv_lianxu_daka_day = view.findViewById(R.id.tv_lianxu_daka_day);
        tv_book_num = view.findViewById(R.id.tv_book_num);
        tv_reading_time = view.findViewById(R.id.tv_reading_time);
        tv_text_size = view.findViewById(R.id.tv_text_size);
        ll_text_size_ui = view.findViewById(R.id.ll_text_size_ui);
        rcv_zuijin_yuede = view.findViewById(R.id.rcv_zuijin_yuede);
        view.findViewById(R.id.iv_in_new_msg).setOnClickListener(this);
        view.findViewById(R.id.iv_in_book_add).setOnClickListener(this);
        swipe.setEnabled(true);
        swipe.setOnRefreshListener(this);
        // Builds the recent-reading adapter with an empty list up front, so later replies only
        // need to refill the list and notify.
        zuiJinYueDuDatas.clear();
        initZuiJinYuDuUi(zuiJinYueDuDatas);
        // The player must exist before any notes reply arrives, because initMaxNewNoteUi hands
        // this same instance to the note adapter and the click handlers drive it.
        mediaPlayer = new MediaPlayer();
        //设置音频流的类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Runs before the calendar views are looked up; the logged-out branch therefore
        // null-checks mCalendarView, and the calendar request callback only fires after this
        // method has assigned it.
        updateAllData();
        mTextMonthDay = view.findViewById(R.id.tv_month_day);
        tv_lianxu_daka = view.findViewById(R.id.tv_lianxu_daka);
        mCalendarView =  view.findViewById(R.id.calendarView);
        tv_zuo  =  view.findViewById(R.id.tv_zuo);
        tv_you  =  view.findViewById(R.id.tv_you);
        // Month key sent to the calendar endpoint, the year followed by a two-digit month; the
        // month-change listener and updateAllData both overwrite it.
        nextMonth = DateUtils.formatDate(DateUtils.getTimeStamp(),"yyyyMM");
        initRiLi();
        getGaoliangDate();
        // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0); once it
        // collapses, negative offsets turn the swipe layout off so the drag scrolls the content
        // instead.
        appbar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset>=0){
                    swipe.setEnabled(true);
                }else {
                    swipe.setEnabled(false);
                }
            }
        });
        //检查更新
        check_for_updates();
    }
/*日历数据——————————————————————*/
    private void initRiLi() {
        // Zero-pads single-digit months, so month 3 is shown as "03" in the year-month title.
        String month = mCalendarView.getCurMonth() < 10 ? "0" + mCalendarView.getCurMonth() : mCalendarView.getCurMonth() + "";
        mTextMonthDay.setText(mCalendarView.getCurYear() + "年" + month + "月");
        mCalendarView.setEnabled(false);
        mCalendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
            }
        });

        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only acts when isClick is true; the tapped day is turned into a dash-joined
                // date, for example month 3 and day 7 end in "-03-07", which is what the details
                // endpoint receives.
                if (isClick){
                    int month = calendar.getMonth();
                    int day = calendar.getDay();
                    String mon = month<10?"0"+ month:month+"";
                    String days = day<10?"0"+ day:day+"";
                    String date = calendar.getYear()+"-"+mon+"-"+days;
                    // Builds a Calendar for the tapped day and looks up its string form among the
                    // keys stored by initDateUi, which used the same year, month and day; only a
                    // match leads to a details request, and any other day just gets a toast.
                    if (map.keySet().contains(getSchemeCalendar(calendar.getYear(), month, day, 0xFFf4897f, "假").toString())) {
                        get_date_reading_details(date);
                    }else {
                        ToastUtils.Toast(mContext,"未读书");
                    }
                }
            }
        });

        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // Keeps nextMonth in step with the visible page and reloads that month's
                // highlighted days and streak text.
                RLog.e("tag---","年 ="+year+"月 = "+month);
                String ms = month<10?"0"+month:month+"";
                nextMonth =year+ ms;
                mTextMonthDay.setText(year + "年" + ms+ "月");
                getGaoliangDate();
            }
        });

        tv_you.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToNext();
            }
        });
        tv_zuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toasts when the shown month equals the fixed earliest month string.
                if (nextMonth.equals("202001")){
                    ToastUtils.Toast(mContext,"已经到底了");
                }
                mCalendarView.scrollToPre();

            }
        });
    }

    @Override
    protected void initData() {
        //坐标
        initLocation();
    }

    /*日历高亮数据*/
    private void getGaoliangDate() {
        // Local request body that hides the field of the same name; the highlighted days are kept
        // in the field map, not this one.
        HashMap<String, Object> map = new HashMap<>();
        map.put("date", nextMonth);
        NovateUtils.getInstance().Post(getContext(), "/home_page/calendar", map, new NovateUtils.setRequestReturn<CalendarBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }
            @Override
            public void onSuccee(CalendarBean calendarBean) {
                // Non-zero codes are ignored silently; on success the streak label is refreshed
                // and the returned days are merged into the highlight map.
                if (calendarBean.getCode() == 0) {
                    tv_lianxu_daka.setText("连续打卡"+calendarBean.getResult().getContinuousDay()+"天");
                    initDateUi(calendarBean.getResult().getCalendarList());
                }
            }
        });
    }

    /*日历点击获取详情数据*/
    private void get_date_reading_details(String date) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("date", date);
        NovateUtils.getInstance().Post(getContext(), "/home_page/get_date_reading_details", map, new NovateUtils.setRequestReturn<HomeDuShuJiLu>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }
            @Override
            public void onSuccee(HomeDuShuJiLu homeDuShuJiLu) {
                if (homeDuShuJiLu.getCode() == 0) {
                    // A day with no books in its record gets a toast instead of the popup, so
                    // initpopu always receives at least one book.
                    if (homeDuShuJiLu.getResult().getBook_list()==null||homeDuShuJiLu.getResult().getBook_list().size()==0){
                        ToastUtils.Toast(mContext,"打卡未读书");
                        return;
                    }
                    initpopu(homeDuShuJiLu);
                }
            }
        });
    }
    /*检查更新*/
    private void check_for_updates() {
        HashMap<String, Object> map = new HashMap<>();
        // Sends the installed version value and a platform flag of "1" so the server can decide
        // whether an update applies.
        map.put("code_value", DuShuUser.getVersionValue(mContext) + "");
        map.put("terrace", "1");
        NovateUtils.getInstance().Post(getContext(), "/home_page/check_for_updates", map, new NovateUtils.setRequestReturn<AllResultBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(AllResultBean allResultBean) {
                if (allResultBean.getCode() == 0) {
                    DuShuUser.getVersionValue(mContext);
                    String versions_value = allResultBean.getResult().getVersions_value();
                    // The dialog appears only when pop_up is "1"; the download file name is the
                    // app name plus the server's version plus ".apk", so version "2.1" gives
                    // "牍书屋2.1.apk".
                    if (allResultBean.getResult().getPop_up().equals("1")) {
                        checkUp(allResultBean.getResult().getApk_url(), "牍书屋" + versions_value + ".apk", allResultBean.getResult().getContent(), allResultBean.getResult().getEnforcement());
                    }
                }
            }
        });
    }

    /**
     * Shows the update prompt; button 1 starts the download through CheckUpdate.rxGetFile with the
     * enforcement flag, and button 0 does nothing.
     */
    private void checkUp(String url, String path, String content, String enforcement) {
        PromptDialog dialogHelper = new PromptDialog(mContext, content, new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int which) {
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        CheckUpdate.rxGetFile(mContext, url, path, enforcement);
                        break;
                    default:
                        break;
                }
            }
        });
        dialogHelper.setTextSureBtn("更新");
        dialogHelper.showDialog();
        // When enforcement is "1" the cancel button is hidden and the dialog cannot be dismissed,
        // so the only way out is the update button.
        if (enforcement.equals("1")) {
            dialogHelper.HiddenCancel();
            dialogHelper.setCancelable(false);
        }
    }

    //设置高亮
    private void initDateUi(List<CalendarBean.ResultBean.CalendarListBean> calendarListBeans) {
        // Each server date is split on '-', and its first three parts become year, month and day;
        // fewer parts or non-numeric text throw out of Integer.valueOf or the array access.
        for (int i = 0; i < calendarListBeans.size(); i++) {
            String[] split = calendarListBeans.get(i).getDate().split("-");
            int year = Integer.valueOf(split[0]);
            int month = Integer.valueOf(split[1]);
            int day = Integer.valueOf(split[2]);
            // The key is the Calendar's string form and the value an equal Calendar; entries from
            // earlier months stay in the map until an "all" event clears it.
            map.put(getSchemeCalendar(year, month, day, 0xFFffffff, "假").toString(),
                    getSchemeCalendar(year, month, day, 0xFFffffff, "假"));
        }
        // Hands the whole accumulated map to the calendar view, so days from every month loaded so
        // far stay marked.
        mCalendarView.setSchemeDate(map);
    }

    /**
     * Builds a marked day for the calendar view from its date, scheme colour and scheme text; used
     * both to store highlights and to build lookup keys.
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

    /**
     * Main-thread EventBus entry: "all" reloads everything, "endReading" refreshes recent reading
     * and the statistics, and "updateNoteList" reloads the first page of notes; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity mSticky) {
        if (mSticky.type.equals("all")) {//刷新全部信息
            // Old highlights are wiped before the reload so days from a previous account or state
            // do not stay marked.
            if (mCalendarView!=null){
                mCalendarView.clearSchemeDate();
                map.clear();
            }
            updateAllData();
        } else if (mSticky.type.equals("endReading")) {//阅读目标读完了
            getRecent_reading_record();
            get_consecutive_clock_days();
        } else if (mSticky.type.equals("updateNoteList")) {
            page = 0;
            latest_notes();
        }
    }

    private void updateAllData() {
        // Logged out, every section is blanked locally and no request is sent; the spinner is
        // stopped here because latest_notes, which normally stops it, is not called.
        if (!isLogin()) {
            // Each list is cleared only if it exists; its adapter exists whenever the list does,
            // since the note list is assigned only after its adapter is built and the
            // recent-reading adapter is built in findViews.
            if (maxNewNoteDatas!=null){
                maxNewNoteDatas.clear();
                mNoteListAdapter.notifyDataSetChanged();
            }
            if (zuiJinYueDuDatas!=null){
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
            if (mCalendarView!=null){
                mCalendarView.clearSchemeDate();
            }

        } else {
            // Logged in, the sections are requested in parallel, and each callback updates only
            // its own views.
            getRecent_reading_record();
            page = 0;
            latest_notes();
            get_consecutive_clock_days();
            getBanner_mottoData();
            // Goes back to the current month before reloading highlights, so a refresh after
            // paging the calendar marks the current month again.
            nextMonth = DateUtils.formatDate(DateUtils.getTimeStamp(),"yyyyMM");
            getGaoliangDate();
        }
    }

    /*每日寄语*/
    public void getBanner_mottoData() {
        // Sends an empty body; on success the motto text replaces the banner label.
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(getContext(), "/home_page/banner_motto", map, new NovateUtils.setRequestReturn<HomeBannerBean>() {

            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(HomeBannerBean mHomeBannerBean) {
                if (mHomeBannerBean.getCode() == 0) {
                    tv_home_meiri.setText(mHomeBannerBean.getResult().getContent());
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 语音笔记转文字
     */

    public void voice_recognition(int index) {
        // Body for the server speech recognition of the note at the given position in
        // maxNewNoteDatas.
        HashMap map = new HashMap<>();
        map.put("notesId", maxNewNoteDatas.get(index).getNotesId());
        progress = new ProgressDialog(mContext);
        progress.setMessage("语音转文字中...");
        progress.show();
        // The blocking HTTP call runs off the main thread with the token read from shared
        // preferences; all UI work is posted back to the main looper from inside doInBackground.
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String response = HttpRequest.httpPost(NovateUtils.Url + "/baidu/voice_recognition", map, (String) SharedPreferencesUtil.getData(mContext, "token", ""));
                RLog.e("tag---", "原生网络请求ss" + response.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // The reply is parsed as AudioToTextBean; a null result list or an empty
                        // concatenation both end in the "no text recognised" toast.
                        AudioToTextBean mAudioToTextBean = new Gson().fromJson(response, AudioToTextBean.class);
                        if (mAudioToTextBean.getCode() == 0) {
                            if (mAudioToTextBean.getResult().getResult() == null) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }
                            // Recognised fragments are joined with no separator, so fragments "ab"
                            // and "cd" become "abcd".
                            StringBuffer buffer = new StringBuffer();
                            for (String string : mAudioToTextBean.getResult().getResult()) {
                                buffer.append(string);
                            }
                            if (!TextUtils.isEmpty(buffer.toString())) {
                                // Opens the text editor under request code 101 with the position,
                                // note id and recognised text, and also stores that text on the
                                // local note so the list shows it at once.
                                Intent intentToText = new Intent(mContext, FileToTextActivity.class);
                                intentToText.putExtra("index", index);
                                intentToText.putExtra("noteId", maxNewNoteDatas.get(index).getNotesId());
                                intentToText.putExtra("toTexContent",
                                        buffer.toString());
                                startActivityForResult(intentToText, 101);
                                maxNewNoteDatas.get(index).setToTextContent(buffer.toString());
                                mNoteListAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                            }
                        } else {
                            ToastUtils.Toast(mContext, mAudioToTextBean.getMsg());
                        }
                    }
                });
                return response;
            }

        };
        task.execute();
    }

    /**
     * 语音笔记播放器
     */
    private MediaPlayer mediaPlayer;

    /**
     * Posted to a Handler on the calling thread's looper; the player is reset first because
     * setDataSource is only valid on an idle MediaPlayer, then prepared asynchronously and started
     * from onPrepared.
     */
    private void initMediaPlayer(String url) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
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
        // Code 86 is the location request from getPermission and code 100 is camera plus storage
        // for the scanner; only the first grant result is checked in either case.
        switch (requestCode) {
            case 86:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isInClock) {
                        // Type 1 books go straight to clock-in; any other type first asks the
                        // server whether the book is finished.
                        if (zuiJinYueDuDatas.get(index).getType()==1){
                            Intent intent = new Intent(mContext, ClockInActivity.class);
                            intent.putExtra("bookId", zuiJinYueDuDatas.get(index).getBookId());
                            intent.putExtra("bookName", zuiJinYueDuDatas.get(index).getTitle());
                            startActivity(intent);
                        }else {
                            isBookReadingEnd(zuiJinYueDuDatas.get(index).getBookId(), zuiJinYueDuDatas.get(index).getTitle());
                        }
                        isInClock = false;

                    }
                    // Location starts once permission has been granted, whether or not a cover tap
                    // was waiting.
                    startLocation();
                } else {
                    ToastUtils.Toast(mContext, "请授予定位权限！");
                }
                break;
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With permission granted the scanner opens under request code 78.
                    startActivityForResult(new Intent(mContext, CaptureActivity.class), 78);
                } else {
                    Toast.makeText(mContext, "请授予权限！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*最近阅读*/
    private void getRecent_reading_record() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty body; on success the recent-reading list is refilled through initZuiJinYuDuUi.
        NovateUtils.getInstance().Post(getContext(), "/home_page/recent_reading_record", map, new NovateUtils.setRequestReturn<ReadingBookListBean>() {

            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(ReadingBookListBean readingBookListBean) {
                if (readingBookListBean.getCode() == 0) {
                    initZuiJinYuDuUi(readingBookListBean.getResult().getBookList());
                }
            }
        });
    }

    /*几天 x本书 x小时 x字*/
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
                    // Streak days, book count and hours are shown as returned; the word-count row
                    // depends on whether sumNumber is present.
                    tv_lianxu_daka_day.setText(bean.getResult().getContinuousDay() + "");
                    tv_book_num.setText(bean.getResult().getBookQuantity() + "");
                    tv_reading_time.setText(bean.getResult().getHour() + "");
                    // An empty sumNumber hides the word-count row and stores false under "isSum"
                    // in shared preferences; otherwise the row is shown and true is stored.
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


    /*最近阅读*/
    private void initZuiJinYuDuUi(List<ReadingBookListBean.ResultBean.BookListBean> bookList) {
        // Clearing and refilling the shared list keeps the adapter bound to the same instance.
        zuiJinYueDuDatas.clear();
        zuiJinYueDuDatas.addAll(bookList);
        // The adapter, horizontal layout, spacing decoration and cover-tap handler are set up only
        // on the first call; later calls just notify the adapter.
        if (mZuiJinReadingAdapter == null) {
            mZuiJinReadingAdapter = new ZuiJinReadingAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rcv_zuijin_yuede.setLayoutManager(layoutManager);
            rcv_zuijin_yuede.addItemDecoration(new SpacesItemDecorationYuo(30));
            mZuiJinReadingAdapter.setNewData(zuiJinYueDuDatas);
            rcv_zuijin_yuede.setAdapter(mZuiJinReadingAdapter);
            mZuiJinReadingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        // A cover tap records the position and the clock-in intent, then goes
                        // through getPermission, so clock-in opens only after location permission
                        // is granted.
                        case R.id.img:
                            isInClock = true;
                            index = position;
                            getPermission();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            mZuiJinReadingAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Position of the last tapped book cover; -1 until the first tap, and read only while
     * isInClock is true.
     */
    private int index = -1;

    /*判断是否读完了*/
    private void isBookReadingEnd(String bookId, String bookName) {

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
     * Button 1 re-adds the finished book to the shelf; button 0 leaves it as it is.
     */
    private void isToBook(String bookId, String bookName) {
        PromptDialog dialogHelper = new PromptDialog(mContext, "《" + bookName + "》已阅读完，是否重新阅读", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int which) {
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        addReadingEndBook(bookId, bookName);
                        break;
                    default:
                        break;
                }
            }
        });
        dialogHelper.showDialog();
    }

    /**
     * On success two sticky events are posted; this fragment reacts to "endReading" by reloading
     * recent reading and the statistics, while the "1" event has no branch in onEventMainThread
     * here.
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

    /*最新笔记*/
    private void latest_notes() {
        // Both callbacks stop the refresh spinner, so this is the request that ends a
        // pull-to-refresh while logged in.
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

    private void initMaxNewNoteUi(List<GoReadingNoteBean.ResultBean.ReadingNotesBean> readingNotes) {
        // Layout, adapter and listeners are created once; the adapter gets the fragment's
        // MediaPlayer so the list and the play button drive the same player.
        if (mNoteListAdapter == null) {
            mNoteListAdapter = new NoteListAdapter();
            rcv_zuixin_biji.setLayoutManager(new LinearLayoutManager(mContext));

            rcv_zuixin_biji.setAdapter(mNoteListAdapter);
            mNoteListAdapter.setMediaPlayer(mediaPlayer);
            mNoteListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Double-tap guard so a fast second tap does not open the note screen twice.
                    if (!ButtonUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(mContext, MoerTextNoteActivity.class);
                        intent.putExtra("type", maxNewNoteDatas.get(position).getType());
                        intent.putExtra("noteId", maxNewNoteDatas.get(position).getNotesId());
                        intent.putExtra("index", position);
                        // Type "1" sends the text, type "2" the recognised text with the audio URL
                        // and duration, and type "3" the recognised text with the image URL; any
                        // other type sends only type, id and position.
                        switch (maxNewNoteDatas.get(position).getType()) {
                            case "1"://文字
                                intent.putExtra("noteText", maxNewNoteDatas.get(position).getContent());
                                break;
                            case "2"://语音
                                intent.putExtra("noteText", maxNewNoteDatas.get(position).getTextWord());
                                intent.putExtra("audioUrl", maxNewNoteDatas.get(position).getContent());
                                intent.putExtra("audioTime", maxNewNoteDatas.get(position).getBurning_time());
                                break;
                            case "3":
                                intent.putExtra("noteText", maxNewNoteDatas.get(position).getTextWord());
                                intent.putExtra("imgUrl", maxNewNoteDatas.get(position).getContent());

                                break;
                        }
                        // Request code 101 brings edits back through onActivityResult, which
                        // writes them into maxNewNoteDatas at the returned position.
                        startActivityForResult(intent, 101);
                    }
                }
            });
            mNoteListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.img_biji:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                ArrayList<String> mArrayList = new ArrayList<>();
                                // The image note's content is its image URL, which is passed as a
                                // one-item list to the photo viewer.
                                mArrayList.add(maxNewNoteDatas.get(position).getContent());
                                Intent intent = new Intent(mContext, PhotoListActivity.class);
                                intent.putExtra("type", "string");
                                intent.putStringArrayListExtra("data", mArrayList);
                                startActivity(intent);
                            }
                            break;
                        case R.id.yuyin_biji:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Toggles playback: a playing note is paused, otherwise the tapped
                                // note is loaded afresh through initMediaPlayer, which resets the
                                // player, so a paused note starts again from the beginning.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                } else {
                                    initMediaPlayer(maxNewNoteDatas.get(position).getContent());
                                }
                            }
                            break;
                        case R.id.tv_del_note:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                popuDelNote(position);
                            }
                            break;
                        case R.id.tv_is_to_str:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Type "2" goes to server speech recognition and type "3"
                                // downloads the image for OCR; other types do nothing.
                                if (maxNewNoteDatas.get(position).getType().equals("2")) {
                                    voice_recognition(position);
                                } else if (maxNewNoteDatas.get(position).getType().equals("3")) {
                                    // Every image conversion passes the same file name, so each
                                    // download targets the same local path.
                                    saveFile(position, "linshi.jpg");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // On page 0 the empty-state view is shown for an empty reply and the list for a non-empty
        // one, and the reply list replaces the data; the append branch is for later pages.
        if (page == 0) {
            if (readingNotes.size() == 0) {
                rcv_zuixin_biji.setVisibility(View.GONE);
                iv_no_note_ui.setVisibility(View.VISIBLE);
            } else {
                rcv_zuixin_biji.setVisibility(View.VISIBLE);
                iv_no_note_ui.setVisibility(View.GONE);
            }
            maxNewNoteDatas = readingNotes;
            mNoteListAdapter.setNewData(maxNewNoteDatas);
        } else {
            maxNewNoteDatas.addAll(readingNotes);
            mNoteListAdapter.notifyDataSetChanged();
        }

    }

    /*删除笔记*/
    public void delete_notes(int index) {
        // The position comes from the delete dialog; on success the same position is removed from
        // the local list, so the list is not reloaded.
        HashMap<String, Object> map = new HashMap<>();
        map.put("noteId", maxNewNoteDatas.get(index).getNotesId());
        NovateUtils.getInstance().Post(mContext, "/bookrack/delete_notes", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean baseBean) {
                if (baseBean.getCode() == 0) {
                    ToastUtils.Toast(mContext, "删除成功");
                    maxNewNoteDatas.remove(index);
                    mNoteListAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.Toast(mContext, baseBean.getMsg());
                }
            }
        });
    }

    /* 删除笔记对话框 */
    private void popuDelNote(int position) {
        // Button 1 confirms and calls delete_notes with the position captured when the dialog
        // opened.
        PromptDialog dialogHelper = new PromptDialog(mContext, "是否删除？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int which) {
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        delete_notes(position);
                        break;
                    default:
                        break;
                }
            }
        });
        dialogHelper.showDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_in_new_msg://消息通知
                startActivity(new Intent(mContext, NewMsgActivity.class));
                break;
            case R.id.iv_in_book_add:///添加书籍
                // Adding a book needs a login; without one, the login prompt is shown instead.
                if (!isLogin()) {
                    toLoginPopu();
                    return;
                }
                //扫描
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The scanner needs both camera and storage; if either is missing both are
                    // requested under code 100, and the grant path in onRequestPermissionsResult
                    // opens the scanner.
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    startActivityForResult(new Intent(mContext, CaptureActivity.class), 78);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the page first makes the notes reply replace the list rather than append to
        // it.
        page = 0;
        updateAllData();
    }

    private void toLoginPopu() {
        // Button 1 opens the login screen; button 0 closes the prompt.
        PromptDialog dialogHelper = new PromptDialog(mContext, "是否去登录？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int which) {
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        startActivity(new Intent(mContext, LoginActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
        dialogHelper.showDialog();
    }

    /**
     * 图片保存到本地
     */
    private void saveFile(int index, String name) {
        // Downloads the note's image URL into a "dushu" folder on external storage and passes the
        // saved file to imgFileToText; the dialog stays up until OCR finishes or a step fails.
        progress = new ProgressDialog(mContext);
        progress.setMessage("正在图片转文字");
        progress.show();
        Novate novate = new Novate.Builder(mContext)
                .connectTimeout(30)
                .baseUrl("http://192.168.0.145:9002")
                .addLog(true)
                .build();
        novate.rxGet(maxNewNoteDatas.get(index).getContent(), new HashMap(), new RxFileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dushu", name) {
            @Override
            public void onProgress(Object tag, float progress, long downloaded, long total) {
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // In these callbacks progress is the ProgressDialog field, while in onProgress the
                // float parameter of the same name hides it.
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onNext(Object tag, File file) {
                imgFileToText(index, file);
            }
        });
    }

    /**
     * 图片转文字
     */
    private void imgFileToText(int index, File file) {
        // The OCR SDK needs an access token first, so recognition runs inside the token callback;
        // the dialog is dismissed on recognition success, on recognition error and on token error.
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功，返回AccessToken对象，再识别
                GeneralBasicParams param = new GeneralBasicParams();
                // Asks the OCR call to detect text orientation, so rotated images can still be
                // read.
                param.setDetectDirection(true);
                param.setImageFile(file);
                OCR.getInstance(mContext).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
                    @Override
                    public void onResult(GeneralResult result) {
                        StringBuffer stringBuffer = new StringBuffer();
                        // Recognised words are joined with no separator, in the order the OCR
                        // result lists them.
                        for (WordSimple wordSimple : result.getWordList()) {
                            stringBuffer.append(wordSimple.getWords());
                        }
                        // Like the voice path, opens the text editor under code 101 and stores the
                        // text on the local note so the list updates at once.
                        Intent intentToText = new Intent(mContext, FileToTextActivity.class);
                        intentToText.putExtra("index", index);
                        intentToText.putExtra("noteId", maxNewNoteDatas.get(index).getNotesId());
                        intentToText.putExtra("toTexContent",
                                stringBuffer.toString());
                        startActivityForResult(intentToText, 101);
                        maxNewNoteDatas.get(index).setToTextContent(stringBuffer.toString());
                        mNoteListAdapter.notifyDataSetChanged();
                        RLog.e("tag", "sd = " + stringBuffer.toString());
                        progress.dismiss();
                    }

                    @Override
                    public void onError(OCRError error) {
                        RLog.e("tag", "ocrError = " + error.getMessage());
                        progress.dismiss();
                        ToastUtils.Toast(mContext, error.getMessage());
                    }
                });
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError对象
                progress.dismiss();
                ToastUtils.Toast(mContext, error.getMessage());
            }
        }, mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for code 101 are applied; an empty "toText" means the recognised
        // text is saved into textWord, otherwise toText replaces the note's content, and the
        // position defaults to 0 when absent.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            String toText = data.getStringExtra("toText");
            if (TextUtils.isEmpty(toText)) {
                maxNewNoteDatas.get(data.getIntExtra("index", 0)).setTextWord(data.getStringExtra("toTexContent"));
            } else {
                maxNewNoteDatas.get(data.getIntExtra("index", 0)).setContent(toText);
            }
            mNoteListAdapter.notifyDataSetChanged();
        }
    }

    private void initpopu(HomeDuShuJiLu homeDuShuJiLu) {
        // A new popup is built only when none is showing, so a second reply while one is open is
        // dropped.
        if (popupWindow == null || !popupWindow.isShowing()) {
            prompt_box = getLayoutInflater().inflate(R.layout.popu_home_dushu, null);
            prompt_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the popup's root view closes it.
                    popupWindow.dismiss();
                }
            });
            TextView tv_title = prompt_box.findViewById(R.id.tv_title);
            // Minutes are summed over all books and then split, e.g. 30 + 45 = 75 gives "1小时15分钟",
            // 120 gives "2小时", and 40 gives "40分钟".
            int minuteQuantity = 0;
            for (int i = 0; i < homeDuShuJiLu.getResult().getBook_list().size(); i++) {
                minuteQuantity = minuteQuantity + homeDuShuJiLu.getResult().getBook_list().get(i).getMinuteQuantity();
            }
            int hour = minuteQuantity / 60;
            int minute = minuteQuantity % 60;
            if (hour == 0) {
                tv_title.setText("今日读书" + minute + "分钟");
            } else if (minute == 0) {
                tv_title.setText("今日读书" + hour + "小时");
            } else {
                tv_title.setText("今日读书" + hour + "小时" + minute + "分钟");
            }
            RecyclerView rcv_popu_jilu = prompt_box.findViewById(R.id.rcv_popu_jilu);
            final PopuDuShuJiLuAdapter mPopuDuShuJiLuAdapter = new PopuDuShuJiLuAdapter();
            rcv_popu_jilu.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_popu_jilu.setAdapter(mPopuDuShuJiLuAdapter);
            mPopuDuShuJiLuAdapter.setNewData(homeDuShuJiLu.getResult().getBook_list());
            // Full-screen and focusable, so touches go to the popup until it is dismissed.
            popupWindow = new PopupWindow(prompt_box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    true);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogStyle);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x32000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(true);
            // Anchored to the activity's decor view and centred, so it covers the whole window
            // rather than only the fragment.
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the location client, then stops and releases the shared player, then
        // unregisters from EventBus.
        super.onDestroy();
        destroyLocation();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {//反注册EventBus
            EventBus.getDefault().unregister(this);
        }

    }

    /* 坐标----------------------------------------------------- */
    private AMapLocationClient locationClient = null;
    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        // Builds a text report of the fix or the error plus the quality report and logs it; only a
        // fix with error code 0 writes the coordinates, city, area code, district and address to
        // shared preferences as strings.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (amapLocation.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + amapLocation.getLocationType() + "\n");
                    sb.append("经    度    : " + amapLocation.getLongitude() + "\n");
                    sb.append("纬    度    : " + amapLocation.getLatitude() + "\n");
                    sb.append("精    度    : " + amapLocation.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + amapLocation.getProvider() + "\n");

                    sb.append("速    度    : " + amapLocation.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + amapLocation.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + amapLocation.getSatellites() + "\n");
                    sb.append("国    家    : " + amapLocation.getCountry() + "\n");
                    sb.append("省            : " + amapLocation.getProvince() + "\n");
                    sb.append("市            : " + amapLocation.getCity() + "\n");
                    sb.append("城市编码 : " + amapLocation.getCityCode() + "\n");
                    sb.append("区            : " + amapLocation.getDistrict() + "\n");
                    sb.append("区域 码   : " + amapLocation.getAdCode() + "\n");
                    sb.append("地    址    : " + amapLocation.getAddress() + "\n");
                    sb.append("兴趣点    : " + amapLocation.getPoiName() + "\n");
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + amapLocation.getErrorCode() + "\n");
                    sb.append("错误信息:" + amapLocation.getErrorInfo() + "\n");
                    sb.append("错误描述:" + amapLocation.getLocationDetail() + "\n");
                }

                sb.append("***定位质量报告***").append("\n");
                // The quality report is read on both the success and failure branches.
                sb.append("* WIFI开关：").append(amapLocation.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS星数：").append(amapLocation.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + amapLocation.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + amapLocation.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");
                //解析定位结果
                String result = sb.toString();
                // 仅定位成功时保存，失败时保留上次的位置
                if (amapLocation.getErrorCode() == 0) {
                    SharedPreferencesUtil.saveData(mContext, "Longitude", amapLocation.getLongitude() + "");
                    SharedPreferencesUtil.saveData(mContext, "Latitude", amapLocation.getLatitude() + "");
                    SharedPreferencesUtil.saveData(mContext, "cityName", amapLocation.getCity() + "");
                    SharedPreferencesUtil.saveData(mContext, "areaId", amapLocation.getAdCode() + "");
                    SharedPreferencesUtil.saveData(mContext, "areaName", amapLocation.getDistrict() + "");
                    SharedPreferencesUtil.saveData(mContext, "detailedAddress", amapLocation.getAddress() + "");
                }
                RLog.e("RegionFindDoctorActivity", result);
            } else {
                RLog.e("RegionFindDoctorActivity", "定位失败，loc is null");
            }
        }

    };
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // Nulling the client and option makes later startLocation calls no-ops once the fragment
        // is destroyed.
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
        // Applies the current options before each start and does nothing when no client exists.
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 初始化定位
     *
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 设置定位参数
        locationOption = getDefaultOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // Location is started right after the permission check, even while a request may still be
        // pending; the code 86 grant path calls startLocation again.
        getPermission();
        startLocation();
    }

    //获取权限
    private void getPermission() {
        // Serves two callers: at startup it only requests missing location permission, and after a
        // cover tap it also opens clock-in once permission is present; any exception inside,
        // including one from the Activity cast or the list lookup, is caught and dropped.
        try {
            List<String> mPermissionList = getPermissionList((Activity) mContext);
            if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
                // Below API 23 no runtime request is made here, and the clock-in branch below is
                // not reached while permissions are reported missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 86);
                }
            } else {
                //说明权限都已经通过
                if (isInClock) {
                    if (zuiJinYueDuDatas.get(index).getType()==1){
                        Intent intent = new Intent(mContext, ClockInActivity.class);
                        intent.putExtra("bookId", zuiJinYueDuDatas.get(index).getBookId());
                        intent.putExtra("bookName", zuiJinYueDuDatas.get(index).getTitle());
                        startActivity(intent);
                    }else {
                        isBookReadingEnd(zuiJinYueDuDatas.get(index).getBookId(), zuiJinYueDuDatas.get(index).getTitle());
                    }
                    isInClock = false;
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Single-fix, high-accuracy settings with address lookup, so each startLocation call
        // yields one result for the listener.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//不优先使用gps
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(2000);//定位间隔2秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(true);//单次定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // This is a static call on the option class, so the protocol is set for the whole process
        // rather than stored in mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//网络请求协议使用HTTPS
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(false); //不使用缓存定位

        return mOption;
    }

    /**
     * Lists whichever of fine and coarse location are not granted; an empty list means both are
     * held.
     */
    public List<String> getPermissionList(Activity mContext) {
        List<String> mPermissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//权限 1
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//权限 2
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return mPermissionList;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the shared player whenever the fragment stops, which cuts off any playing note;
        // the next play tap reloads it through initMediaPlayer.
        mediaPlayer.reset();
    }

    @Override
    protected int setLayoutRes() {
        // Layout that findViews searches for every view id used above.
        return R.layout.fragment_home_3;
    }
}
