/*
 * Shows the signed-in user's profile from DuShuUser and lets the user edit nickname, sex and
 * birthday, then posts all three to "/myaction/save_userInfo". The TextViews hold the edit state
 * that save_userInfo reads. The nickname comes back from SetNickNameActivity under request code
 * 101. Sex and birthday are written straight into their TextViews by popup pickers. The avatar
 * takes a separate path: a picture popup returns a file path, upload sends it, and on success the
 * avatar is reloaded and getMeInfo refreshes the cached user.
 */
package com.cysarix.dushu.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletor.library.api.FileBaseSubscriber;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.SetSexPopupWindow;
import com.evletor.library.widget.TakingPicturesPopupWindow;
import com.evletor.library.widget.ThreeSelectorPopupWindow;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.DuShuUser;
import com.cysarix.dushu.api.MyApi;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.MeInfoBean;
import com.cysarix.dushu.ui.bean.UpImgBean;
import com.cysarix.dushu.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_header_img;
    TextView  tv_nickName, tv_sex, tv_date;
    /**
     * Rebuilt as new lists on every ininBirthdayDateData call, so ddList always matches the year
     * and month shown in tv_date at that moment.
     */
    ArrayList<String> yyyyList, mmList, ddList;//生日选择器的年、月、日
    /**
     * Replaced with a new popup on each avatar tap, and kept as a field so permission results can
     * be forwarded to it.
     */
    private TakingPicturesPopupWindow picturesPopupWindow;
    @Override
    protected int setLayoutRes() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_in_we).setOnClickListener(this);
        findViewById(R.id.rl_set_nickname).setOnClickListener(this);
        findViewById(R.id.rl_set_sex).setOnClickListener(this);
        findViewById(R.id.rl_set_date).setOnClickListener(this);
        findViewById(R.id.tv_save_userInfo).setOnClickListener(this);
        iv_header_img = (ImageView) findViewById(R.id.iv_header_img);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_date = (TextView) findViewById(R.id.tv_date);

    }

    @Override
    protected void initData() {
        MeInfoBean.ResultBean user = DuShuUser.getUser();
        // Falls back to the default avatar mipmap while loading or when the picture is not loaded.
        ImageLoaderUtils.loadImg(mContext, user.getPic(), iv_header_img, R.mipmap.img_morentouxian);
        tv_nickName.setText(user.getNickname());
        // Sex code 1 shows "男" and any other value shows "女". save_userInfo maps the text back, so
        // a stored value other than 1 or 2 is saved as 2.
        tv_sex.setText(user.getSex() == 1 ? "男" : "女");
        tv_date.setText(user.getBirthdayDate());
        // Runs after tv_date is filled because ininBirthdayDateData reads tv_date to pick the year
        // and month that size the day list.
        ininBirthdayDateData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_set_nickname:  //设置昵称
                if (ButtonUtils.isFastDoubleClick())
                    return;
                Intent intent = new Intent(mContext, SetNickNameActivity.class);
                intent.putExtra("nickname", tv_nickName.getText().toString());
                // Request code 101 is the only one onActivityResult handles; the current nickname
                // is passed as the "nickname" extra.
                startActivityForResult(intent, 101);
                break;
            case R.id.rl_set_sex://设置性别
                if (ButtonUtils.isFastDoubleClick())
                    return;
                SetSexPopupWindow sexPopupWindow = new SetSexPopupWindow(mContext);
                sexPopupWindow.show(tv_sex);
                // The chosen string only changes tv_sex. Nothing is sent until the save button is
                // pressed.
                sexPopupWindow.setOnIsSex(new SetSexPopupWindow.OnIsSex() {
                    @Override
                    public void sexInt(String sex) {
                        tv_sex.setText(sex);
                    }
                });
                break;
            case R.id.rl_set_date: //设置年月
                if (ButtonUtils.isFastDoubleClick())
                    return;
                // The day list follows the birthday shown now, which an earlier pick may have
                // changed.
                ininBirthdayDateData();
                xuanNianYue(tv_date);
                break;
            case R.id.tv_save_userInfo:
                if (ButtonUtils.isFastDoubleClick())
                    return;
                save_userInfo();
                break;
            case R.id.rl_in_we:
                if (ButtonUtils.isFastDoubleClick())
                    return;
                // Must run before show, because it assigns the picturesPopupWindow field that the
                // next line uses.
                upUserImgPopu();
                picturesPopupWindow.show(iv_header_img, false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave the nickname unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            tv_nickName.setText(data.getStringExtra("nickname"));

        }
    }

    /**
     * Sends whatever the three TextViews show. On code 0 it toasts and closes the screen; any
     * other code leaves the screen open with no message.
     */
    private void save_userInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("birthdayDate", tv_date.getText().toString());
        // Example: "男" sends "1", and "女" or any other text sends "2".
        map.put("sex", tv_sex.getText().toString().equals("男")?"1":"2");
        map.put("nickname", tv_nickName.getText().toString());
        NovateUtils.getInstance().Post(mContext, "/myaction/save_userInfo", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean response) {
                if (response.getCode() == 0) {
                    ToastUtils.Toast(mContext, "保存成功");
                    finish();
                }
            }
        });
    }

    /**
     * The chosen date is written into tv, but the preselection is parsed from tv_date and the
     * popup is anchored there; the only caller passes tv_date, so both are the same view.
     */
    private void xuanNianYue(TextView tv) {
        ThreeSelectorPopupWindow window = new ThreeSelectorPopupWindow(mContext,
                new ThreeSelectorPopupWindow.onChooseClickListener() {
                    @Override
                    public void onChoose(String year, int yPos, String month, int mPos, String day, int dPos) {
                        tv.setText(year + "-" + month + "-" + day);
                    }
                });
        window.setList(yyyyList, mmList, ddList);
        // Expects three parts separated by "-". With fewer (no birthday yet), the missing parts keep
        // their fallbacks.
        String[] split = tv_date.getText().toString().trim().split("-");
        // Fallback index is 40 entries before the end of the year list. With current year 2024 the
        // list holds "1900".."2023" (124 entries), so index 84 preselects "1984". Month and day
        // fall back to index 0, "01".
        int y = yyyyList.size() - 40;
        int m = 0;
        int d = 0;
        for (int i = 0; i < yyyyList.size(); i++) {
            // split always has at least one element, so split[0] is safe; empty text gives "",
            // which matches no year and keeps the fallback.
            if (split[0].equals(yyyyList.get(i)))
                y = i;
        }
        for (int i = 0; i < mmList.size() && split.length > 1; i++) {
            if (split[1].equals(mmList.get(i)))
                m = i;
        }
        for (int i = 0; i < ddList.size() && split.length > 2; i++) {
            if (split[2].equals(ddList.get(i)))
                d = i;
        }
        window.show(tv_date);
        window.setIndex(y, m, d);
    }

    /**
     * 初始化生日选择器内容
     */
    private void ininBirthdayDateData() {
        // Years run from 1900 up to, but not including, the current year, so the current year
        // cannot be picked. Months are "01".."12", zero-padded to match the "-"-separated text.
        yyyyList = new ArrayList<>();
        mmList = new ArrayList<>();
        ddList = new ArrayList<>();
        int yy1 = 1900;
        int yy2 = Integer.valueOf(DateUtils.formatDateYyyy());
        for (int x = yy1; x < yy2; x++) {
            yyyyList.add("" + x);
        }
        int m1 = 1;
        int m2 = 13;
        for (int y = m1; y < m2; y++) {
            if (y < 10)
                mmList.add("0" + y);
            else
                mmList.add("" + y);
        }
        int d1 = 1;
        int d2 = 31;
        // "M" gives the unpadded month, so March gives 3 and index 2.
        int year = Integer.valueOf(DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyy"));  //当前年
        int month = Integer.valueOf(DateUtils.formatDate(DateUtils.getTimeStamp(), "M")) - 1;  //当前月
        String[] split = tv_date.getText().toString().trim().split("-");
        // The birthday's year and month replace the current ones when the text has them. month is
        // a zero-based index, which is why the switch uses month + 1. For example, "05" gives
        // index 4 and case 5.
        for (int i = 0; i < yyyyList.size(); i++) {
            // The year is taken from the text only when it is one of the listed years; otherwise
            // the current year decides February's length.
            if (split[0].equals(yyyyList.get(i)))
                year = Integer.valueOf(split[0]);
        }
        for (int i = 0; i < mmList.size() && split.length > 1; i++) {
            if (split[1].equals(mmList.get(i)))
                month = i;
        }
        switch (month + 1) {
            // Upper bounds are exclusive: a leap February gives "01".."29", and any other February
            // gives "01".."28". Example: 2000 is leap (divisible by 400), while 1900 is not
            // (divisible by 100 but not 400).
            case 2:
                //判断是否是闰年
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {    //闰年
                    d2 = 30;
                    for (int d = d1; d < d2; d++) {
                        if (d < 10)
                            ddList.add("0" + d);
                        else
                            ddList.add("" + d);
                    }
                } else {
                    d2 = 29;
                    for (int d = d1; d < d2; d++) {
                        if (d < 10)
                            ddList.add("0" + d);
                        else
                            ddList.add("" + d);
                    }
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                // April, June, September and November get "01".."30".
                d2 = 31;
                for (int d = d1; d < d2; d++) {
                    if (d < 10)
                        ddList.add("0" + d);
                    else
                        ddList.add("" + d);
                }
                break;
            default:
                // All other months get "01".."31".
                d2 = 32;
                for (int d = d1; d < d2; d++) {
                    if (d < 10)
                        ddList.add("0" + d);
                    else
                        ddList.add("" + d);
                }
                break;
        }
    }

    /**
     * Posts an empty map and, on code 0, replaces the cached user in DuShuUser. It does not touch
     * the views, so the cache picks up the new avatar after an upload.
     */
    private void getMeInfo() {
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/myaction/get_userInfo", map, new NovateUtils.setRequestReturn<MeInfoBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(MeInfoBean response) {
                if (response.getCode() == 0) {
                    DuShuUser.setUser(response.getResult());
                }
            }
        });
    }
    /**
     * window申请权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // picturesPopupWindow is only assigned in upUserImgPopu; without it (e.g. a recreated
        // screen) the result is dropped.
        if (picturesPopupWindow != null) {
            picturesPopupWindow.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * 上传用户头像
     */
    private void upUserImgPopu() {
        // initGalleryFinal runs before the callback is attached. The callback receives the local
        // path of the taken or chosen picture.
        picturesPopupWindow = new TakingPicturesPopupWindow(mContext);
        picturesPopupWindow.initGalleryFinal();
        picturesPopupWindow.setOnCameraClickListener(new TakingPicturesPopupWindow.onCameraClickListener() {
            @Override
            public void onReturnPicture(String picUrl) {
                upload(picUrl);
            }
        });
    }

    private void upload(String picUrl) {

        File file = new File(picUrl);

        // The file is sent as a multipart part named "file" through MyApi.upload, using the Novate
        // instance for this context.
        NovateUtils.getInstance().getNovate(mContext).call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).upload(NovateUtils.getPart("file", file)), new FileBaseSubscriber<UpImgBean>(null) {

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "请重新上传图片:" + e.getMessage().toString());
            }

            @Override
            public void onNext(UpImgBean response) {
                if (response.getCode() == 0) {
                    // The new avatar is shown from the server's absolute path. The avatar is not
                    // part of save_userInfo, so only the getMeInfo refresh updates the cached
                    // user.
                    ImageLoaderUtils.loadImg(mContext, response.getResult().getAbsolutelyFilePath(), iv_header_img, R.mipmap.img_morentouxian);
                    getMeInfo();
                } else {
                    // A non-zero code keeps the old avatar and only asks for a new upload.
                    ToastUtils.Toast(mContext, "请重新上传图片");
                }
            }
        });
    }
}
