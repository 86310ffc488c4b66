/*
 * Builds a reading-completion card and passes it as an image to the WeChat SDK. initData reads
 * bookId from the intent, and getShareData posts it to the share-content endpoint. On success the
 * response fills the user name, avatar, book cover, a generated summary text, the two editable
 * quote fields and a QR code made from the returned URL. Each share button then calls
 * setShareDate, which snapshots rl_jietu_ui through loadBitmapFromView and sends it to either a
 * chat or the timeline. mData is set only by a successful response, so a share made before it
 * arrives captures whatever the views hold at that moment.
 */
package com.cysarix.dushu.ui.activity.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.ReadingEndBean;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Screen that renders the share card and sends it as an image, reacting to back, friend-share and
 * timeline-share clicks.
 */
public class ShareReadingActivity extends BaseActivity implements View.OnClickListener {


    ImageView iv_header_img;
    ImageView iv_book_img;
    TextView tv_user_name;
    TextView tv_content;
    /**
     * Container whose drawn contents become the shared image, so every view meant to appear in the
     * picture must sit inside it.
     */
    RelativeLayout rl_jietu_ui;
    EditText et_content_1;
    EditText et_content_2;
    ImageView iv_qr_code;
    /**
     * Book id from the launching intent, sent as the only request parameter for the share content.
     */
    String bookId;
    /**
     * Last successful share response; stays null if the request fails or returns a nonzero code.
     */
    ReadingEndBean.ResultBean mData;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_share_reading;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        // Passes true to the status-bar helper, which sets how the status bar icons are drawn.
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_pengyouquan_share).setOnClickListener(this);
        findViewById(R.id.tv_haoyou_share).setOnClickListener(this);
        iv_header_img = findViewById(R.id.iv_header_img);
        iv_book_img = findViewById(R.id.iv_book_img);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_content = findViewById(R.id.tv_content);
        rl_jietu_ui = findViewById(R.id.rl_jietu_ui);
        iv_qr_code = findViewById(R.id.iv_qr_code);
        et_content_1 = findViewById(R.id.et_content_1);
        et_content_2 = findViewById(R.id.et_content_2);
    }

    @Override
    protected void initData() {
        // Reads bookId before requesting, so the request is only as good as the extra the caller
        // supplied; a missing extra sends null.
        bookId = getIntent().getStringExtra("bookId");
        getShareData();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_haoyou_share:
                // Each share path is guarded against rapid repeat taps, so one burst of clicks
                // builds and sends only one image.
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                setShareDate(true);
                break;
            case R.id.tv_pengyouquan_share:
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                setShareDate(false);
                break;
        }
    }

    /**
     * Posts bookId and, on a code-0 reply, populates every card view from the result; any other
     * code or a transport error only shows a toast and leaves the views unchanged.
     */
    public void getShareData() {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        NovateUtils.getInstance().Post(mContext, "/bookrack/share_content", params, new NovateUtils.setRequestReturn<ReadingEndBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                ToastUtils.Toast(mContext, throwable.getMessage());
            }

            @Override
            public void onSuccee(ReadingEndBean bean) {
                if (bean.getCode() == 0) {
                    mData = bean.getResult();
                    tv_user_name.setText(mData.getUserName());
                    // The mipmap arguments are the placeholder images shown when the avatar or
                    // cover cannot be loaded.
                    ImageLoaderUtils.loadImg(mContext, mData.getUserPic(), iv_header_img, R.mipmap.img_morentouxian);
                    ImageLoaderUtils.loadImg(mContext, mData.getBookPic(), iv_book_img, R.mipmap.book_zanweitu);
                    String content = "";
                    // Picks the time wording. With zero hours only minutes are shown, so 0 h 0 min
                    // reads "0分钟". With zero minutes only hours are shown, so 2 h 0 min reads
                    // "2小时". Otherwise both appear, as in "1小时30分钟".
                    if (mData.getBookHour() == 0) {
                        content = "又是愉快的" + mData.getMinut() + "分钟,打卡完成了\n我的第" + mData.getNotesQuantity() + "本书《" + mData.getBookTitle() + "》。" +
                                "\n烂漫时光，不负韶华，牍书屋APP帮我记录书中的精彩和我天马行空的想法～";
                    } else if (mData.getMinut() == 0) {
                        content = "又是愉快的" + mData.getBookHour() + "小时,打卡完成了\n我的第" + mData.getNotesQuantity() + "本书《" + mData.getBookTitle() + "》。" +
                                "\n烂漫时光，不负韶华，牍书屋APP帮我记录书中的精彩和我天马行空的想法～";
                    } else {
                        content = "又是愉快的" + mData.getBookHour() + "小时" + mData.getMinut() + "分钟,打卡完成了\n我的第" + mData.getNotesQuantity() + "本书《" + mData.getBookTitle() + "》。" +
                                "\n烂漫时光，不负韶华，牍书屋APP帮我记录书中的精彩和我天马行空的想法～";
                    }
                    tv_content.setText(content);
                    et_content_1.setText(mData.getContent1());
                    et_content_2.setText(mData.getContent2());
                    // createQRCodeBitmap returns null for an empty URL or an encoding failure, and
                    // setImageBitmap(null) leaves the QR view empty.
                    iv_qr_code.setImageBitmap(createQRCodeBitmap(mData.getUrl(), Color.BLACK, Color.WHITE));
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });

    }

    /**
     * Captures the card and hands it to WeChat; toFriend selects the scene described below.
     */
    private void setShareDate(boolean toFriend) {
        // Edit-box backgrounds are removed before capture so their frames do not appear in the
        // image; they are put back after the request is sent.
        et_content_1.setBackground(null);
        et_content_2.setBackground(null);
        // Turns on the drawing cache before rendering; loadBitmapFromView itself draws into a new
        // Canvas rather than reading that cache.
        rl_jietu_ui.setDrawingCacheEnabled(true);
        rl_jietu_ui.buildDrawingCache();
        Bitmap bitmap = loadBitmapFromView(rl_jietu_ui);
        // loadBitmapFromView forces layout(0, 0, w, h) on the card, so a new layout pass is
        // requested to let the parent reposition it.
        rl_jietu_ui.requestLayout();
        // Creates the API handle with the app id string; the installed check must come before any
        // message is built.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        // Without the app installed, the captured bitmap is recycled and the cache dropped before
        // returning, so no image memory is held.
        if (!api.isWXAppInstalled()) {
            //提醒用户没有按照微信
            ToastUtils.Toast(mContext, "您还没有安装微信");
            bitmap.recycle();
            rl_jietu_ui.destroyDrawingCache();
            return;
        }
        // The full-size capture becomes the message's media object.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 400, true);
        bitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the request's transaction identifier.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // toFriend picks the chat session (friend share). false picks the timeline (moments share).
        if (toFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        // Restores the edit-box background that was cleared for the snapshot, so the fields look
        // editable again.
        et_content_1.setBackground(getResources().getDrawable(R.drawable.ed_bg_1));
        et_content_2.setBackground(getResources().getDrawable(R.drawable.ed_bg_1));

    }

    /**
     * 将View转换成Bitmap格式
     *
     * @param shareView 需要创建图片的View
     * @return bitmap对象
     */
    private Bitmap loadBitmapFromView(View shareView) {
        //获取控件的宽高
        int w = shareView.getWidth();
        // Uses the view's current measured size, so the view must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        int h = shareView.getHeight();

        //加载bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        //绘制图片
        Canvas canvas = new Canvas(bitmap);
        //设置画布背景颜色
        canvas.drawColor(Color.WHITE);
        //指定图片大小
        shareView.layout(0, 0, w, h);
        // The canvas was first filled white, so transparent parts of the view come out white in
        // the image rather than see-through.
        shareView.draw(canvas);

        return bitmap;
    }

    /**
     * Renders content as a 300×300 QR bitmap in the given colours, or returns null for empty
     * content or a WriterException.
     */
    private Bitmap createQRCodeBitmap(String content, int foregroundColor, int backgroundColor) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hintMap = new Hashtable<>();
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 字符编码
            // "L" is the lowest error-correction level, which gives fewer, larger modules for the
            // same 300-pixel size.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, "L"); // 容错级别
            // A zero margin makes the code fill the whole bitmap with no quiet zone around it.
            hintMap.put(EncodeHintType.MARGIN, "0"); // 边距
            QRCodeWriter codeWriter = new QRCodeWriter();
            BitMatrix bitMatrix = codeWriter.encode(content,
                    BarcodeFormat.QR_CODE, 300, 300, hintMap);
            // Row-major pixel buffer: module (x, y) goes to index y * 300 + x, so x = 5, y = 2
            // lands at 605.
            int[] pixels = new int[300 * 300];
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // A set matrix bit is a dark module and gets foregroundColor; every other
                    // pixel gets backgroundColor.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * 300 + x] = foregroundColor;
                    } else {
                        pixels[y * 300 + x] = backgroundColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(300, 300,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 300, 0, 0, 300, 300);

            return bitmap;
        } catch (WriterException e) {
            // After an encoding failure the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
