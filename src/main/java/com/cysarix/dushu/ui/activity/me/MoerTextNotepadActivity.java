/*
 * Edits an existing note whose kind comes from the "type" intent extra: "1" text only, "2" with an
 * image, "3" with a playable voice clip. initData shows the views that fit the kind and fills the
 * editor with the "noteText" extra. On save, type "1" posts to /notepad/update_note and other
 * types post to /notepad/save_word, both with the trimmed text and the "noteId" extra. On success
 * the activity returns RESULT_OK with the caller's "index" and the new text, under a key that
 * depends on the route. A MediaPlayer is built only for voice notes, reused for each play and
 * released in onDestroy.
 */
package com.cysarix.dushu.ui.activity.me;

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

/*
* 修改笔记页面
* */
public class MoerTextNotepadActivity extends BaseActivity implements View.OnClickListener {
    EditText et_content;
    ImageView iv_note_img;
    TextView tv_baocun;
    RelativeLayout yuyin_biji;
    TextView tv_audio_time;
    /**
     * Frame animation of the voice icon. It is read from iv_audio_img_gif on each play and runs
     * while the clip plays.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Created in initData only in the type "3" branch; set back to null after release in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    ImageView iv_audio_img_gif;

    /**
     * Note kind read from the intent in findViews, before initData and onClick branch on it.
     */
    String type;
    /**
     * Filled from the "imgUrl" extra only in the type "2" branch of initData.
     */
    String imgUrl;
    /**
     * Filled from the "audioUrl" extra only for voice notes and passed to initMediaPlayer on each
     * play.
     */
    String audioUrl;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.yuyin_biji).setOnClickListener(this);
        findViewById(R.id.tv_baocun).setOnClickListener(this);
        et_content = ((EditText) findViewById(R.id.et_content));
        iv_note_img = ((ImageView) findViewById(R.id.iv_note_img));
        tv_baocun = ((TextView) findViewById(R.id.tv_baocun));
        yuyin_biji = ((RelativeLayout) findViewById(R.id.yuyin_biji));
        tv_audio_time = ((TextView) findViewById(R.id.tv_audio_time));
        iv_audio_img_gif = (ImageView) findViewById(R.id.iv_audio_img_gif);

        type = getIntent().getStringExtra("type");

    }

    @Override
    protected void initData() {


        /*
        * 设置笔记展示UI
        * */
        if (TextUtils.isEmpty(imgUrl)) {
            iv_note_img.setVisibility(View.GONE);
        } else {
            ImageLoaderUtils.loadCache_2(mContext, imgUrl, iv_note_img, 0);
        }
        // The switch compares strings by value; a type matching none of the cases changes no views
        // here.
        switch (type) {
            case "1"://文字
                iv_note_img.setVisibility(View.GONE);
                yuyin_biji.setVisibility(View.GONE);
                break;
            case "2"://图片
                imgUrl = getIntent().getStringExtra("imgUrl");
                yuyin_biji.setVisibility(View.GONE);
                iv_note_img.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadCache_2(mContext, imgUrl, iv_note_img, 0);
                break;
            case "3"://语音
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                iv_note_img.setVisibility(View.GONE);
                yuyin_biji.setVisibility(View.VISIBLE);
                audioUrl = getIntent().getStringExtra("audioUrl");

                // The duration is shown with two apostrophes, so an audioTime of 12 reads 12''.
                tv_audio_time.setText(getIntent().getIntExtra("audioTime", 0) + "''");
                // The bubble width in pixels grows by 8 per unit of audioTime on a base of 150.
                // For 12 that is 12 * 8 + 150 = 246, and a missing extra (0) gives 150.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) yuyin_biji.getLayoutParams();
                params.width = getIntent().getIntExtra("audioTime", 0) * 8 + 150;//当前控件的宽随语音时长变化
                yuyin_biji.setLayoutParams(params);
                yuyin_biji.requestLayout();
                break;
        }

        // The note text is set for every type, after the image and voice parts.
        et_content.setText(getIntent().getStringExtra("noteText"));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_baocun:
                // A save runs only when ButtonUtils.isFastDoubleClick returns false; a tap it
                // counts as a fast repeat does nothing.
                if (!ButtonUtils.isFastDoubleClick()) {
                    // Only text notes use the update route; image and voice notes both go through
                    // upNotepad.
                    if (type.equals("1")) {
                        upNotepadText();
                    } else {
                        upNotepad();
                    }

                }
                break;
            case R.id.yuyin_biji:
                // A tap on the voice bubble toggles playback. While playing, it pauses and stops
                // the animation. Otherwise initMediaPlayer loads the clip again, so playback
                // starts from the beginning, not from the pause point.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                } else {
                    initMediaPlayer(audioUrl);
                }
                break;
        }
    }

    /**
     * reset puts the reused player back to idle so setDataSource can be called again after an
     * earlier play. prepareAsync returns at once, and the prepared listener starts the sound
     * later. The icon animation starts as soon as preparing begins, and the completion listener
     * stops it. If setDataSource throws an IOException, the animation is not started and the error
     * is only logged.
     */
    private void initMediaPlayer(final String url) {
        animationDrawable = (AnimationDrawable) iv_audio_img_gif.getDrawable();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            animationDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
            RLog.e("tag", "音频播放错误=" + e.getMessage().toString());
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {//准备完成后才会被执行
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stopping and selecting frame 0 leaves the icon in its first, resting frame after
                // the clip ends.
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only voice notes create a player, so this check covers text and image notes, where the
        // field stays null.
        if (mediaPlayer != null) {//释放资源
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /*
    * 上传笔记信息
    * */
    private void upNotepad() {
        // The text is trimmed first, so input made only of spaces counts as empty and stops with a
        // toast before any request.
        final String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Toast(mContext, "请输入您的笔记");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("content", content);
        // The note id passes straight through from the intent extra.
        map.put("noteId", getIntent().getStringExtra("noteId"));
        NovateUtils.getInstance().Post(mContext, "/notepad/save_word", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                // Code 0 saves and closes the page; any other code shows the server message and
                // keeps the editor open.
                if (bean.getCode() == 0) {
                    ToastUtils.Toast(mContext, "保存成功");
                    Intent intent = new Intent();
                    // The caller gets back the same index it passed, with the new text under
                    // "toTexContent".
                    intent.putExtra("index", getIntent().getIntExtra("index", 0));
                    intent.putExtra("toTexContent", content);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    /*
   * 上传文本笔记信息
   * */
    private void upNotepadText() {
        // Same empty check and request fields as upNotepad, but it posts to update_note and
        // returns the text under "toText" instead of "toTexContent".
        final String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Toast(mContext, "请输入您的笔记");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("content", content);
        map.put("noteId", getIntent().getStringExtra("noteId"));
        NovateUtils.getInstance().Post(mContext, "/notepad/update_note", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                if (bean.getCode() == 0) {
                    ToastUtils.Toast(mContext, "保存成功");
                    Intent intent = new Intent();
                    intent.putExtra("index", getIntent().getIntExtra("index", 0));
                    intent.putExtra("toText", content);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_moer_text_note;
    }
}
