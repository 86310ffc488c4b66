/*
 * Shows a paged list of reading notes filtered by the "type" and "bookId" arguments, fetched from
 * /notes/type_list, and lets each row be opened, deleted, previewed, played or converted to text.
 * Pull-to-refresh resets page to 0 and load-more advances it; initMaxNewNoteUi either replaces or
 * extends mDatas, which is the same list the adapter displays. Voice notes are transcribed by a
 * server call, and image notes are downloaded and then run through Baidu OCR; both open
 * FileToTextActivity with request code 101. onActivityResult then patches the row at the returned
 * index. One MediaPlayer is shared by all rows; it is created in findViews and released in
 * onDestroy.
 */
package com.cysarix.dushu.ui.fragment.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.ui.PhotoListActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.RLog;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxFileCallBack;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.HttpRequest;
import com.cysarix.dushu.ui.activity.home.FileToTextActivity;
import com.cysarix.dushu.ui.activity.home.MoerTextNoteActivity;
import com.cysarix.dushu.ui.adapter.home.BookAllNoteListAdapter;
import com.cysarix.dushu.ui.bean.AudioToTextBean;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;
import com.cysarix.dushu.utils.SpacesItemDecorationTop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the swipe layout's refresh listener in findViews and as the adapter's
 * load-more listener in initMaxNewNoteUi, so both gestures end in latest_notes.
 */
public class BookAllNoteFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    RecyclerView rcv_note_list;
    SwipeRefreshLayout swipe;
    /**
     * Zero-based page index, sent as a string. onRefresh sets it to 0, onLoadMoreRequested adds 1
     * and a failed later page takes it back, so it always names the page the pending request asked
     * for.
     */
    int page = 0;
    LinearLayout ll_no_data_ui;
    /**
     * Assigned only in initMaxNewNoteUi, after the adapter has been built, so a non-null list
     * means mNoteListAdapter is set too. On page 0 it is the very list passed to setNewData, so
     * addAll and remove on it change the rows shown after notifyDataSetChanged.
     */
    List<GoReadingNoteBean.ResultBean.ReadingNotesBean> mDatas;
    BookAllNoteListAdapter mNoteListAdapter;
    /**
     * Single player shared with the adapter; each new clip goes through reset in initMediaPlayer
     * instead of a new instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Shared by the voice and image conversions; each conversion replaces the reference with a new
     * dialog, which its own callbacks later dismiss.
     */
    ProgressDialog progress;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 不可见时停止音频播放并复位播放动画
        if (!isVisibleToUser){
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    if (mNoteListAdapter != null){
                        AnimationDrawable animationDrawable = mNoteListAdapter.getAnimationDrawable();
                        if (animationDrawable != null){
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                    }
                    return;
                }
        }

    }

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        rcv_note_list = view.findViewById(R.id.rcv_note_list);
        swipe = view.findViewById(R.id.swipe);
        ll_no_data_ui = view.findViewById(R.id.ll_no_data_ui);
        swipe.setOnRefreshListener(this);
        // Created here, before any data arrives, so it already exists when initMaxNewNoteUi hands
        // it to the adapter.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


    }

    @Override
    protected void initData() {

        // Loads only when nothing is held yet, so a rebuilt view that still has notes keeps its
        // rows and current page instead of fetching again.
        if (mDatas==null || mDatas.size()==0){
            latest_notes();
        }

    }

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_book_all_note;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // After logout the rows are cleared and the empty placeholder shown; the adapter call is
        // reached only when mDatas exists, which implies the adapter was created.
        if (!isLogin()){
            if (mDatas != null){
                mDatas.clear();
                mNoteListAdapter.notifyDataSetChanged();
                ll_no_data_ui.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Page 0 makes initMaxNewNoteUi replace the list instead of appending to it.
        page = 0;
        latest_notes();
    }

    @Override
    public void onLoadMoreRequested() {
        // The counter is raised before the request so latest_notes asks for the next page; onError
        // takes it back if that page fails.
        page++;
        mNoteListAdapter.setEnableLoadMore(true);
        latest_notes();
    }


    //所有笔记
    private void latest_notes() {
        // Request body: page number, note type and book id, all read fresh on every call.
        HashMap map = new HashMap<>();
        //分页（传第几页）
        map.put("page", page+"");
        //笔记类型：语音 图文 文字
        map.put("type",getArguments().getString("type"));
        //按书籍ID筛选
        map.put("bookId",getArguments().getString("bookId"));

        NovateUtils.getInstance().Post(getContext(), "/notes/type_list", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
                // Rolls back the page increment from onLoadMoreRequested, and the footer offers a
                // retry; page 0 stays at 0, so refresh never asks for a negative page.
                if (page > 0) {
                    page--;
                    mNoteListAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(GoReadingNoteBean data) {
                swipe.setRefreshing(false);
                // A non-zero code stops the refresh spinner but leaves the list and page untouched
                // and shows no message.
                if (data.getCode() == 0) {
                    initMaxNewNoteUi(data.getResult().getReadingNotes());
                }
            }
        });
    }

    /**
     * 删除笔记确认
     */
    private void popuDelNote(int index) {
        // Only confirmed == 1 deletes; any other value closes the dialog without a request.
        new PromptDialog(mContext, "是否删除？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String popupText, int confirmed) {
                if (confirmed == 1){//确定
                    delete_notes(index);
                }
            }
        }).showDialog();
    }

    public void delete_notes(int index) {
        HashMap<String,Object> map = new HashMap<>();
        // The position is taken when the dialog is confirmed and used again on success to remove
        // the same row, so the list must not shift while the request is pending.
        map.put("noteId",mDatas.get(index).getNotesId());

        NovateUtils.getInstance().Post(mContext, "/bookrack/delete_notes", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean data) {
                if (data.getCode() == 0) {
                    ToastUtils.Toast(mContext, "删除成功");
                    // The row leaves the local list only after the server reports code 0; on
                    // failure the server's msg is shown and the list stays as it was.
                    mDatas.remove(index);
                    mNoteListAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.Toast(mContext, data.getMsg());
                }
            }
        });
    }

    private void initMaxNewNoteUi(List<GoReadingNoteBean.ResultBean.ReadingNotesBean> datas) {
        // The adapter and its listeners are built once, on the first successful page; later pages
        // reuse them and only swap or extend the data.
        if (mNoteListAdapter == null) {
            mNoteListAdapter = new BookAllNoteListAdapter();
            rcv_note_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_note_list.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_note_list.setAdapter(mNoteListAdapter);
            mNoteListAdapter.setOnLoadMoreListener(this, rcv_note_list);
            // Hides the load-more footer when the first page does not fill the screen, so a short
            // list does not trigger onLoadMoreRequested at once.
            mNoteListAdapter.disableLoadMoreIfNotFullPage();
            mNoteListAdapter.setMediaPlayer(mediaPlayer);

            mNoteListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!ButtonUtils.isFastDoubleClick()){
                        // Each type passes different extras: "1" sends content as text, "2" sends
                        // textWord plus the audio url and duration, "3" sends textWord plus the
                        // image url. Request code 101 and the position let onActivityResult update
                        // this row.
                        Intent intent = new Intent(mContext, MoerTextNoteActivity.class);
                        intent.putExtra("type",mDatas.get(position).getType());
                        intent.putExtra("noteId",mDatas.get(position).getNotesId());
                        intent.putExtra("index",position);
                        switch (mDatas.get(position).getType()) {
                            case "3"://图文
                                intent.putExtra("noteText",mDatas.get(position).getTextWord());
                                intent.putExtra("imgUrl",mDatas.get(position).getContent());
                                break;
                            case "1"://文字
                                intent.putExtra("noteText",mDatas.get(position).getContent());
                                break;
                            case "2"://音频
                                intent.putExtra("noteText",mDatas.get(position).getTextWord());
                                intent.putExtra("audioUrl",mDatas.get(position).getContent());
                                intent.putExtra("audioTime",mDatas.get(position).getBurning_time());
                                break;
                        }
                        startActivityForResult(intent,101);
                    }
                }
            });


            mNoteListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.tv_del_note:
                            if (!ButtonUtils.isFastDoubleClick()){
                                popuDelNote(position);
                            }
                            break;
                        case R.id.tv_is_to_str://转写成文字
                            if (!ButtonUtils.isFastDoubleClick()){
                                // Type "2" goes to server speech recognition and type "3"
                                // downloads the image for OCR; other types do nothing here.
                                if (mDatas.get(position).getType().equals("2")){
                                    voice_recognition(position);
                                }else if (mDatas.get(position).getType().equals("3")){
                                    saveFile(position,"linshi.jpg");
                                }
                            }
                            break;
                        case R.id.img_biji://图片查看
                            if (!ButtonUtils.isFastDoubleClick()){
                                ArrayList<String> selImage = new ArrayList<>();
                                selImage.add(mDatas.get(position).getContent());
                                // 开始预览
                                Intent intent = new Intent(mContext, PhotoListActivity.class);
                                intent.putExtra("type", "string");
                                intent.putStringArrayListExtra("data", selImage);
                                startActivity(intent);
                            }
                            break;
                            case R.id.yuyin_biji://播放音频
                                if (!ButtonUtils.isFastDoubleClick()){
                                    // While something is playing, a tap pauses it. Otherwise
                                    // initMediaPlayer resets the player and loads this row's url,
                                    // so a paused clip starts again from the beginning instead of
                                    // resuming.
                                    if (mediaPlayer.isPlaying()){
                                        mediaPlayer.pause();
                                    }else {
                                        initMediaPlayer(mDatas.get(position).getContent());
                                    }

                                }
                    }

                }
            });
        }
        // Page 0 replaces the list; any later page appends to the list already shown.
        if (page == 0) {
            mDatas = datas;
            mNoteListAdapter.setNewData(mDatas);
        } else {
            mDatas.addAll(datas);
            mNoteListAdapter.notifyDataSetChanged();
        }
        // More than 9 rows is taken to mean a full page that may have a successor. For example, 10
        // rows keep load-more active, while 7 rows call loadMoreEnd and no further page is
        // requested.
        if (datas.size() > 9) {
            mNoteListAdapter.loadMoreComplete();
        } else {
            mNoteListAdapter.loadMoreEnd();
        }
        // Checked on the merged list, so an empty later page does not bring back the placeholder
        // while earlier rows remain.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }

    //语音笔记转文字
    public void voice_recognition(int index){
        HashMap map = new HashMap<>();
        map.put("notesId",mDatas.get(index).getNotesId());
        // The dialog appears before the background task starts and is dismissed on the main thread
        // once the response has been posted back.
        progress = new ProgressDialog(mContext);
        progress.setMessage("语音转文字中...");
        progress.show();
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A blocking POST, run on the AsyncTask's worker thread, authenticated with the
                // token stored in SharedPreferences (empty string when absent).
                final String response = HttpRequest.httpPost(NovateUtils.Url+"/baidu/voice_recognition",map, (String) SharedPreferencesUtil.getData(mContext,"token",""));
                RLog.e("tag---","原生网络请求ss"+response.toString());
                // Parsing, toasts, starting the activity and list updates touch the UI, so they
                // run on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != progress && progress.isShowing()) {
                            progress.dismiss();
                        }
                        AudioToTextBean bean = new Gson().fromJson(response, AudioToTextBean.class);
                        if (bean.getCode() == 0){
                            // Both a null result array and one whose parts join to nothing count
                            // as "no text"; for example ["", ""] joins to "" and gives the same
                            // toast.
                            if (bean.getResult().getResult() == null){
                                ToastUtils.Toast(mContext,"没有识别到文字");
                                return;
                            }

                            StringBuffer sb = new StringBuffer();
                            for (String st : bean.getResult().getResult()) {
                                sb.append(st);
                            }

                            if (TextUtils.isEmpty(sb.toString())){
                                ToastUtils.Toast(mContext,"没有识别到文字");
                                return;
                            }
                            Intent intent = new Intent(mContext, FileToTextActivity.class);
                            // Index and noteId go along so the editor's result can be matched back
                            // to this row through onActivityResult.
                            intent.putExtra("index",index);
                            intent.putExtra("noteId",mDatas.get(index).getNotesId());
                            intent.putExtra("toTexContent",sb.toString());
                            startActivityForResult(intent,101);

                            // The row keeps the recognised text right away, whatever the editor
                            // later returns.
                            mDatas.get(index).setToTextContent(sb.toString());
                            mNoteListAdapter.notifyDataSetChanged();
                        }else {
                            ToastUtils.Toast(mContext,bean.getMsg());
                        }
                    }
                });
                return response;
            }
        }.execute();
    }

    private void initMediaPlayer(String url) {
        // new Handler() binds to the calling thread's looper; the caller is the adapter's click
        // listener on the main thread, so the body runs there on the next loop pass.
        Handler mainHandler = new Handler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // reset brings the player back to idle from any state, which setDataSource
                    // requires after an earlier clip was prepared, played or paused.
                    mediaPlayer.reset();//重置为初始状态
                    mediaPlayer.setDataSource(url);
                    // prepareAsync() fetches the source off the main thread; start() runs once it
                    // is ready. An IOException skips it and leaves the player unprepared.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();//开始播放
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    RLog.e("tag","音频播放错误="+e.getMessage().toString());
                }
            }
        });

    }

    //下载图片后识别文字
    private void saveFile(int index,String fileName) {
        progress = new ProgressDialog(mContext);
        progress.setMessage("正在图片转文字");
        progress.show();

        // A separate Novate client is built on each call with a 30 connect timeout and its own
        // base URL, against which the note's image url is resolved.
        Novate novate = new Novate.Builder(mContext)
                .connectTimeout(30)
                .baseUrl("http://203.0.113.10:9002")
                .addLog(true)
                .build();
        String imgurl = mDatas.get(index).getContent();
        // The download goes to a "dushu" folder on external storage under the fixed name passed
        // in, so each image conversion overwrites the previous file.
        novate.rxGet(imgurl, new HashMap(), new RxFileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dushu", fileName) {
            @Override
            public void onNext(Object tag, File file) {
                // The progress dialog stays up here; it is dismissed by the OCR callbacks in
                // imgFileToText.
                imgFileToText(index,file);
            }
            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                ToastUtils.Toast(mContext, e.getMessage());
            }
            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                ToastUtils.Toast(mContext, e.getMessage());
            }
            @Override
            public void onProgress(Object tag, float progress, long fileSizeDownloaded, long totalSize) {
            }
        });
    }

    //将下载的图片转换成文字
    private void imgFileToText(int index,File file){
        // Recognition is issued from the token's callback, once the token is there.
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<AccessToken>() {
            // Runs once the OCR access token has been obtained; recognition can only be issued
            // after that.
            @Override
            public void onResult(AccessToken accessToken) {
                // 通用文字识别参数设置
                GeneralBasicParams param = new GeneralBasicParams();
                // Direction detection lets the service read images that were captured rotated.
                param.setDetectDirection(true);
                // 设置本地图片
                param.setImageFile(file);
                // 通用文字识别
                OCR.getInstance(mContext).recognizeGeneralBasic(param,new OnResultListener<GeneralResult>() {
                    @Override
                    public void onResult(GeneralResult generalResult) {
                        // 调用成功，返回GeneralResult对象
                        StringBuffer sd = new StringBuffer();
                        // Words are joined with no separator, so separate recognised lines run
                        // together in the resulting text.
                        for (WordSimple wordSimple : generalResult.getWordList()) {
                            // wordSimple不包含位置信息
                            sd.append(wordSimple.getWords());
                        }

                        Intent intent = new Intent(mContext, FileToTextActivity.class);
                        intent.putExtra("index",index);
                        intent.putExtra("noteId",mDatas.get(index).getNotesId());
                        intent.putExtra("toTexContent",sd.toString());
                        startActivityForResult(intent,101);

                        // As with voice notes, the row caches the recognised text before the
                        // editor returns.
                        mDatas.get(index).setToTextContent(sd.toString());
                        mNoteListAdapter.notifyDataSetChanged();

                        RLog.e("tag","sd = "+sd.toString());
                        progress.dismiss();
                    }

                    @Override
                    public void onError(OCRError ocrError) {
                        // 调用失败返回OCRError对象
                        RLog.e("tag","ocrError = "+ocrError.getMessage());
                        progress.dismiss();
                        ToastUtils.Toast(mContext,ocrError.getMessage());
                    }
                });
            }

            @Override
            public void onError(OCRError error) {
                // A token failure ends the flow here: no recognition call is made, and the dialog
                // is closed with the error shown.
                progress.dismiss();
                ToastUtils.Toast(mContext,error.getMessage());
            }
        }, mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is shared by the note detail screen and both conversion screens; each
        // of them returns the row index it was given.
        if (resultCode == Activity.RESULT_OK && requestCode == 101){
            String toText = data.getStringExtra("toText");

            // An empty "toText" means the result carries edited recognised text, stored in
            // textWord from "toTexContent"; otherwise "toText" replaces the note's content.
            if (TextUtils.isEmpty(toText)){
                // A result without "index" falls back to 0 and so updates the first row.
                mDatas.get(data.getIntExtra("index",0)).setTextWord(data.getStringExtra("toTexContent"));
            }else {
                mDatas.get(data.getIntExtra("index",0)).setContent(toText);
            }
            mNoteListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release frees the native player; after this it cannot be used again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
