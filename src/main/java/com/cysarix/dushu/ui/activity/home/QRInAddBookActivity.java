/*
 * Looks up a book by ISBN, shows its details, and adds it to the bookcase with page and word
 * counts. The ISBN comes either from the "isbn" intent extra, which initData queries, or from the
 * search field through the keyboard search action or the search button. Both paths store it in
 * isbn and call findData. A successful lookup stores the result in data and fills the form.
 * addBook then posts data's bookId with the form's counts and, on success, closes any
 * CaptureActivity, posts refresh events and finishes.
 */
package com.cysarix.dushu.ui.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.AppManager;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.LoginCheck;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.FindBookBean;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.HashMap;
import java.util.Map;

public class QRInAddBookActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_book_img;
    TextView tv_zuozhe;
    TextView tv_chubanshe;
    TextView tv_date;
    TextView tv_isbn;
    EditText et_page;
    EditText et_zishu;
    TextView tv_bookName;
    EditText et_find_content;
    LinearLayout ll_data_ui;
    /**
     * Holds the ISBN that findData posts; every non-empty search overwrites it, so the last entry
     * wins.
     */
    String isbn = "";
    /**
     * Lookup result from the last successful findData; addBook reads its bookId, so a lookup must
     * have succeeded before adding.
     */
    FindBookBean.ResultBean data;
    /**
     * True when the server's word count was "0" and the user must type it; addBook then appends
     * "000" to the typed value.
     */
    boolean isRide = false;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_qr_in_addbook;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.add_book).setOnClickListener(this);
        findViewById(R.id.iv_find_but).setOnClickListener(this);
        iv_book_img = findViewById(R.id.iv_book_img);
        tv_zuozhe = findViewById(R.id.tv_zuozhe);
        tv_chubanshe = findViewById(R.id.tv_chubanshe);
         tv_date = findViewById(R.id.tv_date);
         tv_isbn = findViewById(R.id.tv_isbn);
         et_page = findViewById(R.id.et_page);
         et_zishu = findViewById(R.id.et_zishu);
         tv_bookName = findViewById(R.id.tv_bookName);
         et_find_content = findViewById(R.id.et_find_content);
         ll_data_ui = findViewById(R.id.ll_data_ui);
         // May be null or empty when the screen opens without an extra; initData then skips the
         // lookup and waits for a typed search.
         isbn = getIntent().getStringExtra("isbn");
        et_find_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed (returns true); other actions
                // return false so the field keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(et_find_content.getText().toString().trim())) {
                        //根据isbn查询
                        isbn = et_find_content.getText().toString().trim();
                        LoginCheck.getInstance().hideKeyboard(mContext, et_find_content);
                        Map<String, Object> map = new HashMap<>();
                        map.put("搜索isbn添加","用户搜索isbn添加书籍");
                        // Logs a "sousuo" analytics event before the lookup, the same as the
                        // search button does.
                        MobclickAgent.onEventObject(mContext,"sousuo",map);
                        findData();
                    } else {
                        ToastUtils.Toast(mContext, "请输入书籍的isbn码");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Queries only when an ISBN arrived with the intent, logging it as a scan ("saoma") rather
        // than a search.
        if (!TextUtils.isEmpty(isbn)){
            //根据isbn查询
            Map<String, Object> map = new HashMap<>();
            map.put("扫码添加","用户扫码添加书籍");
            MobclickAgent.onEventObject(mContext,"saoma",map);
            findData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_find_but:
                // Rapid repeat taps are ignored, so one press sends at most one lookup.
                if (!ButtonUtils.isFastDoubleClick()) {
                    if (!TextUtils.isEmpty(et_find_content.getText().toString().trim())) {
                        //根据isbn查询
                        isbn = et_find_content.getText().toString().trim();
                        LoginCheck.getInstance().hideKeyboard(mContext, et_find_content);
                        Map<String, Object> map = new HashMap<>();
                        map.put("搜索isbn添加","用户搜索isbn添加书籍");
                        MobclickAgent.onEventObject(mContext,"sousuo",map);
                        findData();
                    } else {
                        ToastUtils.Toast(mContext, "请输入书籍的isbn码");
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.add_book:
                // Debounced like the search button so a double tap cannot post the book twice.
                if (!ButtonUtils.isFastDoubleClick()) {
                    addBook();
                }
                break;
        }
    }

    /**
     * Posts isbn to get_book_info; the reply either fills and shows the data panel, or toasts the
     * error and hides the panel.
     */
    private void findData() {
        Map<String, Object> map = new HashMap<>();
        map.put("isbn", isbn);
        NovateUtils.getInstance().Post(mContext, "/home_page/get_book_info", map, new NovateUtils.setRequestReturn<FindBookBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "查询失败:" + e.getMessage());
                ll_data_ui.setVisibility(View.GONE);
            }

            @Override
            public void onSuccee(FindBookBean bean) {
                // A code of 0 means success; any other code shows the server's msg and hides the
                // panel.
                if (bean.getCode() == 0) {
                    data = bean.getResult();
                    // When codeX is 0, add_book is hidden and no_add_book is shown in its place;
                    // any other value shows add_book.
                    if(data.getCodeX() == 0){
                        findViewById(R.id.no_add_book).setVisibility(View.VISIBLE);
                        findViewById(R.id.add_book).setVisibility(View.GONE);
                    }else {
                        findViewById(R.id.no_add_book).setVisibility(View.GONE);
                        findViewById(R.id.add_book).setVisibility(View.VISIBLE);
                    }
                    tv_zuozhe.setText(data.getAuthor());
                    tv_chubanshe.setText(data.getPublisher());
                    tv_date.setText(data.getPubdate());
                    tv_isbn.setText(data.getIsbn());
                    tv_bookName.setText(data.getTitle());
                    // A page count of "0" counts as unknown. The field is emptied and left
                    // editable with a hint. Any other value is filled in and locked.
                    if(data.getPage().equals("0")){
                        et_page.setText("");
                        et_page.setHint("请输入页数");
                        et_page.setEnabled(true);
                    }else {
                        et_page.setText(data.getPage());
                        et_page.setEnabled(false);
                    }
                    // Same rule for the word count, except an unknown count also sets isRide so
                    // the typed value is taken as thousands: typing 35 submits 35000.
                    if(data.getNumber().equals("0")){
                        et_zishu.setText("");
                        et_zishu.setHint("请输入字数(0表示绘本)");
                        et_zishu.setEnabled(true);
                        isRide = true;
                    }else {
                        et_zishu.setText(data.getNumber());
                        et_zishu.setEnabled(false);
                        isRide = false;
                    }
                    // Loads the cover, falling back to the book_zanweitu placeholder.
                    ImageLoaderUtils.loadCache_2(mContext, data.getPic(), iv_book_img, R.mipmap.book_zanweitu);
                    ll_data_ui.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.Toast(mContext, "查询失败:" + bean.getMsg());
                    ll_data_ui.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Both counts must be non-empty; locked fields already hold server values, so these checks
     * only stop an editable field left blank.
     */
    private void addBook() {
        if (TextUtils.isEmpty(et_page.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入页数");
            return;
        }
        if (TextUtils.isEmpty(et_zishu.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入字数");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", data.getBookId());
        // 字数需手动输入时按千字填写，提交时补上"000"
        map.put("number", isRide?(et_zishu.getText().toString().trim()+"000"):et_zishu.getText().toString().trim());
        map.put("page", et_page.getText().toString().trim());
        NovateUtils.getInstance().Post(mContext, "/home_page/add_bookcase", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "添加失败:" + e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean data) {
                if (data.getCode() == 0) {
                    ToastUtils.Toast(mContext, "添加成功");
                    // On success, closes any open CaptureActivity and posts three sticky
                    // MainActivity events ("1", "all", "endReading") before finishing this screen.
                    AppManager.getAppManager().finishActivity(CaptureActivity.class);
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("1"));
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("all"));
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                    finish();
                } else {

                    ToastUtils.Toast(mContext, "添加失败:" + data.getMsg());
                }
            }
        });
    }
}
