/*
 * Shows one row per points record: the name, the date, and the quantity followed by the points
 * suffix, so a quantity of 20 renders 20 and then the suffix.
 */
package com.cysarix.dushu.ui.adapter.me;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.IntegralBean;

public class IntegralListAdapter extends BaseQuickAdapter<IntegralBean.ResultBean.IntegralsBean, BaseViewHolder> {
    public IntegralListAdapter() {
        super(R.layout.item_rcv_integral_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralBean.ResultBean.IntegralsBean item) {

        helper.setText(R.id.tv_tltie, item.getName());
        helper.setText(R.id.tv_date, item.getDate());
        helper.setText(R.id.tv_num, item.getQuantity()+"积分");
    }
}
