/*
 * Renders reading notes of three kinds, chosen by the type string: text ("1"), voice ("2") and
 * image ("3"), with content holding the note text, the audio URL or the image URL. Voice bubbles
 * play through one MediaPlayer that the host passes in with setMediaPlayer, and an icon animates
 * while a note plays. The player and the current animation sit in fields shared by every row, so
 * only one note plays at a time. Delete, convert-to-text and image taps go to the host through
 * child-click listeners.
 */
package com.cysarix.dushu.ui.adapter.bookshele;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.RLog;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;

import java.io.IOException;

public class NoteListAdapter extends BaseQuickAdapter<GoReadingNoteBean.ResultBean.ReadingNotesBean, BaseViewHolder> {
    private MediaPlayer mediaPlayer;
    /**
     * Animation of the most recently tapped bubble, kept so the next tap or the end of playback
     * can stop it and rewind it to its first frame.
     */
    private AnimationDrawable animationDrawable;

    public NoteListAdapter() {
        super(R.layout.item_rcv_note_list);
    }

    /**
     * Must be called before any voice bubble is tapped, because the click handler calls isPlaying
     * on this player directly.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GoReadingNoteBean.ResultBean.ReadingNotesBean item) {
        ImageLoaderUtils.loadCache_2(mContext, item.getPic(), (ImageView) helper.getView(R.id.iv_book_img), R.mipmap.book_zanweitu);
        helper.setText(R.id.text_biji, item.getContent());
        helper.setText(R.id.tv_note_date, item.getDate());
        helper.setText(R.id.tv_bookName, item.getTitle());
        helper.setText(R.id.tv_audio_time, item.getBurning_time() + "''");

        helper.addOnClickListener(R.id.tv_del_note);
        helper.addOnClickListener(R.id.tv_is_to_str);
        helper.addOnClickListener(R.id.img_biji);
        // Each case sets the visibility of every view it toggles, because rows are recycled and a
        // view shown for one type must be hidden again when the row is reused for another.
        switch (item.getType()) {
            case "1":
                helper.getView(R.id.text_biji).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_is_to_str).setVisibility(View.GONE);
                helper.getView(R.id.to_text_content).setVisibility(View.GONE);
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.GONE);
                helper.getView(R.id.img_biji).setVisibility(View.GONE);
                helper.getView(R.id.yuyin_biji).setVisibility(View.GONE);
                helper.setText(R.id.text_biji, item.getContent());
                break;
            case "2":
                helper.getView(R.id.yuyin_biji).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_is_to_str).setVisibility(View.VISIBLE);
                helper.getView(R.id.text_biji).setVisibility(View.GONE);
                helper.getView(R.id.to_text_content).setVisibility(View.GONE);
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.VISIBLE);
                // The converted text from toTextContent shows first and is replaced below by
                // textWord when that value is non-empty.
                helper.setText(R.id.tv_yuyin_to_text, item.getToTextContent());
                helper.getView(R.id.img_biji).setVisibility(View.GONE);
                final ImageView iv_audio_img_gif = helper.getView(R.id.iv_audio_img_gif);
                final RelativeLayout view = helper.getView(R.id.yuyin_biji);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The bubble's width grows with the note length; a value of 10 gives 150 + 60 =
                // 210 pixels.
                params.width = 150 + item.getBurning_time() * 6;
                view.setLayoutParams(params);
                view.requestLayout();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }

                        // Both branches reload the source, so a second tap on a playing note
                        // restarts it from the beginning instead of pausing it.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            initMediaPlayer(item.getContent(), iv_audio_img_gif);
                        } else {
                            initMediaPlayer(item.getContent(), iv_audio_img_gif);
                        }
                    }
                });
                //是否显示语音转字
                if (!TextUtils.isEmpty(item.getTextWord())) {
                    helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_yuyin_to_text, item.getTextWord());
                }
                break;
            case "3":
                helper.getView(R.id.img_biji).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_is_to_str).setVisibility(View.VISIBLE);
                helper.getView(R.id.text_biji).setVisibility(View.GONE);
                helper.getView(R.id.yuyin_biji).setVisibility(View.GONE);
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.GONE);
                helper.getView(R.id.to_text_content).setVisibility(View.VISIBLE);
                helper.setText(R.id.to_text_content, item.getToTextContent());
                ImageLoaderUtils.loadCache_2(mContext, item.getContent(), (ImageView) helper.getView(R.id.img_biji), 0);
                //是否显示图片转字
                if (!TextUtils.isEmpty(item.getTextWord())) {
                    helper.getView(R.id.to_text_content).setVisibility(View.VISIBLE);
                    helper.setText(R.id.to_text_content, item.getTextWord());
                }
                break;
        }
        //滑动。view是否显示转文字
        if (!TextUtils.isEmpty(item.getTextWord())) {
            helper.getView(R.id.tv_is_to_str).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化
     */
    private void initMediaPlayer(String url, ImageView iv_audio_img_gif) {
        // The icon's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) iv_audio_img_gif.getDrawable();   //获取动画资源
        try {
            // reset returns the player to the idle state that setDataSource requires; a player
            // that has already played would otherwise throw IllegalStateException.
            mediaPlayer.reset();   //此方法用于mediaPlayer进入未初始化的状态
            // url is the note's content, used as the audio source.
            mediaPlayer.setDataSource(url);  // 设置数据源
            // Preparation is asynchronous, so playback begins in onPrepared below; the animation
            // starts at once and is skipped only when setDataSource throws.
            mediaPlayer.prepareAsync();   // 准备播放地址
            animationDrawable.start();// 开启动画
        } catch (IOException e) {
            e.printStackTrace();
            RLog.e("tag", "音频播放错误=" + e.getMessage().toString());
        }
        // The listeners are set again on every call. The completion handler reads the
        // animationDrawable field, so it stops whichever animation was started last and rewinds it
        // to frame 0.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        });
    }

}
