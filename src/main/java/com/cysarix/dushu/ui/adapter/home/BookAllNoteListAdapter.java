/*
 * Binds reading notes to list rows. The note's type string picks what a row shows: text ("1"), a
 * playable voice bar ("2") or an image ("3"), with any converted text beneath it. convert fills
 * the shared fields, registers child clicks for delete, convert-to-text and image preview, then
 * toggles views per type. Tapping a voice bar resets the previously started animation and calls
 * initMediaPlayer, which reuses the one MediaPlayer given through setMediaPlayer and starts the
 * tapped row's frame animation. The animationDrawable field is state shared by all rows, the click
 * handler and the completion listener.
 */
package com.cysarix.dushu.ui.adapter.home;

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

public class BookAllNoteListAdapter extends BaseQuickAdapter<GoReadingNoteBean.ResultBean.ReadingNotesBean, BaseViewHolder> {
    /**
     * Single player shared by all rows; it stays null until setMediaPlayer is called, and a
     * voice-bar tap dereferences it directly.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Animation of the voice bar most recently started; the next tap and the completion listener
     * read it to stop it and show its first frame.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Null until some voice bar has been tapped; after that, the last started animation, which
     * callers can stop along with the player.
     */
    public AnimationDrawable getAnimationDrawable() {

        return animationDrawable;
    }

    public BookAllNoteListAdapter() {
        super(R.layout.item_rcv_book_all_note);
    }

    /**
     * Must be called before any voice bar is tapped, since the click handler calls isPlaying on
     * this field without a null check.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GoReadingNoteBean.ResultBean.ReadingNotesBean item) {

        //笔记内容和日期
        helper.setText(R.id.text_biji, item.getContent());
        helper.setText(R.id.tv_note_date, item.getDate());
        //语音时间
        helper.setText(R.id.tv_audio_time, item.getBurning_time() + "''");

        //删除笔记
        helper.addOnClickListener(R.id.tv_del_note);
        //语音和图片转文字
        helper.addOnClickListener(R.id.tv_is_to_str);
        //图片预览
        helper.addOnClickListener(R.id.img_biji);
        //根据笔记类型，赋值不同的内容
        switch (item.getType()) {
            //1文字，2语音，3图片
            case "1":
                //笔记文字
                helper.getView(R.id.text_biji).setVisibility(View.VISIBLE);
                //图片转文字
                helper.getView(R.id.tv_is_to_str).setVisibility(View.GONE);
                helper.getView(R.id.to_text_content).setVisibility(View.GONE);
                //赋值笔记文字内容
                helper.setText(R.id.text_biji, item.getContent());
                //隐藏图片布局
                helper.getView(R.id.img_biji).setVisibility(View.GONE);
                //隐藏语音布局
                helper.getView(R.id.yuyin_biji).setVisibility(View.GONE);
                //隐藏语音转文字内容
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.GONE);

                break;
            case "2":
                //显示语音布局
                helper.getView(R.id.yuyin_biji).setVisibility(View.VISIBLE);
                //显示语音转文字
                helper.getView(R.id.tv_is_to_str).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.VISIBLE);
                // Set to toTextContent here, then replaced by textWord below when that is
                // non-empty.
                helper.setText(R.id.tv_yuyin_to_text, item.getToTextContent());
                //隐藏文字笔记
                helper.getView(R.id.text_biji).setVisibility(View.GONE);
                helper.getView(R.id.to_text_content).setVisibility(View.GONE);
                //隐藏图片布局
                helper.getView(R.id.img_biji).setVisibility(View.GONE);

                final ImageView iv_audio_img_gif = helper.getView(R.id.iv_audio_img_gif);

                //设置语音条长度
                final RelativeLayout yuyinView = helper.getView(R.id.yuyin_biji);

                // The cast holds only while the voice bar's parent in the item layout is a
                // RelativeLayout.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) yuyinView.getLayoutParams();
                // Bar width in pixels grows linearly with duration and has no upper limit: 10
                // seconds gives 150 + 80 = 230, 60 seconds gives 630.
                p.width = 150 + 8 * item.getBurning_time();

                yuyinView.setLayoutParams(p);
                yuyinView.requestLayout();

                yuyinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //停止正在播放的动画
                        if (animationDrawable != null && animationDrawable.isRunning()) {

                            // The field may hold another row's animation, so that row's bar is
                            // stopped and reset before this one starts.
                            animationDrawable.stop();
                            //默认展示一组动画的第一张图片
                            animationDrawable.selectDrawable(0);
                        }
                        //播放语音
                        if (mediaPlayer.isPlaying()) {
                            // The player is stopped only while it is playing; both branches then
                            // go through initMediaPlayer, whose reset lets the player take a new
                            // source either way.
                            mediaPlayer.stop();
                            initMediaPlayer(item.getContent(), iv_audio_img_gif);
                        } else {
                            initMediaPlayer(item.getContent(), iv_audio_img_gif);
                        }
                    }
                });
                // Converted voice text, when present, overrides the toTextContent value set above.
                if (!TextUtils.isEmpty(item.getTextWord())) {
                    helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_yuyin_to_text, item.getTextWord());
                }
                break;
            case "3":
                //显示图片布局
                helper.getView(R.id.img_biji).setVisibility(View.VISIBLE);
                //图片转文字
                helper.getView(R.id.tv_is_to_str).setVisibility(View.VISIBLE);
                //隐藏文字笔记
                helper.getView(R.id.text_biji).setVisibility(View.GONE);
                //隐藏语音布局和语音转文字内容
                helper.getView(R.id.yuyin_biji).setVisibility(View.GONE);
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.GONE);
                //图片转文字结果
                helper.getView(R.id.to_text_content).setVisibility(View.VISIBLE);
                helper.setText(R.id.to_text_content, item.getToTextContent());

                // For type "3" the note content holds the image location passed to the loader.
                ImageLoaderUtils.loadCache_2(mContext, item.getContent(), (ImageView) helper.getView(R.id.img_biji), 0);

                if (!TextUtils.isEmpty(item.getTextWord())) {
                    helper.getView(R.id.to_text_content).setVisibility(View.VISIBLE);
                    helper.setText(R.id.to_text_content, item.getTextWord());
                }
                break;
        }

        //已有转换后的文字时隐藏转文字按钮
        if (!TextUtils.isEmpty(item.getTextWord())) {
            // Applies to every type: once converted text exists, the convert button is hidden,
            // including for text notes where it is already gone.
            helper.getView(R.id.tv_is_to_str).setVisibility(View.GONE);
        }
    }

    /**
     * The row's ImageView drawable must be an AnimationDrawable, otherwise the cast throws
     * ClassCastException. The animation is kept in the field so the next tap or the completion
     * listener can reset it.
     */
    private void initMediaPlayer(String audioUrl, ImageView iv_audio_img_gif) {
        animationDrawable = (AnimationDrawable) iv_audio_img_gif.getDrawable();
        try {
            // reset returns the player to the idle state, so setDataSource is accepted even after
            // an earlier note was prepared or played.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioUrl);//这里是设置录音存放的路径
            //因为prepare()方法是同步方法，所以在开始播放前最好用prepareAsync()方法实现异步装载
            mediaPlayer.prepareAsync();

            // The animation starts as soon as loading is requested, before onPrepared, so it runs
            // while the audio is still loading.
            animationDrawable.start();

        } catch (IOException e) {
            e.printStackTrace();
            RLog.e("tag", "音频播放错误=" + e.getMessage().toString());
        }

        // Both listeners are set again on every call and replace the previous ones; onPrepared
        // starts playback once the asynchronous load completes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ends whichever animation the field holds when playback finishes, which is the
                // one started by the latest tap.
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        });
    }
}
