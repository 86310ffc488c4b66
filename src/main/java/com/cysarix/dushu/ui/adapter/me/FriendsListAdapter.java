/*
 * Renders one row per friend's reading record: nickname, reading hours, a book count, an avatar
 * and up to four book covers. The count line adds a thousand-character total only when
 * getSumNumber is present. Taps on ll_in_shuji go to the adapter's item-child click listener, so
 * the hosting screen decides what they do. The cover strip depends only on the size of fidBooks.
 * Every branch sets the visibility of all four cover views, so a recycled row never keeps covers
 * from an earlier friend.
 */
package com.cysarix.dushu.ui.adapter.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.FriendsListBean_2;

public class FriendsListAdapter extends BaseQuickAdapter<FriendsListBean_2.ResultBean.ReadingNotesBean, BaseViewHolder> {
    public FriendsListAdapter() {
        super(R.layout.item_rcv_friends_list_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendsListBean_2.ResultBean.ReadingNotesBean item) {
        helper.setText(R.id.tv_nickName, item.getNickname());

        helper.setText(R.id.tv_plan_status, "已读书" + item.getBookHour() + "小时");

        // The thousand-character part is added only when getSumNumber is non-empty. With a null or
        // empty value the label ends after the book count, so a quantity of 3 shows only the
        // 3-books text.
        if (!TextUtils.isEmpty(item.getSumNumber())) {
            helper.setText(R.id.tv_status, "已读" + item.getBookQuantity() + "本，" + "已读" + item.getSumNumber() + "千字");
        } else {
            helper.setText(R.id.tv_status, "已读" + item.getBookQuantity() + "本");
        }

        ImageLoaderUtils.loadCache_2(mContext, item.getPic(), (ImageView) helper.getView(R.id.iv_user_pic), R.mipmap.img_morentouxian);
        // BaseQuickAdapter passes clicks on ll_in_shuji, with the row position, to its
        // OnItemChildClickListener; without this registration those taps would not reach the host.
        helper.addOnClickListener(R.id.ll_in_shuji);

        // If fidBooks is null or empty, the four cover views are hidden.
        if (item.getFidBooks() != null && item.getFidBooks().size() > 0) {
            ImageView book1img = helper.getView(R.id.iv_book_img_1);
            ImageView book2img = helper.getView(R.id.iv_book_img_2);
            ImageView book3img = helper.getView(R.id.iv_book_img_3);
            ImageView book4img = helper.getView(R.id.iv_book_img_4);

            // The size sets how many covers load. Sizes 1 to 3 fill that many views from the left
            // and hide the rest. Any larger size falls to default and fills all four, so a list of
            // 7 shows only its first four books. Covers pass 0 where the avatar call passes a
            // mipmap id.
            switch (item.getFidBooks().size()){
                case 1:
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(0).getPic(),book1img,0);
                    book1img.setVisibility(View.VISIBLE);
                    book2img.setVisibility(View.GONE);
                    book3img.setVisibility(View.GONE);
                    book4img.setVisibility(View.GONE);
                    break;
                case 2:
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(0).getPic(),book1img,0);
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(1).getPic(),book2img,0);
                    book1img.setVisibility(View.VISIBLE);
                    book2img.setVisibility(View.VISIBLE);
                    book3img.setVisibility(View.GONE);
                    book4img.setVisibility(View.GONE);
                    break;
                case 3:
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(0).getPic(),book1img,0);
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(1).getPic(),book2img,0);
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(2).getPic(),book3img,0);
                    book1img.setVisibility(View.VISIBLE);
                    book2img.setVisibility(View.VISIBLE);
                    book3img.setVisibility(View.VISIBLE);
                    book4img.setVisibility(View.GONE);
                    break;
                default:
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(0).getPic(),book1img,0);
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(1).getPic(),book2img,0);
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(2).getPic(),book3img,0);
                    ImageLoaderUtils.loadCache_2(mContext,item.getFidBooks().get(3).getPic(),book4img,0);
                    book1img.setVisibility(View.VISIBLE);
                    book2img.setVisibility(View.VISIBLE);
                    book3img.setVisibility(View.VISIBLE);
                    book4img.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            helper.getView(R.id.iv_book_img_1).setVisibility(View.GONE);
            helper.getView(R.id.iv_book_img_2).setVisibility(View.GONE);
            helper.getView(R.id.iv_book_img_3).setVisibility(View.GONE);
            helper.getView(R.id.iv_book_img_4).setVisibility(View.GONE);
        }
    }
}
