/*
 * Renders three kinds of notes and plays audio notes. Type 1 shows text, type 2 an image with
 * optional converted text, and type 3 a voice bubble whose width grows with its duration. Delete,
 * convert and image taps go to the item-child listener. The host must supply a MediaPlayer through
 * setMediaPlayer before any bubble is tapped. Each tap resets that shared player, loads the note's
 * content as its source and starts playback once it is prepared, while the row icon's
 * AnimationDrawable runs until playback completes.
 */
package com.cysarix.dushu.ui.adapter.me;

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
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.NotepadBean;

import java.io.IOException;

public class NotepadAdapter extends BaseQuickAdapter<NotepadBean.ResultBean.NotepadListBean, BaseViewHolder> {

    /**
     * One player shared by all rows and set from outside, so starting one note replaces whatever
     * was playing.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Holds the animation of the row that last started playing, so the next tap and the completion
     * listener stop and rewind the right icon.
     */
    private AnimationDrawable animationDrawable;

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public NotepadAdapter() {
        super(R.layout.item_rcv_notepad);
    }

    @Override
    protected void convert(BaseViewHolder helper, NotepadBean.ResultBean.NotepadListBean item) {

        helper.setText(R.id.text_biji, item.getContent());
        helper.setText(R.id.tv_note_date, item.getDate());
        helper.setText(R.id.tv_audio_time, item.getBurning_time() + "''");
        helper.addOnClickListener(R.id.tv_del_note);

        helper.addOnClickListener(R.id.tv_is_to_str);

        helper.addOnClickListener(R.id.img_biji);

       /* 类型type   1文字 2图片 3音频*/
        switch (item.getType()) {
            case 1:
                helper.getView(R.id.text_biji).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_is_to_str).setVisibility(View.GONE);
                helper.getView(R.id.to_text_content).setVisibility(View.GONE);

                helper.setText(R.id.text_biji, item.getContent());

                helper.getView(R.id.img_biji).setVisibility(View.GONE);

                helper.getView(R.id.yuyin_biji).setVisibility(View.GONE);
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.GONE);


                break;
            case 2:

                // For image notes the content field is the image source, loaded with 0 as the
                // resource id, and to_text_content first shows getToTextContent.
                helper.getView(R.id.img_biji).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_is_to_str).setVisibility(View.VISIBLE);

                helper.getView(R.id.text_biji).setVisibility(View.GONE);

                helper.getView(R.id.yuyin_biji).setVisibility(View.GONE);
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.GONE);
                helper.getView(R.id.to_text_content).setVisibility(View.VISIBLE);
                helper.setText(R.id.to_text_content, item.getToTextContent());

                ImageLoaderUtils.loadCache_2(mContext, item.getContent(), (ImageView) helper.getView(R.id.img_biji), 0);

                // A non-empty textWord replaces the converted text, and the check after the switch
                // also hides the convert button.
                if (!TextUtils.isEmpty(item.getTextWord())) {
                    helper.getView(R.id.to_text_content).setVisibility(View.VISIBLE);
                    helper.setText(R.id.to_text_content, item.getTextWord());
                }
                break;
            case 3:
                helper.getView(R.id.yuyin_biji).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_is_to_str).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.VISIBLE);

                helper.setText(R.id.tv_yuyin_to_text, item.getToTextContent());

                helper.getView(R.id.text_biji).setVisibility(View.GONE);
                helper.getView(R.id.to_text_content).setVisibility(View.GONE);

                helper.getView(R.id.img_biji).setVisibility(View.GONE);

                ImageView iv_audio_img_gif = helper.getView(R.id.iv_audio_img_gif);
                RelativeLayout yuyin_biji = helper.getView(R.id.yuyin_biji);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) yuyin_biji.getLayoutParams(); //取控件当前的布局参数
                // The width in pixels is 150 plus 8 per duration unit, so 10 gives 230. The params
                // must be RelativeLayout ones, or the cast throws.
                layoutParams.width = 150 + (item.getBurning_time() * 8);
                yuyin_biji.setLayoutParams(layoutParams);
                yuyin_biji.requestLayout();//请求重新布局

                // A new listener is set on every bind and captures this item, so a recycled bubble
                // always plays its current note.
                yuyin_biji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stops any running animation and rewinds it to frame 0 before a new one
                        // starts.
                        if (animationDrawable != null) {
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                animationDrawable.selectDrawable(0);
                            }
                        }
                        // Both paths call initMediaPlayer, which resets the player anyway;
                        // stopping first happens only while something is playing.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            initMediaPlayer(item.getContent(), iv_audio_img_gif);
                        } else {
                            initMediaPlayer(item.getContent(), iv_audio_img_gif);
                        }
                    }
                });
                if (!TextUtils.isEmpty(item.getTextWord())) {
                    helper.getView(R.id.tv_yuyin_to_text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_yuyin_to_text, item.getTextWord());
                }
                break;
        }

        // This runs after the switch, so a non-empty textWord hides the convert button for any
        // type and overrides the VISIBLE set for types 2 and 3.
        if (!TextUtils.isEmpty(item.getTextWord())) {
            helper.getView(R.id.tv_is_to_str).setVisibility(View.GONE);
        }
    }

    /**
     * Casts the icon's current drawable to AnimationDrawable, resets the shared player, sets the
     * url and prepares it asynchronously. The animation starts at once, before the audio is ready.
     * If setDataSource throws IOException, the error is logged and toasted and the listeners are
     * still attached.
     */
    private void initMediaPlayer(String url, ImageView imageView) {
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            animationDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
            RLog.e("tag", "音频播放错误=" + e.getMessage());
            ToastUtils.Toast(mContext, "音频播放错误");
        }

        // The listeners are reassigned on every call; playback begins only in onPrepared, after
        // prepareAsync finishes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reads the field when playback ends, so it stops and rewinds whichever animation
                // was assigned last.
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        });
    }

}
