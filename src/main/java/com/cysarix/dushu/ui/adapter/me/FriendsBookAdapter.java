/*
 * Binds each book a friend is reading into a list row: the cover goes through
 * ImageLoaderUtils.loadCache_2 with the book_zanweitu mipmap id, the img view is hidden, the title
 * is set, and a read-progress label appears only when a pageview value exists.
 */
package com.cysarix.dushu.ui.adapter.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;

public class FriendsBookAdapter extends BaseQuickAdapter<ReadingBookListBean.ResultBean.BookListBean, BaseViewHolder> {
    public FriendsBookAdapter() {
        super(R.layout.item_zuijinyuedu_ui);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadingBookListBean.ResultBean.BookListBean item) {
        ImageLoaderUtils.loadCache_2(mContext,item.getPic(),(ImageView) helper.getView(R.id.iv_book_img),R.mipmap.book_zanweitu);

        helper.getView(R.id.img).setVisibility(View.GONE);

        helper.setText(R.id.tv_bookName, item.getTitle());

        // Both branches set visibility because recycled rows keep the previous item's state; a
        // null or empty pageview hides the label.
        if (TextUtils.isEmpty(item.getPageview())) {
            helper.getView(R.id.id_jindu).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.id_jindu).setVisibility(View.VISIBLE);
            helper.setText(R.id.id_jindu, "已阅读" + item.getPageview());
        }
    }

}
