/*
 * Manages the account's identities: it lists them, switches the active one, and adds new ones
 * through a full-screen popup form. initData and pull-to-refresh call get_identity_list, whose
 * result replaces the adapter's data. A child click on a row asks for confirmation, and
 * cut_identity then posts that row's userId, stores the returned token and userId, posts a sticky
 * event, sets the push alias from the token and reloads the list. The add form collects a
 * nickname, a sex and a birth date through selector popups, and its submit calls addIdm, which
 * sends isMoRen as the default flag and reloads the list on success.
 */
package com.cysarix.dushu.ui.activity.me;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.LoginCheck;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.evletor.library.widget.PromptDialogNoCancle;
import com.evletor.library.widget.SingleSelectorPopupWindow;
import com.evletor.library.widget.ThreeSelectorPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.jpush.PushAlias;
import com.cysarix.dushu.ui.adapter.me.IdmAdapter;
import com.cysarix.dushu.ui.bean.IdmUserBean;
import com.cysarix.dushu.utils.DateUtils;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 身份管理
 */
public class IdmActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rcv_user_list;
    SwipeRefreshLayout swipe;
    /**
     * Replaced by every list response. Adapter click positions index into it, so it must be the
     * same list the adapter shows.
     */
    List<IdmUserBean.ResultBean.UserListBean> mDatas = new ArrayList<>();
    IdmAdapter mIdmAdapter;

    //弹出框
    private PopupWindow popuAddUser;
    private View prompt_box;
    /**
     * Reset to false each time the form is built, flipped by the form's default row, and read by
     * addIdm as type "1" or "0".
     */
    boolean isMoRen = false;//是否是默认身份


    //性别
    ArrayList<String> sexList;
    //生日
    ArrayList<String> yyyyList;
    /**
     * Month and day choices are two-digit strings ("01" to "12", "01" to "31"), rebuilt by
     * ininBirthdayDateData each time the date field is tapped.
     */
    ArrayList<String> mmList;
    ArrayList<String> ddList;


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_idm;
    }


    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_user).setOnClickListener(this);
        findViewById(R.id.tv_shuoming).setOnClickListener(this);
        rcv_user_list = findViewById(R.id.rcv_user_list);
        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {

        get_identity_list();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_user:
                // The fast-double-click guard keeps a quick second tap from building and showing a
                // second form over the first.
                if (!ButtonUtils.isFastDoubleClick()) {
                    // A fresh form is built before every show, so no input is carried over from an
                    // earlier opening.
                    initpopu_AddUser();
                    popuAddUser.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.tv_shuoming:
                if (!ButtonUtils.isFastDoubleClick()) {
                    popu();
                }
                break;
            default:
                break;
        }
    }

    private void popu() {
        new PromptDialogNoCancle(mContext, "1.可以最多添加6个账户 \n2.可以切换账户，进行读书管理\n3.可以设置一个默认登录身份", new PromptDialogNoCancle.OnDialogClickListener() {
            @Override
            public void clickListener(String msg, int flag) {

            }
        }).showDialog();
    }

    public void get_identity_list() {
        // The list request is sent with no parameters.
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/identity/identity_list", map, new NovateUtils.setRequestReturn<IdmUserBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
            }

            @Override
            public void onSuccee(IdmUserBean bean) {
                swipe.setRefreshing(false);
                if (bean.getCode() == 0) {
                    // Each successful response replaces the whole list through initRecDataUi; an
                    // error leaves the current rows in place.
                    initRecDataUi(bean.getResult().getUserList());
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    private void initRecDataUi(List<IdmUserBean.ResultBean.UserListBean> datas) {
        // The adapter and its listeners are created only on the first response; later responses
        // just swap the data.
        if (mIdmAdapter == null) {
            mIdmAdapter = new IdmAdapter();

            rcv_user_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_user_list.setAdapter(mIdmAdapter);
            mIdmAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                }
            });
            // A click on any child view of a row opens the switch confirmation for that row's
            // position, which cut_identity uses as an index into mDatas.
            mIdmAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    initQueDing(position);

                }
            });
        }

        // setNewData gets the response list itself, keeping mDatas and the adapter on the same
        // list.
        mDatas = datas;
        mIdmAdapter.setNewData(mDatas);
    }

    @Override
    public void onRefresh() {
        get_identity_list();
    }

    /*
        切换到列表中选中的身份，保存返回的 token 和 userId
    */
    public void cut_identity(int postion) {
        HashMap<String, Object> map = new HashMap<>();
        // The position comes from the adapter click, so it is valid only while mDatas still
        // matches the rows on screen.
        map.put("userId", mDatas.get(postion).getUserId());
        NovateUtils.getInstance().Post(mContext, "/identity/cut_identity", map, new NovateUtils.setRequestReturn<IdmUserBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
            }

            @Override
            public void onSuccee(IdmUserBean bean) {
                swipe.setRefreshing(false);
                if (bean.getCode() == 0) {

                    // The userId is stored as a string by concatenation, in the same preference
                    // keys as the token.
                    SharedPreferencesUtil.saveData(mContext, "token", bean.getResult().getToken());
                    SharedPreferencesUtil.saveData(mContext, "userId", bean.getResult().getUserId()+"");
                    // Tells the main screen, with the argument "all", through a sticky post.
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("all"));
                    PushAlias.getInstance(mContext).setAlias(bean.getResult().getToken());

                    // Reloading shows the list as the server sees it after the switch.
                    get_identity_list();

                    ToastUtils.Toast(mContext, "切换成功");
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    /*
        添加新身份：昵称、性别（1 男，2 女）、出生日期，type 为 1 时设为默认身份
    */
    public void addIdm(String name, String sex, String date) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("nickname", name);
        map.put("sex", sex);
        map.put("birthdayDate", date);
        // "1" asks for the new identity to become the default one, "0" leaves the default
        // unchanged.
        map.put("type", isMoRen ? "1" : "0");
        NovateUtils.getInstance().Post(mContext, "/identity/add_identity", map, new NovateUtils.setRequestReturn<IdmUserBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(IdmUserBean bean) {
                if (bean.getCode() == 0) {
                    get_identity_list();
                    ToastUtils.Toast(mContext, "添加成功");
                    // A separate map for the analytics event counts identity additions; it shadows
                    // the request map only inside this callback.
                    Map<String, Object> map = new HashMap<>();
                    map.put("身份管理", "用户添加身份次数");
                    MobclickAgent.onEventObject(mContext, "shenfen", map);
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    private void initQueDing(int postion) {
        new PromptDialog(mContext, "是否切换用户？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String msg, int flag) {
                // Only flag 1 (confirm) switches; 0 and any other flag close without action.
                switch (flag) {
                    case 0:
                        break;
                    case 1:

                        cut_identity(postion);
                        break;
                    default:
                        break;
                }
            }
        }).showDialog();
    }

    /**
     * Inflates a new form and PopupWindow on every call, so each opening starts with empty fields
     * and the default-identity toggle off.
     */
    private void initpopu_AddUser() {
        isMoRen = false;
        // 一个自定义的布局，作为显示的内容
        prompt_box = getLayoutInflater().inflate(
                R.layout.popu_add_idm, null);
        // A tap on the popup's root view, the area around the form, dismisses it.
        prompt_box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popuAddUser.dismiss();
            }
        });

        //确定
        final TextView tv_tijiao = prompt_box.findViewById(R.id.tv_tijiao);
        //按钮
        final LinearLayout layout = prompt_box.findViewById(R.id.ll_is_moren_but);
        //日期按钮
        final TextView tv_nianyue = prompt_box.findViewById(R.id.tv_nianyue);
        final TextView tv_sex = prompt_box.findViewById(R.id.tv_sex);
        final EditText et_nickname = prompt_box.findViewById(R.id.et_nickname);
        //按钮
        final ImageView iv_yes = prompt_box.findViewById(R.id.iv_yes);
        final ImageView iv_no = prompt_box.findViewById(R.id.iv_no);


        // The form panel takes its own clicks, so taps inside the form do not reach the root
        // listener and close the popup.
        prompt_box.findViewById(R.id.ll_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });


        // Each tap flips isMoRen and swaps which of the two check images is visible, keeping the
        // image and the flag in step.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMoRen) {
                    iv_yes.setVisibility(View.GONE);
                    iv_no.setVisibility(View.VISIBLE);
                    isMoRen = false;
                } else {
                    iv_yes.setVisibility(View.VISIBLE);
                    iv_no.setVisibility(View.GONE);
                    isMoRen = true;
                }

            }
        });

        tv_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fields are checked in order (nickname, sex, date); the first empty one shows
                // a toast and stops the submit.
                if (TextUtils.isEmpty(et_nickname.getText().toString().trim())) {
                    ToastUtils.Toast(mContext, "请输入昵称");
                    return;
                }
                if (TextUtils.isEmpty(tv_sex.getText().toString().trim())) {
                    ToastUtils.Toast(mContext, "请选择性别");
                    return;
                }
                if (TextUtils.isEmpty(tv_nianyue.getText().toString().trim())) {
                    ToastUtils.Toast(mContext, "请选择出生年月日");
                    return;
                }

                // Any sex text other than "男" is sent as "2".
                String sex = tv_sex.getText().toString().trim().equals("男") ? "1" : "2";
                addIdm(et_nickname.getText().toString().trim(), sex, tv_nianyue.getText().toString().trim());


                // The form closes as soon as the request is sent; a failure only shows a toast,
                // and the typed input is lost.
                popuAddUser.dismiss();


            }
        });

        tv_nianyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden so it does not cover the selector popup.
                LoginCheck.getInstance().hideKeyboard(mContext, tv_nianyue);
                ininBirthdayDateData();
                xuanNianYue(tv_nianyue);

            }
        });

        tv_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.getInstance().hideKeyboard(mContext, tv_sex);
                // The two options are rebuilt each time, and xuanZeSex reads them from the shared
                // field.
                sexList = new ArrayList<>();
                sexList.add("男");
                sexList.add("女");
                xuanZeSex(tv_sex);

            }
        });


        // The content fills the window, and focusable is set so the nickname field can take input.
        popuAddUser = new PopupWindow(prompt_box,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popuAddUser.setFocusable(true);
        popuAddUser.setAnimationStyle(R.style.ActionSheetDialogStyle);
        ColorDrawable dw = new ColorDrawable(0x32000000);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        popuAddUser.setBackgroundDrawable(dw);
        //设置点击外面可以消失
        popuAddUser.setOutsideTouchable(true);


    }

    private void xuanZeSex(final TextView tv) {

        SingleSelectorPopupWindow pw = new SingleSelectorPopupWindow(mContext, new SingleSelectorPopupWindow.onChooseClickListener() {
            @Override
            public void onChoose(String s, int i) {
                // The chosen text is written into the field, and the submit check reads it from
                // there.
                tv.setText(s);
            }
        });
        pw.setList(sexList);
        pw.show(rcv_user_list);
    }

    private void xuanNianYue(final TextView tv) {

        ThreeSelectorPopupWindow threeSelectorPopupWindow = new ThreeSelectorPopupWindow(mContext, new ThreeSelectorPopupWindow.onChooseClickListener() {
            @Override
            public void onChoose(String year, int yPos, String month, int mPos, String day, int dPos) {
                // The result joins the picked strings, for example "1990", "05" and "08" become
                // "1990-05-08".
                tv.setText(year + "-" + month + "-" + day);
            }
        });
        threeSelectorPopupWindow.setList(yyyyList, mmList, ddList);
        threeSelectorPopupWindow.show(rcv_user_list);
    }

    private void ininBirthdayDateData() {
        yyyyList = new ArrayList<>();
        mmList = new ArrayList<>();
        ddList = new ArrayList<>();

        // Years run from 1900 up to but not including the current year, so the newest choice is
        // last year.
        int nianshu = Integer.valueOf(DateUtils.formatDateYyyy());
        for (int i = 1900; i < nianshu; i++) {//年
            yyyyList.add(i + "");
        }

        for (int i = 1; i < 13; i++) {//月
            if (i < 10) {
                mmList.add("0" + i);
            } else {
                mmList.add(i + "");
            }
        }


        int selectedItem = Integer.valueOf(DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyy"));
        // The same 01 to 31 day list is offered whatever month is picked.
        for (int i = 1; i < 32; i++) {//日
            if (i < 10) {
                ddList.add("0" + i);
            } else {
                ddList.add(i + "");
            }
        }
    }

}
