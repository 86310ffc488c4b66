/*
 * Lets the user add a book by hand: a cover picture is uploaded first, and its returned path is
 * then posted to the server with the typed title, author, page count and word count. Tapping the
 * cover area builds a fresh popup. Its callback uploads the picked file and, on success, stores
 * the server path in picUrl and shows it in the cover view. The save button refuses to post until
 * picUrl and the required fields are filled, so the upload must finish before a save can succeed.
 * A successful save closes the scan screen and this one, and posts sticky events so the home
 * screen reloads.
 */
package com.cysarix.dushu.ui.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.evletor.library.api.FileBaseSubscriber;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.AppManager;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.LoginCheck;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.TakingPicturesPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.MyApi;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.UpImgBean;
import com.cysarix.dushu.utils.RangerEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：添加书籍
 */
public class AddBookActivity extends BaseActivity implements View.OnClickListener {

    TextView et_book_count;
    TextView et_book_page;
    ImageView iv_add_book_img;
    TextView et_book_name;
    TextView et_zuozhe;
    private TakingPicturesPopupWindow picturesPopupWindow;
    /**
     * Server path of the uploaded cover. It stays null until an upload returns code 0, and addBook
     * refuses to post while it is empty.
     */
    String picUrl;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_addbook;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(AddBookActivity.this, R.color.white);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_add_fengmian).setOnClickListener(this);
        findViewById(R.id.tv_add_book).setOnClickListener(this);

        iv_add_book_img = findViewById(R.id.iv_add_book_img);
        et_book_name    = findViewById(R.id.et_book_name);
        et_zuozhe       = findViewById(R.id.et_zuozhe);
        et_book_page    = findViewById(R.id.et_book_page);
        et_book_count   = findViewById(R.id.et_book_count);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the click is handled.
        LoginCheck.getInstance().hideKeyboard(mContext, view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_add_fengmian:
                if (!ButtonUtils.isFastDoubleClick()) {
                    // Each tap builds a new popup with its own upload callback before show is
                    // called. picturesPopupWindow is null until upPicNotePopu has run.
                    upPicNotePopu();
                    picturesPopupWindow.show(iv_add_book_img, true);
                }
                break;
            case R.id.tv_add_book:
                if (!ButtonUtils.isFastDoubleClick()) {
                    addBook();
                }
                break;
        }
    }

    /**
     * Checks the cover, title, page count and word count in that order and stops with a toast at
     * the first one that is empty. The author may be left blank and is then sent as an empty
     * string.
     */
    private void addBook() {
        if (TextUtils.isEmpty(picUrl)) {
            ToastUtils.Toast(mContext, "请添加书籍封面图");
            return;
        }
        if (TextUtils.isEmpty(et_book_name.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入书名");
            return;
        }
        if (TextUtils.isEmpty(et_book_page.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入页数");
            return;
        }
        if (TextUtils.isEmpty(et_book_count.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入字数");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", et_book_name.getText().toString().trim());
        map.put("pic", picUrl);
        map.put("author", et_zuozhe.getText().toString().trim());
        map.put("page", et_book_page.getText().toString().trim());
        // The word count is typed in thousands and sent multiplied by 1000, so an entry of 12 is
        // posted as "12000". The text is read with Integer.valueOf, so it must parse as an int.
        map.put("number", "" + Integer.valueOf(et_book_count.getText().toString().trim()) * 1000);
        NovateUtils.getInstance().Post(mContext, "/home_page/add_book", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, "添加失败:" + e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                // Code 0 means the book was added. Any other code only shows the server message
                // and keeps the page open, so the user can correct the input and save again.
                if (bean.getCode() == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("手动添加", "用户手动添加书籍");
                    MobclickAgent.onEventObject(mContext, "shoudong", map);

                    ToastUtils.Toast(mContext, "添加成功");
                    // 结束当前扫描界面
                    AppManager.getAppManager().finishActivity(CaptureActivity.class);
                    // 通知更新首页数据
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("1"));
                    // Three sticky events with the keys "1", "all" and "endReading" are posted.
                    // Because they are sticky, a subscriber that registers after this activity
                    // finishes still receives them.
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("all"));
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                    finish();
                } else {
                    ToastUtils.Toast(mContext, "添加失败:" + bean.getMsg());
                }
            }
        });
    }

    /**
     * Creates the popup and wires its picture callback to uploadBookPic, so every picked or taken
     * photo is uploaded straight away.
     */
    private void upPicNotePopu() {
        picturesPopupWindow = new TakingPicturesPopupWindow(mContext);
        picturesPopupWindow.initGalleryFinal();
        picturesPopupWindow.setOnCameraClickListener(new TakingPicturesPopupWindow.onCameraClickListener() {
            @Override
            public void onReturnPicture(String filePath) {
                uploadBookPic(filePath);
            }
        });
    }

    /**
     * Uploads the file as a multipart part named "file" through MyApi. On code 0 the returned
     * absolute path becomes picUrl and is loaded into the cover view. On an error or another code
     * only a toast appears, and picUrl keeps its previous value.
     */
    private void uploadBookPic(String filePath) {
        File file = new File(filePath);
        NovateUtils.getInstance().getNovate(mContext).call(NovateUtils.getInstance().getNovate(mContext).create(MyApi.class).
                        uploadAddBookImg(NovateUtils.getPart("file", file)),
                new FileBaseSubscriber<UpImgBean>(null) {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, "请重新上传图片:" + e.getMessage().toString());
                    }

                    @Override
                    public void onNext(UpImgBean response) {
                        if (response.getCode() == 0) {
                            picUrl = response.getResult().getAbsolutelyFilePath();
                            ImageLoaderUtils.loadCache_2(mContext, response.getResult().getAbsolutelyFilePath(), iv_add_book_img, R.mipmap.book_zanweitu);
                        } else {
                            ToastUtils.Toast(mContext, "请重新上传图片");
                        }
                    }
                });
    }

}
