/*
 * Shows the user's notes in a paged, pull-to-refresh list and lets the user add text, picture or
 * voice notes, delete notes, and turn voice or picture notes into text. Listing, adding and
 * deleting go through NovateUtils posts, and every successful add resets page to 0 and reloads, so
 * initRecDataUi replaces mDatas instead of appending to it. A voice note flows from getPermission
 * through initAudioRecord and startRecord, whose worker thread writes 16 kHz mono 16-bit PCM to a
 * cache file until stopRecord clears mWhetherRecord; addHeadData then converts that file to WAV
 * and uploadAudioNote sends it. Conversions to text open FileToTextNotepadActivity with request
 * code 101, and onActivityResult writes the returned text back into mDatas at the index it was
 * given.
 */
package com.cysarix.dushu.ui.activity.me;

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
import android.widget.LinearLayout;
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
import com.cysarix.dushu.ui.adapter.me.NotepadAdapter;
import com.cysarix.dushu.ui.bean.AudioToTextBean;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.NotepadBean;
import com.cysarix.dushu.ui.bean.UpImgBean;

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
 * 记事本
 *
 */
public class NotepadActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    RecyclerView rcv_notepad_list;
    SwipeRefreshLayout swipe;
    LinearLayout ll_no_data_ui;

    /**
     * The one list the adapter shows, since page 0 hands this same list to setNewData. Positions
     * from adapter callbacks therefore index straight into it.
     */
    List<NotepadBean.ResultBean.NotepadListBean> mDatas = new ArrayList<>();
    NotepadAdapter mNotepadAdapter;

    private MediaPlayer mediaPlayer;
    /**
     * Zero-based page number sent to the list request. onLoadMoreRequested increments it before
     * loading, failures step it back, and refreshes and adds reset it to 0.
     */
    int page = 0;
    private PopupWindow popuAddNotepad;
    private TakingPicturesPopupWindow picturesPopupWindow;

    /**
     * Written on the main thread by startRecord and stopRecord and read by the recording thread's
     * loop, so it is volatile and the loop sees the change.
     */
    private volatile boolean mWhetherRecord;
    /**
     * Used as the AudioRecord buffer size and as the size of each read. At 16000 samples per
     * second, mono, 2 bytes per sample (32000 bytes per second), 3072 bytes hold 96 ms of sound.
     */
    private int mRecordBufferSize = 3072;
    private AudioRecoderDialog recoderDialog;
    /**
     * Wall-clock start of the current recording in milliseconds. The ticker and stopRecord both
     * measure elapsed time from it.
     */
    private long downT;
    /**
     * Feeds only the level shown by the ticker. The level is not measured from the audio.
     */
    Random random = new Random();
    /**
     * Created with the activity on the main thread, so the ticker runnable posted to it runs on
     * the main thread and may touch the dialog.
     */
    Handler mHandker = new Handler();
    /**
     * Raw PCM output in the external cache dir under a fixed name, so each recording overwrites
     * the one before it.
     */
    private File pcmFile;
    private File handlerWavFile;
    private AudioRecord mAudioRecord;

    /**
     * Shared by the audio upload, voice recognition and picture-to-text paths. Each path assigns a
     * new dialog here, and its callbacks dismiss whichever dialog is current.
     */
    ProgressDialog progress;
    private View prompt_box;
    /**
     * Whole seconds of the last recording, set in stopRecord. Uploads under 4 seconds are refused,
     * and the value is sent with the audio file.
     */
    private int burningTime;


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_notepad;
    }


    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_notepad).setOnClickListener(this);
        findViewById(R.id.tv_add_pic).setOnClickListener(this);
        findViewById(R.id.tv_add_audio).setOnClickListener(this);

        rcv_notepad_list = findViewById(R.id.rcv_notepad_list);
        ll_no_data_ui = findViewById(R.id.ll_no_data_ui);
        swipe = findViewById(R.id.swipe);

        swipe.setOnRefreshListener(this);
        // One player is made here and given to the adapter when the adapter is built, so all list
        // items share it until onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The dialog's end callback is one of three ways recording stops. The others are the
        // 60-second limit in the ticker and leaving the screen (onDestroy).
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
        // First load; page is still 0, so the list is filled rather than appended to.
        getNotepad_list();
    }


    @Override
    protected void onResume() {
        // Paired with onPageEnd in onPause so the analytics agent can time the visit.
        super.onResume();
    //统计
        MobclickAgent.onPageStart("记事本页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("记事本页面");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_audio:
                // The fast-double-click guard keeps rapid taps from starting a second permission
                // request, popup or upload.
                if (!ButtonUtils.isFastDoubleClick()) {
                    getPermission();
                }
                break;
            case R.id.tv_add_notepad:
                if (!ButtonUtils.isFastDoubleClick()) {
                    // The popup is rebuilt on every tap, so the text field always opens empty.
                    initpopu_AddNotepad();
                    popuAddNotepad.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.tv_add_pic:
                if (!ButtonUtils.isFastDoubleClick()) {
                    upPicNotePopu();
                    picturesPopupWindow.show(ll_no_data_ui, true);
                }
                break;
        }
    }

    /**
     * 记事本列表
     */
    public void getNotepad_list() {
        HashMap<String, Object> map = new HashMap<>();
        // The page number is sent as a string.
        map.put("page", page + "");

        NovateUtils.getInstance().Post(mContext, "/notepad/notepad_list", map, new NovateUtils.setRequestReturn<NotepadBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // Undo the increment made in onLoadMoreRequested and mark the load-more failed, so
                // a tap on its footer asks for the same page again. A refresh (page 0) is never
                // pushed below zero.
                if (page > 0) {

                    page--;
                    mNotepadAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(NotepadBean data) {
                swipe.setRefreshing(false);
                // A code of 0 means success here and in every other response handled in this
                // class.
                if (data.getCode() == 0) {
                    initRecDataUi(data.getResult().getNotepadList());
                } else {
                    ToastUtils.Toast(mContext, data.getMsg());
                    if (page > 0) {

                        page--;
                        mNotepadAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Builds the adapter and its listeners on the first response only, then merges the returned
     * page. A page of 10 or more items calls loadMoreComplete so scrolling can fetch the next
     * page; 9 or fewer calls loadMoreEnd. For example, pages of 10 and then 4 items give 14 rows
     * and end paging.
     */
    private void initRecDataUi(List<NotepadBean.ResultBean.NotepadListBean> data) {

        //初始化 Adapter
        if (mNotepadAdapter == null) {
            mNotepadAdapter = new NotepadAdapter();
            rcv_notepad_list.setLayoutManager(new LinearLayoutManager(mContext));

            rcv_notepad_list.setAdapter(mNotepadAdapter);
            mNotepadAdapter.setMediaPlayer(mediaPlayer);
            mNotepadAdapter.setOnLoadMoreListener(this, rcv_notepad_list);
            mNotepadAdapter.disableLoadMoreIfNotFullPage();
            mNotepadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!ButtonUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(mContext, MoerTextNotepadActivity.class);
                        // For type 2 the item's content is sent as imgUrl, and for type 3 as
                        // audioUrl, with textWord as the note text. For type 1 the content itself
                        // is the text. Any other type sends only type, noteId and index.
                        intent.putExtra("type", mDatas.get(position).getType() + "");
                        intent.putExtra("noteId", mDatas.get(position).getNoteId());
                        // The position goes along so onActivityResult can find the same item when
                        // the result comes back.
                        intent.putExtra("index", position);
                        switch (mDatas.get(position).getType()) {
                            case 1:
                                intent.putExtra("noteText", mDatas.get(position).getContent());
                                break;
                            case 2:
                                intent.putExtra("noteText", mDatas.get(position).getTextWord());
                                intent.putExtra("imgUrl", mDatas.get(position).getContent());
                                break;
                            case 3:
                                intent.putExtra("noteText", mDatas.get(position).getTextWord());
                                intent.putExtra("audioUrl", mDatas.get(position).getContent());
                                intent.putExtra("audioTime", mDatas.get(position).getBurning_time());
                                break;
                        }
                        // All three launches here and both conversion screens use request code
                        // 101, so onActivityResult handles their results the same way.
                        startActivityForResult(intent, 101);
                    }
                }
            });
            mNotepadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                    switch (view.getId()) {
                        case R.id.tv_is_to_str:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Type 3 is converted by the server; type 2 is downloaded and read
                                // by the OCR SDK on the device. Other types ignore the tap.
                                if (mDatas.get(position).getType() == 3) {
                                    voice_recognition(position);
                                } else if (mDatas.get(position).getType() == 2) {
                                    saveFile(position, "linshi.jpg");
                                }
                            }
                            break;
                        case R.id.img_biji:
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // The viewer gets a one-item list holding the note's content, with
                                // type "string" marking the entries as strings.
                                ArrayList<String> data = new ArrayList<>();
                                data.add(mDatas.get(position).getContent());
                                Intent it = new Intent(mContext, PhotoListActivity.class);
                                it.putExtra("type", "string");
                                it.putStringArrayListExtra("data", data);
                                startActivity(it);
                            }
                            break;
                        case R.id.tv_del_note:
                            // The bean itself is passed, not its position, so a list that changes
                            // while the dialog is open cannot point the delete at another note.
                            popuDelNotepad(mDatas.get(position));
                            break;

                    }
                }
            });

        }

        // A refresh or an add (page 0) replaces the contents of mDatas; a load-more appends to
        // them.
        if (page == 0) {//下拉刷新
            mDatas.clear();
            mDatas.addAll(data);
            mNotepadAdapter.setNewData(mDatas);
        } else {
            mDatas.addAll(data);
            mNotepadAdapter.notifyDataSetChanged();
        }


        // A page of more than 9 items is treated as full, and the server may have more.
        if (data.size() > 9) {

            mNotepadAdapter.loadMoreComplete();
        } else {
            mNotepadAdapter.loadMoreEnd();
        }
        // The empty view shows only when no notes are held, whatever page was just loaded.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page and drops any load-more position.
        page = 0;
        getNotepad_list();
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        // Load-more is turned back on before the request, because an earlier loadMoreEnd or
        // failure may have turned it off.
        mNotepadAdapter.setEnableLoadMore(true);
        getNotepad_list();
    }

    private void popuDelNotepad(NotepadBean.ResultBean.NotepadListBean note) {
        PromptDialog promptDialog = new PromptDialog(mContext, "是否删除？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String str, int which) {
                // Only which == 1 deletes; 0 and any other value close the dialog and do nothing.
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        //删除
                        delete_notepad(note);
                        break;
                }
            }
        });
        promptDialog.showDialog();
    }

    public void delete_notepad(NotepadBean.ResultBean.NotepadListBean note) {
        HashMap<String, Object> map = new HashMap<>();
        // The note was taken when the dialog opened. That same note is removed, wherever it now
        // is in the list, only after the server confirms the delete.
        map.put("noteId", note.getNoteId());

        NovateUtils.getInstance().Post(mContext, "/notepad/delete_notepad", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean data) {
                if (data.getCode() == 0) {
                    ToastUtils.Toast(mContext, "删除成功");
                    mDatas.remove(note);
                    mNotepadAdapter.notifyDataSetChanged();
                    // Deleting the last note brings back the empty view.
                    if (mDatas.size() == 0) {
                        ll_no_data_ui.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_data_ui.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.Toast(mContext, data.getMsg());
                }
            }
        });
    }

    /**
     * 添加文字记事本
     *
     * @param content
     */
    private void upNotepad(String content) {
        Map<String, Object> map = new HashMap<>();
        // The caller has already trimmed the text and rejected blank input.
        map.put("content", content);
        NovateUtils.getInstance().Post(mContext, "/notepad/add_notepad", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean data) {
                if (data.getCode() == 0) {
                    //统计
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("记事本", "用户添加记事本次数");
                    MobclickAgent.onEventObject(mContext, "jishiben", eventMap);
                    ToastUtils.Toast(mContext, "添加成功");
                    // Reloading from page 0 makes the new note appear and replaces everything
                    // loaded so far.
                    page = 0;
                    getNotepad_list();
                } else {
                    ToastUtils.Toast(mContext, data.getMsg());
                }
            }
        });
    }

    /**
     * 录音笔记上传
     */
    private void uploadAudioNote(String path) {
        // This method is reached from the recording thread through addHeadData, so the toast and
        // dialog are posted to the main looper rather than shown here.
        Runnable showThread = new Runnable() {
            @Override
            public void run() {
                try {
                    // Seconds are truncated: a 3900 ms recording gives 3 and is refused, while
                    // 4000 ms gives 4 and is uploaded.
                    if (burningTime < 4) {
                        ToastUtils.Toast(mContext, "录音过短,请重新录制");
                        return;
                    }
                    progress = new ProgressDialog(mContext);
                    progress.setMessage("正在上传语音...");
                    progress.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(showThread);
        // The same check is repeated on the calling thread because the posted runnable's return
        // cannot stop the upload below.
        if (burningTime < 4) return;
        Map<String, Object> map = new HashMap<>();

        // The length in seconds goes up as a form field beside the multipart audio file.
        map.put("burningTime", burningTime);
        File file = new File(path);

        NovateUtils.getInstance().getNovate(mContext).call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).uploadAudioNotepad(NovateUtils.getPartAudio("file", file), map), new FileBaseSubscriber<UpImgBean>(null) {

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "请重新上传语音:" + e.getMessage().toString());
                // The dialog is closed on failure here and on any response in onNext, and only
                // when it was created and is showing.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onNext(UpImgBean bean) {

                if (bean.getCode() == 0) {
                    //统计
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("记事本", "用户添加记事本次数");
                    MobclickAgent.onEventObject(mContext, "jishiben", eventMap);

                    ToastUtils.Toast(mContext, "上传语音成功");
                    page = 0;
                    getNotepad_list();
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
     * 录音转文字
     */
    public void voice_recognition(int index) {

        // The note id is read on the main thread before the task starts, so the background thread
        // never touches mDatas.
        HashMap<String, Object> map = new HashMap<>();
        map.put("noteId", mDatas.get(index).getNoteId());


        progress = new ProgressDialog(mContext);
        progress.setMessage("语音转文字中...");
        progress.show();
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // A blocking request on the task's background thread, carrying the token stored in
                // preferences, or an empty string when none is stored.
                String response = HttpRequest.httpPost(NovateUtils.Url + "/notepad/voice_recognition", map, (String) SharedPreferencesUtil.getData(mContext, "token", ""));

                RLog.e("tag---", "原生网络请求ss" + response.toString());
                // The reply is parsed and shown on the main looper because it closes the dialog,
                // shows toasts, starts an activity and changes the adapter.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        AudioToTextBean bean = new Gson().fromJson(response, AudioToTextBean.class);


                        if (bean.getCode() == 0) {

                            // A missing result list and a list whose joined text is empty both end
                            // with the same "no text" toast.
                            if (bean.getResult().getResult() == null) {
                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }

                            // The recognized pieces are joined with no separator between them.
                            StringBuffer sb = new StringBuffer();
                            for (String s : bean.getResult().getResult()) {
                                sb.append(s);
                            }
                            if (TextUtils.isEmpty(sb.toString())) {

                                ToastUtils.Toast(mContext, "没有识别到文字");
                                return;
                            }

                            Intent intent = new Intent(mContext, FileToTextNotepadActivity.class);
                            intent.putExtra("index", index);
                            intent.putExtra("noteId", mDatas.get(index).getNoteId());
                            intent.putExtra("toTexContent", sb.toString());
                            startActivityForResult(intent, 101);

                            // The text is also kept on the item and the list refreshed, so it
                            // shows even before the opened screen returns.
                            mDatas.get(index).setToTextContent(sb.toString());
                            mNotepadAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.Toast(mContext, bean.getMsg());
                        }
                    }
                });


                return response;
            }
        }.execute();

    }

    //--------------------------------添加图片笔记------------------------------------------------------------------


    private void upPicNotePopu() {
        // A new popup is made on every tap; its callback hands back the path of the chosen or
        // taken picture.
        picturesPopupWindow = new TakingPicturesPopupWindow(mContext);
        picturesPopupWindow.initGalleryFinal();
        picturesPopupWindow.setOnCameraClickListener(new TakingPicturesPopupWindow.onCameraClickListener() {
            @Override
            public void onReturnPicture(String path) {
                uploadPicNote(path);
            }

        });


    }

    private void uploadPicNote(String path) {
        File file = new File(path);
        // The picture goes up as a single multipart part named "file". No progress dialog is shown
        // for this upload.
        NovateUtils.getInstance().getNovate(mContext).call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).uploadPicNotepad(NovateUtils.getPart("file", file)), new FileBaseSubscriber<UpImgBean>(null) {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "请重新上传图片:" + e.getMessage().toString());
            }

            @Override
            public void onNext(UpImgBean bean) {

                if (bean.getCode() == 0) {
                    //统计
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("记事本", "用户添加记事本次数");
                    MobclickAgent.onEventObject(mContext, "jishiben", eventMap);

                    // A successful upload reloads from page 0 so the new picture note appears.
                    page = 0;
                    getNotepad_list();
                } else {
                    ToastUtils.Toast(mContext, "请重新上传图片");
                }

            }
        });

    }
    //-------------------------------------------------------------------------------------------------------------------

    /**
     * 添加文字记事本
     */
    private void initpopu_AddNotepad() {
        // 一个自定义的布局，作为显示的内容
        prompt_box = getLayoutInflater().inflate(R.layout.popu_add_notepad, null);
        // The empty listeners make the box and ll_ui clickable, so taps on them are consumed
        // rather than passed to views behind them.
        prompt_box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        TextView tv_tijiao = prompt_box.findViewById(R.id.tv_tijiao);
        EditText et_notepad_content = prompt_box.findViewById(R.id.et_notepad_content);
        prompt_box.findViewById(R.id.ll_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is blank after trimming shows a toast and leaves the popup open.
                if (TextUtils.isEmpty(et_notepad_content.getText().toString().trim())) {
                    ToastUtils.Toast(mContext, "请输入记事本内容");
                    return;
                }
                upNotepad(et_notepad_content.getText().toString().trim());

                // The popup closes at once; success or failure of the add is reported later by
                // toast.
                popuAddNotepad.dismiss();
            }
        });

        // A full-screen, focusable popup, so the EditText can take keyboard input.
        popuAddNotepad = new PopupWindow(prompt_box,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popuAddNotepad.setFocusable(true);
        popuAddNotepad.setAnimationStyle(R.style.ActionSheetDialogStyle);
        ColorDrawable dw = new ColorDrawable(0x32000000);
        popuAddNotepad.setBackgroundDrawable(dw);
        popuAddNotepad.setOutsideTouchable(true);

    }

    /**
     * 获取权限
     */
    private void getPermission() {
        // All three permissions are asked for together, and recording starts only when they are
        // granted.
        AndPermission.with(mContext).permission(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ).onGranted(permissions -> {
            // 权限同意
            initAudioRecord();
        }).onDenied(permissions -> {
            // 权限拒绝
            ToastUtils.Toast(mContext, "请同意录音权限");
        }).start();
    }


    /**
     * 初始化录音音频类
     */
    private void initAudioRecord() {
        // The recorder is made once and reused for later recordings. The recording thread or
        // onDestroy releases it.
        if (null == mAudioRecord) {
            // These rate, channel and encoding values must match the PcmToWavUtil built in
            // addHeadData, or the WAV header would describe the raw samples wrongly.
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecordBufferSize);
        }
        // 开始录音
        startRecord();


    }

    private void stopRecord() {
        // The cast applies before the division, and integer division truncates: 59999 ms gives 59.
        burningTime = (int) (System.currentTimeMillis() - downT) / 1000;
        // The ticker is removed before the flag is cleared, so no later tick calls stopRecord
        // again.
        mHandker.removeCallbacks(runnable);
        mWhetherRecord = false;
        recoderDialog.dismiss();

    }

    private void startRecord() {

        // downT is set before the first tick is posted, so the first elapsed time shown is near
        // zero.
        downT = System.currentTimeMillis();
        recoderDialog.showAtLocation(ll_no_data_ui, Gravity.CENTER, 0, 0);

        mHandker.post(runnable);
        // A FileOutputStream truncates the file, so each recording starts from an empty file.
        pcmFile = new File(getExternalCacheDir().getPath(), "audioRecord.pcm");

        mWhetherRecord = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Recording starts on this worker thread, and every read below blocks here rather
                // than on the main thread.
                mAudioRecord.startRecording();
                try (FileOutputStream out = new FileOutputStream(pcmFile)) {
                    byte[] buffer = new byte[mRecordBufferSize];
                    Log.e("tag", "run: 开始录制");
                    // The loop runs until stopRecord clears mWhetherRecord on the main thread,
                    // from the dialog's end callback, the 60-second limit or onDestroy.
                    while (mWhetherRecord) {
                        // Each pass writes the whole buffer to the file and flushes it.
                        mAudioRecord.read(buffer, 0, buffer.length);
                        out.write(buffer);
                        out.flush();
                    }

                    Log.e("tag", "run: 暂停录制");
                    mAudioRecord.stop();
                    out.flush();
                    out.close();
                    // The recorder is released only when the activity is already gone; otherwise
                    // it stays for the next recording.
                    if (isDestroyed()) {
                        mAudioRecord.release();
                    }

                    // 录音结束 调用接口传递数据
                    addHeadData();

                } catch (FileNotFoundException e) {
                    // If opening or writing the file fails, the recorder is stopped and nothing is
                    // uploaded.
                    e.printStackTrace();
                    mAudioRecord.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                    mAudioRecord.stop();
                }
            }
        }).start();


    }

    private void addHeadData() {
        // The same fixed PCM path the recording thread wrote is rebuilt, along with the WAV path
        // that will be overwritten.
        pcmFile = new File(getExternalCacheDir().getPath(), "audioRecord.pcm");
        handlerWavFile = new File(getExternalCacheDir().getPath(), "audioRecord_handler.wav");
        PcmToWavUtil pcmToWavUtil = new PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        //执行完后的回调接口
        pcmToWavUtil.pcmToWav(pcmFile.toString(), handlerWavFile.toString(), new PcmToWavUtil.OnComplete() {

            @Override
            public void complete(String uriPath) {
                uploadAudioNote(uriPath);
            }

        });
    }

    /**
     * 下载图片
     */
    private void saveFile(int index, String name) {


        progress = new ProgressDialog(mContext);
        progress.setMessage("正在图片转文字");
        progress.show();
        // A separate client with its own base address and a 30 connect timeout. The note's
        // content, which holds the image location for picture notes, is fetched through it.
        Novate novate = new Novate.Builder(mContext)
                .connectTimeout(30)
                .baseUrl("http://192.168.0.145:9002")
                .addLog(true)
                .build();

        // The image is downloaded into a "dushu" folder on external storage under a fixed name, so
        // each conversion overwrites the last downloaded file. The progress dialog is closed by a
        // failed download or by the OCR callbacks in imgFileToText.
        novate.rxGet(mDatas.get(index).getContent(), new HashMap(), new RxFileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dushu", name) {
            @Override
            public void onNext(Object tag, File response) {

                imgFileToText(index, response);


            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable throwable) {
                progress.dismiss();
                ToastUtils.Toast(mContext, throwable.getMessage());
            }

            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {
                progress.dismiss();
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onProgress(Object tag, float progress, long downloaded, long total) {

            }
        });

    }

    /**
     * 图片转文字
     */
    private void imgFileToText(int index, File file) {
        // Recognition needs the token, so it starts once the token has come.
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                GeneralBasicParams param = new GeneralBasicParams();
                param.setDetectDirection(true);
                param.setImageFile(file);

                OCR.getInstance(mContext).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
                    @Override
                    public void onResult(GeneralResult result) {
                        StringBuffer sb = new StringBuffer();
                        // The recognized words are joined with no separator, as in
                        // voice_recognition.
                        for (WordSimple wordSimple : result.getWordList()) {
                            // wordSimple不包含位置信息
                            sb.append(wordSimple.getWords());
                        }

                        Intent intent = new Intent(mContext, FileToTextNotepadActivity.class);
                        intent.putExtra("index", index);
                        intent.putExtra("noteId", mDatas.get(index).getNoteId());
                        intent.putExtra("toTexContent", sb.toString());
                        startActivityForResult(intent, 101);

                        // As with voice notes, the text is stored on the item and the list
                        // refreshed.
                        mDatas.get(index).setToTextContent(sb.toString());
                        mNotepadAdapter.notifyDataSetChanged();
                        RLog.e("tag", "sd = " + sb.toString());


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
                progress.dismiss();
                ToastUtils.Toast(mContext, error.getMessage());
            }
        }, mContext);

    }

    //监听录音时长
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (recoderDialog != null) {
                int r = (random.nextInt(45) + 45);
                recoderDialog.setLevel(r);
                recoderDialog.setTime(System.currentTimeMillis() - downT);
                Log.e("tag", "随机数 =" + r);
                Log.e("tag", "录制时间 =" + (System.currentTimeMillis() - downT));
                // The next tick is posted before the limit check. stopRecord then removes that
                // same pending tick, which ends the loop.
                mHandker.postDelayed(runnable, 200);
                // With ticks every 200 ms, one tick falls between 60000 and 60999 ms and divides
                // to 60. At 60100 ms the recording stops.
                if ((System.currentTimeMillis() - downT) / 1000 == 60) {
                    stopRecord();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results from the request-code-101 screens change the list.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // When toText comes back it replaces the item's content; otherwise toTexContent
            // becomes its textWord. A missing index falls back to item 0.
            String toText = data.getStringExtra("toText");
            if (TextUtils.isEmpty(toText)) {
                mDatas.get(data.getIntExtra("index", 0)).setTextWord(data.getStringExtra("toTexContent"));
            } else {
                mDatas.get(data.getIntExtra("index", 0)).setContent(toText);
            }

            mNotepadAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player shared with the adapter is stopped and released here.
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
}
