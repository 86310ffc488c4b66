/*
 * Searches for a book by the text in the search field, shows its title and cover, and adds it to
 * the bookcase by bookId alone. The keyboard search action and the search button both call
 * findData, which reads the field directly and stores the result in data. btn_add then calls
 * addBook, which posts only that bookId and finishes on success. No page or word counts are sent
 * from this screen.
 */
package com.cysarix.dushu.ui.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.LoginCheck;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.home.SearchAddBookAdapter;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.FindBookBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAddBookActivity extends BaseActivity implements View.OnClickListener {
    EditText et_find_content;
    RecyclerView rcv_find_list;
    List<String> mDatas;

    SearchAddBookAdapter mSearchAddBookAdapter;
    TextView btn_add;
    TextView btn_add_2;
    TextView tv_bookName;
    TextView tv_note;
    ImageView iv_book_img;
    LinearLayout ll_data_ui;
    /**
     * Set only by a successful findData; addBook reads its bookId.
     */
    FindBookBean.ResultBean data;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_search_addbook;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.changStatusIconCollor(this, true);
        // Resizes the window when the keyboard opens so the layout is fitted above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_find_but).setOnClickListener(this);
        et_find_content = findViewById(R.id.et_find_content);
        rcv_find_list = findViewById(R.id.rcv_find_list);
        btn_add = findViewById(R.id.btn_add);
        btn_add_2 = findViewById(R.id.btn_add_2);
        tv_bookName = findViewById(R.id.tv_bookName);
        tv_note = findViewById(R.id.tv_note);
        iv_book_img = findViewById(R.id.iv_book_img);
        ll_data_ui = findViewById(R.id.ll_data_ui);

        // Only btn_add gets a listener; btn_add_2, shown instead when codeX is 0, does not call
        // addBook.
        btn_add.setOnClickListener(this);
        et_find_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The debounce check is part of the condition, so a rapid second search action is
                // ignored entirely, keyboard hiding included.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !ButtonUtils.isFastDoubleClick()) {
                    // Empty input skips the lookup without a toast, unlike the search button, but
                    // the keyboard is still hidden below.
                    if (!TextUtils.isEmpty(et_find_content.getText().toString().trim())) {
                        //根据isbn查询
                        findData();
                    }
                    //关闭键盘
                    LoginCheck.getInstance().hideKeyboard(mContext, et_find_content);

                }
                // Returns false even after a search ran, so the action is never marked as
                // consumed.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_find_but:
                if (!ButtonUtils.isFastDoubleClick()) {
                    if (!TextUtils.isEmpty(et_find_content.getText().toString().trim())) {
                        LoginCheck.getInstance().hideKeyboard(mContext, et_find_content);
                        findData();
                    } else {

                        ToastUtils.Toast(mContext, "请输入书籍的isbn码");
                    }
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add:
                if (!ButtonUtils.isFastDoubleClick()) {
                    addBook();
                }
                break;
        }
    }

    /**
     * Posts the current trimmed field text rather than a stored value, so each search sends
     * whatever the field holds at that moment.
     */
    private void findData() {

        Map<String, Object> map = new HashMap<>();
        map.put("isbn", et_find_content.getText().toString().trim());
        NovateUtils.getInstance().Post(mContext, "/home_page/get_book_info", map, new NovateUtils.setRequestReturn<FindBookBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "查询失败:" + e.getMessage());
                ll_data_ui.setVisibility(View.GONE);
            }

            @Override
            public void onSuccee(FindBookBean data) {
                if (data.getCode() == 0) {
                    // The callback parameter shadows the data field, hence the qualified
                    // SearchAddBookActivity.this.data.
                    SearchAddBookActivity.this.data = data.getResult();
                    ll_data_ui.setVisibility(View.VISIBLE);
                    // codeX 0 shows btn_add_2 in place of btn_add; any other value shows btn_add.
                    if(SearchAddBookActivity.this.data.getCodeX() == 0){
                        btn_add_2.setVisibility(View.VISIBLE);
                        btn_add.setVisibility(View.GONE);
                    }else {
                        btn_add_2.setVisibility(View.GONE);
                        btn_add.setVisibility(View.VISIBLE);
                    }
                    tv_bookName.setText(SearchAddBookActivity.this.data.getTitle());
                    ImageLoaderUtils.loadCache_2(mContext, SearchAddBookActivity.this.data.getPic(), iv_book_img, R.mipmap.book_zanweitu);
                } else {
                    // A failed lookup hides the panel but leaves data at its previous value.
                    ll_data_ui.setVisibility(View.GONE);
                    ToastUtils.Toast(mContext, "查询失败:" + data.getMsg());
                }

            }
        });
    }

    private void addBook() {
        Map<String, Object> map = new HashMap<>();
        // Needs data from a successful lookup; bookId is the only field sent.
        map.put("bookId", data.getBookId());
        NovateUtils.getInstance().Post(mContext, "/home_page/add_bookcase", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "添加失败:" + e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean data) {
                if (data.getCode() == 0) {
                    ToastUtils.Toast(mContext, "添加成功");
                    // Success closes this screen; an error code keeps it open and shows the server
                    // message.
                    finish();
                } else {
                    ToastUtils.Toast(mContext, "添加失败:" + data.getMsg());
                }
            }
        });
    }
}
