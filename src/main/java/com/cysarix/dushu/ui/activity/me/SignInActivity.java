/*
 * Shows the user's check-in streak and missed-day status, and lets them spend make-up chances on a
 * missed day. initData loads the record with click_reissue_Card, which sets the text views and the
 * fields bukaNum and isBuka. The make-up button reads those two fields to either send reissue_Card
 * or, when no chances remain, offer to open ShareActivity. A successful make-up reloads the record
 * so the fields and views show the new count.
 */
package com.cysarix.dushu.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.AllResultBean;
import com.cysarix.dushu.ui.bean.BaseBean;

import java.util.HashMap;

public class SignInActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_daka_day;
    TextView tv_louqian_day;
    ImageView iv_xuxian;
    TextView tv_buka_count;
    TextView tv_beginDate;
    /**
     * Set false by click_reissue_Card when the server returns "10010" as the missed date, and true
     * otherwise.
     */
    boolean isBuka=true;
    /**
     * Stays 0 until the record loads, so a click on the make-up button before then shows the
     * invite dialog.
     */
    int bukaNum=0;
    @Override
    protected int setLayoutRes() {
        return R.layout.activity_sign_in;
    }
    @Override
    protected void initData() {
        click_reissue_Card();
    }
    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_buka_but).setOnClickListener(this);
        tv_daka_day=findViewById(R.id.tv_daka_day);
        tv_louqian_day=findViewById(R.id.tv_louqian_day);
        tv_buka_count=findViewById(R.id.tv_buka_count);
        tv_beginDate=findViewById(R.id.tv_beginDate);
        iv_xuxian=findViewById(R.id.iv_xuxian);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_buka_but:
                // With no chances left the invite dialog opens. Otherwise a fast double click is
                // dropped, and the request is sent only while isBuka is true.
                if (bukaNum==0){
                    toSharePopu();
                }else {
                    if (!ButtonUtils.isFastDoubleClick()){
                        if (isBuka){
                            reissue_Card();
                        }
                    }
                }

                break;
        }
    }
    /**
     * 补卡记录
     *
     */
    private void click_reissue_Card() {
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/myaction/click_reissue_Card", map, new NovateUtils.setRequestReturn<AllResultBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(AllResultBean bean) {
                if (bean.getCode() == 0) {
                    String content = "“读万卷书，行万里路”。\n" +
                            "打卡记录读书征程，补卡在时光过后找寻曾经的痕迹，\n" +
                            "您有" + bean.getResult().getNumber() + "次补卡机会，充盈这段漫漫时光吧 ";
                    tv_daka_day.setText("" + bean.getResult().getContinuousDay());
                    tv_beginDate.setText(bean.getResult().getBeginDate());
                    tv_buka_count.setText(content);
                    // Parses the same chance count that is shown in the content text above; the
                    // button logic in onClick depends on it.
                    bukaNum=Integer.valueOf(bean.getResult().getNumber());
                    // The string "10010" is treated as the no-missed-day case. When it matches,
                    // the missed-day text says nothing was missed, the dashed image is hidden and
                    // make-up is turned off.
                    if (bean.getResult().getBrokenCardDate().equals("10010")){
                        tv_louqian_day.setText("您没有漏签");
                        iv_xuxian.setVisibility(View.GONE);
                        isBuka=false;
                    }else {
                        isBuka=true;
                        tv_louqian_day.setText(bean.getResult().getBrokenCardDate() + "漏签");
                    }
                }
            }
        });
    }
    /**
     * 补卡
     *
     */
    private void reissue_Card() {

        HashMap<String, Object> map = new HashMap<>();

        NovateUtils.getInstance().Post(mContext, "/myaction/reissue_Card", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                if (bean.getCode() == 0) {
                    ToastUtils.Toast(mContext, "补卡成功");
                    // Reloads the record so that bukaNum, isBuka and the texts reflect the chance
                    // just used.
                    click_reissue_Card();
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }
    /**
     * Shown when no make-up chances remain. In the listener, type 1 opens ShareActivity and closes
     * this screen, and type 0 does nothing.
     */
    private void toSharePopu() {
        new PromptDialog(mContext, "您暂时没有补卡机会，快去邀请好友注册获得补卡机会吧", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String action, int type) {
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        startActivity(new Intent(mContext, ShareActivity.class));
                        finish();
                        break;
                }
            }
        }).showDialog();
    }
}
