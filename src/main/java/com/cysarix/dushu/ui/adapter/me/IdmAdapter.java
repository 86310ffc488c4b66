/*
 * Lists user entries and marks the default one. A status of 1 shows the iv_is_moren marker and
 * hides tv_qiehuan; any other status does the reverse.
 */
package com.cysarix.dushu.ui.adapter.me;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.IdmUserBean;

public class IdmAdapter extends BaseQuickAdapter<IdmUserBean.ResultBean.UserListBean, BaseViewHolder> {
    public IdmAdapter() {
        super(R.layout.item_rcv_idm);
    }

    @Override
    protected void convert(BaseViewHolder helper, IdmUserBean.ResultBean.UserListBean item) {

        helper.setText(R.id.tv_user_name, item.getNickname());

        //status说明：0为不是默认 1为默认
        if (item.getStatus() == 1) {
            helper.getView(R.id.iv_is_moren).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_qiehuan).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.iv_is_moren).setVisibility(View.GONE);
            helper.getView(R.id.tv_qiehuan).setVisibility(View.VISIBLE);
        }

        // tv_qiehuan is registered on every row, but a GONE view gets no touches, so only
        // non-default rows can trigger the switch listener.
        helper.addOnClickListener(R.id.tv_qiehuan);

    }
}
