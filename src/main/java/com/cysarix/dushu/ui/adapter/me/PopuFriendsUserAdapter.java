/*
 * Binds users in a search popup with a selected mark. When isSelect is true iv_yse shows and tv_no
 * hides; otherwise the reverse.
 */
package com.cysarix.dushu.ui.adapter.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.FriendsUserBean;

public class PopuFriendsUserAdapter extends BaseQuickAdapter<FriendsUserBean.ResultBean.UserInfosBean, BaseViewHolder> {
    public PopuFriendsUserAdapter() {
        super(R.layout.item_popu_search_friends);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendsUserBean.ResultBean.UserInfosBean item) {
        helper.setText(R.id.tv_user_name, item.getNickName());

        TextView tv_no = helper.getView(R.id.tv_no);
        ImageView iv_yse = helper.getView(R.id.iv_yse);

        if (item.isSelect()) {
            iv_yse.setVisibility(View.VISIBLE);
            tv_no.setVisibility(View.GONE);
        } else {
            iv_yse.setVisibility(View.GONE);
            tv_no.setVisibility(View.VISIBLE);
        }


        // Runs after the isSelect branch, so type 1 forces the selected look whatever isSelect
        // says. For example, isSelect false with type 1 still shows iv_yse.
        if (item.getType() == 1) {
            iv_yse.setVisibility(View.VISIBLE);
            tv_no.setVisibility(View.GONE);
        }
    }
}
