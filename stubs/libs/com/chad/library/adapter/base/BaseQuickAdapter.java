// Stand-in for BaseQuickAdapter of BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base),
// which no registry serves. Written from the app's adapters and screens: only the members they call.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over the caller's own list: each row is inflated from one layout and
 * filled by {@link #convert}. Optional load-more: a footer row after the items, and a request to the
 * listener when the list is scrolled to that footer.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOAD_MORE = 1;

    /**
     * Load-more states: waiting for the end to be reached, a request under way, nothing more to
     * load, the last request failed (a tap on the footer asks again).
     */
    private static final int LOAD_MORE_IDLE = 0;
    private static final int LOAD_MORE_LOADING = 1;
    private static final int LOAD_MORE_END = 2;
    private static final int LOAD_MORE_FAIL = 3;

    protected Context mContext;
    private final int mLayoutResId;
    private List<T> mData = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoadMoreEnable;
    private int mLoadMoreStatus = LOAD_MORE_IDLE;
    /** Set by disableLoadMoreIfNotFullPage: each new list is checked once it is laid out. */
    private boolean mDisableIfNotFullPage;
    private boolean mCheckFullPage;

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    /**
     * Shows this list object itself (not a copy): later changes the caller makes to it show after
     * notifyDataSetChanged. null shows an empty list. Load-more starts again from scratch.
     */
    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (mLoadMoreListener != null) {
            mLoadMoreEnable = true;
            mLoadMoreStatus = LOAD_MORE_IDLE;
        }
        mCheckFullPage = mDisableIfNotFullPage;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoadMoreStatus = LOAD_MORE_IDLE;
        if (mRecyclerView != recyclerView) {
            mRecyclerView = recyclerView;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Called on a scroll and after a layout that changed the rows shown; the
                    // adapter may not change during either, so the check runs just after.
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            checkLoadMore();
                        }
                    });
                }
            });
        }
        spanFooter(recyclerView);
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        if (mLoadMoreEnable != enable) {
            mLoadMoreEnable = enable;
            notifyDataSetChanged();
        }
    }

    /** The page asked for has arrived and more may follow. */
    public void loadMoreComplete() {
        if (mLoadMoreListener == null) {
            return;
        }
        mLoadMoreStatus = LOAD_MORE_IDLE;
        notifyDataSetChanged();
    }

    /** There is nothing more to load (until the next setNewData). */
    public void loadMoreEnd() {
        if (mLoadMoreListener == null) {
            return;
        }
        mLoadMoreStatus = LOAD_MORE_END;
        notifyDataSetChanged();
    }

    /** The page asked for didn't come: the footer says so, and a tap on it asks again. */
    public void loadMoreFail() {
        if (mLoadMoreListener == null) {
            return;
        }
        mLoadMoreStatus = LOAD_MORE_FAIL;
        notifyDataSetChanged();
    }

    /**
     * From now on, a list whose items, once laid out, don't fill the view (it can't be scrolled)
     * gets no load-more: that page was the whole list.
     */
    public void disableLoadMoreIfNotFullPage() {
        mDisableIfNotFullPage = true;
        mCheckFullPage = true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    private boolean hasLoadMoreFooter() {
        return mLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty();
    }

    private void checkLoadMore() {
        RecyclerView rv = mRecyclerView;
        if (mData.isEmpty()) {
            return;
        }
        if (mCheckFullPage) {
            mCheckFullPage = false;
            if (!rv.canScrollVertically(1) && !rv.canScrollVertically(-1)) {
                setEnableLoadMore(false);
                return;
            }
        }
        if (!hasLoadMoreFooter() || mLoadMoreStatus != LOAD_MORE_IDLE || rv.getChildCount() == 0) {
            return;
        }
        View last = rv.getChildAt(rv.getChildCount() - 1);
        if (rv.getChildAdapterPosition(last) == getItemCount() - 1) {
            mLoadMoreStatus = LOAD_MORE_LOADING;
            notifyItemChanged(getItemCount() - 1);
            mLoadMoreListener.onLoadMoreRequested();
        }
    }

    /** In a grid the footer takes the whole row. */
    private void spanFooter(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) manager;
        final GridLayoutManager.SpanSizeLookup items = grid.getSpanSizeLookup();
        if (items instanceof FooterSpan) {
            return;
        }
        grid.setSpanSizeLookup(new FooterSpan() {
            @Override
            public int getSpanSize(int position) {
                if (getItemViewType(position) == TYPE_LOAD_MORE) {
                    return grid.getSpanCount();
                }
                return items.getSpanSize(position);
            }
        });
    }

    private abstract static class FooterSpan extends GridLayoutManager.SpanSizeLookup {
    }

    void dispatchItemChildClick(View view, int position) {
        if (mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        spanFooter(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mData.size() + (hasLoadMoreFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? TYPE_ITEM : TYPE_LOAD_MORE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_LOAD_MORE) {
            TextView footer = new TextView(mContext);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(0xFF999999);
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreStatus == LOAD_MORE_FAIL) {
                        mLoadMoreStatus = LOAD_MORE_LOADING;
                        notifyItemChanged(getItemCount() - 1);
                        mLoadMoreListener.onLoadMoreRequested();
                    }
                }
            });
            return (K) new BaseViewHolder(footer);
        }
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
            }
        });
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            TextView footer = (TextView) holder.itemView;
            footer.setText(mLoadMoreStatus == LOAD_MORE_END ? "没有更多了"
                    : mLoadMoreStatus == LOAD_MORE_LOADING ? "正在加载…"
                    : mLoadMoreStatus == LOAD_MORE_FAIL ? "加载失败，点击重试" : "上拉加载更多");
            return;
        }
        convert(holder, mData.get(position));
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }
}
