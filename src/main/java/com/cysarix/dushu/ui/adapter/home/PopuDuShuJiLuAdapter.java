/*
 * Lists books from the reading record with their title and reading time, turning the minute count
 * into hours and minutes.
 */
package com.cysarix.dushu.ui.adapter.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.HomeDuShuJiLu;

public class PopuDuShuJiLuAdapter extends BaseQuickAdapter<HomeDuShuJiLu.ResultBean.BookListBean, BaseViewHolder> {
    public PopuDuShuJiLuAdapter() {
        super(R.layout.item_popu_dushu_jilu);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeDuShuJiLu.ResultBean.BookListBean item) {
        helper.setText(R.id.tv_book_name, item.getTitle());

        // Splits minutes into whole hours and remainder: 135 gives "2小时15分钟", 120 gives "2小时", 45
        // gives "45分钟".
        int shi = item.getMinuteQuantity() / 60;
        int fen = item.getMinuteQuantity() % 60;

        if (shi == 0) {
            helper.setText(R.id.tv_book_time, fen + "分钟");
        } else {
            if (fen == 0) {
                helper.setText(R.id.tv_book_time, shi + "小时");
            } else {
                helper.setText(R.id.tv_book_time, shi + "小时" + fen + "分钟");
            }
        }

    }
}
