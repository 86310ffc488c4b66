/*
 * Shows recently read books with cover, title and progress, plus a state icon that is also
 * registered as a clickable child view.
 */
package com.cysarix.dushu.ui.adapter.home;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;

public class ZuiJinReadingAdapter extends BaseQuickAdapter<ReadingBookListBean.ResultBean.BookListBean, BaseViewHolder> {
    public ZuiJinReadingAdapter() {
        super(R.layout.item_zuijinyuedu_ui);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadingBookListBean.ResultBean.BookListBean item) {
        // Page view count is shown after the "已阅读" prefix, e.g. 30 shows as "已阅读30".
        helper.setText(R.id.id_jindu, "已阅读" + item.getPageview());
        helper.setText(R.id.tv_bookName, item.getTitle());

        // When no cover loads, the loader is given book_zanweitu as the placeholder.
        ImageLoaderUtils.loadCache_2(mContext, item.getPic(), (ImageView) helper.getView(R.id.iv_book_img), R.mipmap.book_zanweitu);


        ImageView img = helper.getView(R.id.img);
        //type为1时根据是否暂停显示暂停或计时图标，否则显示读书图标
        if (item.getType() == 1) {
            // A single stored flag, default false, decides the icon, so every type-1 row shows the
            // same pause or timing icon.
            boolean isPuseReading = (Boolean) SharedPreferencesUtil.getData(mContext, "isPuseReading", false);
            if (isPuseReading) {
                ImageLoaderUtils.loadRes(mContext, R.mipmap.zanting_icon, R.mipmap.zanting_icon, img);
            } else {
                ImageLoaderUtils.loadRes(mContext, R.mipmap.in_jishi_icon, R.mipmap.in_jishi_icon, img);
            }

        } else {
            ImageLoaderUtils.loadRes(mContext, R.mipmap.in_read_book_icon, R.mipmap.in_read_book_icon, img);
        }

        // Icon taps reach the adapter's child click listener rather than the row click.
        helper.addOnClickListener(R.id.img);
    }
}
