/*
 * Binds recently read books into rows showing the cover with a placeholder, the title and a
 * read-count label, with the row's extra image view hidden.
 */
package com.cysarix.dushu.ui.adapter.bookshele;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;

public class BookshelfAdapter extends BaseQuickAdapter<ReadingBookListBean.ResultBean.BookListBean, BaseViewHolder> {


    public BookshelfAdapter() {
        super(R.layout.item_zuijinyuedu_ui);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadingBookListBean.ResultBean.BookListBean item) {
        ImageLoaderUtils.loadCache_2(mContext,item.getPic(),(ImageView) helper.getView(R.id.iv_book_img),R.mipmap.book_zanweitu);
        // Hidden on every bind, so this list never shows that view even though the shared item
        // layout contains it.
        helper.getView(R.id.img).setVisibility(View.GONE);
        helper.setText(R.id.id_jindu,"已阅读"+item.getPageview());
        helper.setText(R.id.tv_bookName,item.getTitle());
    }
}
