/*
 * Shows one row per string item and picks which of two add buttons the row displays.
 */
package com.cysarix.dushu.ui.adapter.home;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;

public class SearchAddBookAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SearchAddBookAdapter() {
        super(R.layout.item_rcv_search_add_book);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Only the value "2" shows btn_add_2; any other string shows btn_add. Both branches set
        // both buttons because recycled rows keep their last visibility.
        if (item.equals("2")) {
            helper.getView(R.id.btn_add_2).setVisibility(View.VISIBLE);
            helper.getView(R.id.btn_add).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.btn_add).setVisibility(View.VISIBLE);
            helper.getView(R.id.btn_add_2).setVisibility(View.GONE);
        }
    }
}
