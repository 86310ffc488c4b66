/*
 * Runs one reading session for one book: a timed clock-in screen with the book's notes listed
 * below it. A successful go_reading request restores the session start and pause state from shared
 * preferences, starts a once-per-second counter, and fills the paged note list. Notes can be added
 * as text, as an uploaded photo, or as a voice recording. The recording is captured as raw PCM on
 * a worker thread, wrapped as WAV and then uploaded. Voice and image notes can be turned into
 * text, by a server call or by OCR, and the result opens in FileToTextActivity. The session ends
 * through end_reading or NotRead, and both reset the preference keys lastTime, puseTime,
 * puseDuration and isPuseReading, which the timer and the pause logic share across activity
 * instances.
 */
package com.cysarix.dushu.ui.activity.home;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.evletor.library.api.FileBaseSubscriber;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.ui.PhotoListActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.LoginCheck;
import com.evletor.library.utils.RLog;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.evletor.library.widget.TakingPicturesPopupWindow;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxFileCallBack;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.HttpRequest;
import com.cysarix.dushu.api.MyApi;
import com.cysarix.dushu.audio.AudioRecoderDialog;
import com.cysarix.dushu.audio.PcmToWavUtil;
import com.cysarix.dushu.ui.adapter.home.BookAllNoteListAdapter;
import com.cysarix.dushu.ui.bean.AudioToTextBean;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;
import com.cysarix.dushu.ui.bean.ReadingEndBean;
import com.cysarix.dushu.ui.bean.UpImgBean;
import com.cysarix.dushu.utils.RangerEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves as its own click listener for the header buttons, as the pull-to-refresh listener, and as
 * the adapter's load-more listener, so these three callbacks all drive the same go_reading
 * request.
 */
public class ClockInActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    EditText et_note_content;
    RecyclerView rcv_read_note_list;
    TextView tv_bookName;
    TextView tv_time;
    TextView tv_branch;
    TextView miv_audio;
    ImageView tv_paus_reading;

    TextView tv_second;

    BookAllNoteListAdapter mBookAllNoteListAdapter;

    private TakingPicturesPopupWindow picturesPopupWindow;
    private View prompt_box;
    private PopupWindow popuEndRaeding;

    /**
     * Backs the note adapter. A page-0 load replaces its contents and later pages append to it.
     * The positions passed to delete_notes, voice_recognition, saveFile and onActivityResult index
     * into this list.
     */
    List<GoReadingNoteBean.ResultBean.ReadingNotesBean> mDatas = new ArrayList<>();

    /**
     * Posts runnableRunner, the per-second tick that updates the header clock.
     */
    Handler handler;
    Runnable runnableRunner;
    /**
     * Session start in milliseconds, rounded down to a whole second. It is persisted as "lastTime"
     * so the elapsed time survives leaving and reopening the screen.
     */
    long lastTime = 0;
    /**
     * Parts of the displayed elapsed time as set by jiSuanSFM: timingS holds whole hours, timingF
     * minutes within the hour, and timingM seconds within the minute.
     */
    long timingS = 0;
    long timingF = 0;
    long timingM = 0;


    String bookId;
    SwipeRefreshLayout swipe;
    /**
     * Zero-based page index sent to go_reading. Load-more raises it before the request, and a
     * failed or rejected load lowers it back.
     */
    int page = 0;
    /**
     * Last successful go_reading response. Both end-reading buttons return early while it is null,
     * because the end dialog reads the page counts from it.
     */
    GoReadingNoteBean mGoReadingNoteBean;

    private AudioRecoderDialog recoderDialog;

    ProgressDialog progress;
    private MediaPlayer mediaPlayer;
    //实现录音功能
    private AudioRecord mAudioRecord;
    /**
     * Start time of the current recording in milliseconds. The level runnable, the 60-second
     * cutoff and burningTime all measure from it.
     */
    private long downT;
    /**
     * Read by the capture thread on every loop pass. stopRecord clears it on the main thread,
     * which ends that loop.
     */
    private boolean mWhetherRecord;    //控制是否正在录音
    /**
     * 3072 bytes is 1536 samples of 16-bit mono audio, which at 16000 Hz is 96 ms of sound per
     * read.
     */
    private int mRecordBufferSize = 3072;    // 录音buffer大小
    private File pcmFile;
    private File handlerWavFile;
    /**
     * Whole seconds of the last recording, taken in stopRecord. It is sent with the upload, and a
     * value below 4 skips the upload.
     */
    private int burningTime;

    /**
     * Mirrors the "isPuseReading" preference. While it is true, the tick does not reschedule
     * itself.
     */
    private boolean isPuse = false;

    Random random = new Random();
    /**
     * Drives the recording dialog's level and time display, and is separate from the reading-clock
     * handler.
     */
    Handler mHandker = new Handler();
    //录音中模拟音量并刷新录制时长，满60秒自动停止
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Every 200 ms this sets a random level between 45 and 89 (nextInt(45) gives 0–44,
            // plus 45) and the elapsed recording time. It repeats until stopRecord removes it.
            if (recoderDialog != null) {
                int level = random.nextInt(45) + 45;
                recoderDialog.setLevel(level);
                recoderDialog.setTime(System.currentTimeMillis() - downT);
                Log.e("tag", "随机数 =" + level);
                Log.e("tag", "录制时间 =" + (System.currentTimeMillis() - downT));
                // The repost comes before the 60-second check, so when stopRecord runs below, its
                // removeCallbacks cancels this just-posted run.
                mHandker.postDelayed(ClockInActivity.this.runnable, 200);
                // Uses integer division: 60 400 ms elapsed gives 60 and triggers the stop.
                if ((System.currentTimeMillis() - downT) / 1000 == 60) {
                    stopRecord();
                }
            }
        }
    };


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_clock_in;
    }

    /**
     * Binds the views and click targets, reads the "bookId" and "bookName" extras, and builds the
     * media player and recorder dialog that later methods reuse. It must run before initData,
     * because go_reading's callback uses swipe, tv_paus_reading and the list view.
     */
    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_note).setOnClickListener(this);
        findViewById(R.id.tv_end_reading).setOnClickListener(this);
        findViewById(R.id.tv_end_reading_2).setOnClickListener(this);
        findViewById(R.id.iv_to_pic_note).setOnClickListener(this);

        handler = new Handler();

        rcv_read_note_list = (RecyclerView) findViewById(R.id.rcv_read_note_list);

        tv_bookName = (TextView) findViewById(R.id.tv_bookName);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_branch = (TextView) findViewById(R.id.tv_branch);
        tv_second = (TextView) findViewById(R.id.tv_second);
        et_note_content = (EditText) findViewById(R.id.et_note_content);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        miv_audio = (TextView) findViewById(R.id.miv_audio);
        tv_paus_reading = (ImageView) findViewById(R.id.tv_paus_reading);
        miv_audio.setOnClickListener(this);
        tv_paus_reading.setOnClickListener(this);

        // Sent with every request from this screen: load, end, not-read, text, photo and voice
        // notes.
        bookId = getIntent().getStringExtra("bookId");
        tv_bookName.setText(getIntent().getStringExtra("bookName"));

        swipe.setOnRefreshListener(this);

        // The single player is handed to the adapter in initRecDataUi to play voice notes, and is
        // stopped and released in onDestroy.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置Audio流类型。

        // When the dialog reports that recording has ended, stopRecord runs, which ends the
        // capture loop and triggers the upload.
        recoderDialog = new AudioRecoderDialog(this, new AudioRecoderDialog.OnEndAudio() {
            @Override
            public void endAudio() {
                stopRecord();
            }
        });
        recoderDialog.setShowAlpha(0.81f);
    }

    @Override
    protected void initData() {
        // Loads page 0, which also starts the session clock on the first success.
        go_reading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("开始读书页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("开始读书页面");
    }

    private void getPermission() {
        // Recording starts only when microphone and storage permissions are granted. A denial
        // shows a toast and leaves the recorder untouched.
        AndPermission.with(mContext)
                .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(permissions -> {
                    initAudioRecord();
                })
                .onDenied(permissions -> {
                    ToastUtils.Toast(mContext, "请同意录音权限");
                })
                .start();
    }

    @Override
    public void onClick(View view) {
        // This first debounce is keyed by the clicked view's id. Each branch below also calls the
        // no-argument isFastDoubleClick before acting.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.miv_audio://录音
                if (!ButtonUtils.isFastDoubleClick())
                    getPermission();
                break;
            case R.id.iv_to_pic_note://图片笔记
                if (!ButtonUtils.isFastDoubleClick()) {
                    // Builds a new picture popup on each tap and anchors it to the note input. The
                    // chosen picture path then flows to uploadPicNote.
                    upPicNotePopu();
                    picturesPopupWindow.show(et_note_content, true);
                }
                break;
            case R.id.tv_add_note://添加笔记
                if (!ButtonUtils.isFastDoubleClick())
                    add_notes();
                break;
            case R.id.tv_end_reading://结束阅读
                if (!ButtonUtils.isFastDoubleClick()) {
                    if (mGoReadingNoteBean == null) return;
                    initpopu_endRaeding();
                    popuEndRaeding.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);// 设置layout在PopupWindow中显示的位置  
                }
                break;
            case R.id.tv_end_reading_2://没读书


                if (!ButtonUtils.isFastDoubleClick()) {
                    if (mGoReadingNoteBean == null) return;
                    popuNotRead();
                }
                break;
            case R.id.tv_paus_reading://暂停/继续读书

                if (!ButtonUtils.isFastDoubleClick()) {
                    // Resuming adds the time spent paused to puseDuration. For example, a pause
                    // stored at 10:00:00 and resumed at 10:05:00 adds 300 000 ms. jiSuanSFM then
                    // recomputes the display from the persisted totals and restarts the tick.
                    if (isPuse) {
                        long puseTime = (long) SharedPreferencesUtil.getData(mContext, "puseTime", 0L);
                        long puseDuration = (long) SharedPreferencesUtil.getData(mContext, "puseDuration", 0L);
                        // Rounding now down to a whole second matches the rounding used when
                        // puseTime and lastTime were stored, so the differences stay whole
                        // seconds.
                        long yPause = ((System.currentTimeMillis() / 1000) * 1000) - puseTime;
                        SharedPreferencesUtil.saveData(mContext, "puseDuration", puseDuration + yPause);

                        isPuse = false;
                        SharedPreferencesUtil.saveData(mContext, "puseTime", 0L);

                        tv_paus_reading.setImageResource(R.mipmap.stop);//停止

                        jiSuanSFM();

                    } else {
                        // Pausing stores the pause start, rounded down to a whole second, and
                        // removes the pending tick so the clock freezes.
                        isPuse = true;
                        SharedPreferencesUtil.saveData(mContext, "puseTime", ((System.currentTimeMillis() / 1000) * 1000));
                        RLog.e("暂停读书", "暂停读书时间 =" + SharedPreferencesUtil.getData(mContext, "puseTime", 0L));
                        RLog.e("暂停读书", "暂停读书时间 开始读书 =" + SharedPreferencesUtil.getData(mContext, "lastTime", 0L));
                        handler.removeCallbacks(runnableRunner);
                        tv_paus_reading.setImageResource(R.mipmap.play);//继续
                        // Posts the same sticky "endReading" event that a successful go_reading
                        // and both end paths post.
                        RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                    }
                    // Persisted so that a later instance restores the paused icon and pause
                    // accounting in go_reading.
                    SharedPreferencesUtil.saveData(mContext, "isPuseReading", isPuse);

                }
                break;
        }
    }

    //结束阅读
    private void initpopu_endRaeding() {
        // Rebuilds the full-screen end-reading popup on each open. Tapping the backdrop dismisses
        // it, while the empty click listener on ll_ui takes taps inside the content so they do not
        // reach the backdrop.
        prompt_box = getLayoutInflater().inflate(R.layout.popu_end_reading, null);
        prompt_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popuEndRaeding.dismiss();
            }
        });
        TextView tv_tijiao = (TextView) prompt_box.findViewById(R.id.tv_tijiao);
        EditText et_xinde_content = (EditText) prompt_box.findViewById(R.id.et_xinde_content);
        EditText et_new_page = (EditText) prompt_box.findViewById(R.id.et_new_page);
        TextView tv_old_page = (TextView) prompt_box.findViewById(R.id.tv_old_page);
        prompt_box.findViewById(R.id.ll_ui).setOnClickListener(view -> {

        });

        // Shows the page reached before this session. When that already equals the book's total
        // (thispage, per the hint text), the new-page field is filled with it and locked.
        tv_old_page.setText(mGoReadingNoteBean.getResult().getBookpage() + "");
        if (mGoReadingNoteBean.getResult().getBookpage() == mGoReadingNoteBean.getResult().getThispage()) {
            et_new_page.setText(mGoReadingNoteBean.getResult().getBookpage() + "");
            et_new_page.setEnabled(false);
        } else {
            et_new_page.setHint("本书共" + mGoReadingNoteBean.getResult().getThispage() + "页");
        }
        tv_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty page count is rejected before any timing is changed.
                if (TextUtils.isEmpty(et_new_page.getText().toString().trim())) {
                    ToastUtils.Toast(mContext, "请输出已经看了多少页");
                    return;
                }

                //如果当前已经暂停阅读
                long puseTime = (long) SharedPreferencesUtil.getData(mContext, "puseTime", 0L);
                if (puseTime > 0) {
                    long puseDuration = (long) SharedPreferencesUtil.getData(mContext, "puseDuration", 0L);
                    long yPause = ((System.currentTimeMillis() / 1000) * 1000) - puseTime;
                    SharedPreferencesUtil.saveData(mContext, "puseDuration", puseDuration + yPause);
                    SharedPreferencesUtil.saveData(mContext, "puseTime", ((System.currentTimeMillis() / 1000) * 1000));
                }

                endReading(et_new_page.getText().toString().trim(), et_xinde_content.getText().toString().trim());
            }
        });
        // The popup is focusable, full-screen and outside-touchable. Its backdrop is translucent
        // black with alpha 0x32.
        popuEndRaeding = new PopupWindow(prompt_box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置弹出窗体可获取焦点  
        popuEndRaeding.setFocusable(true);
        // 设置弹出窗体的动画  
        popuEndRaeding.setAnimationStyle(R.style.ActionSheetDialogStyle);
        // 设置弹出窗体的背景  
        ColorDrawable dw = new ColorDrawable(0x32000000);
        popuEndRaeding.setBackgroundDrawable(dw);
        popuEndRaeding.setOutsideTouchable(true);
    }

    //开始阅读
    public void go_reading() {
        // Loads one page of notes for bookId and reports the session to the server. The same call
        // serves the first load, refresh, load-more, and reloads after a note is added.
        Map<String, Object> mStringMap = new HashMap<>();
        mStringMap.put("bookId", bookId);
        mStringMap.put("page", page + "");

        NovateUtils.getInstance().Post(mContext, "/bookrack/go_reading", mStringMap, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // A failed load-more steps the page back and its footer offers a retry.
                if (page > 0) {
                    page--;
                    mBookAllNoteListAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(GoReadingNoteBean mGoReadingNoteBean) {
                swipe.setRefreshing(false);
                // Code 0 means success. Only then is the response kept, the timer set up and the
                // list filled.
                if (mGoReadingNoteBean.getCode() == 0) {
                    ClockInActivity.this.mGoReadingNoteBean = mGoReadingNoteBean;
                    //初始化计时
                    lastTime = (long) SharedPreferencesUtil.getData(mContext, "lastTime", 0L);
                    if (lastTime <= 0) {
                        lastTime = ((System.currentTimeMillis() / 1000) * 1000);
                        SharedPreferencesUtil.saveData(mContext, "lastTime", lastTime);
                    }
                    RLog.e("暂停读书", "暂停读书时间  开始时间2 =" + lastTime);

                    // Restores a persisted pause. For example, paused at T and reopened at T+120 s
                    // adds 120 000 ms to puseDuration and moves puseTime to T+120 s, so a later
                    // resume counts only the time after reopening.
                    isPuse = (boolean) SharedPreferencesUtil.getData(mContext, "isPuseReading", false);
                    if (isPuse) {
                        tv_paus_reading.setImageResource(R.mipmap.play);
                        long puseTime = (long) SharedPreferencesUtil.getData(mContext, "puseTime", 0L);
                        RLog.e("暂停读书", "暂停读书时间2 =" + puseTime);
                        long puseDuration = (long) SharedPreferencesUtil.getData(mContext, "puseDuration", 0L);
                        long yPause = ((System.currentTimeMillis() / 1000) * 1000) - puseTime;

                        SharedPreferencesUtil.saveData(mContext, "puseDuration", puseDuration + yPause);
                        SharedPreferencesUtil.saveData(mContext, "puseTime", ((System.currentTimeMillis() / 1000) * 1000));
                    } else {
                        tv_paus_reading.setImageResource(R.mipmap.stop);//停止
                    }
                    // runnableRunner is null only before the first successful load, so refreshes
                    // and load-more pages do not start a second ticking loop.
                    if (runnableRunner == null) {
                        jiSuanSFM();
                    }
                    initRecDataUi(mGoReadingNoteBean.getResult().getReadingNotes());
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                } else if (mGoReadingNoteBean.getCode() == 102) {
                    popuToOtherReadBook(mGoReadingNoteBean.getResult().getBookId(), mGoReadingNoteBean.getResult().getBookName());
                } else {
                    ToastUtils.Toast(mContext, mGoReadingNoteBean.getMsg());
                    // Any other code rolls back a load-more page and marks the footer as failed.
                    if (page > 0) {
                        page--;
                        mBookAllNoteListAdapter.loadMoreFail();
                    }
                }
            }
        });
    }


    /**
     * Minutes are the elapsed time minus paused time, truncated and capped at 240. For example, 95
     * min 40 s since start with 10 min paused gives 85. The submitted page must not exceed the
     * book's total (thispage).
     */
    public void endReading(String page, String thoughts) {
        //分钟
        long puseDuration = (long) SharedPreferencesUtil.getData(mContext, "puseDuration", 0L);
        int minute = (int) ((System.currentTimeMillis() - lastTime - puseDuration) / 1000 / 60);
        if (minute > 240) {
            minute = 240;//超过四小时按照4小时算
        }
        if (Integer.valueOf(page) > mGoReadingNoteBean.getResult().getThispage()) {
            ToastUtils.Toast(mContext, "阅读页数不能大于本数总页数");
            return;
        }

        Map<String, Object> mStringMap = new HashMap<>();

        mStringMap.put("bookId", bookId);//书籍id
        mStringMap.put("minute", minute + "");
        // bookpage is the page reached before this session, and thispage is the page the user has
        // just entered.
        mStringMap.put("bookpage", mGoReadingNoteBean.getResult().getBookpage() + "");
        mStringMap.put("thispage", page);
        mStringMap.put("thoughts", thoughts);//读书心得

        // Location fields are sent only when a longitude is stored. Each value defaults to an
        // empty string.
        String Longitude = (String) SharedPreferencesUtil.getData(mContext, "Longitude", "");
        String Latitude = (String) SharedPreferencesUtil.getData(mContext, "Latitude", "");
        if (!TextUtils.isEmpty(Longitude)) {
            mStringMap.put("lon", Longitude);
            mStringMap.put("lat", Latitude);

            mStringMap.put("detailedAddress", (String) SharedPreferencesUtil.getData(mContext, "detailedAddress", ""));
            mStringMap.put("areaName", (String) SharedPreferencesUtil.getData(mContext, "areaName", ""));
            mStringMap.put("areaId", (String) SharedPreferencesUtil.getData(mContext, "areaId", ""));
            mStringMap.put("cityName", (String) SharedPreferencesUtil.getData(mContext, "cityName", ""));

        }


        // An effectively final copy so the callback can read the capped minute count.
        int finalMinute = minute;
        NovateUtils.getInstance().Post(mContext, "/bookrack/end_reading", mStringMap, new NovateUtils.setRequestReturn<ReadingEndBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(ReadingEndBean bean) {
                if (bean.getCode() == 0) {
                    // The toast is chosen by band: 15–29, 30–59, 60–119, 120–179, 180–239 minutes,
                    // or exactly 240. Below 15 gets the plain message. For example, 45 minutes
                    // gets the 30-minute message.
                    if (finalMinute > 14 && finalMinute < 30) {
                        ToastUtils.Toast(mContext, "恭喜您本次阅读超过15分钟,继续加油哦");
                    } else if (finalMinute > 29 && finalMinute < 60) {
                        ToastUtils.Toast(mContext, "恭喜您本次阅读超过30分钟,继续加油哦");
                    } else if (finalMinute > 59 && finalMinute < 120) {
                        ToastUtils.Toast(mContext, "恭喜您本次阅读超过1小时,继续加油哦");
                    } else if (finalMinute > 119 && finalMinute < 180) {
                        ToastUtils.Toast(mContext, "恭喜您本次阅读超过2小时,继续加油哦");
                    } else if (finalMinute > 179 && finalMinute < 240) {
                        ToastUtils.Toast(mContext, "恭喜您本次阅读超过3小时,继续加油哦");
                    } else if (finalMinute == 240) {
                        ToastUtils.Toast(mContext, "恭喜您本次阅读达到4小时,继续加油哦");
                    } else {
                        ToastUtils.Toast(mContext, "您已结束读书");
                    }

                    // Clearing the four session keys makes the next go_reading start a fresh
                    // session at the current time.
                    SharedPreferencesUtil.saveData(mContext, "lastTime", 0L);
                    SharedPreferencesUtil.saveData(mContext, "puseTime", 0L);
                    SharedPreferencesUtil.saveData(mContext, "puseDuration", 0L);
                    SharedPreferencesUtil.saveData(mContext, "isPuseReading", false);


                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                    popuEndRaeding.dismiss();

                    // The share screen opens only when the result has a book id. This activity
                    // finishes either way.
                    if (bean.getResult() != null && !TextUtils.isEmpty(bean.getResult().getBookId())) {
                        Intent mIntent = new Intent(ClockInActivity.this.mContext, ShareReadingActivity.class);
                        mIntent.putExtra("bookId", bean.getResult().getBookId());
                        startActivity(mIntent);
                    }
                    finish();
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    //本次未读书，直接结束
    public void endReading_2() {
        // Ends the session without reading. Only bookId and the optional location are sent, with
        // no minutes or pages. On success it clears the same four session keys as endReading and
        // finishes.
        Map<String, Object> mStringMap = new HashMap<>();
        mStringMap.put("bookId", bookId);//书籍id

        String Longitude = (String) SharedPreferencesUtil.getData(mContext, "Longitude", "");
        String Latitude = (String) SharedPreferencesUtil.getData(mContext, "Latitude", "");
        if (!TextUtils.isEmpty(Longitude)) {
            mStringMap.put("lon", Longitude);
            mStringMap.put("lat", Latitude);

            mStringMap.put("detailedAddress", (String) SharedPreferencesUtil.getData(mContext, "detailedAddress", ""));
            mStringMap.put("areaName", (String) SharedPreferencesUtil.getData(mContext, "areaName", ""));
            mStringMap.put("areaId", (String) SharedPreferencesUtil.getData(mContext, "areaId", ""));
            mStringMap.put("cityName", (String) SharedPreferencesUtil.getData(mContext, "cityName", ""));

        }

        NovateUtils.getInstance().Post(mContext, "/bookrack/NotRead", mStringMap, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                if (bean.getCode() == 0) {
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                    SharedPreferencesUtil.saveData(mContext, "lastTime", 0L);
                    SharedPreferencesUtil.saveData(mContext, "puseTime", 0L);
                    SharedPreferencesUtil.saveData(mContext, "puseDuration", 0L);
                    SharedPreferencesUtil.saveData(mContext, "isPuseReading", false);
                    finish();
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(runnableRunner);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // A recording under way is ended as the user would end it, and its capture thread
        // releases the recorder once stopped; an idle recorder is released here.
        if (mWhetherRecord) {
            stopRecord();
        } else if (mAudioRecord != null && mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.release();
        }
    }


    /**
     * 添加笔记
     */
    public void add_notes() {


        // The trimmed note must have at least two characters before it is sent.
        String note = et_note_content.getText().toString().trim();

        if (TextUtils.isEmpty(note) || note.length() < 2) {
            ToastUtils.Toast(mContext, "请输入笔记内容,最少两个字,最多200字");
            return;
        }
        Map<String, Object> mStringMap = new HashMap<>();
        mStringMap.put("bookId", bookId);
        mStringMap.put("note", note);
        NovateUtils.getInstance().Post(mContext, "/bookrack/add_notes", mStringMap, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                if (bean.getCode() == 0) {
                    Map<String, Object> event = new HashMap<>();
                    event.put("添加文字笔记", "用户添加文字笔记");
                    MobclickAgent.onEventObject(mContext, "WenZi", event);

                    // Reloads from page 0 so the new note appears. It then clears the input, hides
                    // the keyboard and posts the sticky "updateNoteList" event.
                    page = 0;
                    go_reading();
                    ToastUtils.Toast(mContext, "添加成功");
                    et_note_content.setText("");
                    LoginCheck.getInstance().hideKeyboard(mContext, et_note_content);
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateNoteList"));
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    /**
     * 删除笔记提示
     */
    private void popuDelNote(int index) {
        // Choice 1 confirms and deletes the note at index. Choice 0 does nothing.
        new PromptDialog(mContext, "是否删除？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String s, int i) {
                switch (i) {
                    case 0://取消
                        break;
                    case 1://确定
                        delete_notes(index);
                        break;
                }
            }
        }).showDialog();
    }

    /**
     * 正在阅读另一本书
     *
     * @param bookName
     */
    private void popuToOtherReadBook(String bookId, String bookName) {
        // Cancelling closes this screen. Confirming opens a new instance for the other book and
        // closes this one.
        new PromptDialog(mContext, "正在阅读《" + bookName + "》，是否去查看？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String s, int i) {
                switch (i) {
                    case 0://取消
                        finish();
                        break;
                    case 1://确定
                        Intent mIntent = new Intent(mContext, ClockInActivity.class);
                        mIntent.putExtra("bookId", bookId);
                        mIntent.putExtra("bookName", bookName);
                        startActivity(mIntent);
                        finish();
                        break;
                }

            }
        }).showDialog();
    }

    /**
     * 确认本次未读书并直接结束
     */
    private void popuNotRead() {
        // Choice 1 sends the not-read request. Choice 0 leaves the session running.
        new PromptDialog(mContext, "确定本次未读书，直接结束吗？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String s, int i) {
                switch (i) {
                    case 0://取消
                        break;
                    case 1://确定
                        endReading_2();
                        break;
                }

            }
        }).showDialog();
    }

    /**
     * Deletes the note at index in mDatas. On success it is removed locally and the adapter
     * refreshed, with no reload.
     */
    public void delete_notes(int index) {
        Map<String, Object> mStringMap = new HashMap<>();
        mStringMap.put("noteId", mDatas.get(index).getNotesId());
        NovateUtils.getInstance().Post(mContext, "/bookrack/delete_notes", mStringMap, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                if (bean.getCode() == 0) {
                    ToastUtils.Toast(mContext, "删除成功");
                    mDatas.remove(index);
                    mBookAllNoteListAdapter.notifyDataSetChanged();
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateNoteList"));
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }


    /**
     * 添加图片笔记弹窗
     */
    private void upPicNotePopu() {
        // Sets up gallery support and routes the returned picture path to uploadPicNote.
        picturesPopupWindow = new TakingPicturesPopupWindow(mContext);
        picturesPopupWindow.initGalleryFinal();
        picturesPopupWindow.setOnCameraClickListener(new TakingPicturesPopupWindow.onCameraClickListener() {
            @Override
            public void onReturnPicture(String pathS) {
                uploadPicNote(pathS);
            }
        });
    }


    /**
     * 添加图片备注
     *
     * @param pathS
     */
    private void uploadPicNote(String pathS) {
        // Uploads the picture as the multipart part "file" together with bookId. Success reloads
        // page 0 and posts "updateNoteList".
        File mFile = new File(pathS);
        NovateUtils.getInstance().getNovate(mContext).call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).uploadPicNote(NovateUtils.getPart("file", mFile), bookId), new FileBaseSubscriber<UpImgBean>(null) {

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "请重新上传图片:" + e.getMessage().toString());
            }

            @Override
            public void onNext(UpImgBean bean) {
                if (bean.getCode() == 0) {

                    Map<String, Object> event = new HashMap<>();
                    event.put("添加图片笔记", "用户添加图片笔记");
                    MobclickAgent.onEventObject(mContext, "tupian", event);

                    page = 0;
                    go_reading();
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateNoteList"));
                } else {
                    ToastUtils.Toast(mContext, "请重新上传图片");
                }
            }
        });

    }

    /**
     * 添加语音备注
     *
     * @param pathS
     */
    private void uploadAudioNote(String pathS) {
        // UI work here, the short-recording toast and the progress dialog, is posted to the main
        // looper, so the method can be called from the recording thread's WAV step.
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (burningTime < 4) {
                        ToastUtils.Toast(mContext, "录音过短,请重新录制");
                        return;
                    }
                    progress = new ProgressDialog(mContext);
                    progress.setMessage("正在上传语音...");
                    progress.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(mRunnable);

        // Checked again on the calling thread, because the posted runnable's return does not stop
        // this method. For example, a 3-second recording shows the toast and uploads nothing.
        if (burningTime < 4) {
            return;
        }
        Map<String, Object> mStringMap = new HashMap<>();
        mStringMap.put("bookId", bookId);
        // The recorded length in whole seconds goes in the map alongside bookId.
        mStringMap.put("burningTime", burningTime);

        File mFile = new File(pathS);
        NovateUtils.getInstance().getNovate(mContext).call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).uploadAudioNote(NovateUtils.getPartAudio("file", mFile), mStringMap), new FileBaseSubscriber<UpImgBean>(null) {

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "请重新上传语音:" + e.getMessage().toString());
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

            }

            @Override
            public void onNext(UpImgBean bean) {
                if (bean.getCode() == 0) {

                    Map<String, Object> event = new HashMap<>();
                    event.put("添加语音笔记", "用户添加语音笔记");
                    MobclickAgent.onEventObject(mContext, "yuyin", event);

                    ToastUtils.Toast(mContext, "上传语音成功");
                    page = 0;
                    go_reading();
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateNoteList"));
                } else {
                    ToastUtils.Toast(mContext, "请重新上传语音");
                }
                // The progress dialog opened in the posted runnable is closed after either result.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }


    /**
     * 语音转文字
     */
    public void voice_recognition(int index) {

        // Sends the note id to the recognition endpoint through a plain HTTP post with the stored
        // token on a background thread. The reply is parsed on the main thread.
        HashMap mStringMap = new HashMap<>();
        mStringMap.put("notesId", mDatas.get(index).getNotesId());

        progress = new ProgressDialog(mContext);
        progress.setMessage("语音转文字中...");
        progress.show();
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                String response = HttpRequest.httpPost(NovateUtils.Url + "/baidu/voice_recognition", mStringMap, (String) SharedPreferencesUtil.getData(mContext, "token", ""));
                RLog.e("tag---", "原生网络请求ss" + response.toString());
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // The reply's result list is joined with no separator. A null list or an
                        // empty joined text shows a "no text recognised" toast.
                        AudioToTextBean audioToTextBean = new Gson().fromJson(response, AudioToTextBean.class);
                        if (audioToTextBean.getCode() == 0) {

                            if (audioToTextBean.getResult().getResult() == null) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }
                            StringBuffer sd = new StringBuffer();
                            for (String s : audioToTextBean.getResult().getResult()) {
                                sd.append(s);
                            }
                            if (TextUtils.isEmpty(sd.toString())) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }

                            // Opens the editor with request code 101. The recognised text is also
                            // stored on the note so the list shows it right away.
                            Intent mIntent = new Intent(mContext, FileToTextActivity.class);
                            mIntent.putExtra("index", index);
                            mIntent.putExtra("noteId", mDatas.get(index).getNotesId());
                            mIntent.putExtra("toTexContent", sd.toString());
                            startActivityForResult(mIntent, 101);

                            mDatas.get(index).setToTextContent(sd.toString());
                            mBookAllNoteListAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.Toast(mContext, audioToTextBean.getMsg());
                        }
                    }
                });
                return response;
            }

        }.execute();

    }


    /**
     * Creates the adapter and its listeners only once. After that, page 0 replaces the list and
     * later pages append. The adapter shares this screen's MediaPlayer for playing voice notes.
     */
    private void initRecDataUi(List<GoReadingNoteBean.ResultBean.ReadingNotesBean> mList) {
        if (mBookAllNoteListAdapter == null) {
            mBookAllNoteListAdapter = new BookAllNoteListAdapter();
            rcv_read_note_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_read_note_list.setAdapter(mBookAllNoteListAdapter);
            mBookAllNoteListAdapter.setMediaPlayer(mediaPlayer);
            mBookAllNoteListAdapter.setOnLoadMoreListener(this, rcv_read_note_list);
            // Keeps the load-more footer off while the first page does not fill the screen.
            mBookAllNoteListAdapter.disableLoadMoreIfNotFullPage();

            mBookAllNoteListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!ButtonUtils.isFastDoubleClick()) {
                        Intent mIntent = new Intent(mContext, MoerTextNoteActivity.class);
                        mIntent.putExtra("type", mDatas.get(position).getType());
                        mIntent.putExtra("noteId", mDatas.get(position).getNotesId());
                        mIntent.putExtra("index", position);
                        // Note types decide what the detail screen gets. Type "1" sends content as
                        // text. Type "2" sends textWord plus content as the audio URL and its
                        // length. Type "3" sends textWord plus content as the image URL.
                        switch (mDatas.get(position).getType()) {
                            case "1":
                                mIntent.putExtra("noteText", mDatas.get(position).getContent());
                                break;
                            case "2":
                                mIntent.putExtra("noteText", mDatas.get(position).getTextWord());
                                mIntent.putExtra("audioUrl", mDatas.get(position).getContent());
                                mIntent.putExtra("audioTime", mDatas.get(position).getBurning_time());
                                break;
                            case "3":
                                mIntent.putExtra("noteText", mDatas.get(position).getTextWord());
                                mIntent.putExtra("imgUrl", mDatas.get(position).getContent());
                                break;
                        }
                        startActivityForResult(mIntent, 101);
                    }
                }
            });
            mBookAllNoteListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.img_biji:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Opens the photo viewer with a one-item list holding the note's
                                // image URL.
                                List<String> mList = new ArrayList<>();
                                mList.add(mDatas.get(position).getContent());
                                Intent mIntent = new Intent(mContext, PhotoListActivity.class);
                                mIntent.putExtra("type", "string");
                                mIntent.putStringArrayListExtra("data", (ArrayList<String>) mList);
                                startActivity(mIntent);
                            }
                            break;
                        case R.id.tv_del_note:
                            if (!ButtonUtils.isFastDoubleClick())
                                popuDelNote(position);
                            break;
                        case R.id.tv_is_to_str://转文字
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Type "2" goes to server speech recognition. Type "3" downloads
                                // the image and then runs OCR. Other types do nothing.
                                if (mDatas.get(position).getType().equals("2")) {
                                    voice_recognition(position);
                                } else if (mDatas.get(position).getType().equals("3")) {
                                    saveFile(position, "linshi.jpg");
                                }
                            }
                            break;
                    }
                }
            });
        }
        if (page == 0) {
            mDatas.clear();
            mDatas.addAll(mList);
            // Recomputed over the whole list after each load: the last item gets 60, every other
            // item gets (i+1)*3. With four notes the values are 3, 6, 9, 60.
            for (int i = 0; i < mDatas.size(); i++) {
                if (i == (mDatas.size() - 1)) {
                    mDatas.get(i).setTiem_count(60);
                } else {
                    mDatas.get(i).setTiem_count((i + 1) * 3);
                }
            }
            mBookAllNoteListAdapter.setNewData(mDatas);
        } else {
            mDatas.addAll(mList);
            for (int i = 0; i < mDatas.size(); i++) {
                if (i == (mDatas.size() - 1)) {
                    mDatas.get(i).setTiem_count(60);
                } else {
                    mDatas.get(i).setTiem_count((i + 1) * 3);
                }
            }
            mBookAllNoteListAdapter.notifyDataSetChanged();
        }


        // A page of more than 9 notes allows another load. For example, 10 notes calls
        // loadMoreComplete, while 7 ends loading.
        if (mList.size() > 9) {
            mBookAllNoteListAdapter.loadMoreComplete();
        } else {
            mBookAllNoteListAdapter.loadMoreEnd();
        }
    }


    /**
     * Downloads the note's image, using its content as the request path, into a "dushu" folder on
     * external storage under fileName. The downloaded file then goes to imgFileToText. The
     * progress dialog opened here is closed on error or cancel, or later by the OCR callbacks.
     */
    private void saveFile(int index, final String fileName) {
        progress = new ProgressDialog(mContext);
        progress.setMessage("正在图片转文字");
        progress.show();
        Novate novate = new Novate.Builder(this)
                .connectTimeout(30)
                .baseUrl("http://192.168.0.145:9002")
                .addLog(true)
                .build();

        novate.rxGet(mDatas.get(index).getContent(), new HashMap(), new RxFileCallBack(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/dushu", fileName) {

            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onNext(Object tag, File file) {
                imgFileToText(index, file);
            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onProgress(Object tag, float progress, long downloaded, long total) {
            }
        });
    }

    private void imgFileToText(int index, File file) {
        // Recognition needs the token, so it starts once the token has come.
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // Direction detection is on so rotated photos can still be read. The recognised
                // words are joined with no separator.
                GeneralBasicParams param = new GeneralBasicParams();
                param.setDetectDirection(true);
                param.setImageFile(file);

                OCR.getInstance(mContext).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {

                    @Override
                    public void onResult(GeneralResult result) {
                        StringBuffer sd = new StringBuffer();
                        for (WordSimple w : result.getWordList()) {
                            sd.append(w.getWords());
                        }
                        // Like voice recognition, this opens the editor with request code 101 and
                        // stores the text on the note at index.
                        Intent mIntent = new Intent(mContext, FileToTextActivity.class);
                        mIntent.putExtra("index", index);
                        mIntent.putExtra("noteId", mDatas.get(index).getNotesId());
                        mIntent.putExtra("toTexContent", sd.toString());
                        startActivityForResult(mIntent, 101);

                        mDatas.get(index).setToTextContent(sd.toString());
                        mBookAllNoteListAdapter.notifyDataSetChanged();
                        RLog.e("tag", "sd = " + sd.toString());
                        // The progress dialog opened in saveFile is closed here on success and in
                        // each onError.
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
            public void onError(OCRError ocrError) {
                progress.dismiss();
                ToastUtils.Toast(mContext, ocrError.getMessage());
            }
        }, mContext);
    }

    /**
     * 计算已读的时 分 秒
     */
    private void jiSuanSFM() {

        // Elapsed seconds are now, rounded down to a second, minus lastTime and the paused total.
        // For example, 3725 s splits into 1 hour, 2 minutes and 5 seconds. initHandler then starts
        // the tick.
        long puseDuration = (long) SharedPreferencesUtil.getData(mContext, "puseDuration", 0L);
        long miao = (((System.currentTimeMillis() / 1000) * 1000) - lastTime - puseDuration) / 1000;
        timingM = miao % 60;
        timingF = miao / 60 % 60;
        timingS = miao / 3600;
        initHandler();
    }


    private void initHandler() {

        // Each tick adds one second, carrying into minutes at 60 and into hours at 60 minutes,
        // then redraws the clock.
        runnableRunner = new Runnable() {
            @Override
            public void run() {
                timingM++;
                if (timingM == 60) {
                    timingM = 0;
                    timingF++;
                    if (timingF == 60) {
                        timingF = 0;
                        timingS++;
                    }
                }
                setTimingUi();
                // At 4 hours the clock is pinned at 04:00:00 and stops rescheduling, matching the
                // 240-minute cap in endReading. While paused it also stops.
                if (timingS >= 4) {
                    tv_second.setText("00");
                    tv_branch.setText("00");
                    tv_time.setText("04");
                } else {
                    if (!isPuse) {
                        handler.postDelayed(runnableRunner, 1000);
                    }
                }
            }
        };
        // The first tick lands one second after the elapsed time was computed.
        handler.postDelayed(runnableRunner, 1000);
    }

    private void setTimingUi() {
        // Minutes and seconds are padded to two digits, so 7 shows as "07".
        if (timingM > 9) {
            tv_second.setText(timingM + "");
        } else {
            tv_second.setText("0" + timingM);
        }

        if (timingF > 9) {
            tv_branch.setText(timingF + "");
        } else {
            tv_branch.setText("0" + timingF);
        }

        // The hour always gets one leading zero, which gives two digits because the tick stops at
        // 4 hours.
        tv_time.setText("0" + timingS);
    }


    //下拉刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 0, replacing the list.
        page = 0;
        go_reading();
    }

    //加载更多
    @Override
    public void onLoadMoreRequested() {
        mBookAllNoteListAdapter.setEnableLoadMore(true);
        // The page is raised before the request. go_reading lowers it again if the load fails.
        page++;
        go_reading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 comes from both the note detail screen and FileToTextActivity. An empty
        // "toText" means only the converted text (textWord) changed. Otherwise the note's content
        // is replaced. A missing index falls back to 0.
        if (resultCode == RESULT_OK && requestCode == 101) {
            String toText = data.getStringExtra("toText");
            if (TextUtils.isEmpty(toText)) {
                mDatas.get(data.getIntExtra("index", 0)).setTextWord(data.getStringExtra("toTexContent"));
            } else {
                mDatas.get(data.getIntExtra("index", 0)).setContent(toText);
            }
            mBookAllNoteListAdapter.notifyDataSetChanged();
        }
    }


    private void initAudioRecord() {

        // The recorder, set to 16 kHz mono 16-bit, is created once and reused by later recordings.
        // It is released only on destroy.
        if (mAudioRecord == null) {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecordBufferSize);
        }
        startRecord();
    }

    /**
     * Called by the auto-stop in runnable, by the recorder dialog's end callback and by onDestroy
     * while recording.
     */
    private void stopRecord() {
        // The cast applies before the division, so 4 999 ms gives 4 seconds. This is computed
        // before the flag is cleared, so it measures up to the stop request.
        burningTime = (int) (System.currentTimeMillis() - downT) / 1000;
        mHandker.removeCallbacks(runnable);
        mWhetherRecord = false;
        // Clearing the flag ends the capture loop, and that thread goes on to close the file and
        // start the WAV conversion and upload.
        recoderDialog.dismiss();
    }

    private void startRecord() {
        // downT is set before the level runnable is posted, so its first run measures from this
        // moment.
        downT = System.currentTimeMillis();
        recoderDialog.showAtLocation(miv_audio, Gravity.CENTER, 0, 0);
        mHandker.post(runnable);

        // Each recording overwrites the same PCM file in the external cache directory.
        pcmFile = new File(getExternalCacheDir().getPath(), "audioRecord.pcm");
        // Set before the thread starts so its loop runs at least once.
        mWhetherRecord = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioRecord.startRecording();
                try {
                    FileOutputStream outputStream = new FileOutputStream(pcmFile);
                    byte[] buff = new byte[mRecordBufferSize];
                    Log.e("tag", "run: 开始录制");
                    while (mWhetherRecord) {   //录音的终止条件是用户将其设为false
                        // Each pass reads up to one buffer and writes the whole buffer to the
                        // file, flushing every time.
                        mAudioRecord.read(buff, 0, buff.length);
                        outputStream.write(buff);
                        outputStream.flush();
                    }
                    Log.e("tag", "run: 暂停录制");
                    // After the loop, the recorder stops and the file is closed before addHeadData
                    // reads it.
                    mAudioRecord.stop();
                    outputStream.flush();
                    outputStream.close();
                    addHeadData();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mAudioRecord.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the activity was destroyed during recording, this thread releases the
                // recorder. Otherwise it is kept for the next recording.
                if (isDestroyed()) {
                    mAudioRecord.release();
                }
            }
        }).start();
    }

    private void addHeadData() {
        // Rebuilds the paths for the PCM input and the WAV output, both in the external cache
        // directory. The WAV file is rewritten on each recording.
        pcmFile = new File(getExternalCacheDir().getPath(), "audioRecord.pcm");
        handlerWavFile = new File(getExternalCacheDir().getPath(), "audioRecord_handler.wav");

        // The WAV header uses the same rate, channel and encoding as the AudioRecord, so the sound
        // plays at the recorded speed. The completed WAV path goes to uploadAudioNote.
        PcmToWavUtil mPcmToWavUtil = new PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mPcmToWavUtil.pcmToWav(pcmFile.toString(), handlerWavFile.toString(), new PcmToWavUtil.OnComplete() {
            @Override
            public void complete(String wavPath) {
                uploadAudioNote(wavPath);
            }
        });
    }
}
