/*
 * Edits the text of an existing note whose kind comes from the "type" extra: "1" is a text note,
 * "2" a voice note with an audio clip, and "3" a picture note. initData lays out the screen for
 * that type and fills the text field from "noteText". For voice notes it also sizes the play bar
 * by the clip length and creates the MediaPlayer that onClick toggles and onDestroy releases.
 * Saving sends text notes to /notes/update_notes and the other types to /bookrack/save_word. On
 * success both paths return RESULT_OK with the edited text and the caller's index.
 */
package com.cysarix.dushu.ui.activity.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.RLog;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.BaseBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：文字笔记页面
 */
public class MoerTextNoteActivity extends BaseActivity implements View.OnClickListener {

    EditText et_content;
    ImageView iv_note_img;
    TextView tv_baocun;
    RelativeLayout yuyin_biji;
    TextView tv_audio_time;
    ImageView iv_audio_img_gif;
    /**
     * Created only for type "2" in initData, and stopped, released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Frame animation of the playing icon. It is read again from iv_audio_img_gif each time
     * playback starts.
     */
    private AnimationDrawable animationDrawable;
    String type;
    String imgUrl;
    /**
     * Audio source taken from the "audioUrl" extra for voice notes. It is passed to
     * initMediaPlayer on every play tap.
     */
    String audioUrl;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_moer_text_note;
    }


    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(MoerTextNoteActivity.this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.yuyin_biji).setOnClickListener(this);
        findViewById(R.id.tv_baocun).setOnClickListener(this);
        et_content      = findViewById(R.id.et_content);
        iv_note_img     = findViewById(R.id.iv_note_img);
        tv_baocun       = findViewById(R.id.tv_baocun);
        yuyin_biji      = findViewById(R.id.yuyin_biji);
        tv_audio_time   = findViewById(R.id.tv_audio_time);
        iv_audio_img_gif= findViewById(R.id.iv_audio_img_gif);

        // The note type is read here, before initData runs, because both initData and the save
        // button branch on it.
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(imgUrl)) {
            iv_note_img.setVisibility(View.GONE);
        } else {
            ImageLoaderUtils.loadCache_2(mContext, imgUrl, iv_note_img, 0);
        }

        // This per-type branch runs after the image check above, so it sets the final visibility
        // of the image and voice views.
        switch (type){
            case "1":   // 文字笔记
                iv_note_img.setVisibility(View.GONE);
                yuyin_biji.setVisibility(View.GONE);
                break;
            case "2":   // 语音笔记
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                iv_note_img.setVisibility(View.GONE);
                yuyin_biji.setVisibility(View.VISIBLE);

                audioUrl = getIntent().getStringExtra("audioUrl");

                // Shows the clip length followed by two apostrophes, so 15 is displayed as 15''.
                tv_audio_time.setText(getIntent().getIntExtra("audioTime",0) + "''");
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) yuyin_biji.getLayoutParams();
                // The bar width is 150 pixels plus 8 per second of audio, so a 15-second clip
                // gives 15*8+150 = 270. The params are cast to LinearLayout.LayoutParams, so the
                // bar's parent must be a LinearLayout.
                layoutParams.width = getIntent().getIntExtra("audioTime",0)*8 + 150;
                yuyin_biji.setLayoutParams(layoutParams);
                yuyin_biji.requestLayout();
                break;
            case "3":   //图片笔记
                imgUrl = getIntent().getStringExtra("imgUrl");
                yuyin_biji.setVisibility(View.GONE);
                iv_note_img.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadCache_2(mContext, imgUrl, iv_note_img, 0);
                break;
        }
        et_content.setText(getIntent().getStringExtra("noteText"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.yuyin_biji:
                // While the clip is playing, a tap pauses it and stops the icon animation.
                // Otherwise the tap calls initMediaPlayer, which resets the player, so playback
                // starts again from the beginning rather than resuming.
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    if (animationDrawable!=null && animationDrawable.isRunning()){
                        animationDrawable.stop();
                    }
                }else {
                    initMediaPlayer(audioUrl);
                }
                break;
            case R.id.tv_baocun:
                if (!ButtonUtils.isFastDoubleClick()) {
                    // Text notes are saved through upNoteText. Voice and picture notes go through
                    // upNotepad, which uses another endpoint and returns the text under another
                    // key.
                    if (type.equals("1")){
                        upNoteText();
                    }else {
                        upNotepad();
                    }
                }
                break;
        }
    }

    /**
     * reset clears any earlier source so that setDataSource can be called again. prepareAsync
     * returns at once, and the onPrepared listener registered below starts playback once the
     * player is ready.
     */
    private void initMediaPlayer(final String audioUrl) {
        animationDrawable = (AnimationDrawable) iv_audio_img_gif.getDrawable();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
            animationDrawable.start();
        } catch (IOException e) {
            // An IOException from reset, setDataSource or prepareAsync is only logged. Because the
            // exception comes before animationDrawable.start, the icon animation does not start.
            e.printStackTrace();
            RLog.e("tag","音频播放错误="+e.getMessage().toString());
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // When the clip ends, the animation stops and returns to its first frame, so the
                // icon shows its idle state.
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only for voice notes, so it is stopped and released only when it was
        // created.
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Saves voice and picture notes. It validates the text as upNoteText does, but posts to
     * /bookrack/save_word and returns the text under "toTexContent".
     */
    private void upNotepad() {
        final String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            ToastUtils.Toast(mContext, "请输入您的笔记");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("content" , et_content.getText().toString().trim());
        // The note id comes from the caller's "noteId" extra. If that extra is missing, null goes
        // into the map.
        map.put("notesId" ,getIntent().getStringExtra("noteId"));
        NovateUtils.getInstance().Post(mContext, "/bookrack/save_word", map,
                new NovateUtils.setRequestReturn<BaseBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                       ToastUtils.Toast(mContext, e.getMessage());
                    }
                    @Override
                    public void onSuccee(BaseBean bean) {
                        if (bean.getCode()==0){
                            ToastUtils.Toast(mContext, "保存成功");

                            Intent intent = new Intent();
                            intent.putExtra("index",getIntent().getIntExtra("index",0));
                            intent.putExtra("toTexContent",content);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            ToastUtils.Toast(mContext, bean.getMsg());
                        }
                    }
                });
    }

    /**
     * Posts the trimmed text to /notes/update_notes. On code 0 it returns RESULT_OK with the
     * caller's "index" (0 if absent) and the text under "toText", then closes. Errors and other
     * codes only show a toast and leave the screen open.
     */
    private void upNoteText(){
        final String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            ToastUtils.Toast(mContext, "请输入您的笔记");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("content" ,content);
        map.put("notesId" ,getIntent().getStringExtra("noteId"));
        NovateUtils.getInstance().Post(mContext, "/notes/update_notes", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext , e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                if (bean.getCode() == 0){
                    ToastUtils.Toast(mContext , "保存成功");

                    Intent intent = new Intent();
                    intent.putExtra("index",getIntent().getIntExtra("index",0));
                    intent.putExtra("toText",content);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    ToastUtils.Toast(mContext , bean.getMsg());
                }
            }
        });
    }
}
