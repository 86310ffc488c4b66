/*
 * Shows the signed-in user's recently read books in a paged four-column grid, with three reading
 * statistics above it, and lets the add-book button open a code scanner. findViews binds the views
 * and registers for events, and initData then sends two independent POST requests: one for a page
 * of reading records and one for the counts. A successful list response goes to initListUi, which
 * builds the adapter on first use and then replaces or appends rows. The page field is shared by
 * every path: refresh and events reset it to 0, load-more raises it, and a failed load-more lowers
 * it again.
 */
package com.cysarix.dushu.ui.fragment.bookshelf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.activity.CaptureActivity;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.activity.bookshelf.BookInfoActivity;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.adapter.bookshele.BookshelfAdapter;
import com.cysarix.dushu.ui.bean.NoteCountBean;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;
import com.cysarix.dushu.utils.RangerEvent;
import com.cysarix.dushu.utils.SpacesItemDecorationAll;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书架 - 阅读过的书
 */
public class MeBookshelfFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {


    RecyclerView rcv_me_bookshelf;
    SwipeRefreshLayout swipe;
    LinearLayout ll_no_data_ui;

    TextView tv_lianxu_daka_day;
    TextView tv_daka_day;
    TextView tv_shichang;


    /**
     * Null until the first successful list response arrives; the item click handler looks up rows
     * by adapter position in this list, so it must hold the same rows the adapter shows.
     */
    List<ReadingBookListBean.ResultBean.BookListBean> mDatas;
    BookshelfAdapter mMeBookshelfAdapter;
    /**
     * Zero-based page index sent with both requests. A value of 0 also tells initListUi to replace
     * the list instead of appending to it.
     */
    int page = 0;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_me_bookshelf;
    }

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        // Guarded so that a second findViews call does not register twice; onDestroy removes the
        // registration.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            RangerEvent.getInstance().getEventBus().getDefault().register(this);
        }
        view.findViewById(R.id.iv_add_book).setOnClickListener(this);
        rcv_me_bookshelf = (RecyclerView) view.findViewById(R.id.rcv_me_bookshelf);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        ll_no_data_ui = (LinearLayout) view.findViewById(R.id.ll_no_data_ui);
        tv_lianxu_daka_day = (TextView) view.findViewById(R.id.tv_lianxu_daka_day);
        tv_daka_day = (TextView) view.findViewById(R.id.tv_daka_day);
        tv_shichang = (TextView) view.findViewById(R.id.tv_shichang);
        swipe.setOnRefreshListener(this);

    }

    @Override
    protected void initData() {

        // The two requests are not ordered, and each response stops the refresh spinner on its
        // own.
        getBookshel();

        book_count();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_book:

                // Scanning needs a login; a logged-out user gets the login prompt instead.
                if (isLogin()) {
                    // 调用摄像头扫描二维码
                    if (ContextCompat.checkSelfPermission(
                            mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent saomiao = new Intent(mContext, CaptureActivity.class);
                        startActivityForResult(saomiao, 78);
                    } else {
                        ActivityCompat.requestPermissions(((Activity) mContext), new String[]{
                                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

                    }

                } else {
                    toLoginPopu();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {

        // For "all", a logged-out state clears the grid and zeroes the stats, while a logged-in
        // state reloads everything from the first page.
        if (event.type.equals("all")) {

            if (!isLogin()) {
                // mDatas is only set after the adapter exists, so a non-null list guarantees the
                // adapter is non-null; without this check a logout before any load would
                // dereference a null adapter.
                if (mDatas!=null){
                    mDatas.clear();
                    mMeBookshelfAdapter.notifyDataSetChanged();
                    ll_no_data_ui.setVisibility(View.VISIBLE);
                }

                tv_daka_day.setText("0天");
                tv_shichang.setText("0h");
                tv_lianxu_daka_day.setText("0天");
            } else {
                page = 0;
                getBookshel();
                book_count();
            }

        }else if (event.type.equals("endReading")) {//阅读结束
            // Finishing a book can change both the list order and the stats, so both reload from
            // page 0.
            page = 0;
            getBookshel();
            book_count();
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
        // Resetting to 0 makes the list response replace the grid instead of adding to it.
        page = 0;
        getBookshel();
        book_count();
    }

    @Override
    public void onLoadMoreRequested() {
        // Advanced before the request so the request asks for the next page; onError steps it back
        // if that fetch fails.
        page++;
        mMeBookshelfAdapter.setEnableLoadMore(true);
        getBookshel();
    }

    private void book_count() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page + "");
        NovateUtils.getInstance().Post(getContext(), "/bookrack/get_bookrack_count", map, new NovateUtils.setRequestReturn<NoteCountBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
            }

            @Override
            public void onSuccee(NoteCountBean bean) {
                swipe.setRefreshing(false);
                // A code other than 0 leaves the three stats as they were; the spinner has already
                // been stopped above.
                if (bean.getCode() == 0) {
                    tv_daka_day.setText(bean.getResult().getContinuousDay() + "天");
                    tv_shichang.setText(bean.getResult().getBookHour() + "h");
                    tv_lianxu_daka_day.setText(bean.getResult().getPunchCardQuantity() + "天");
                }
            }
        });

    }

    private void getBookshel() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page + "");
        NovateUtils.getInstance().Post(getContext(), "/bookrack/recent_reading_record", map, new NovateUtils.setRequestReturn<ReadingBookListBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
                // Steps back over the page that failed, which the footer's retry asks for again.
                // Page 0 is never decremented, so it cannot go negative.
                if (page > 0) {
                    page = page - 1;
                    mMeBookshelfAdapter.loadMoreFail();
                }

            }

            @Override
            public void onSuccee(ReadingBookListBean bean) {
                swipe.setRefreshing(false);
                // A non-zero code leaves the grid and the load-more footer unchanged.
                if (bean.getCode() == 0) {
                    initListUi(bean.getResult().getBookList());
                }
            }
        });

    }

    private void initListUi(List<ReadingBookListBean.ResultBean.BookListBean> mList) {

        // Built on the first successful response only, so the layout manager, spacing decoration
        // and listeners are attached once; repeating this would stack another decoration on each
        // load.
        if (mMeBookshelfAdapter == null) {
            mMeBookshelfAdapter = new BookshelfAdapter();
            rcv_me_bookshelf.setLayoutManager(new GridLayoutManager(mContext, 4));
            rcv_me_bookshelf.addItemDecoration(new SpacesItemDecorationAll(20));
            rcv_me_bookshelf.setAdapter(mMeBookshelfAdapter);
            mMeBookshelfAdapter.setOnLoadMoreListener(this, rcv_me_bookshelf);
            mMeBookshelfAdapter.disableLoadMoreIfNotFullPage();
            mMeBookshelfAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent i = new Intent(mContext, BookInfoActivity.class);
                    // Position indexes mDatas directly, which matches the adapter rows because
                    // both are set together below.
                    i.putExtra("bookId",mDatas.get(position).getBookId());
                    i.putExtra("bookImg",mDatas.get(position).getPic());
                    startActivity(i);

                }
            });

        }
        // Page 0 (first load, refresh or event) replaces the rows; any later page is appended to
        // the existing list.
        if (page == 0) {
            this.mDatas = mList;
            mMeBookshelfAdapter.setNewData(mDatas);
        } else {
            mDatas.addAll(mList);
            mMeBookshelfAdapter.notifyDataSetChanged();
        }

        // A page of 20 or more rows counts as full, so more may follow. For example, 20 rows calls
        // loadMoreComplete and keeps the footer active, while 12 rows calls loadMoreEnd and stops
        // further requests.
        if (mList.size() > 19) {
            mMeBookshelfAdapter.loadMoreComplete();

        } else {
            mMeBookshelfAdapter.loadMoreEnd();
        }

        // Checks the combined list, so an empty later page does not bring the placeholder back
        // while earlier rows remain.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }

    private void toLoginPopu() {
        new PromptDialog(mContext, "是否去登录？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String data, int tag) {
                // Tag 0 dismisses with no action; tag 1 opens the login screen.
                switch (tag) {
                    case 0://取消
                        break;
                    case 1:
                        startActivity(new Intent(mContext, LoginActivity.class));
                        break;
                }
            }
        }).showDialog();
    }


}
