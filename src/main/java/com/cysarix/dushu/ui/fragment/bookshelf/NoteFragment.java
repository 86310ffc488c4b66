/*
 * Shows the user's reading notes in a paged vertical list, with note, reading-hour and book counts
 * above it. findViews binds the views and registers for events. initData loads the first page of
 * notes only when none are held yet, and it always requests the counts. Note responses go to
 * initMaxNewNoteUi, which builds the adapter once and then replaces or appends rows. The page
 * field drives pagination: refresh and events reset it to 0, load-more raises it, and a failed
 * load-more lowers it.
 */
package com.cysarix.dushu.ui.fragment.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.activity.bookshelf.BookNoteActivity;
import com.cysarix.dushu.ui.adapter.home.ZuiXinBiJiAdapter;
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;
import com.cysarix.dushu.ui.bean.NoteCountBean;
import com.cysarix.dushu.utils.RangerEvent;
import com.cysarix.dushu.utils.SpacesItemDecorationTop;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    RecyclerView rcv_note_list;
    SwipeRefreshLayout swipe;
    TextView tv_bookNum;
    TextView tv_bookHour;
    TextView tv_noteCount;
    LinearLayout ll_no_data_ui;

    /**
     * Null until the first successful notes response; item clicks read the book id and title from
     * it by position.
     */
    List<GoReadingNoteBean.ResultBean.ReadingNotesBean> mDatas;

    int page = 0;
    ZuiXinBiJiAdapter mNoteListAdapter;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_note;
    }

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            RangerEvent.getInstance().getEventBus().getDefault().register(this);
        }

        rcv_note_list = (RecyclerView) view.findViewById(R.id.rcv_note_list);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        tv_bookNum = (TextView) view.findViewById(R.id.tv_bookNum);
        tv_bookHour = (TextView) view.findViewById(R.id.tv_bookHour);
        tv_noteCount = (TextView) view.findViewById(R.id.tv_noteCount);
        ll_no_data_ui = (LinearLayout) view.findViewById(R.id.ll_no_data_ui);

        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {

        // Skips the notes request when rows are already loaded, so re-running initData with, say,
        // 10 notes held refreshes only the counts.
        if (mDatas == null||mDatas.size()==0) {
            latest_notes();
        }
        nates_count();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {

        // For "all", a logged-out state empties the list and zeroes the counts, while a logged-in
        // state reloads notes from page 0 along with the counts.
        if (event.type.equals("all")) {

            if (!isLogin()) {
                // The list is only assigned after the adapter is created, so this check also keeps
                // a null adapter from being used.
                if (mDatas != null) {
                    mDatas.clear();
                    mNoteListAdapter.notifyDataSetChanged();
                    ll_no_data_ui.setVisibility(View.VISIBLE);

                }


                tv_noteCount.setText("0条");
                tv_bookHour.setText("0h");
                tv_bookNum.setText("0本");


            } else {
                page = 0;
                latest_notes();
                nates_count();

            }

        } else if (event.type.equals("updateNoteList")) {//修改笔记
            // Editing a note reloads only the first page of notes; the counts are not requested
            // again here.
            page = 0;
            latest_notes();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            RangerEvent.getInstance().getEventBus().getDefault().unregister(this);
        }
    }

    @Override
    public void onRefresh() {
        // Page 0 makes the notes response replace the current rows.
        page = 0;
        latest_notes();
        nates_count();

    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request so the request fetches the next page; onError undoes this if
        // the fetch fails.
        page++;
        mNoteListAdapter.setEnableLoadMore(true);
        latest_notes();
    }

    private void latest_notes() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page + "");
        NovateUtils.getInstance().Post(getContext(), "/notes/list", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
                // Undo the page advance for a failed load-more, whose footer offers a retry. Page
                // 0 stays at 0.
                if (page > 0) {
                    page = page - 1;
                    mNoteListAdapter.loadMoreFail();
                }

            }

            @Override
            public void onSuccee(GoReadingNoteBean bean) {
                swipe.setRefreshing(false);
                if (bean.getCode() == 0) {
                    initMaxNewNoteUi(bean.getResult().getReadingNotes());
                }
            }
        });
    }

    private void nates_count() {
        HashMap<String, Object> map = new HashMap<>();
        // The counts request carries no parameters and does not depend on the page.
        NovateUtils.getInstance().Post(getContext(), "/notes/nates_count", map, new NovateUtils.setRequestReturn<NoteCountBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
            }

            @Override
            public void onSuccee(NoteCountBean bean) {
                swipe.setRefreshing(false);
                // A code other than 0 leaves the three counts unchanged.
                if (bean.getCode() == 0) {
                    tv_noteCount.setText(bean.getResult().getNotesQuantity() + "条");
                    tv_bookHour.setText(bean.getResult().getBookHour() + "h");
                    tv_bookNum.setText(bean.getResult().getBookQuantity() + "本");
                }
            }
        });
    }

    private void initMaxNewNoteUi(List<GoReadingNoteBean.ResultBean.ReadingNotesBean> mList) {

        // Created on the first successful response so that the decoration and listeners are added
        // only once.
        if (mNoteListAdapter == null) {
            mNoteListAdapter = new ZuiXinBiJiAdapter();
            rcv_note_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_note_list.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_note_list.setAdapter(mNoteListAdapter);
            mNoteListAdapter.setOnLoadMoreListener(this, rcv_note_list);
            mNoteListAdapter.disableLoadMoreIfNotFullPage();
            mNoteListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                    }

                }
            });


            mNoteListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent i = new Intent(mContext, BookNoteActivity.class);
                    // Opens the notes page for the tapped note's book, passing that book's id and
                    // title.
                    i.putExtra("bookId", mDatas.get(position).getBookId());
                    i.putExtra("bookName", mDatas.get(position).getTitle());
                    startActivity(i);
                }
            });

        }
        // The first page replaces the rows; later pages are appended to mDatas and the adapter is
        // told to redraw.
        if(page==0){
            this.mDatas = mList;
            mNoteListAdapter.setNewData(mDatas);
        }else{
            mDatas.addAll(mList);
            mNoteListAdapter.notifyDataSetChanged();
        }
        // A page of 10 or more notes counts as full. For example, 10 notes keeps load-more active,
        // while 7 notes calls loadMoreEnd.
        if (mList.size() > 9) {
            mNoteListAdapter.loadMoreComplete();

        } else {
            mNoteListAdapter.loadMoreEnd();
        }


        // The placeholder follows the total row count, not the size of the last page.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }

}
