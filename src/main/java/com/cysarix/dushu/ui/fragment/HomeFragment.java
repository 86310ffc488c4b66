/*
 * Runs the home tab. When a user is logged in, it fetches four things: a banner with a daily
 * motto, the recently read books, the weekly clock-in statistics and a paged list of the latest
 * notes. Each result is drawn into its own view; when logged out, those views are blanked instead.
 * Pull-to-refresh and event-bus messages trigger reloads, and the message type decides which
 * requests run again. Voice notes play through one shared MediaPlayer, and voice or image notes
 * can be turned into text through a server call or Baidu OCR; both paths end in
 * FileToTextActivity, whose result is written back into the list. A one-shot AMap location fix is
 * also started, and its position is saved to shared preferences.
 */
package com.cysarix.dushu.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.ui.PhotoListActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.RLog;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxFileCallBack;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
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
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;
import com.cysarix.dushu.ui.bean.HomeBannerBean;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;
import com.cysarix.dushu.utils.RangerEvent;
import com.cysarix.dushu.utils.SpacesItemDecorationYuo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, refresh and load-more listener. Views are bound in findViews. The
 * recent-reading adapter is built there too, but the note adapter is only built when the first
 * page of notes arrives.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    RecyclerView rcv_zuijin_yuede;
    LinearLayout iv_no_note_ui;
    ProgressDialog progress;
    SwipeRefreshLayout swipe;
    LinearLayout ll_text_size_ui;
    NoteListAdapter mNoteListAdapter;

    TextView tv_text_size;
    TextView tv_reading_time;
    TextView tv_book_num;
    TextView tv_lianxu_daka_day;
    TextView tv_home_meiri;
    Banner banner;
    RecyclerView rcv_zuixin_biji;
    ZuiJinReadingAdapter mZuiJinReadingAdapter;
    /**
     * The one list instance the recent-reading adapter is bound to. initZuiJinYuDuUi clears and
     * refills it in place instead of swapping it, so the adapter sees new rows after
     * notifyDataSetChanged.
     */
    List<ReadingBookListBean.ResultBean.BookListBean> zuiJinYueDuDatas = new ArrayList<>();
    /**
     * Null until the first note page arrives. A page-0 response replaces it with the response's
     * own list, and later pages append to it. Adapter click positions index straight into it.
     */
    List<GoReadingNoteBean.ResultBean.ReadingNotesBean> maxNewNoteDatas;
    /**
     * Zero-based page of the note list sent to the server. Refresh and the "updateNoteList" event
     * set it to 0, load-more advances it, and a failed page steps it back.
     */
    int page = 0;
    /**
     * Created in findViews, handed to NoteListAdapter and played from here, so both act on the
     * same player. Reset in onStop and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;//初始化音频播放多媒体



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab is hidden, a playing clip is stopped and reset, so audio does not go on
        // behind another tab. reset leaves the player idle, ready for the next setDataSource.
        if (!isVisibleToUser) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }

    @Override
    protected void findViews(View v, Bundle savedInstanceState) {
        // Subscribes this fragment so that RangerEvent.MainActivity posts reach onEventMainThread.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rcv_zuixin_biji = v.findViewById(R.id.rcv_zuixin_biji);
        banner = v.findViewById(R.id.banner);
        tv_home_meiri = v.findViewById(R.id.tv_home_meiri);
        swipe = v.findViewById(R.id.swipe);
        iv_no_note_ui = v.findViewById(R.id.iv_no_note_ui);
        tv_lianxu_daka_day = v.findViewById(R.id.tv_lianxu_daka_day);
        tv_book_num = v.findViewById(R.id.tv_book_num);
        tv_reading_time = v.findViewById(R.id.tv_reading_time);
        tv_text_size = v.findViewById(R.id.tv_text_size);
        ll_text_size_ui = v.findViewById(R.id.ll_text_size_ui);
        rcv_zuijin_yuede = v.findViewById(R.id.rcv_zuijin_yuede);
        v.findViewById(R.id.iv_in_new_msg).setOnClickListener(this);
        v.findViewById(R.id.iv_in_book_add).setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        // Passes the field list itself. initZuiJinYuDuUi clears it first, so addAll adds nothing;
        // the call only builds the empty RecyclerView setup before any data arrives.
        zuiJinYueDuDatas.clear();
        initZuiJinYuDuUi(zuiJinYueDuDatas);
        // The player exists before any request is made, so it is non-null by the time the note
        // adapter is built in a response callback.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Loads every section, or blanks them when no one is logged in.
        updateAllData();
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {
        // Location setup runs once here, apart from the view binding done in findViews.
        initLocation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        if (event.type.equals("all")) {
            updateAllData();
        } else if (event.type.equals("endReading")) {//结束阅读
            getRecent_reading_record();
            get_consecutive_clock_days(); // 本周连续天数
        } else if (event.type.equals("updateNoteList")) {     //更新全部笔记列表
            page = 0;
            latest_notes();
        }
    }

    private void updateAllData() {
        if (!isLogin()) {
            // maxNewNoteDatas is assigned only after mNoteListAdapter is built, so a non-null list
            // means the adapter exists too. The recent-reading adapter is built in findViews,
            // before this first runs.
            if (maxNewNoteDatas != null) {
                maxNewNoteDatas.clear();
                mNoteListAdapter.notifyDataSetChanged();
            }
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
            // Nothing will be requested on this path, so the refresh spinner is stopped here or it
            // would keep spinning.
            swipe.setRefreshing(false);
            return;
        }
        // The four requests are independent, and their callbacks may arrive in any order. Each
        // writes only to its own views.
        getBanner_mottoData();
        getRecent_reading_record();
        // The page is reset before latest_notes, so the response replaces the list instead of
        // appending to it.
        page = 0;
        latest_notes();
        get_consecutive_clock_days();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the server to transcribe the voice note at index. The request is sent on an AsyncTask
     * thread with the saved token, and the response is parsed on the main thread. Code 0 with a
     * non-empty joined text opens FileToTextActivity (request 101) and caches the text on the
     * note. Code 0 with no text shows a toast. Any other code shows the server message.
     */
    public void voice_recognition(int index) {
        HashMap map = new HashMap<>();
        map.put("notesId", maxNewNoteDatas.get(index).getNotesId());
        // progress is a shared field, also set by saveFile. If both run at once, only the most
        // recent dialog is reachable for dismissal.
        progress = new ProgressDialog(mContext);
        progress.setMessage("语音转文字中...");
        progress.show();
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(final String... params) {
                // HttpRequest.httpPost returns the response body synchronously, which is why it
                // runs inside doInBackground instead of on the main thread.
                final String response = HttpRequest.httpPost(NovateUtils.Url + "/baidu/voice_recognition", map, (String) SharedPreferencesUtil.getData(mContext, "token", ""));
                RLog.e("tag---", "原生网络请求ss" + response.toString());
                // Views, toasts and the adapter are touched only on the main looper, so the parse
                // and UI work is posted there from the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        AudioToTextBean audioToTextBean = new Gson().fromJson(response, AudioToTextBean.class);
                        if (audioToTextBean.getCode() == 0) {
                            if (audioToTextBean.getResult().getResult() == null) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                            } else {
                                // The pieces are joined with no separator, so ["hello ", "world"]
                                // becomes "hello world". A list of only empty strings joins to "",
                                // which takes the no-text branch.
                                StringBuffer sb = new StringBuffer();
                                for (String s : audioToTextBean.getResult().getResult()) {
                                    sb.append(s);
                                }
                                if (TextUtils.isEmpty(sb.toString())) {
                                    ToastUtils.Toast(mContext, "没有识别到文字");
                                } else {
                                    Intent intent = new Intent(mContext, FileToTextActivity.class);
                                    intent.putExtra("index", index);
                                    intent.putExtra("noteId", maxNewNoteDatas.get(index).getNotesId());
                                    intent.putExtra("toTexContent", sb.toString());
                                    // Request code 101 is matched in onActivityResult, which
                                    // stores the confirmed text as the note's textWord.
                                    // setToTextContent below only holds the raw transcript
                                    // meanwhile.
                                    startActivityForResult(intent, 101);
                                    maxNewNoteDatas.get(index).setToTextContent(sb.toString());
                                    mNoteListAdapter.notifyDataSetChanged();
                                }
                            }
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
     * Posts to a Handler on the calling thread, which is the main thread when called from a list
     * click. Any clip already loaded is dropped, and the given URL is played from the start. An
     * IOException is only logged, and the user sees nothing.
     */
    private void initMediaPlayer(final String media) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // reset returns the player to its idle state, which setDataSource requires
                    // even after a previous clip. prepareAsync returns at once, and start
                    // follows once the clip is ready.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(media);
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
        // Dispatches on the request code given to requestPermissions: 100 comes from the scan
        // button in onClick, and 10086 from initLocation.
        switch (requestCode) {
            case 100:
                // 权限请求被取消时结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(mContext, CaptureActivity.class), 78);
                } else {
                    Toast.makeText(mContext, "请授予权限！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 10086:
                // Starts locating once the location permission dialog is answered. startLocation
                // does nothing if the client was already destroyed.
                startLocation();
                break;
            default:

                break;
        }
    }


    /**
     * method name: getBanner_mottoData
     * method describe: 首页Banner数据
     */
    public void getBanner_mottoData() {
        final HashMap<String, Object> map = new HashMap<>();
        // The request body is empty. On code 0 the banners go to the banner widget and the motto
        // text to tv_home_meiri. Any other code is ignored without a message, while a transport
        // error shows a toast.
        NovateUtils.getInstance().Post(getContext(), "/home_page/banner_motto", map, new NovateUtils.setRequestReturn<HomeBannerBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(HomeBannerBean response) {
                if (response.getCode() == 0) {
                    handelBannerInfo(response.getResult().getBanners());
                    tv_home_meiri.setText(response.getResult().getContent());
                }
            }
        });
    }

    /**
     * method name: getRecent_reading_record
     * method describe: 最近阅读
     */
    private void getRecent_reading_record() {
        final HashMap<String, Object> map = new HashMap<>();
        // On code 0 the recent-reading list is replaced with the returned books. Any other code
        // leaves the current rows as they are.
        NovateUtils.getInstance().Post(getContext(), "/home_page/recent_reading_record", map, new NovateUtils.setRequestReturn<ReadingBookListBean>() {

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(ReadingBookListBean response) {
                if (response.getCode() == 0) {
                    initZuiJinYuDuUi(response.getResult().getBookList());
                }
            }
        });
    }

    /**
     * method name: get_consecutive_clock_days
     * method describe: 本周连续打卡数
     */
    private void get_consecutive_clock_days() {
        final HashMap<String, Object> map = new HashMap<>();
        // Fills the consecutive-day, book-count and hour counters. Also decides whether the
        // word-count row is shown, and saves that choice as "isSum" in shared preferences.
        NovateUtils.getInstance().Post(getContext(), "/home_page/get_consecutive_clock_days", map, new NovateUtils.setRequestReturn<AllResultBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(AllResultBean response) {
                if (response.getCode() == 0) {
                    // Concatenating with "" turns the getter's value into a String. setText then
                    // shows it as text, instead of treating an int as a string resource id.
                    tv_lianxu_daka_day.setText("" + response.getResult().getContinuousDay());
                    tv_book_num.setText("" + response.getResult().getBookQuantity());
                    tv_reading_time.setText("" + response.getResult().getHour());
                    // Example: a sumNumber of "" hides the row, empties the text and saves isSum
                    // false. A sumNumber of "1200" shows the row with "1200" and saves isSum true.
                    if (TextUtils.isEmpty(response.getResult().getSumNumber())) {
                        ll_text_size_ui.setVisibility(View.GONE);
                        tv_text_size.setText("");
                        SharedPreferencesUtil.saveData(mContext, "isSum", false);
                    } else {
                        ll_text_size_ui.setVisibility(View.VISIBLE);
                        SharedPreferencesUtil.saveData(mContext, "isSum", true);
                        tv_text_size.setText("" + response.getResult().getSumNumber());
                    }
                }
            }
        });
    }

    //最近阅读
    private void initZuiJinYuDuUi(List<ReadingBookListBean.ResultBean.BookListBean> bookList) {
        // The field list is cleared and refilled in place, because the adapter was given this
        // exact instance through setNewData on the first call.
        zuiJinYueDuDatas.clear();
        zuiJinYueDuDatas.addAll(bookList);
        // Only the first call builds the horizontal layout manager, the 30-unit spacing decoration
        // and the click listener. Later calls only notify, so decorations do not stack up on
        // repeated loads.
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
                        case R.id.img:
                            Intent intent = new Intent(mContext, ClockInActivity.class);
                            // The book id is sent as a String extra by concatenating with "". The
                            // position indexes the same list the adapter draws from.
                            intent.putExtra("bookId", "" + zuiJinYueDuDatas.get(position).getBookId());
                            intent.putExtra("bookName", zuiJinYueDuDatas.get(position).getTitle());
                            startActivity(intent);
                            break;
                    }
                }
            });
        } else {
            mZuiJinReadingAdapter.notifyDataSetChanged();
        }
    }

    //展示笔记列表
    private void latest_notes() {
        HashMap map = new HashMap<>();
        // The page number is sent as a string form field.
        map.put("page", "" + page);
        NovateUtils.getInstance().Post(getContext(), "/home_page/latest_notes", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                // Both failure and success stop the pull-to-refresh spinner, since either may end
                // a refresh.
                swipe.setRefreshing(false);
                // onLoadMoreRequested increments page before the request, so a failure steps it
                // back and the footer offers a retry that asks for the same page again. Page never
                // goes below 0.
                if (page > 0) {
                    page--;
                    mNoteListAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(GoReadingNoteBean response) {
                swipe.setRefreshing(false);
                if (response.getCode() == 0) {
                    initMaxNewNoteUi(response.getResult().getReadingNotes());

                } else if (page > 0) {
                    page--;
                    mNoteListAdapter.loadMoreFail();
                }
            }
        });
    }

    private void initMaxNewNoteUi(List<GoReadingNoteBean.ResultBean.ReadingNotesBean> readingNotes) {
        // The first call builds the adapter and wires load-more, the shared player and all click
        // handlers. Later calls only feed data into it.
        if (mNoteListAdapter == null) {
            mNoteListAdapter = new NoteListAdapter();
            rcv_zuixin_biji.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_zuixin_biji.setAdapter(mNoteListAdapter);
            mNoteListAdapter.setOnLoadMoreListener(this, rcv_zuixin_biji);
            mNoteListAdapter.disableLoadMoreIfNotFullPage();
            // Gives the adapter the fragment's MediaPlayer, so playback from rows and stops from
            // the fragment act on one player.
            mNoteListAdapter.setMediaPlayer(mediaPlayer);

            mNoteListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // ButtonUtils.isFastDoubleClick drops a tap that follows the previous one too
                    // quickly, so one tap opens one screen.
                    if (!ButtonUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(mContext, MoerTextNoteActivity.class);
                        intent.putExtra("type", maxNewNoteDatas.get(position).getType());
                        // Note types: "1" sends its content as the text. "2" sends textWord as the
                        // text, its content as audioUrl and burning_time as audioTime. "3" sends
                        // textWord and its content as imgUrl. Any other type opens the screen with
                        // only the type extra.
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
                        startActivity(intent);

                    }
                }
            });


            mNoteListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        // Opens the photo viewer with a one-item list holding the note's content,
                        // marked with type "string".
                        case R.id.img_biji:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                ArrayList<String> data = new ArrayList<>();
                                data.add(maxNewNoteDatas.get(position).getContent());
                                Intent intent = new Intent(mContext, PhotoListActivity.class);
                                intent.putExtra("type", "string");
                                intent.putStringArrayListExtra("data", data);
                                startActivity(intent);
                            }
                            break;
                        case R.id.tv_is_to_str:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Type "2" goes to server transcription. Type "3" is first
                                // downloaded by saveFile and then read by OCR. Other types do
                                // nothing.
                                if (maxNewNoteDatas.get(position).getType().equals("2")) {     //语音资料
                                    voice_recognition(position);

                                } else if (maxNewNoteDatas.get(position).getType().equals("3")) { //图片资料
                                    saveFile(position, "linshi.jpg");
                                }
                            }
                            break;
                        case R.id.yuyin_biji:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Toggles playback. A tap while anything is playing pauses it,
                                // even when the tapped note is a different one. Otherwise the
                                // tapped clip is reloaded and started from the beginning, not
                                // resumed.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                } else initMediaPlayer(maxNewNoteDatas.get(position).getContent());
                            }
                            break;
                        case R.id.tv_del_note:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Deletion is asked for through a confirm dialog, and only the
                                // confirm button sends the request.
                                popuDelNote(position);
                            }
                            break;
                    }
                }
            });

        }

        // Page 0 swaps in the response list and shows either the list or the empty placeholder.
        // Later pages append to it, and the placeholder state set by page 0 stays.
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

        // More than nine notes means there may be another page. Example: 10 notes calls
        // loadMoreComplete, so scrolling can ask for the next page; 7 notes calls loadMoreEnd and
        // shows the end footer.
        if (readingNotes.size() > 9) {
            mNoteListAdapter.loadMoreComplete();
        } else {
            mNoteListAdapter.loadMoreEnd();
        }
    }


    /**
     * method name: handelBannerInfo
     * method describe: 处理BannerInfo
     *
     * @param result
     */
    private void handelBannerInfo(List<HomeBannerBean.ResultBean.BannersBean> result) {
        List<HomeBannerBean.ResultBean.BannersBean> tempList = new ArrayList<>();
        tempList.addAll(result);
        // Slides advance every 4000 ms. setImages gets the bean objects themselves, so the loader
        // casts each path back to BannersBean and loads its pic_url.
        banner.setDelayTime(4000);
        banner.setImages(result);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                HomeBannerBean.ResultBean.BannersBean item = (HomeBannerBean.ResultBean.BannersBean) path;
                ImageLoaderUtils.loadCache_2(mContext, item.getPic_url(), imageView, 0);
            }
        });
        // start must follow setImages and setImageLoader, since it begins drawing and autoplay
        // with them.
        banner.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The message center opens whether or not a user is logged in.
            case R.id.iv_in_new_msg:
                startActivity(new Intent(mContext, NewMsgActivity.class));  //进入 消息中心
                break;
            case R.id.iv_in_book_add:
                // Adding a book needs a logged-in user, then both camera and storage permissions.
                // With both granted, the scanner opens with request 78. Otherwise both are
                // requested with code 100, which onRequestPermissionsResult answers.
                if (!isLogin()) {
                    toLoginPopu();
                    return;
                }
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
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
        // The reset also covers the logged-out path of updateAllData, which returns before its own
        // reset.
        page = 0;
        updateAllData();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request goes out, and latest_notes undoes it when the
        // page fails.
        page++;
        // Turns load-more back on before the next page is requested, so the footer can show
        // loading again.
        mNoteListAdapter.setEnableLoadMore(true);
        latest_notes();
    }

    /**
     * Position 1 opens LoginActivity. Position 0 only closes the dialog.
     */
    private void toLoginPopu() {
        new PromptDialog(mContext, "是否去登录？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String content, int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        startActivity(new Intent(mContext, LoginActivity.class));
                        break;
                }
            }
        }).showDialog();
    }

    /**
     * The note id is sent as "noteId". The row at index is removed only after the server answers
     * with code 0; any other code shows the server message and the list stays unchanged.
     */
    public void delete_notes(int index) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("noteId", maxNewNoteDatas.get(index).getNotesId());
        NovateUtils.getInstance().Post(mContext, "/bookrack/delete_notes", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean reponse) {
                if (reponse.getCode() == 0) {
                    ToastUtils.Toast(mContext, "删除成功");
                    // remove by int index drops the row at that position. The index was captured
                    // when the delete dialog was opened.
                    maxNewNoteDatas.remove(index);
                    mNoteListAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.Toast(mContext, reponse.getMsg());
                }
            }
        });
    }

    private void popuDelNote(final int i) {
        new PromptDialog(mContext, "是否删除？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String content, int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        // Position 1 deletes the note at i. Position 0 only closes the dialog.
                        delete_notes(i);
                        break;
                }
            }
        }).showDialog();
    }


    /**
     * Downloads the image note's content with Novate into "dushu" under external storage, using
     * the given file name. Every call therefore writes the same file. The progress dialog set up
     * here stays open through OCR, and it is dismissed by a download error, a cancel, an OCR token
     * error or the OCR result.
     */
    private void saveFile(final int index, final String vFileName) {
        progress = new ProgressDialog(mContext);
        progress.setMessage("正在图片转文字");
        progress.show();
        Novate novate = new Novate.Builder(mContext)
                .connectTimeout(30)
                .baseUrl("http://192.168.0.145:9002")
                .addLog(true)
                .build();
        // The note's content is passed as the URL of the GET, with no query parameters.
        novate.rxGet(maxNewNoteDatas.get(index).getContent(),
                new HashMap(),
                new RxFileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dushu", vFileName) {
                    @Override
                    public void onNext(Object tag, File file) {
                        // The saved file is handed on only after the download has finished writing
                        // it.
                        imgFileToText(index, file);
                    }

                    @Override
                    public void onError(Object tag, com.tamic.novate.Throwable e) {
                        progress.dismiss();
                        ToastUtils.Toast(mContext, e.getMessage());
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

    /**
     * Baidu OCR needs an access token first, so recognition starts only inside the token callback.
     * A token failure shows its message and stops there.
     */
    private void imgFileToText(final int index, File file) {

// 获取access token，拿到后再识别
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                GeneralBasicParams param = new GeneralBasicParams();
                // Direction detection lets OCR read text in a rotated picture.
                param.setDetectDirection(true);
                param.setImageFile(file);

                OCR.getInstance(mContext).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
                    @Override
                    public void onResult(GeneralResult result) {
                        // Recognized words are joined with no separator, so "Hello" and "World"
                        // become "HelloWorld".
                        StringBuffer sd = new StringBuffer();
                        for (WordSimple wordSimple : result.getWordList()) {
                            sd.append(wordSimple.getWords());
                        }
                        Intent intent = new Intent(mContext, FileToTextActivity.class);
                        intent.putExtra("index", index);
                        intent.putExtra("noteId", maxNewNoteDatas.get(index).getNotesId());
                        intent.putExtra("toTexContent", sd.toString());
                        // Follows the same flow as voice notes: request 101 opens the confirm
                        // screen, and the raw text is cached on the note meanwhile.
                        startActivityForResult(intent, 101);
                        maxNewNoteDatas.get(index).setToTextContent(sd.toString());
                        mNoteListAdapter.notifyDataSetChanged();
                        RLog.e("tag", "sd = " + sd.toString());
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
        // Only RESULT_OK with request 101 is handled. The returned index defaults to 0 when
        // missing, and the confirmed text becomes that note's textWord.
        super.onActivityResult(requestCode, resultCode, data);
        //setResult 后回调
        if (resultCode == Activity.RESULT_OK) {
            //识别的文件是转换后的文字
            if (requestCode == 101) {
                int index = data.getIntExtra("index", 0);
                maxNewNoteDatas.get(index).setTextWord(data.getStringExtra("toTexContent"));
                mNoteListAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location is torn down first. The player is then stopped and released and can't be used
        // again, so findViews makes a new one when views are rebuilt.
        destroyLocation();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private void destroyLocation() {
        // Both fields are nulled, so a later startLocation call, for example from a late
        // permission result, does nothing.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中必须调用AMapLocationClient的onDestroy()
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void startLocation() {
        if (null != locationClient) {
            // The option is applied again before starting, because startLocation may run later
            // from the permission result.
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * getActivity() must be non-null here, since the client is built with the application context.
     * If location permissions are missing, they are requested with code 10086 on Android M and up,
     * and the method returns without starting.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 初始化定位参数
        locationOption = getDefaultOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        try {
            // 缺少定位权限时先申请权限
            List<String> permissionList = getPermissionList((Activity) mContext);
            if (permissionList.size() > 0) {
                // Below Android M, runtime requests are not made. The method still returns, so
                // locating does not start on that path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionList.toArray(new String[permissionList.size()]), 10086);
                }
                return;
            }
        } catch (Exception e) {
        }
        // 启动定位
        startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Sets a high-accuracy, single-fix request with a 30000 ms network timeout, cache off and
        // address lookup on. The listener saves the address, city and district.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);  //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setGpsFirst(false); //可选，设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(30000);  //可选，设置网络请求超时时间
        mOption.setInterval(2000);  //可选，设置定位间隔
        mOption.setNeedAddress(true);   //可选，设置是用地址信息
        mOption.setOnceLocation(true);  //可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);   //可选，设置是否等待wifi刷新
        // setLocationProtocol is a static setter, so it applies to every location client in the
        // process, not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); //可选， 设置网络请求的协议。可选HTTP或者HTTPS
        mOption.setSensorEnable(false); //可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(false); //可选，设置是否使用缓存定位
        return mOption;
    }

    /**
     * 需要进行检测的权限数组
     */

    public List<String> getPermissionList(Activity activity) {
        // Returns only the location permissions not yet granted, fine before coarse. An empty list
        // means both are granted.
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return permissionList;
    }

    /**
     * Builds a multi-line report for the log in both outcomes. Only error code 0 also saves
     * coordinates and address fields to shared preferences. A null result is only logged.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
                StringBuffer sb = new StringBuffer();
                if (loc.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");

                    sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + loc.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + loc.getSatellites() + "\n");
                    sb.append("国    家    : " + loc.getCountry() + "\n");
                    sb.append("省            : " + loc.getProvince() + "\n");
                    sb.append("市            : " + loc.getCity() + "\n");
                    sb.append("城市编码 : " + loc.getCityCode() + "\n");
                    sb.append("区            : " + loc.getDistrict() + "\n");
                    sb.append("区域 码   : " + loc.getAdCode() + "\n");
                    sb.append("地    址    : " + loc.getAddress() + "\n");
                    sb.append("兴趣点    : " + loc.getPoiName() + "\n");

                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }

                // The quality report is appended after either branch, so a failed fix is logged
                // with its report too.
                String location = sb.append("***定位质量报告***").append("\n")
                        .append("* WIFI开关：").append(loc.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n")
                        .append("* GPS星数：").append(loc.getLocationQualityReport().getGPSSatellites()).append("\n")

                        .append("* 网络类型：" + loc.getLocationQualityReport().getNetworkType()).append("\n")
                        .append("* 网络耗时：" + loc.getLocationQualityReport().getNetUseTime()).append("\n")
                        .append("****************").append("\n")
                        .toString();
                //保存定位结果（仅定位成功时，失败时保留上次的位置）
                if (loc.getErrorCode() == 0) {
                    // Values are stored as strings through "" + value, so the longitude 116.4 is
                    // saved as "116.4", and readers must parse them back. The ad code is saved
                    // under "areaId" and the district under "areaName".
                    SharedPreferencesUtil.saveData(mContext, "Longitude", loc.getLongitude() + "");
                    SharedPreferencesUtil.saveData(mContext, "Latitude", loc.getLatitude() + "");
                    SharedPreferencesUtil.saveData(mContext, "cityName", loc.getCity() + "");
                    SharedPreferencesUtil.saveData(mContext, "areaId", loc.getAdCode() + "");
                    SharedPreferencesUtil.saveData(mContext, "areaName", loc.getDistrict() + "");
                    SharedPreferencesUtil.saveData(mContext, "detailedAddress", loc.getAddress() + "");
                }
                RLog.e("RegionFindDoctorActivity", location);
            } else {
                RLog.e("RegionFindDoctorActivity", "定位失败，loc is null");
            }
        }
    };
    /**
     * Set by initLocation and cleared by destroyLocation. startLocation and destroyLocation read
     * both of these fields.
     */
    private AMapLocationClientOption locationOption = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment resets the player, which drops any clip. The next row tap must go
        // through initMediaPlayer again.
        mediaPlayer.reset();
    }
}
