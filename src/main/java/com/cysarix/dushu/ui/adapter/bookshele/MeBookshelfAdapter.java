/*
 * Binds the user's shelf books into rows with the title, shelf date, a pages-read over total-pages
 * ratio, a read-only progress bar and a status label. Taps on the book-info and continue-reading
 * buttons are not handled here; they go to the adapter's child-click listener.
 */
package com.cysarix.dushu.ui.adapter.bookshele;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;

public class MeBookshelfAdapter extends BaseQuickAdapter<ReadingBookListBean.ResultBean.BookListBean, BaseViewHolder> {

    public MeBookshelfAdapter() {
        super(R.layout.item_rcv_me_bookshelf);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadingBookListBean.ResultBean.BookListBean item) {
        helper.setText(R.id.tv_bookName, item.getTitle());
        helper.setText(R.id.tv_up_date, "上架时间：" + item.getDate());
        helper.setText(R.id.tv_seekBar_text, item.getPpage() + "/" + item.getPage());

        helper.addOnClickListener(R.id.tv_in_bookInfo);
        helper.addOnClickListener(R.id.tv_in_reading);

        SeekBar seekBar = helper.getView(R.id.seekBar);
        // Disabled so the bar only displays progress and cannot be dragged; max is the total pages
        // and progress the pages read, so 30 of 120 fills a quarter of the bar.
        seekBar.setEnabled(false);
        seekBar.setMax(Integer.valueOf(item.getPage()));
        seekBar.setProgress(item.getPpage());
        TextView tv_type = helper.getView(R.id.tv_type);

        // Type 0 labels the book as ongoing and type 1 as finished, each with its own background
        // colour; any other value sets no label in this switch.
        switch (item.getType()) {
            case 0:
                tv_type.setText("进行中");
                tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ED992B));
                break;
            case 1:
                tv_type.setText("已完结");
                tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.bg_36BB94));
                break;
        }
        ImageLoaderUtils.loadCache_2(mContext, item.getPic(), (ImageView) helper.getView(R.id.iv_book_img), R.mipmap.book_zanweitu);
    }
}
