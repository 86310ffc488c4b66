/*
 * Builds and shows a reading report for the previous calendar month. findViews works out a yyyyMM
 * key for last month, sets the month labels and wires the share and book-list buttons. initData
 * then posts that key to the report endpoint. On a success code, the callback fills nine stat
 * labels, turns each day's hours into chart points, and sets up the line chart. It configures the
 * chart first, then the axes, then the data, because setYAxis reads isMin and the x-axis formatter
 * reads mDatas. The share popup's two options capture ll_jietu_ui as a bitmap and send it through
 * the WeChat SDK, either to a chat or to the timeline.
 */
package com.cysarix.dushu.ui.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.DuShuUser;
import com.cysarix.dushu.ui.activity.me.ReportBookActivity;
import com.cysarix.dushu.ui.bean.YueDuBean;
import com.cysarix.dushu.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets its layout, view lookup and data-loading hooks from BaseFragment. findViews runs before
 * initData, so date is set before the request uses it.
 */
public class YueDuBaoGaoFragment extends BaseFragment {

    TextView tv_num_1;
    TextView tv_num_2;
    TextView tv_num_3;
    TextView tv_num_4;
    TextView tv_num_5;
    TextView tv_num_6;
    TextView tv_num_7;
    TextView tv_num_8;
    TextView tv_num_9;
    TextView tv_yuefen_1;
    TextView tv_yuefen_2;
    TextView tv_share;
    TextView tv_share_content;
    LineChart mLineChart;
    /**
     * Chart points built from mDatas: x is the list index and y is that day's hours.
     */
    ArrayList<Entry> mEntries;
    /**
     * Per-day rows from the last successful response. The x-axis formatter reads these to turn a
     * point index back into a day label.
     */
    List<YueDuBean.ResultBean.ListBean> mDatas;
    private View prompt_box;
    private PopupWindow popuShare;
    LinearLayout ll_jietu_ui;
    NestedScrollView nsv_ui;
    LinearLayout tv_in_book_list;
    /**
     * The yyyyMM key for last month. It is sent in the report request and passed to
     * ReportBookActivity under the "date" extra.
     */
    String date;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_yuedu_baogao;
    }

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {

        nsv_ui = view.findViewById(R.id.nsv_ui);
        tv_yuefen_1 = view.findViewById(R.id.tv_yuefen_1);
        tv_yuefen_2 = view.findViewById(R.id.tv_yuefen_2);
        ll_jietu_ui = view.findViewById(R.id.ll_jietu_ui);
        mLineChart = view.findViewById(R.id.mLineChart);
        tv_share = view.findViewById(R.id.tv_share);
        tv_num_1 = view.findViewById(R.id.tv_num_1);
        tv_num_2 = view.findViewById(R.id.tv_num_2);
        tv_num_3 = view.findViewById(R.id.tv_num_3);
        tv_num_4 = view.findViewById(R.id.tv_num_4);
        tv_num_5 = view.findViewById(R.id.tv_num_5);
        tv_num_6 = view.findViewById(R.id.tv_num_6);
        tv_num_7 = view.findViewById(R.id.tv_num_7);
        tv_num_8 = view.findViewById(R.id.tv_num_8);
        tv_num_9 = view.findViewById(R.id.tv_num_9);
        tv_share_content = view.findViewById(R.id.tv_share_content);
        tv_in_book_list = view.findViewById(R.id.tv_in_book_list);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initpopu();
                // initpopu runs on every click, so a new popup view and PopupWindow are built each
                // time. It must run before showAtLocation, because popuShare is null until then.
                popuShare.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            }
        });

        tv_in_book_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same month key, so the book list matches the report on screen.
                Intent mIntent = new Intent(mContext, ReportBookActivity.class);
                mIntent.putExtra("date", date);
                startActivity(mIntent);
            }
        });
        //设置上个月的月份
        String y = DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyy");
        // Subtracts one from the current month number, so January gives 0. That case is handled
        // below by rolling back to December of the previous year.
        int m = Integer.valueOf(DateUtils.formatDate(DateUtils.getTimeStamp(), "M")) - 1;

        int mYear = Integer.valueOf(y);
        String mMonth = "";
        // For January, the year drops by one and the key becomes that year followed by "12".
        if (m == 0) {
            mYear -= 1;
            mMonth = 12 + "";
            date = mYear + mMonth;
        } else {
            mMonth = m + "";
            // Two-digit months go in as they are. For example, m = 11 gives the year followed by
            // "11".
            if (m >= 10) {
                date = mYear + mMonth;
            } else {
                // Single-digit months are zero-padded, so m = 2 gives the year followed by "02"
                // and the key stays six characters. mMonth itself stays unpadded for the labels
                // below.
                date = mYear + "0" + mMonth;
            }
        }

        tv_yuefen_1.setText(mMonth + "月份读书总览");
        tv_yuefen_2.setText(mMonth + "月份读书细分");
        tv_share_content.setText("快来和\"" + DuShuUser.getUser().getNickname() + "\"一起记录读书吧");
    }

    @Override
    protected void initData() {
        //请求接口
        getData();
    }

    private void getData() {
        Map<String, Object> mMap = new HashMap<>();
        mMap.put("date", date);
        // The request is asynchronous. Views are only touched inside these callbacks, after the
        // response arrives.
        NovateUtils.getInstance().Post(mContext, "/bookrepot/book_report", mMap, new NovateUtils.setRequestReturn<YueDuBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // On a request failure the report stays as it was and only a toast with the error
                // message is shown.
                ToastUtils.Toast(mContext,e.getMessage());
            }

            @Override
            public void onSuccee(YueDuBean mData) {
                // A code of 0 means the report loaded. Any other code hides the whole scroll view
                // instead of showing empty figures.
                if(mData.getCode()==0){
                    nsv_ui.setVisibility(View.VISIBLE);
                    tv_num_1.setText(mData.getResult().getBookQuantity()+"本");//共读书本数
                    tv_num_2.setText(mData.getResult().getHourQuantity()+"小时");//读书总时长
                    tv_num_3.setText(mData.getResult().getContinuousDay()+"天");//最长连续阅读时间
                    tv_num_4.setText(mData.getResult().getThan15minDays()+"天");//每天阅读超过15分钟的天数
                    tv_num_5.setText(mData.getResult().getThan60minDays()+"天");//每天阅读超过1小时的天数
                    tv_num_6.setText(mData.getResult().getMaxDate());//读书最多的一天
                    tv_num_7.setText(mData.getResult().getSpeed()+"字/分");//阅读速度
                    tv_num_8.setText(mData.getResult().getSumnumber()+"千字");//总字数
                    tv_num_9.setText(mData.getResult().getAccumulateDay()+"天");//总累计天数

                    //每天的阅读时长转为折线数据点
                    mDatas = mData.getResult().getList();
                    mEntries = new ArrayList<Entry>();
                    for (int i =0;i<mDatas.size();i++){
                        // The hour value goes through its string form so that Float.valueOf can
                        // parse it, whatever numeric type getHour returns.
                        String mHour = ""+mDatas.get(i).getHour();
                        mEntries.add(new Entry(i,Float.valueOf(mHour)));
                    }

                    //查看是否每天都不足1小时
                    for (int i = 0;i<mDatas.size();i++){
                        Float pHour = Float.valueOf(""+mDatas.get(i).getHour());
                        if (pHour < 1.0){
                            //不足1小时
                            isMin = true;
                        }else {
                            isMin = false;
                            break;
                        }
                    }
                    // The order matters: setYAxis depends on isMin computed above, and setLineData
                    // must run last so the chart draws with the axes already configured.
                    setLineChartProperties(mLineChart);
                    //X轴设置器
                    setXAxis(mLineChart);
                    //Y轴设置器
                    setYAxis(mLineChart);
                    setLineData(mLineChart,mEntries);
                    mLineChart.setVisibility(View.VISIBLE);
                }else {
                    nsv_ui.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean isMin = false;
    private void setLineChartProperties(LineChart mLineChart) {
        mLineChart.getDescription().setEnabled(false);//描述
        mLineChart.getLegend().setEnabled(false);//图例

        mLineChart.setDrawBorders(false);//是否禁止绘制图表边框

        // 网格底色
        mLineChart.setDrawGridBackground(false);
        // 禁止触摸
        mLineChart.setTouchEnabled(false);
        // 惯性拖拽
        mLineChart.setDragDecelerationFrictionCoef(0.9f);

        // 可拖曳
        mLineChart.setDragEnabled(true);
        // 不可缩放
        mLineChart.setScaleEnabled(false);

        // 突出显示
        mLineChart.setHighlightPerDragEnabled(true);
        // 双指缩放
        mLineChart.setPinchZoom(true);
        //双击放大
        mLineChart.setDoubleTapToZoomEnabled(false);
        mLineChart.zoom(0, 0, 0, 0);

        // 动画
        mLineChart.animateXY(700, 700, Easing.EaseInSine, Easing.EaseInSine);
    }

    private void setXAxis(LineChart mLineChart) {
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextColor(mContext.getResources().getColor(R.color.text_title));
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);

        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // A granularity of 1 keeps labels on whole indices, so every label maps to one list entry.
        xAxis.setGranularity(1f);

        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisMinimum(0f);
        // Asks for up to 15 labels, so at most about 15 of the month's days get a date label along
        // the bottom.
        xAxis.setLabelCount(15);//显示的轴标签数
        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.text_title));
        xAxis.setAvoidFirstLastClipping(true);//避免因测量问题导致标签被裁剪

        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Truncates the axis value to an index. For example, 3.0 returns the day of mDatas
                // entry 3, while -1 or any value at or past the list size returns an empty label.
                int newV = (int) value;
                if(mDatas.size()>newV && (newV>=0)){
                    return ""+mDatas.get(newV).getDay();
                }
                return "";
            }
        });
        mLineChart.invalidate();
    }

    private void setYAxis(LineChart mLineChart) {
        YAxis yAxisLeft = mLineChart.getAxisLeft();
        YAxis yAxisRight = mLineChart.getAxisRight();
        yAxisRight.setEnabled(false);

        yAxisLeft.setTextColor(mContext.getResources().getColor(R.color.text_title));
        yAxisLeft.setAxisLineColor(mContext.getResources().getColor(R.color.text_title));
        yAxisLeft.setTextSize(10f);
        yAxisLeft.setAxisMinimum(0f);

        // When every day is under an hour, the axis is fixed at 0 to 2 with three labels (0, 1,
        // 2). This keeps small values from being stretched across an auto-scaled axis. Otherwise
        // the chart picks its own maximum.
        if (isMin){
            yAxisLeft.setAxisMaximum(2f);
            yAxisLeft.setLabelCount(3);//显示的轴标签数
        }

        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawAxisLine(true);

        yAxisRight.setDrawAxisLine(false);

        yAxisLeft.setGranularityEnabled(false);
        yAxisLeft.setGranularity(1f);

        // Draws the horizontal grid lines as dashes: 5 units on, 10 off, with no phase offset.
        yAxisLeft.enableGridDashedLine(5f, 10f, 0f);

        yAxisLeft.setDrawZeroLine(false);
        yAxisLeft.setEnabled(true);
    }

    /**
     * 设置数据结果
     */
    private void setLineData(LineChart mLineChart, ArrayList<Entry> mEntries) {

        mLineChart.resetTracking();

        // 创建多条线的集合
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        // 创建一条线,参数1为要显示的点，参数2为此条线的名字
        LineDataSet lineDataSet = new LineDataSet(mEntries, "");

        // 多线时候分别指定Y轴
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // 是否显示高亮线条
        lineDataSet.setHighlightEnabled(true);
        //设置点的大小
        lineDataSet.setCircleRadius(2f);
        lineDataSet.setCircleColor(Color.parseColor("#F28484"));
        //空心圆
        lineDataSet.setDrawCircleHole(false);
        //设置十字点虚线
        lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
        lineDataSet.setHighlightLineWidth(1);
        lineDataSet.setHighLightColor(Color.parseColor("#F28484"));
        //集合元素添加
        lineDataSets.add(lineDataSet);


        //显示高亮指示线
        lineDataSet.setDrawHorizontalHighlightIndicator(true);
        lineDataSet.setDrawVerticalHighlightIndicator(true);
        //设置线条弯曲的模式
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setColor(Color.parseColor("#F28484"));
        lineDataSet.setCubicIntensity(0.1f);
        //绘制圆点
        lineDataSet.setDrawCircles(true);
        //填充折线下方区域
        lineDataSet.setDrawFilled(true);
        // On API 18 and above, the area under the line is filled with the fade_red_2 drawable.
        // Older versions get a solid black fill instead.
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            // 设置当 mDrawFilled 为 true 时,点的填充颜色(区域颜色)
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_red_2);
            lineDataSet.setFillDrawable(drawable);
        } else {
            lineDataSet.setFillColor(Color.BLACK);
        }
        // 不显示数据值
        LineData lineData = new LineData(lineDataSets);
        lineData.setDrawValues(false);

        // Replaces any earlier data with this single line, then invalidates the chart so it
        // redraws.
        mLineChart.setData(lineData);
        mLineChart.invalidate();
    }


    //设置分享功能
    private void setShareDate(boolean isShareFriend) {
        ll_jietu_ui.setDrawingCacheEnabled(true);
        ll_jietu_ui.buildDrawingCache();
        // Takes the snapshot from the view's current size. The view must already be laid out, or
        // the bitmap cannot be created.
        Bitmap bitmap = loadBitmapFromView(ll_jietu_ui);
        String wx_appid = "YOUR_WX_APP_ID";
        IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, wx_appid);
        // If WeChat is not installed, the user gets a toast and nothing is sent.
        if(!wxApi.isWXAppInstalled()){
            ToastUtils.Toast(mContext,"您还没有安装微信");
        }else {
            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            final int TARGET_SIZE = 400;
            final int THUMB_SIZE = 200;

            // The thumbnail is always scaled to 200 wide by 400 tall, whatever the shape of the
            // capture.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, TARGET_SIZE, true));

            // The bitmap is recycled only after both the image object and the thumbnail have been
            // made from it, since a recycled bitmap can no longer be read.
            bitmap.recycle();

            SendMessageToWX.Req req = new  SendMessageToWX.Req();
            // Uses the current time in milliseconds as the transaction ID, so each share request
            // gets its own value.
            req.transaction = Long.toString(System.currentTimeMillis());
            req.message = msg;
            // true sends the image to a chat; false posts it to the WeChat timeline.
            if (isShareFriend){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxApi.sendReq(req);
        }
    }

    private void initpopu() {
        //获取分享弹窗布局的视图
        prompt_box = getLayoutInflater().inflate(R.layout.popu_share, null);
        TextView tv_haoyou_share = prompt_box.findViewById(R.id.tv_haoyou_share);
        TextView tv_pengyouquan_share = prompt_box.findViewById(R.id.tv_pengyouquan_share);
        TextView tv_quxiao = prompt_box.findViewById(R.id.tv_quxiao);
        tv_haoyou_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareDate(true);
                popuShare.dismiss();
            }
        });
        tv_pengyouquan_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareDate(false);
                popuShare.dismiss();
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popuShare.dismiss();
            }
        });
        // 创建PopupWindow实例
        popuShare = new PopupWindow(prompt_box, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,true); //第二、第三个参数分别是宽、高
        // 设置动画效果
        popuShare.setFocusable(true);
        popuShare.setAnimationStyle(R.style.ActionSheetDialogStyle);
        // Sets a translucent black background. Together with setOutsideTouchable, this lets a tap
        // outside the popup close it.
        ColorDrawable dw = new ColorDrawable(0x32000000);
        popuShare.setBackgroundDrawable(dw);
        popuShare.setOutsideTouchable(true);
    }

    /**
     * Draws the view onto a fresh bitmap of the view's current width and height. A view with zero
     * width or height would make createBitmap fail.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE); /** 如果不设置canvas画布为白色，则生成透明 */
        // Lays the view out at the origin with its current size so that draw paints it starting at
        // the bitmap's top-left corner.
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }
}
