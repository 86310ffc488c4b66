/*
 * Shows one monthly report title per item. DateUtils.editTimeFormat reads the end time as yyyyMM
 * and returns MM, so only the two-digit month comes before the report suffix.
 */
package com.cysarix.dushu.ui.adapter.me;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.BookMonthBean;
import com.cysarix.dushu.utils.DateUtils;

public class ReadingReportAdapter extends BaseQuickAdapter<BookMonthBean.ResultBean, BaseViewHolder> {
    public ReadingReportAdapter() {
        super(R.layout.item_rcv_reading_reoprt);
    }

    @Override
    protected void convert(BaseViewHolder helper, BookMonthBean.ResultBean item) {
        helper.setText(R.id.tv_reoprt_title,DateUtils.editTimeFormat(item.getEnd_time(),"yyyyMM","MM")+"月份读书报告");
    }
}
