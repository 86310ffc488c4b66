/*
 * Form for creating a reading plan or, when started with the "isUpdate" extra, editing one. In
 * create mode the user picks a month (year/month picker), a plan type (single picker) and a
 * number, and addPlan validates these and posts to "/new_reading_program/save_plan". In edit mode
 * the fields are prefilled from the Serializable "bean" extra with date and type locked, and
 * updatePlan posts the number, end month and "planId" extra to "/personal_plan/save_update". On
 * code 0 either path posts the "updateMyPlan" message through RangerEvent and finishes.
 */
package com.cysarix.dushu.ui.activity.plan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.LoginCheck;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.SingleSelectorPopupWindow;
import com.evletor.library.widget.TwoSelectorPopupWindow;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.MaxNewPlanDateBean;
import com.cysarix.dushu.ui.bean.PlanListBean;
import com.cysarix.dushu.utils.DateUtils;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加计划
 */
public class AddPlanActivity extends BaseActivity implements View.OnClickListener {


    TextView iv_title_plan;
    TextView tv_choice_date;    //时间
    TextView tv_choice_type;    //类型
    EditText et_num;
    /**
     * Filled in findViews with the current year and the five after it, e.g. 2024 gives
     * "2024".."2029".
     */
    ArrayList<String> yList = new ArrayList<>();
    ArrayList<String> type = new ArrayList<>();
    ArrayList<String> monthList = new ArrayList<>();
    /**
     * Display label of the chosen type. It is only set by the type picker, so it stays empty in
     * edit mode.
     */
    String choiceType = "";
    /**
     * Type code sent as planType: "1" count, "2" duration, "3" days, derived from the picker
     * position.
     */
    String choiceTypeNum = "";
    /**
     * End month in yyyyMM form, e.g. "202503". It is set by the picker, by initData in edit mode,
     * or by the click_add/click_update responses.
     */
    String choiceDate = "";
    /**
     * Only assigned by getClick_add, which copies it into choiceDate.
     */
    String maxNewDate = "";
    boolean isUpdate = false;
    PlanListBean.ResultBean.PlansBean plansBean;
    @Override
    protected int setLayoutRes() {
        return R.layout.activity_addplan;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(AddPlanActivity.this, R.color.white);
        StatusBarUtil.changStatusIconCollor(AddPlanActivity.this, true);
        findViewById(R.id.tv_save_plan).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_title_plan = (TextView) findViewById(R.id.iv_title_plan);
        tv_choice_date = (TextView) findViewById(R.id.tv_choice_date);
        tv_choice_type = (TextView) findViewById(R.id.tv_choice_type);
        et_num = (EditText) findViewById(R.id.et_num);
        tv_choice_date.setOnClickListener(this);
        tv_choice_type.setOnClickListener(this);

        // Without the extra the screen defaults to create mode.
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        monthList.add("01");
        monthList.add("02");
        monthList.add("03");
        monthList.add("04");
        monthList.add("05");
        monthList.add("06");
        monthList.add("07");
        monthList.add("08");
        monthList.add("09");
        monthList.add("10");
        monthList.add("11");
        monthList.add("12");

        type.add("读书数量");
        type.add("读书时长");
        type.add("读书天数");

        int thisYear = Integer.valueOf(DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyy"));
        // The upper bound is exclusive, so six years are offered.
        for (int i = thisYear; i < thisYear + 6; i++) {
            yList.add("" +i);
        }
    }

    @Override
    protected void initData() {
        if (isUpdate) {
            plansBean = (PlanListBean.ResultBean.PlansBean) getIntent().getSerializableExtra("bean");
            iv_title_plan.setText("修改计划");
            // choiceDate comes from getEndTime() while the label uses getEnd_time(), so the value
            // sent on save and the text shown come from different getters.
            choiceDate = plansBean.getEndTime() + "";
            tv_choice_date.setText(plansBean.getEnd_time());
            et_num.setText(plansBean.getContent() + "");
            // Codes 1–3 map to the labels in the same order as the type list; any other code
            // leaves the type text as the layout set it.
            switch (plansBean.getPlan_type()) {
                case 1:
                    tv_choice_type.setText("读书数量");
                    break;
                case 2:
                    tv_choice_type.setText("读书时长");
                    break;
                case 3:
                    tv_choice_type.setText("读书天数");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, so the keyboard closes before any picker opens or the form is
        // saved.
        LoginCheck.getInstance().hideKeyboard(mContext, v);
        switch (v.getId()) {
            case R.id.tv_save_plan:
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                if (isUpdate)
                    updatePlan();
                else
                    addPlan();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_choice_date: //选择时间
                // Date and type are locked when editing, so updatePlan sends the end month taken
                // from the bean.
                if(isUpdate){
                    ToastUtils.Toast(mContext,"修改计划不可更改时间");
                    return;
                }
                TwoSelectorPopupWindow window = new TwoSelectorPopupWindow(mContext,
                        new TwoSelectorPopupWindow.onChooseClickListener() {
                            @Override
                            public void onChoose(String s1, int s1int, String s2, int s2int) {
                                // Month entries are zero-padded, so "2025" and "03" give "202503"
                                // here and "2025年03月" on screen.
                                choiceDate = s1 + "" + s2;
                                tv_choice_date.setText(s1 + "年" + s2 + "月");
                            }
                        });
                window.setList(yList, monthList);
                window.show(tv_choice_date);
                break;
            case R.id.tv_choice_type: { //选择类型
                if(isUpdate){
                    ToastUtils.Toast(mContext,"修改计划不可更改类型");
                    return;
                }else {
                    SingleSelectorPopupWindow singlewindow = new SingleSelectorPopupWindow(mContext,
                            new SingleSelectorPopupWindow.onChooseClickListener() {
                                @Override
                                public void onChoose(String choiceType1, int choicePos) {
                                    choiceType = choiceType1;
                                    // Position 0–2 becomes "1".."3", the same codes initData maps
                                    // back to labels in edit mode.
                                    choiceTypeNum = (choicePos + 1) + "";  //1.读书数量  2读书时长 3.读书天数
                                    tv_choice_type.setText(choiceType);
                                    switch (choicePos) {
                                        case 0:
                                            et_num.setHint("请输入计划读书本数");
                                            break;
                                        case 1:
                                            et_num.setHint("请输入计划读书时长(分钟)");
                                            break;
                                        case 2:
                                            et_num.setHint("请输入计划读书天数");
                                            break;
                                    }
                                }
                            });
                    singlewindow.setList(type);
                    singlewindow.show(tv_choice_type);
                }
                break;
            }
        }
    }

    //修改初始进入接口
    private void getClick_update() {
        //请求接口获取用户当前可编辑的最大月
        HashMap<String, Object> map = new HashMap<>();
        // Unlike the bean, the plan id is read as a string extra.
        map.put("planId", getIntent().getStringExtra("planId"));
        NovateUtils.getInstance().Post(mContext, "/plan/click_update", map, new NovateUtils.setRequestReturn<MaxNewPlanDateBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(MaxNewPlanDateBean response) {
                if (response.getCode() == 0) {
                    choiceDate = response.getResult().getEndTime();
                    // The server's yyyyMM month is both stored and shown reformatted, e.g.
                    // "202503" becomes "2025年03月".
                    tv_choice_date.setText(DateUtils.editTimeFormat(choiceDate, "yyyyMM", "yyyy年MM月"));
                    et_num.setText(response.getResult().getQuantity() + "");
                }
            }
        });
    }
    //添加初始进入接口
    private void getClick_add() {
        //请求接口获取用户当前可编辑的最大月
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/plan/click_add", map, new NovateUtils.setRequestReturn<MaxNewPlanDateBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(MaxNewPlanDateBean response) {
                if (response.getCode() == 0) {
                    // Copying into choiceDate lets addPlan pass its date check without the user
                    // opening the picker.
                    maxNewDate = response.getResult().getEndTime();
                    choiceDate = maxNewDate;
                    tv_choice_date.setText(DateUtils.editTimeFormat(maxNewDate, "yyyyMM", "yyyy年MM月"));
                }
            }
        });
    }

    /**
     * 添加计划
     */
    private void addPlan() {

        // Checks run in order type, date, number; the first missing one shows its toast and stops
        // the request.
        if (TextUtils.isEmpty(choiceType)) {
            ToastUtils.Toast(mContext, " 请选择计划类型");
            return;
        }
        if (TextUtils.isEmpty(choiceDate)) {
            ToastUtils.Toast(mContext, " 请选择计划时间");
            return;
        }
        if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
            // choiceTypeNum is already non-empty here because the type check passed, so one of the
            // three cases applies.
            switch (choiceTypeNum) {
                case "1":
                    ToastUtils.Toast(mContext, " 请输入计划读多少本书");
                    break;
                case "2":
                    ToastUtils.Toast(mContext, " 请输入计划读书时长(分钟)");
                    break;
                case "3":
                    ToastUtils.Toast(mContext, " 请输入计划读书天数");
                    break;
            }
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The number is sent as trimmed text under "number", without parsing it as an integer.
        map.put("number", et_num.getText().toString().trim());
        map.put("endTime", choiceDate);
        map.put("planType", choiceTypeNum);
        NovateUtils.getInstance().Post(mContext, "/new_reading_program/save_plan", map, new NovateUtils.setRequestReturn<BaseBean>() {

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "添加失败:" + e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean response) {
                if (response.getCode() == 0) {
                    ToastUtils.Toast(mContext, "添加成功");
                    // Posted only on code 0; the screen stays open on a server error so the user
                    // can retry.
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateMyPlan"));
                    finish();
                } else {
                    ToastUtils.Toast(mContext, "添加失败:" + response.getMsg());
                }
            }
        });
    }

    /**
     * 修改计划
     */
    private void updatePlan() {

        // Only the number is checked, because date and type are fixed from the bean in edit mode.
        if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
            ToastUtils.Toast(mContext, " 请输入计划读多少");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The edit request names the number "content" and identifies the plan by "planId", while
        // the add request uses "number" and "planType".
        map.put("content", et_num.getText().toString().trim());
        map.put("endTime", choiceDate);
        map.put("planId", getIntent().getStringExtra("planId"));
        NovateUtils.getInstance().Post(mContext, "/personal_plan/save_update", map, new NovateUtils.setRequestReturn<BaseBean>() {

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "修改失败:" + e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean response) {
                if (response.getCode() == 0) {
                    ToastUtils.Toast(mContext, "修改成功");
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateMyPlan"));
                    finish();
                } else {
                    ToastUtils.Toast(mContext, "修改失败:" + response.getMsg());
                }
            }
        });
    }

}
