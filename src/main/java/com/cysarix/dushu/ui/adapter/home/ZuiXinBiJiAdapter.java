/*
 * Shows the latest notes grouped by book: each row has the book title, its note count and its
 * cover.
 */
package com.cysarix.dushu.ui.adapter.home;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;

public class ZuiXinBiJiAdapter extends BaseQuickAdapter<GoReadingNoteBean.ResultBean.ReadingNotesBean, BaseViewHolder>{
    public ZuiXinBiJiAdapter() {
        super(R.layout.item_rcv_zuixinbiji_home);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoReadingNoteBean.ResultBean.ReadingNotesBean item) {
        helper.setText(R.id.tv_book_name,item.getTitle());
        // Count is shown with a suffix, e.g. 5 becomes "5条笔记".
        helper.setText(R.id.tv_book_noteNum,item.getCount()+"条笔记");
        // When no cover loads, the loader is given book_zanweitu as the placeholder.
        ImageLoaderUtils.loadCache_2(mContext,item.getPic(), (ImageView) helper.getView(R.id.iv_book_img),R.mipmap.book_zanweitu);
    }
}
