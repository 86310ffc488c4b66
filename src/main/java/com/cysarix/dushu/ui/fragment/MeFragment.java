/*
 * Drives the profile tab: a header that switches between a logged-out prompt and the user's name,
 * preference, avatar and grade and points counters, plus a menu of entries that open other
 * screens. Login state is read from the stored "token" preference, where an empty value means
 * logged out. Each onResume first redraws from the cached DuShuUser, then posts two requests whose
 * successful replies refresh the cache and the counters. A tap on the avatar builds a picture
 * popup whose returned path is uploaded; on success the new image is shown and user info is
 * fetched again.
 */
package com.cysarix.dushu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletor.library.api.FileBaseSubscriber;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.evletor.library.widget.PromptDialogNoCancle;
import com.evletor.library.widget.TakingPicturesPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.DuShuUser;
import com.cysarix.dushu.api.MyApi;
import com.cysarix.dushu.api.UrlApi;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.activity.login.WebAgreementActivity;
import com.cysarix.dushu.ui.activity.me.BuLuActivity;
import com.cysarix.dushu.ui.activity.me.FeedbackActivity;
import com.cysarix.dushu.ui.activity.me.FriendsListActivity;
import com.cysarix.dushu.ui.activity.me.IdmActivity;
import com.cysarix.dushu.ui.activity.me.IntegralInfoActivity;
import com.cysarix.dushu.ui.activity.me.NotepadActivity;
import com.cysarix.dushu.ui.activity.me.ReadingReportActivity_2;
import com.cysarix.dushu.ui.activity.me.SettingActivity;
import com.cysarix.dushu.ui.activity.me.ShareActivity;
import com.cysarix.dushu.ui.activity.me.SignInActivity;
import com.cysarix.dushu.ui.activity.me.UserInfoActivity;
import com.cysarix.dushu.ui.bean.AllResultBean;
import com.cysarix.dushu.ui.bean.MeInfoBean;
import com.cysarix.dushu.ui.bean.UpImgBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *我的
 *
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Binds every menu entry and both header views to this fragment's onClick, and keeps the
     * header views in fields that initData, initIsLoginUi and the request callbacks write to;
     * those fields stay null until this runs.
     */
    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.tv_in_haoyoudushu).setOnClickListener(this);
        view.findViewById(R.id.tv_in_shezhi).setOnClickListener(this);
        view.findViewById(R.id.tv_in_fankui).setOnClickListener(this);
        view.findViewById(R.id.tv_in_shenfenguanli).setOnClickListener(this);
        view.findViewById(R.id.tv_in_fenxiang).setOnClickListener(this);
        view.findViewById(R.id.tv_in_jishiben).setOnClickListener(this);
        view.findViewById(R.id.tv_in_baogao).setOnClickListener(this);
        view.findViewById(R.id.tv_in_dengjishuoming).setOnClickListener(this);
        view.findViewById(R.id.ll_in_user_info).setOnClickListener(this);
        view.findViewById(R.id.ll_in_jifen_info).setOnClickListener(this);
        view.findViewById(R.id.ll_in_buka_info).setOnClickListener(this);
        view.findViewById(R.id.tv_in_bulu).setOnClickListener(this);//补录
        view.findViewById(R.id.iv_bulu_shuoming).setOnClickListener(this);//补录

        rl_yes_login = view.findViewById(R.id.rl_yes_login);
        ll_no_login = view.findViewById(R.id.ll_no_login);
        iv_header_img = view.findViewById(R.id.iv_header_img);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_content = view.findViewById(R.id.tv_content);
        tv_dengji = view.findViewById(R.id.tv_dengji);
        tv_jifen = view.findViewById(R.id.tv_jifen);
        tv_buka_jihui = view.findViewById(R.id.tv_buka_jihui);
        tv_login_day = view.findViewById(R.id.tv_login_day);

        // These two listeners use the fields assigned just above, so they must come after the
        // lookups.
        ll_no_login.setOnClickListener(this);
        iv_header_img.setOnClickListener(this);
    }

    /**
     * ll_no_login and rl_yes_login are never shown together: every branch that makes one visible
     * hides the other.
     */
    LinearLayout ll_no_login;
    RelativeLayout rl_yes_login;
    TextView tv_content, tv_user_name, tv_buka_jihui, tv_jifen, tv_dengji, tv_login_day;
    ImageView iv_header_img;

    /**
     * Draws the logged-out state only when no token is stored; with a token it changes nothing and
     * leaves the header to initIsLoginUi in onResume.
     */
    @Override
    protected void initData() {
        if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData(mContext, "token", ""))) {
            ll_no_login.setVisibility(View.VISIBLE);
            rl_yes_login.setVisibility(View.GONE);
            //未登录状态
            tv_user_name.setText("");
            tv_content.setText("");
            tv_dengji.setText("0级");
            tv_jifen.setText("0");
            tv_buka_jihui.setText("0");
            tv_login_day.setText("0");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached user is drawn first so the header is filled at once; the two requests below
        // may answer later and in either order, and each redraws only from its own reply.
        initIsLoginUi();

        // Both requests are sent whether or not a token is stored; replies with a code other than
        // 0 change nothing, and failures only show a toast.
        getMeInfo();//更新「我的信息」
        get_grade_points();//获取积分明细
    }


    /**
     * 初始化用户是否登录UI
     */
    private void initIsLoginUi() {
        // The token is read again on every call, so a login or logout made on another screen shows
        // up when this screen resumes or when getMeInfo succeeds.
        if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData(mContext, "token", ""))) {
            ll_no_login.setVisibility(View.VISIBLE);
            rl_yes_login.setVisibility(View.GONE);
            //未登录状态
            tv_user_name.setText("");
            tv_content.setText("");
            // The counters are reset here because only get_grade_points fills them; without this a
            // logged-out header would keep the last values written.
            tv_dengji.setText("0级");
            tv_jifen.setText("0");
            tv_buka_jihui.setText("0");
            tv_login_day.setText("0");
        } else {
            // The logged-in branch leaves the four counters alone; they keep whatever
            // get_grade_points last wrote.
            ll_no_login.setVisibility(View.GONE);
            rl_yes_login.setVisibility(View.VISIBLE);
            tv_user_name.setText(DuShuUser.getUser().getNickname());
            tv_content.setText(DuShuUser.getUser().getPreference());
            ImageLoaderUtils.loadImg(mContext,DuShuUser.getUser().getPic(),iv_header_img,R.mipmap.img_morentouxian);
        }

    }

    @Override
    public void onClick(View v) {
        // Entries fall into two groups: settings, level description, the logged-out header, the
        // supplement explanation and the avatar open without a login check, while the rest open
        // their screen only when isLogin() is true and otherwise call toLoginPopu. Each
        // isFastDoubleClick guard returns before any login check, so a quick second tap on those
        // entries does nothing.
        switch (v.getId()) {
            case R.id.tv_in_haoyoudushu://好友
                if (isLogin()) {
                    startActivity(new Intent(mContext, FriendsListActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.tv_in_shezhi://设置
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            case R.id.tv_in_fankui://反馈
                if (isLogin()) {
                    startActivity(new Intent(mContext, FeedbackActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.tv_in_shenfenguanli://身份管理
                if (isLogin()) {
                    startActivity(new Intent(mContext, IdmActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.tv_in_fenxiang://分享
                if (isLogin()) {
                    startActivity(new Intent(mContext, ShareActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.tv_in_jishiben://记事本
                if (isLogin()) {
                    startActivity(new Intent(mContext, NotepadActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.tv_in_baogao://读书报告
                if (isLogin()) {
                    // The analytics event "baogao" with a one-entry map is sent only for logged-in
                    // taps, just before the report screen starts.
                    Map<String, Object> map=new HashMap<>();
                    map.put("读书报告","用户查看读书报告次数");
                    MobclickAgent.onEventObject(mContext,"baogao",map);
                    startActivity(new Intent(mContext, ReadingReportActivity_2.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.tv_in_dengjishuoming://等级说明
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                // The web screen gets a type label and a full URL built from UrlApi.BasePath plus
                // the level-description path.
                Intent intent=new Intent(mContext,WebAgreementActivity.class);
                intent.putExtra("type","等级说明");
                intent.putExtra("url", UrlApi.BasePath + "/myaction/level_that_details");
                startActivity(intent);
                break;
            case R.id.ll_in_user_info://用户信息
                if (isLogin()) {
                    startActivity(new Intent(mContext, UserInfoActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.ll_in_jifen_info://积分明细
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                if (isLogin()) {
                    startActivity(new Intent(mContext, IntegralInfoActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.ll_in_buka_info://补卡
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                if (isLogin()) {
                    startActivity(new Intent(mContext, SignInActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.tv_in_bulu://补录
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                if (isLogin()) {
                    startActivity(new Intent(mContext, BuLuActivity.class));
                } else {
                    toLoginPopu();
                }
                break;
            case R.id.iv_bulu_shuoming://补录说明
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                popuBuLuShuoMing();
                break;
            case R.id.ll_no_login://未登录
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.iv_header_img://更换用户头像
                // A new popup is built on every tap, replacing any earlier one, and then shown
                // anchored to the header image; upUserImgPopu has to run first because show() is
                // called on the field it sets.
                upUserImgPopu();
                picturesPopupWindow.show(iv_header_img,false);
                break;
        }
    }

    /**
     * 补录说明
     */
    private void popuBuLuShuoMing() {

        String content="1.可以将没有在牍书屋上记录的读书时长，通过补录时长补回。\n" +
                "2.可以更新至你的最新读书进度。\n" +
                "3.能够添加读书笔记。";
        // The listener does nothing because the dialog only informs; the title is set before
        // showDialog.
        PromptDialogNoCancle promptDialogNoCancle = new PromptDialogNoCancle(mContext, content,
                new PromptDialogNoCancle.OnDialogClickListener() {
                    @Override
                    public void clickListener(String name, int flag) {
                    }
                });
        promptDialogNoCancle.setTitleText("补录说明");
        promptDialogNoCancle.showDialog();
    }

    /**
     * 获取等级与积分
     */
    private void get_grade_points() {
        HashMap<String, Object> params = new HashMap<>();
        // An empty parameter map is posted, and the callbacks write straight into the counter
        // views, so this may run only after findViews has assigned them.
        NovateUtils.getInstance().Post(mContext, "/myaction/get_grade_points",
                params, new NovateUtils.setRequestReturn<AllResultBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(AllResultBean data) {
                        // Only code 0 updates the four counters; any other code leaves them as
                        // they were. Appending "" turns the continuous-day value into a String for
                        // setText.
                        if (data.getCode() == 0) {
                            tv_dengji.setText(data.getResult().getGrade());
                            tv_jifen.setText(data.getResult().getIntegral());
                            tv_buka_jihui.setText(data.getResult().getNumber());
                            tv_login_day.setText(data.getResult().getContinuousDay() + "");
                        }
                    }
                });
    }



    /**
     * Fetches the current user's info; on code 0 the result replaces the cached DuShuUser and
     * initIsLoginUi redraws the header from it. onResume and a successful avatar upload both call
     * this.
     */
    private void getMeInfo() {
        HashMap<String, Object> params = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/myaction/get_userInfo",
                params, new NovateUtils.setRequestReturn<MeInfoBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(MeInfoBean data) {
                        if (data.getCode() == 0) {
                            //更新「我的信息」
                            DuShuUser.setUser(data.getResult());
                            initIsLoginUi();
                        }
                    }
                });
    }

    /**
     * Null until the first avatar tap; each tap drops the previous instance for a new one.
     */
    private TakingPicturesPopupWindow picturesPopupWindow;

    /**
     * 解决拍照权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base class gets the result first, then the popup receives the same arguments
        // unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // picturesPopupWindow is set only when the header image is tapped. Results are forwarded
        // to the popup from the latest tap; without one (e.g. a recreated screen) they are dropped.
        if (picturesPopupWindow != null) {
            picturesPopupWindow.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     *上传用户头像
     */
    private void upUserImgPopu() {
        picturesPopupWindow = new TakingPicturesPopupWindow(mContext);
        picturesPopupWindow.initGalleryFinal();
        // This listener is the only place in this class that starts an upload; the path it hands
        // back goes straight to upload.
        picturesPopupWindow.setOnCameraClickListener(new TakingPicturesPopupWindow.onCameraClickListener() {
            @Override
            public void onReturnPicture(String picturePath) {
                //地址picutrePath，上传图片
                upload(picturePath);
            }
        });
    }

    /**
     *上传用户头像
     */
    private void upload(String picturePath) {
        // The path is wrapped in a File and sent as a multipart part named "file" through
        // MyApi.upload; getNovate(mContext) is called twice, once to create the service and once
        // to run the call.
        File file = new File(picturePath);
        NovateUtils.getInstance().getNovate(mContext)
                .call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).upload(NovateUtils.getPart("file", file)),
                        new FileBaseSubscriber<UpImgBean>(null) {
                            @Override
                            public void onError(com.tamic.novate.Throwable e) {
                                ToastUtils.Toast(mContext, "请重新上传图片:" + e.getMessage().toString());
                            }

                            @Override
                            public void onNext(UpImgBean data) {
                                // On code 0 the returned absolute path is shown at once, then
                                // getMeInfo reloads the cached user, whose picture initIsLoginUi
                                // draws on each later resume.
                                if (data.getCode() == 0) {
                                    ImageLoaderUtils.loadImg(mContext, data.getResult().getAbsolutelyFilePath(), iv_header_img, R.mipmap.img_morentouxian);
                                    getMeInfo();

                                } else {
                                    // Any other code only shows a retry toast; the header keeps
                                    // its old image.
                                    ToastUtils.Toast(mContext, "请重新上传图片");

                                }
                            }

                        });
    }

    /**
     * 提示去登录
     */
    private void toLoginPopu() {
        // A new dialog is built on each call; flag 1 opens LoginActivity, while flag 0 and any
        // other value do nothing here.
        PromptDialog promptDialog = new PromptDialog(mContext, "是否去登录？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String name, int flag) {
                switch (flag) {
                    case 0://取消
                        break;
                    case 1://确定
                        startActivity(new Intent(mContext, LoginActivity.class));
                        break;
                }
            }
        });
        promptDialog.showDialog();
    }


    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_me;
    }


}
