/*
 * Back-fills a reading session for one book: the user picks hours and minutes and enters a page
 * count, and seavBuLu posts the total minutes and pages to an end-reading endpoint. The same
 * screen lists the book's notes with pull-to-refresh and paging, and lets the user add text notes,
 * upload picture notes, record voice notes, delete notes and turn voice or picture notes into
 * text. go_reading loads one page of the book and its notes and stores the response that seavBuLu
 * needs later; every note change sets page back to 0 and reloads. Voice capture runs on a worker
 * thread that streams PCM from the microphone into a cache file until stopRecord clears
 * mWhetherRecord, then wraps it as WAV and uploads it. Detail and to-text screens report back
 * through request code 101, and their results are written into mDatas by index.
 */
package com.cysarix.dushu.ui.activity.me;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.EditText;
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
import com.evletor.library.widget.SingleSelectorPopupWindow;
import com.evletor.library.widget.TakingPicturesPopupWindow;
import com.evletor.library.widget.XuanZeHPopupWindow;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxFileCallBack;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.HttpRequest;
import com.cysarix.dushu.api.MyApi;
import com.cysarix.dushu.audio.AudioRecoderDialog;
import com.cysarix.dushu.audio.PcmToWavUtil;
import com.cysarix.dushu.ui.activity.home.FileToTextActivity;
import com.cysarix.dushu.ui.activity.home.MoerTextNoteActivity;
import com.cysarix.dushu.ui.activity.home.ShareReadingActivity;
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

//补录的单本书籍信息
public class BuLuBookInfoActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * tv_xuanze_h shows the hour count from the hour popup; tv_xuanze_m shows a minute value
     * picked from fenzhong. Both are read as integers in seavBuLu.
     */
    TextView tv_xuanze_h, tv_xuanze_m;
    /**
     * Shows the book's page total from the last successful go_reading response.
     */
    TextView tv_page_1;
    /**
     * Its hint is set to the thispage value from the response, and its typed text is sent as
     * thispage.
     */
    EditText tv_page_2;//补录页数
    RecyclerView rcv_read_note_list;
    EditText et_note_content;
    TextView tv_bookName;//书名
    TextView miv_audio;
    BookAllNoteListAdapter mBookAllNoteListAdapter;
    /**
     * The list handed to the adapter through setNewData, so adapter positions index straight into
     * it; every click handler and onActivityResult reads and writes notes here by position.
     */
    List<GoReadingNoteBean.ResultBean.ReadingNotesBean> mDatas = new ArrayList<>();
    SwipeRefreshLayout swipe;
    String bookId;
    /**
     * Zero-based page sent to go_reading: 0 replaces the list, a higher value appends to it.
     */
    int page = 0;
    /**
     * Set only when go_reading succeeds with code 0; seavBuLu reads the book's page total from it.
     */
    GoReadingNoteBean mGoReadingNoteBean;
    private TakingPicturesPopupWindow picturesPopupWindow;
    /**
     * One dialog reference shared by the voice upload, voice recognition and image-to-text paths;
     * each path creates a new one and dismisses whichever is current when it finishes.
     */
    ProgressDialog progress;

    /**
     * Created once in initAudioRecord and reused for later recordings.
     */
    private AudioRecord mAudioRecord;

    /**
     * 3072 bytes, used both as the recorder's buffer size and as the chunk read and written on
     * each pass of the recording loop.
     */
    private int mRecordBufferSize = 1024 * 3; // 缓冲区字节大小
    /**
     * Written on the main thread by startRecord and stopRecord and read by the recording thread's
     * loop; volatile makes the cleared value visible there so the loop ends.
     */
    private volatile boolean mWhetherRecord; // 是否开始录音
    /**
     * Same cache path on every recording, so each new recording overwrites the last one.
     */
    private File pcmFile; //录音文件
    private File handlerWavFile; // 标准文件


    /**
     * One player shared with the list adapter for playing voice notes; it is stopped and released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private AudioRecoderDialog recoderDialog;
    /**
     * Start time of the current recording in milliseconds; the ticker's elapsed time and
     * burningTime are both measured from it.
     */
    private long downT;

    /**
     * Whole seconds, set in stopRecord; uploadAudioNote drops recordings shorter than 4.
     */
    private int burningTime;//录制秒数

    /**
     * Wires the views and click targets, reads bookId and bookName from the intent, prepares the
     * shared player and the recording dialog, and fills the minute choices.
     */
    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {


        //设置状态栏背景色
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.changStatusIconCollor(this, true);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_note).setOnClickListener(this);
        findViewById(R.id.tv_bulu).setOnClickListener(this);
        findViewById(R.id.iv_to_pic_note).setOnClickListener(this);
        tv_xuanze_h = findViewById(R.id.tv_xuanze_h);
        tv_xuanze_m = findViewById(R.id.tv_xuanze_m);
        tv_page_1 = findViewById(R.id.tv_page_1);
        tv_page_2 = findViewById(R.id.tv_page_2);
        rcv_read_note_list = findViewById(R.id.rcv_read_note_list);
        tv_bookName = findViewById(R.id.tv_bookName);
        et_note_content = findViewById(R.id.et_note_content);
        swipe = findViewById(R.id.swipe);
        miv_audio = findViewById(R.id.miv_audio);
        miv_audio.setOnClickListener(this);
        tv_xuanze_h.setOnClickListener(this);
        tv_xuanze_m.setOnClickListener(this);

        // bookId is sent with every request this screen makes.
        bookId = getIntent().getStringExtra("bookId");
        tv_bookName.setText(getIntent().getStringExtra("bookName"));
        swipe.setOnRefreshListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Closing the recording dialog ends the recording through stopRecord.
        recoderDialog = new AudioRecoderDialog(this, () -> stopRecord());
        recoderDialog.setShowAlpha(0.81f);

        // Thirteen passes give i * 5 from 0 to 60, so the minute list is "0", "5", ... "60".
        for (int i = 0; i < 13; i++) {
            fenzhong.add(i * 5 + "");
        }
    }

    /**
     * The first load asks for page 0.
     */
    @Override
    protected void initData() {
        go_reading();
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_bulu_book_info;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; it is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("补录页面"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("补录页面");
    }

    /**
     * Asks for microphone and storage access; recording starts only when all are granted, so each
     * tap on the microphone button goes through here first.
     */
    private void getPermission() {

        AndPermission.with(mContext)
                .permission(
                        "android.permission.RECORD_AUDIO",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                .onGranted(permissions -> {
                    initAudioRecord();
                })
                .onDenied(permissions -> {
                    ToastUtils.Toast(mContext, "请同意录音权限");
                })
                .start();
    }

    /**
     * Minute choices for the minute popup, filled in findViews before any popup can open.
     */
    ArrayList<String> fenzhong = new ArrayList<>();

    /**
     * Routes every click on this screen; the keyboard is hidden first whatever was tapped.
     */
    @Override
    public void onClick(View v) {
        LoginCheck.getInstance().hideKeyboard(mContext, tv_xuanze_m);
        // Repeated taps on the same view are dropped here; each branch below also checks the
        // id-less form before acting.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_note:
                if (!ButtonUtils.isFastDoubleClick())
                    add_notes();
                break;
            case R.id.tv_bulu:
                if (!ButtonUtils.isFastDoubleClick())
                    seavBuLu();
                break;
            case R.id.miv_audio:
                if (!ButtonUtils.isFastDoubleClick()) {
                    getPermission();  //初始化录音Record
                }
                break;
            case R.id.iv_to_pic_note:
                if (!ButtonUtils.isFastDoubleClick()) {
                    // A new picture popup is built on each tap and then shown anchored to the note
                    // field.
                    upPicNotePopu();
                    picturesPopupWindow.show(et_note_content, true);
                }
                break;
            case R.id.tv_xuanze_h:
                if (!ButtonUtils.isFastDoubleClick()) {
                    //选择小时
                    XuanZeHPopupWindow xuanZeHPopupWindow = new XuanZeHPopupWindow(mContext);
                    xuanZeHPopupWindow.show(tv_xuanze_h);
                    // The listener is attached after show; the picked hour number is written as
                    // text and read back in seavBuLu.
                    xuanZeHPopupWindow.setOnIsPlanType(new XuanZeHPopupWindow.OnIsPlanType() {
                        @Override
                        public void onPlanType(int day) {
                            tv_xuanze_h.setText(day + "");
                        }
                    });
                }
                break;
            case R.id.tv_xuanze_m:
                if (!ButtonUtils.isFastDoubleClick()) {
                    //选择分钟
                    SingleSelectorPopupWindow popupWindow = new SingleSelectorPopupWindow(mContext, new SingleSelectorPopupWindow.onChooseClickListener() {
                        @Override
                        public void onChoose(String selectStr, int index) {
                            tv_xuanze_m.setText(selectStr);
                        }
                    });
                    popupWindow.setList(fenzhong);
                    popupWindow.show(tv_xuanze_m);
                    // 13 / 2 = 6 preselects index 6, which is "30".
                    popupWindow.setIndex(fenzhong.size() / 2);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // A recording still running is ended as its dialog would; its thread releases the
        // recorder once stopped.
        if (mWhetherRecord) {
            stopRecord();
        } else if (mAudioRecord != null && mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.release();
        }
    }

    /**
     * 完成补录
     */
    public void seavBuLu() {

        // Checks stop at the first empty field and show a toast for it.
        if (TextUtils.isEmpty(tv_xuanze_h.getText().toString())) {
            ToastUtils.Toast(mContext, "请选择小时");
            return;
        }
        if (TextUtils.isEmpty(tv_xuanze_m.getText().toString())) {
            ToastUtils.Toast(mContext, "请选择分钟");
            return;
        }
        if (TextUtils.isEmpty(tv_xuanze_m.getText().toString())) {
            ToastUtils.Toast(mContext, "请选择分钟");
            return;
        }
        if (TextUtils.isEmpty(tv_page_2.getText().toString())) {
            ToastUtils.Toast(mContext, "请输入补录页数");
            return;
        }
        // Hours and minutes become total minutes: "1" and "30" give 1 * 60 + 30 = 90.
        int minute = Integer.valueOf(tv_xuanze_h.getText().toString()) * 60 + Integer.valueOf(tv_xuanze_m.getText().toString());
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("minute", minute + "");
        // Needs a successful go_reading response, because mGoReadingNoteBean is set only in its
        // success branch: without one, the book is asked for again instead.
        if (mGoReadingNoteBean == null) {
            go_reading();
            return;
        }
        // The book's page total comes from the stored response; the page count the user typed is
        // sent trimmed.
        map.put("bookpage", mGoReadingNoteBean.getResult().getBookpage() + "");
        map.put("thispage", tv_page_2.getText().toString().trim());

        // Location values come from shared preferences; they are sent only when a longitude is
        // stored, and the other values are sent as stored, even if empty.
        String lon = (String) SharedPreferencesUtil.getData(mContext, "Longitude", "");
        String lat = (String) SharedPreferencesUtil.getData(mContext, "Latitude", "");
        if (!TextUtils.isEmpty(lon)) {
            map.put("lon", lon);
            map.put("lat", lat);
            map.put("detailedAddress", (String) SharedPreferencesUtil.getData(mContext, "detailedAddress", ""));
            map.put("areaName", (String) SharedPreferencesUtil.getData(mContext, "areaName", ""));
            map.put("areaId", (String) SharedPreferencesUtil.getData(mContext, "areaId", ""));
            map.put("cityName", (String) SharedPreferencesUtil.getData(mContext, "cityName", ""));
        }

        NovateUtils.getInstance().Post(mContext, "/clearing/end_reading", map, new NovateUtils.setRequestReturn<ReadingEndBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(ReadingEndBean mReadingEndBean) {
                // On code 0 this logs an analytics event, opens the share screen when the result
                // carries a bookId, posts the endReading event and closes this screen.
                if (mReadingEndBean.getCode() == 0) {

                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("补录时长", "用户补录时长次数");
                    MobclickAgent.onEventObject(mContext, "bulu", map1);

                    if (mReadingEndBean.getResult() != null) {
                        if (!TextUtils.isEmpty(mReadingEndBean.getResult().getBookId())) {
                            Intent intent = new Intent(mContext, ShareReadingActivity.class);
                            intent.putExtra("bookId", mReadingEndBean.getResult().getBookId());
                            startActivity(intent);
                        }

                    }
                    // Posted sticky, so a receiver that registers later still gets the event.
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                    finish();
                } else {
                    ToastUtils.Toast(mContext, mReadingEndBean.getMsg());
                }
            }
        });

    }

    //进入补录
    public void go_reading() {

        // Sends the book id and the current page; initRecDataUi uses the page value to decide
        // between replacing and appending.
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("page", page + "");
        NovateUtils.getInstance().Post(mContext, "/clearing/go_reading_book", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // A failed load-more steps the page back, and a tap on its footer asks again.
                if (page > 0) {
                    page--;
                    mBookAllNoteListAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(GoReadingNoteBean mGoReadingNoteBean) {
                swipe.setRefreshing(false);

                // A non-zero code shows the server message and closes the screen, whichever page
                // was asked for.
                if (mGoReadingNoteBean.getCode() == 0) {
                    // The callback parameter shadows the field, so the field is set through the
                    // outer instance.
                    BuLuBookInfoActivity.this.mGoReadingNoteBean = mGoReadingNoteBean;

                    initRecDataUi(BuLuBookInfoActivity.this.mGoReadingNoteBean.getResult().getReadingNotes());
                    tv_page_1.setText(BuLuBookInfoActivity.this.mGoReadingNoteBean.getResult().getBookpage() + "");
                    // The hint reads "共N页", with N taken from thispage.
                    tv_page_2.setHint("共" + BuLuBookInfoActivity.this.mGoReadingNoteBean.getResult().getThispage() + "页");
                } else {
                    ToastUtils.Toast(mContext, mGoReadingNoteBean.getMsg());
                    finish();
                }

            }
        });
    }


    /**
     * 添加笔记
     */
    public void add_notes() {

        // The trimmed text must be at least two characters long; empty and one-character notes get
        // a toast.
        String noteContent = et_note_content.getText().toString().trim();
        if (TextUtils.isEmpty(noteContent) || noteContent.length() < 2) {
            ToastUtils.Toast(mContext, "请输入笔记内容,最少两个字,最多200字");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("note", noteContent);
        NovateUtils.getInstance().Post(mContext, "/bookrack/add_notes", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean mBaseBean) {

                if (mBaseBean.getCode() == 0) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("添加文字笔记", "用户添加文字笔记");
                    MobclickAgent.onEventObject(mContext, "WenZi", map1);
                    // A new note shows up by reloading from page 0, which replaces the list.
                    page = 0;
                    go_reading();
                    ToastUtils.Toast(mContext, "添加成功");
                    et_note_content.setText("");
                    LoginCheck.getInstance().hideKeyboard(mContext, et_note_content);
                    // Sticky event telling the main screen to refresh its note list.
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateNoteList"));
                } else {
                    ToastUtils.Toast(mContext, mBaseBean.getMsg());
                }

            }
        });

    }


    /**
     * Confirm dialog: choice 1 deletes the note, choice 0 does nothing.
     */
    private void popuDelNote(GoReadingNoteBean.ResultBean.ReadingNotesBean note) {
        new PromptDialog(mContext, "是否删除？", (text, index) -> {
            switch (index) {
                case 0:
                    break;
                case 1:
                    // 削除
                    delete_notes(note);
                    break;
            }
        }).showDialog();
    }

    /**
     * 删除笔记
     */
    public void delete_notes(GoReadingNoteBean.ResultBean.ReadingNotesBean note) {

        // Sends only the id of the note the dialog was opened for.
        HashMap<String, Object> map = new HashMap<>();
        map.put("noteId", note.getNotesId());
        NovateUtils.getInstance().Post(mContext, "/bookrack/delete_notes", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean mBaseBean) {
                if (mBaseBean.getCode() == 0) {
                    ToastUtils.Toast(mContext, "删除成功");
                    // Removes the note the delete dialog was opened for, wherever it now is, then
                    // redraws the whole list.
                    mDatas.remove(note);
                    mBookAllNoteListAdapter.notifyDataSetChanged();
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateNoteList"));
                } else {
                    ToastUtils.Toast(mContext, mBaseBean.getMsg());
                }
            }
        });
    }


    /**
     * 上传图片笔记
     */
    private void upPicNotePopu() {
        // Built fresh on each tap; the path of a picked or captured image goes straight to
        // uploadPicNote.
        picturesPopupWindow = new TakingPicturesPopupWindow(mContext);
        picturesPopupWindow.initGalleryFinal();//初始化相册
        picturesPopupWindow.setOnCameraClickListener(new TakingPicturesPopupWindow.onCameraClickListener() {
            @Override
            public void onReturnPicture(String path) {
                uploadPicNote(path);
            }
        });
    }

    /**
     * Uploads the image as a multipart "file" part with the bookId; on code 0 the list reloads
     * from page 0.
     */
    private void uploadPicNote(String path) {
        File file = new File(path);
        NovateUtils.getInstance().getNovate(mContext).
                call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).
                                uploadPicNote(NovateUtils.getPart("file", file), bookId),
                        new FileBaseSubscriber<UpImgBean>(null) {
                            @Override
                            public void onError(com.tamic.novate.Throwable e) {
                                ToastUtils.Toast(mContext, "请重新上传图片:" + e.getMessage().toString());
                            }

                            @Override
                            public void onNext(UpImgBean mUpImgBean) {

                                if (mUpImgBean.getCode() == 0) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("添加图片笔记", "用户添加图片笔记");
                                    MobclickAgent.onEventObject(mContext, "tupian", map);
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
     * Uploads the WAV built by addHeadData together with bookId and the recorded seconds; the
     * dialog and toasts are posted to the main looper, since this runs in the chain that starts on
     * the recording thread.
     */
    private void uploadAudioNote(final String path) {
        //在主线程显示进度框
        Runnable showProgressTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // A 3-second recording toasts here and returns before the upload dialog is
                    // created.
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
        new Handler(Looper.getMainLooper()).post(showProgressTask);

        // The same 4-second rule ends the upload on the calling thread; both checks read the same
        // burningTime.
        if (burningTime < 4) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        // Recorded length in whole seconds, as set in stopRecord.
        map.put("burningTime", burningTime);

        File file = new File(path);

        NovateUtils.getInstance().getNovate(mContext).
                call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).
                                uploadAudioNote(NovateUtils.getPartAudio("file", file), map),
                        new FileBaseSubscriber<UpImgBean>(null) {

                            @Override
                            public void onError(com.tamic.novate.Throwable e) {
                                ToastUtils.Toast(mContext, "请重新上传语音:" + e.getMessage().toString());
                                // The upload dialog is dismissed on failure as well as after any
                                // server reply.
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }
                            }

                            @Override
                            public void onNext(UpImgBean mUpImgBean) {

                                if (mUpImgBean.getCode() == 0) {

                                    Map<String, Object> map = new HashMap<>();
                                    map.put("添加语音笔记", "用户添加语音笔记");
                                    MobclickAgent.onEventObject(mContext, "yuyin", map);

                                    ToastUtils.Toast(mContext, "上传语音成功");
                                    page = 0;
                                    go_reading();
                                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateNoteList"));
                                } else {
                                    ToastUtils.Toast(mContext, "请重新上传语音");
                                }

                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }

                            }
                        });

    }

    /**
     * 啥也不传  百度AI就行语音转文字
     */
    public void voice_recognition(int position) {
        // Sends only the note id; the server does the speech recognition for that voice note.
        HashMap map = new HashMap<>();
        map.put("notesId", mDatas.get(position).getNotesId());
        progress = new ProgressDialog(mContext);
        progress.setMessage("语音转文字中...");
        progress.show();
        // doInBackground makes a blocking post with the stored token, then hands the parsing and
        // UI work to the main looper; the value it returns is not used afterwards.
        new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... strings) {
                String response = HttpRequest.httpPost(NovateUtils.Url + "/baidu/voice_recognition", map,
                        (String) SharedPreferencesUtil.getData(mContext, "token", ""));
                RLog.e("tag---", "原生网络请求ss" + response.toString());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        Gson gson = new Gson();
                        AudioToTextBean mAudioToTextBean = gson.fromJson(response, AudioToTextBean.class);
                        if (mAudioToTextBean.getCode() == 0) {
                            // A null result list and an empty joined text both end with a "no
                            // text" toast.
                            if (mAudioToTextBean.getResult().getResult() == null) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }
                            // Fragments are joined with no separator, so ["ab", "cd"] becomes
                            // "abcd".
                            StringBuffer sb = new StringBuffer();
                            for (String s : mAudioToTextBean.getResult().getResult()) {
                                sb.append(s);
                            }
                            if (TextUtils.isEmpty(sb.toString())) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }
                            // Opens the to-text screen with the index, note id and text under
                            // request 101, and also stores the text on the note so the list shows
                            // it at once.
                            Intent intent = new Intent(mContext, FileToTextActivity.class);
                            intent.putExtra("index", position);
                            intent.putExtra("noteId", mDatas.get(position).getNotesId());
                            intent.putExtra("toTexContent", sb.toString());
                            startActivityForResult(intent, 101);
                            mDatas.get(position).setToTextContent(sb.toString());
                            mBookAllNoteListAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.Toast(mContext, mAudioToTextBean.getMsg());
                        }

                    }
                });
                return response;
            }
        }.execute();
    }


    /**
     * Builds the adapter and its listeners only on the first successful load; later calls only
     * replace or extend mDatas.
     */
    private void initRecDataUi(List<GoReadingNoteBean.ResultBean.ReadingNotesBean> Notes) {

        if (mBookAllNoteListAdapter == null) {
            mBookAllNoteListAdapter = new BookAllNoteListAdapter();
            rcv_read_note_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_read_note_list.setAdapter(mBookAllNoteListAdapter);
            mBookAllNoteListAdapter.setMediaPlayer(mediaPlayer);
            mBookAllNoteListAdapter.setOnLoadMoreListener(this, rcv_read_note_list);
            mBookAllNoteListAdapter.disableLoadMoreIfNotFullPage();

            //点击跳转到笔记详情
            mBookAllNoteListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!ButtonUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(mContext, MoerTextNoteActivity.class);
                        intent.putExtra("type", mDatas.get(position).getType());
                        intent.putExtra("noteId", mDatas.get(position).getNotesId());
                        intent.putExtra("index", position);
                        switch (mDatas.get(position).getType()) {
                            case "1":
                                intent.putExtra("noteText", mDatas.get(position).getContent());
                                break;
                            case "2":
                                intent.putExtra("noteText", mDatas.get(position).getTextWord());
                                intent.putExtra("audioUrl", mDatas.get(position).getContent());
                                intent.putExtra("audioTime", mDatas.get(position).getBurning_time());
                                break;
                            case "3":
                                intent.putExtra("noteText", mDatas.get(position).getTextWord());
                                intent.putExtra("imgUrl", mDatas.get(position).getContent());
                                break;
                        }
                        startActivityForResult(intent, 101);
                    }
                }
            });


            // Child clicks inside a row: delete, enlarge the image, or convert the note to text.
            mBookAllNoteListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.tv_del_note:
                            if (!ButtonUtils.isFastDoubleClick())
                                // 删除笔记
                                popuDelNote(mDatas.get(position));
                            break;

                        case R.id.img_biji:
                            if (!ButtonUtils.isFastDoubleClick()) {  //放大图片
                                ArrayList<String> urls = new ArrayList<>();
                                urls.add(mDatas.get(position).getContent());
                                Intent intent = new Intent(mContext, PhotoListActivity.class);
                                intent.putExtra("type", "string");
                                intent.putStringArrayListExtra("data", urls);
                                startActivity(intent);
                            }
                            break;
                        case R.id.tv_is_to_str:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Type "2" goes to server speech recognition and type "3" to image
                                // download plus OCR; other types do nothing.
                                if (mDatas.get(position).getType().equals("2")) {
                                    //语音
                                    voice_recognition(position);
                                } else if (mDatas.get(position).getType().equals("3")) {
                                    //图片
                                    saveFile(position, "linshi.jpg");
                                }
                            }
                            break;
                    }
                }
            });

        }
        // Page 0 replaces the list; any other page appends to it.
        if (page == 0) {
            mDatas.clear();
            mDatas.addAll(Notes);
            // Every note gets a count of (i + 1) * 3 except the last, which gets 60; four notes
            // get 3, 6, 9 and 60.
            for (int i = 0; i < mDatas.size(); i++) {
                if (i == mDatas.size() - 1) {
                    mDatas.get(i).setTiem_count(60);
                } else {
                    mDatas.get(i).setTiem_count((i + 1) * 3);
                }
            }
            mBookAllNoteListAdapter.setNewData(mDatas);
        } else {
            mDatas.addAll(Notes);
            // The counts are worked out again over the whole list after appending, so the note
            // that was last before gets (i + 1) * 3 in place of 60.
            for (int i = 0; i < mDatas.size(); i++) {
                if (i == mDatas.size() - 1) {
                    mDatas.get(i).setTiem_count(60);
                } else {
                    mDatas.get(i).setTiem_count((i + 1) * 3);
                }
            }
            mBookAllNoteListAdapter.notifyDataSetChanged();
        }

        // A page with more than 9 notes leaves load-more on; 9 or fewer marks the end of the list.
        if (Notes.size() > 9) {
            mBookAllNoteListAdapter.loadMoreComplete();
        } else {
            mBookAllNoteListAdapter.loadMoreEnd();
        }
    }


    /**
     * Downloads the note's image into a "dushu" folder in external storage under photoName, then
     * hands the file to imgFileToText; the dialog stays open through the OCR step.
     */
    private void saveFile(int position, String photoName) {

        //启动下载动画

        progress = new ProgressDialog(mContext);
        progress.setMessage("正在图片转文字");
        progress.show();
        Novate novate = new Novate.Builder(this)
                .connectTimeout(30)
                .baseUrl("http://192.168.0.145:9002")
                .addLog(true)
                .build();
        //下载图片
        novate.rxGet(mDatas.get(position).getContent(), new HashMap(), new RxFileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dushu", photoName) {
            @Override
            public void onNext(Object tag, File response) {
                imgFileToText(position, response);
            }

            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {
                // Download failure or cancel dismisses the dialog and shows the error.
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onProgress(Object tag, float fraction, long bytesRead, long contentLength) {
            }
        });
    }


    //图片转文字
    private void imgFileToText(int position, File file) {

        // Recognition needs the token, so it starts once the token has come.
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<AccessToken>() {
            // Runs only after a token has been obtained.
            @Override
            public void onResult(AccessToken accessToken) {
                //通用文字识别
                GeneralBasicParams param = new GeneralBasicParams();
                // Direction detection lets rotated images be read.
                param.setDetectDirection(true);
                param.setImageFile(file);
                OCR.getInstance(mContext).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {

                    @Override
                    public void onResult(GeneralResult result) {
                        StringBuffer sb = new StringBuffer();
                        // Recognized lines are joined with no separator.
                        for (WordSimple wordSimple : result.getWordList()) {
                            sb.append(wordSimple.getWords());
                        }

                        // The result is handled the same way as in the voice path: open the
                        // to-text screen under request 101 and store the text on the note.
                        Intent intent = new Intent(mContext, FileToTextActivity.class);
                        intent.putExtra("index", position);
                        intent.putExtra("noteId", mDatas.get(position).getNotesId());
                        intent.putExtra("toTexContent", sb.toString());
                        startActivityForResult(intent, 101);
                        mDatas.get(position).setToTextContent(sb.toString());
                        mBookAllNoteListAdapter.notifyDataSetChanged();
                        RLog.e("tag", "sd = " + sb.toString());
                        // The dialog created in saveFile is dismissed here on success, and in the
                        // onError callbacks on an OCR or token failure.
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
            public void onError(OCRError ocrError) {
                // A token failure dismisses the dialog here, so OCR is never tried.
                progress.dismiss();
                ToastUtils.Toast(mContext, ocrError.getMessage());
            }
        }, mContext);

    }

    /**
     * Pull-to-refresh reloads from page 0, which replaces the list.
     */
    @Override
    public void onRefresh() {
        page = 0;
        go_reading();
    }

    /**
     * The page is raised before the request; if that request fails, go_reading steps it back, so
     * page 2 failing returns page to 1.
     */
    @Override
    public void onLoadMoreRequested() {
        page = page + 1;
        mBookAllNoteListAdapter.setEnableLoadMore(true);
        go_reading();
    }


    /**
     * Request 101 comes back from both the note detail screen and the to-text screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                //有语音转文字就拿语音转文字的  没有语音转文字就是图片转文字的
                String toText = data.getStringExtra("toText");
                if (TextUtils.isEmpty(toText)) {
                    mDatas.get(data.getIntExtra("index", 0)).setTextWord(data.getStringExtra("toTexContent"));
                } else {
                    mDatas.get(data.getIntExtra("index", 0)).setContent(toText);
                }
                mBookAllNoteListAdapter.notifyDataSetChanged();
            }

        }
    }


    //初始化录音录制设置
    private void initAudioRecord() {
        // 16 kHz mono 16-bit PCM from the microphone; addHeadData must use the same values for the
        // WAV header.
        if (mAudioRecord == null) {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    mRecordBufferSize);
        }
        startRecord();
    }

    /**
     * Stops the ticker and clears the flag; the worker thread then finishes the file and starts
     * the upload.
     */
    private void stopRecord() {
        // The elapsed milliseconds are divided by 1000 as integers, so 4500 ms gives 4 seconds.
        burningTime = (int) (System.currentTimeMillis() - downT) / 1000;
        mHandker.removeCallbacks(runnable);
        mWhetherRecord = false;
        recoderDialog.dismiss();
    }

    /**
     * downT is set before the ticker's first run reads it, and the flag is set before the thread
     * starts so the loop does not exit at once.
     */
    private void startRecord() {
        downT = System.currentTimeMillis();
        //显示Dialog
        recoderDialog.showAtLocation(miv_audio, Gravity.CENTER, 0, 0);

        mHandker.post(runnable);

        // Fixed cache path; addHeadData reads the same file back.
        pcmFile = new File(getExternalCacheDir().getPath(), "audioRecord.pcm");
        mWhetherRecord = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioRecord.startRecording();
                // The stream is closed automatically on any path out of the try block.
                try (FileOutputStream fos = new FileOutputStream(pcmFile)) {
                    byte[] buffer = new byte[mRecordBufferSize];
                    Log.e("tag", "run: 开始录制");
                    // Each pass reads up to one buffer from the recorder and appends the buffer to
                    // the file until stopRecord clears the flag.
                    while (mWhetherRecord) {
                        mAudioRecord.read(buffer, 0, buffer.length);
                        fos.write(buffer);
                        fos.flush();
                    }
                    Log.e("tag", "run: 暂停录制");

                    // Recording is stopped only after the loop ends, so the recorder stays running
                    // until the last chunk is written.
                    mAudioRecord.stop();
                    fos.flush();
                    fos.close();
                    // If the activity was destroyed while recording, onDestroy skipped the
                    // release, so it is done here.
                    if (isDestroyed()) {
                        mAudioRecord.release();
                    }
                    // Runs on this worker thread after the file is closed, so the WAV conversion
                    // reads a complete PCM file.
                    addHeadData();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mAudioRecord.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                    mAudioRecord.stop();
                }
            }
        }).start();
    }

    /**
     * Wraps the raw PCM in a WAV header with the recorder's format and passes the new file to
     * uploadAudioNote when done.
     */
    private void addHeadData() {
        pcmFile = new File(getExternalCacheDir().getPath(), "audioRecord.pcm");
        handlerWavFile = new File(getExternalCacheDir().getPath(), "audioRecord_handler.wav");

        PcmToWavUtil util = new PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        util.pcmToWav(pcmFile.toString(), handlerWavFile.toString(), new PcmToWavUtil.OnComplete() {
            @Override
            public void complete(String handlerWavFile) {
                uploadAudioNote(handlerWavFile);
            }
        });
    }

    /**
     * Supplies the level the dialog shows: nextInt(45) + 45 gives 45 to 89, not a level measured
     * from the microphone.
     */
    Random random = new Random();
    /**
     * Created during field setup, so it posts to the thread that builds the activity.
     */
    Handler mHandker = new Handler();
    /**
     * Ticker that updates the recording dialog every 200 ms and reschedules itself until
     * stopRecord removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (recoderDialog != null) {
                //每200毫秒刷新一次
                int level = random.nextInt(45) + 45;
                recoderDialog.setLevel(level);
                recoderDialog.setTime(System.currentTimeMillis() - downT);
                Log.e("tag", "随机数 =" + level);
                Log.e("tag", "录制时间 =" + (System.currentTimeMillis() - downT));
                mHandker.postDelayed(runnable, 200);
                // Stops at the 60-second mark: integer seconds equal 60 for any elapsed time from
                // 60000 to 60999 ms, a window the 200 ms ticks fall into.
                if ((System.currentTimeMillis() - downT) / 1000 == 60) {
                    stopRecord();
                }
            }
        }
    };
}
