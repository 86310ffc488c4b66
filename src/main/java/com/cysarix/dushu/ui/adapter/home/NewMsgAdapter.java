/*
 * Shows each message bean as a row with its content and date text; no clicks or type switching are
 * handled here.
 */
package com.cysarix.dushu.ui.adapter.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.NewMsgBean;

public class NewMsgAdapter extends BaseQuickAdapter<NewMsgBean.ResultBean.MessagesBean, BaseViewHolder> {
    public NewMsgAdapter() {
        super(R.layout.item_rcv_new_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewMsgBean.ResultBean.MessagesBean item) {
        helper.setText(R.id.tv_content,item.getContent());
        helper.setText(R.id.tv_date,item.getDate());
    }
}
