/*
 * Plain BaseAdapter over a recent-books list. It adds one trailing scan tile while there are at
 * most three books. getView inflates the row once per recycled view, keeps its children in a
 * ViewHolder tag and fills it either as a book or as the scan tile.
 */
package com.cysarix.dushu.ui.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;

import java.util.List;

public class ZuiJinYueDuAdapter extends BaseAdapter {
    /**
     * The caller's list reference is stored as given, so later changes to it show once the view
     * refreshes.
     */
    List<ReadingBookListBean.ResultBean.BookListBean> data;

    Context mContext;

    public ZuiJinYueDuAdapter(List<ReadingBookListBean.ResultBean.BookListBean> list,Context context) {
        data = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // With 2 books the count is 3 and position 2 becomes the scan tile; with 4 books the count
        // is 4 and no tile appears.
        if (data.size() > 3) {
            return data.size();
        }
        return data.size()+1;
    }

    @Override
    public ReadingBookListBean.ResultBean.BookListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are inflated only when there is no view to recycle; otherwise the children come
        // from the tag set here.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zuijinyuedu_ui, null);//引用一个布局，形成一个View
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.iv_book_img = (ImageView) convertView.findViewById(R.id.iv_book_img);
            holder.tv_bookName = (TextView) convertView.findViewById(R.id.tv_bookName);
            holder.id_jindu = (TextView) convertView.findViewById(R.id.id_jindu);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position data.size() exists only when the extra tile was counted. The play button and
        // texts are cleared because a recycled view may still hold a book's values.
        if (position == data.size()) {
            holder.iv_book_img.setImageResource(R.mipmap.in_saoma_icon);

            ImageLoaderUtils.loadCache_2(mContext, "", holder.iv_book_img, R.mipmap.in_saoma_icon);

            //隐藏播放按钮
            holder.img.setVisibility(View.GONE);

            holder.id_jindu.setText("");
            holder.tv_bookName.setText("");
        } else {
            // The book branch restores the play button a recycled scan tile may have hidden.
            ImageLoaderUtils.loadCache_2(mContext, data.get(position).getPic(), holder.iv_book_img, R.mipmap.book_zanweitu);

            //显示播放按钮
            holder.img.setVisibility(View.VISIBLE);

            holder.id_jindu.setText("已阅读" + data.get(position).getPageview());
            holder.tv_bookName.setText(data.get(position).getTitle());
        }

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        ImageView iv_book_img;
        TextView tv_bookName;
        TextView id_jindu;
    }
}
