/*
 * Screen for creating a reading plan or, when opened with isUpdate, showing an existing plan
 * read-only with the save button turned into delete. findViews wires the views, reads the
 * isUpdate, planType and planIndex extras and fills the year, month and day lists; initData loads
 * the passed plan bean in update mode, whose type overrides planType, and labels the input as a
 * book count or daily minutes. The save click either validates and posts a new plan, or confirms
 * and posts a delete whose success returns planIndex to the caller. Each date view opens a
 * three-wheel picker that writes yyyy-MM-dd text back into it.
 */
package com.cysarix.dushu.ui.activity.plan;

import android.content.Intent;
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
import com.evletor.library.widget.PromptDialog;
import com.evletor.library.widget.ThreeSelectorPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.PlanListBean_2;
import com.cysarix.dushu.utils.DateUtils;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddPlanActivity_2 extends BaseActivity implements View.OnClickListener {

    EditText et_num;
    TextView iv_title_plan, tv_danwei, tv_choice_date_1, tv_choice_date_2, tv_save_plan;
    int choiceType = 1;  // 1 共计阅读本书  2每日阅读时间
    PlanListBean_2.ResultBean.PlansBean plansBean;
    boolean isUpdate = false;//true 修改计划，false  添加计划
    /**
     * Position of the plan in the caller's list; only returned unchanged in the delete result
     * Intent.
     */
    int planIndex = 0;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.changStatusIconCollor(this, true);

        findViewById(R.id.tv_save_plan).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_title_plan = (TextView) findViewById(R.id.iv_title_plan);
        tv_choice_date_1 = (TextView) findViewById(R.id.tv_choice_date_1);
        tv_choice_date_2 = (TextView) findViewById(R.id.tv_choice_date_2);
        tv_save_plan = (TextView) findViewById(R.id.tv_save_plan);
        tv_danwei = (TextView) findViewById(R.id.tv_danwei);
        et_num = (EditText) findViewById(R.id.et_num);
        tv_choice_date_1.setOnClickListener(this);
        tv_choice_date_2.setOnClickListener(this);

        // initData branches on these values; missing extras give add mode, type 1 and index 0.
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        choiceType = getIntent().getIntExtra("planType", 1);
        planIndex = getIntent().getIntExtra("planIndex", 0);
        // The picker lists are built once per creation, based on the current year and month, and
        // reused by every date tap.
        ininBirthdayDateData();
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_addplan_2;
    }

    @Override
    protected void initData() {
        if (isUpdate) {// 修改计划
            // Update mode must carry a "bean" extra, since plan_type is read from it at once; the
            // plan's own type replaces the planType extra.
            plansBean = (PlanListBean_2.ResultBean.PlansBean) getIntent().getSerializableExtra("bean");
            choiceType = plansBean.getPlan_type();
            tv_choice_date_1.setText(plansBean.getB_time());
            tv_choice_date_2.setText(plansBean.getE_time());
            et_num.setText("" + (plansBean.getContent()));
            // An existing plan can only be deleted on this screen, so its number and dates are
            // shown but not editable.
            et_num.setEnabled(false);
            tv_choice_date_1.setEnabled(false);
            tv_choice_date_2.setEnabled(false);
            tv_save_plan.setText("删除");
        }

        // Any type other than 1 is treated as daily reading time, with minutes as the unit.
        if (choiceType == 1) {
            iv_title_plan.setText("共计读书本数");
            et_num.setHint("请输入计划读书本数");
            tv_danwei.setText("本");
        } else {
            iv_title_plan.setText("每日读书时长");
            et_num.setHint("请输入计划读书时长(分钟)");
            tv_danwei.setText("分");
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, back included.
        LoginCheck.getInstance().hideKeyboard(mContext, v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_choice_date_1:
                if (isUpdate) {
                    ToastUtils.Toast(mContext, "修改计划不可更改时间");
                    return;
                } else
                    xuanNianYue(tv_choice_date_1);
                break;
            case R.id.tv_choice_date_2:
                if (isUpdate) {
                    ToastUtils.Toast(mContext, "修改计划不可更改时间");
                    return;
                } else
                    xuanNianYue(tv_choice_date_2);
                break;
            case R.id.tv_save_plan:
                // Rapid repeat taps are dropped so one tap cannot send two add or delete requests.
                if (ButtonUtils.isFastDoubleClick())
                    return;
                if (isUpdate) {
                    initDialog();
                } else
                    addPlan();
                break;
        }
    }

    // 添加计划(planType 1共计阅读  2每日阅读)  quantity 计划数量  b_time  开始时间  e_time  结束时间
    private void addPlan() {
        // Checks run in the order quantity, start, end; the first empty one shows its toast and
        // stops. Values are only trimmed, not parsed, so the server gets the raw text.
        if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入计划数量");
            return;
        }
        if (TextUtils.isEmpty(tv_choice_date_1.getText().toString().trim())) {
            ToastUtils.Toast(mContext, " 请选择计划开始时间");
            return;
        }
        if (TextUtils.isEmpty(tv_choice_date_2.getText().toString().trim())) {
            ToastUtils.Toast(mContext, " 请选择计划结束时间");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("quantity", et_num.getText().toString().trim());
        map.put("b_time", tv_choice_date_1.getText().toString().trim());
        map.put("e_time", tv_choice_date_2.getText().toString().trim());
        // The type is sent as text, so 1 becomes "1".
        map.put("planType", choiceType + "");

        NovateUtils.getInstance().Post(mContext, "/new_reading_program/save_plan",
                map, new NovateUtils.setRequestReturn<BaseBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, "添加失败:" + e.getMessage());
                    }

                    @Override
                    public void onSuccee(BaseBean data) {
                        // Code 0 means success; any other code shows the server's msg and keeps
                        // the screen open for another try.
                        if (data.getCode() == 0) {
                            // One analytics event per successful add: id benshu for book-count
                            // plans, shichang otherwise, each with a single descriptive entry.
                            if (choiceType == 1) {
                                Map<String, Object> param = new HashMap<>();
                                param.put("共计读书本数", "用户添加共计读书本数计划");
                                MobclickAgent.onEventObject(mContext, "benshu", param);
                            } else {
                                Map<String, Object> param = new HashMap<>();
                                param.put("每日读书时长", "用户添加每日读书时长计划");
                                MobclickAgent.onEventObject(mContext, "shichang", param);
                            }
                            ToastUtils.Toast(mContext, "添加成功");
                            // The updateMyPlan tag is posted sticky on the shared event bus before
                            // the screen closes.
                            RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateMyPlan"));
                            finish();
                        } else
                            ToastUtils.Toast(mContext, "添加失败:" + data.getMsg());
                    }
                });
    }

    // /personal_plan/save_update   body  planId计划id   content:内容    b_time  开始时间  e_time  结束时间
    private void updatePlan() {
        if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
            ToastUtils.Toast(mContext, " 请输入计划读多少");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("content", et_num.getText().toString().trim());
        map.put("b_time", tv_choice_date_1.getText().toString().trim());
        map.put("e_time", tv_choice_date_2.getText().toString().trim());
        map.put("planId", getIntent().getStringExtra("planId"));

        NovateUtils.getInstance().Post(mContext, "/personal_plan/save_update",
                map, new NovateUtils.setRequestReturn<BaseBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, "修改失败:" + e.getMessage());
                    }

                    @Override
                    public void onSuccee(BaseBean data) {
                        if (data.getCode() == 0) {
                            ToastUtils.Toast(mContext, "修改成功");
                            RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("updateMyPlan"));
                            finish();
                        } else
                            ToastUtils.Toast(mContext, "修改失败:" + data.getMsg());
                    }
                });
    }

    /**
     * Deletion needs confirmation; only tag 1 from the dialog sends the request, any other choice
     * does nothing.
     */
    private void initDialog() {
        PromptDialog mDialog = new PromptDialog(mContext, "是否删除该条计划？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String text, int tag) {
                if (tag == 1) {// 删除 接口 /new_reading_program/delete_plan  body planId
                    delete_plan();
                }

            }
        });
        mDialog.showDialog();
    }

    // /new_reading_program/delete_plan body planId
    private void delete_plan() {
        Map<String, Object> map = new HashMap<>();
        // The id comes from the bean loaded in initData, which exists only in update mode, the
        // only mode that reaches initDialog.
        map.put("planId", plansBean.getPlanId());
        NovateUtils.getInstance().Post(mContext, "/new_reading_program/delete_plan",
                map, new NovateUtils.setRequestReturn<BaseBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        // Errors here show the bare message with no prefix.
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(BaseBean data) {
                        // Unlike adding, success is reported through RESULT_OK data carrying the
                        // plan's index rather than an event-bus post.
                        if (data.getCode() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("planIndex", planIndex);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else
                            ToastUtils.Toast(mContext, data.getMsg());
                    }
                });

    }

    private void xuanNianYue(final TextView tv) {
        ThreeSelectorPopupWindow birthdayWindow = new ThreeSelectorPopupWindow(mContext,
                new ThreeSelectorPopupWindow.onChooseClickListener() {
                    @Override
                    public void onChoose(String year, int index1, String month, int index2, String date, int index3) {
                        // The strings come straight from the lists, already zero-padded, so the
                        // text reads yyyy-MM-dd; month index 2, for example, gives "03".
                        tv.setText(year + "-" + month + "-" + date);
                    }
                });
        birthdayWindow.setList(yyyyList,
                mmList, ddList);
        // Today's date formatted yyyy-MM-dd splits into padded year, month and day strings that
        // compare directly with the list entries.
        String[] time = DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyy-MM-dd").split("-");
        int indexY = yyyyList.size() - 40, indexM = 0;
        for (int i = 0; i < yyyyList.size(); i++) {
            if (time[0].equals(yyyyList.get(i)))
                indexY = i;
        }
        // If no entry matches, the month index stays 0.
        for (int i = 0; i < mmList.size(); i++) {
            if (time[1].equals(mmList.get(i)))
                indexM = i;
        }
        // Reset on each opening so a day index from an earlier opening cannot carry over.
        dayIndex = 0;
        for (int i = 0; i < ddList.size(); i++) {
            if (time[2].equals(ddList.get(i)))
                dayIndex = i;
        }
        // The popup is anchored to the start-date view for both date fields, and the wheels are
        // positioned after it is shown.
        birthdayWindow.show(tv_choice_date_1);
        birthdayWindow.setIndex(indexY, indexM, dayIndex);
    }

    ArrayList<String> yyyyList;
    ArrayList<String> mmList;
    ArrayList<String> ddList;
    int dayIndex = 0;

    /**
     * Years cover six entries from the current year: if the current year is Y, Y to Y+5. Months
     * are always 01 to 12; the day count depends on the current month only.
     */
    private void ininBirthdayDateData() {
        yyyyList = new ArrayList<>();
        mmList = new ArrayList<>();
        ddList = new ArrayList<>();
        int yyyyFrist = Integer.valueOf(DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyy"));
        // Month is formatted "M" without padding so it parses to 1..12 for the switch below.
        int mmFrist = Integer.valueOf(DateUtils.formatDate(DateUtils.getTimeStamp(), "M"));
        for (int i = yyyyFrist; i < yyyyFrist + 6; i++) {
            yyyyList.add("" + i);
        }
        // Values under 10 get a leading 0, giving 01 to 09, then 10, 11, 12.
        for (int i = 1; i < 13; i++) {
            if (i < 10)
                mmList.add("0" + i);
            else
                mmList.add("" + i);
        }
        // day list follows the length of the current month
        switch (mmFrist) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                // The day count fits the month the wheels open on; the popup rebuilds the days
                // when another month (or February's year) is picked.
                for (int i = 1; i < 32; i++) {
                    // i runs 1 to 31, giving the entries 01 to 31.
                    if (i < 10)
                        ddList.add("0" + i);
                    else
                        ddList.add("" + i);
                }
                break;
            case 2:
                // A year divisible by 4 gives 29 entries (i from 1 to 29), otherwise 28.
                if (yyyyFrist % 4 == 0) {// 闰年
                    for (int i = 1; i < 30; i++) {
                        if (i < 10)
                            ddList.add("0" + i);
                        else
                            ddList.add("" + i);
                    }
                } else {
                    for (int i = 1; i < 29; i++) {
                        if (i < 10)
                            ddList.add("0" + i);
                        else
                            ddList.add("" + i);
                    }
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                // Thirty-day months: i runs 1 to 30, giving 01 to 30.
                for (int i = 1; i < 31; i++) {
                    if (i < 10)
                        ddList.add("0" + i);
                    else
                        ddList.add("" + i);
                }
                break;
        }
    }
}
