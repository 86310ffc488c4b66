package com.cysarix.dushu.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysarix.dushu.R;

import java.util.Locale;

/**
 * 录音中: shown over the screen while a voice note records, with the loudness, the time so far and
 * a button that ends the recording. It covers the whole screen, so a tap elsewhere neither reaches
 * the screen beneath nor closes it while the recording goes on; the caller closes it (dismiss) when
 * the recording stops.
 */
public class AudioRecoderDialog extends PopupWindow {

    public interface OnEndAudio {
        /** The user asked to end the recording. */
        void endAudio();
    }

    private final Context mContext;
    private final ProgressBar pb_audio_level;
    private final TextView tv_audio_time;
    /** Alpha of the screen beneath while this is shown. */
    private float showAlpha = 1f;

    /**
     * @param activity the Activity that records (its window is dimmed while this shows)
     */
    public AudioRecoderDialog(Context activity, final OnEndAudio onEndAudio) {
        super(activity);
        this.mContext = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popu_audio_recoder, null);
        pb_audio_level = view.findViewById(R.id.pb_audio_level);
        tv_audio_time = view.findViewById(R.id.tv_audio_time);
        view.findViewById(R.id.tv_end_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndAudio.endAudio();
            }
        });

        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    public void setShowAlpha(float alpha) {
        this.showAlpha = alpha;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setLevel(0);
        setTime(0);
        super.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(showAlpha);
    }

    /** Loudness, 0 to 100. */
    public void setLevel(int level) {
        pb_audio_level.setProgress(level);
    }

    /** Time recorded so far, shown as mm:ss. */
    public void setTime(long elapsedMillis) {
        long seconds = elapsedMillis / 1000;
        tv_audio_time.setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
    }

    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
