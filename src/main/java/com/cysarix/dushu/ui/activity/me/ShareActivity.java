/*
 * Shows five share cards in a ViewPager, each filled from the server with a user statistic and a
 * picture, and shares the card now in view to WeChat as a web page link. The adapter's
 * instantiateItem posts a per-card type code to the server. On success it stores the returned bean
 * in mDatas at that card's position and writes the card text. setShareDate later reads the same
 * mDatas slot for the current item to build the message text and link. A page-change listener
 * keeps five dot views in step with the selected card, and the share button opens a popup whose
 * buttons pick a chat or the timeline.
 */
package com.cysarix.dushu.ui.activity.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.AllResultBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager mViewCard;
    /**
     * Holds one bean per card, indexed by pager position. findViews seeds five default-constructed
     * beans so that the adapter's mDatas.set(position, ...) has a slot to replace. Until a card's
     * request succeeds, its slot keeps the default bean.
     */
    List<AllResultBean> mDatas=new ArrayList<>();
    /**
     * Rebuilt by initpopu on each share-button click, so the dismiss calls in onClick act on the
     * most recently created popup.
     */
    private PopupWindow popuShare;
    private View prompt_box;
    /**
     * Five page-indicator dots, one per card: onPageSelected gives the selected dot show_2 and the
     * other four gong_2.
     */
    private  View dian_1,dian_2,dian_3,dian_4,dian_5;
    @Override
    protected int setLayoutRes() {
        return R.layout.activity_share;
    }

    @Override
    protected void initData() {

    }
    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        mViewCard=findViewById(R.id.id_viewpager);
        dian_1=findViewById(R.id.dian_1);
        dian_2=findViewById(R.id.dian_2);
        dian_3=findViewById(R.id.dian_3);
        dian_4=findViewById(R.id.dian_4);
        dian_5=findViewById(R.id.dian_5);
        mViewCard.setAdapter(new ViewPagerCardAdapter());
        // With a limit of 3, pages more than three away from the current one are destroyed. They
        // are rebuilt, with a new server request, when they come back into range; for example,
        // from page 4, page 0 is four away.
        mViewCard.setOffscreenPageLimit(3);
        // A negative margin makes neighbouring cards overlap the current one by 80 pixels.
        mViewCard.setPageMargin(-80);
        mViewCard.setPageTransformer(true,new ScaleAlphaPageTransformer());
        // The five slots must exist before any request callback calls mDatas.set(position, ...),
        // which would throw IndexOutOfBoundsException on a shorter list.
        mDatas.add(new AllResultBean());
        mDatas.add(new AllResultBean());
        mDatas.add(new AllResultBean());
        mDatas.add(new AllResultBean());
        mDatas.add(new AllResultBean());
        mViewCard.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case lights exactly one dot; a position outside 0–4 leaves all dots
                // unchanged.
                switch (position) {
                    case 0:
                        dian_1.setBackgroundResource(R.drawable.show_2);
                        dian_2.setBackgroundResource(R.drawable.gong_2);
                        dian_3.setBackgroundResource(R.drawable.gong_2);
                        dian_4.setBackgroundResource(R.drawable.gong_2);
                        dian_5.setBackgroundResource(R.drawable.gong_2);
                        break;
                    case 1:
                        dian_1.setBackgroundResource(R.drawable.gong_2);
                        dian_2.setBackgroundResource(R.drawable.show_2);
                        dian_3.setBackgroundResource(R.drawable.gong_2);
                        dian_4.setBackgroundResource(R.drawable.gong_2);
                        dian_5.setBackgroundResource(R.drawable.gong_2);
                        break;
                    case 2:
                        dian_1.setBackgroundResource(R.drawable.gong_2);
                        dian_2.setBackgroundResource(R.drawable.gong_2);
                        dian_3.setBackgroundResource(R.drawable.show_2);
                        dian_4.setBackgroundResource(R.drawable.gong_2);
                        dian_5.setBackgroundResource(R.drawable.gong_2);
                        break;
                    case 3:
                        dian_1.setBackgroundResource(R.drawable.gong_2);
                        dian_2.setBackgroundResource(R.drawable.gong_2);
                        dian_3.setBackgroundResource(R.drawable.gong_2);
                        dian_4.setBackgroundResource(R.drawable.show_2);
                        dian_5.setBackgroundResource(R.drawable.gong_2);
                        break;
                    case 4:
                        dian_1.setBackgroundResource(R.drawable.gong_2);
                        dian_2.setBackgroundResource(R.drawable.gong_2);
                        dian_3.setBackgroundResource(R.drawable.gong_2);
                        dian_4.setBackgroundResource(R.drawable.gong_2);
                        dian_5.setBackgroundResource(R.drawable.show_2);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
             case R.id.tv_share:
                initpopu();
                 // initpopu must run first because it creates popuShare; the popup is centred on
                 // the window's decor view.
                 popuShare.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            // The remaining ids belong to the popup's buttons, which initpopu routes back to this
            // same method.
            case R.id.tv_quxiao:
                popuShare.dismiss();
                break;
            case R.id.tv_pengyouquan_share:
                // false selects the timeline scene in setShareDate and true selects a one-to-one
                // chat.
                setShareDate(false);
                popuShare.dismiss();
                break;
            case R.id.tv_haoyou_share:
                setShareDate(true);
                popuShare.dismiss();
                break;
        }
    }

    /**
     * Builds and sends a WeChat web page message for the card now in view, and stops with a toast
     * when no userId is stored or WeChat is not installed. The card's position picks both the
     * description text and the type code. It uses the same position-to-type mapping as the adapter
     * (0→4, 1→5, 2→1, 3→3, 4→2), and the quantity and picture come from the bean that card's
     * request stored in mDatas.
     */
    private void setShareDate(boolean isHaoyou) {
        if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData(mContext,"userId",""))){
            ToastUtils.Toast(mContext,"账号异常,请重新登录");
            return;
        }
        int postison=mViewCard.getCurrentItem();
        String shareNero="";
        // Starts at 4, and every case below overwrites it, so this value only remains for a
        // position outside 0–4.
        int type=4;
        switch (postison){
            case 0:
                // These five texts repeat the ones onSuccee writes on the cards, so the shared
                // description matches what the user sees; they must be kept in step when either is
                // changed.
                shareNero="臧克家说读过一本书，像交了一位益友\n" +
                        "我在牍书屋与益友连续" +mDatas.get(postison).getResult().getQuantity() +
                        "天相会交流";
                type=4;
                break;
            case 1:
                shareNero="高尔基说每一本书，都在我面前打开一扇窗\n" +
                        "我在牍书屋的"+mDatas.get(postison).getResult().getQuantity()+
                        "天开启了不一样的\n世界之窗";
                type=5;
                break;
            case 2:
                shareNero="一本书，一个灵魂，一本书，一位朋友\n" +
                        "我在牍书屋结交了"+mDatas.get(postison).getResult().getQuantity()+"位良师益友";
                type=1;
                break;
            case 3:
                shareNero="书是灯，照亮你前程似锦\n" +
                        "书是桥，读书连接彼此的岸\n" +
                        "我的"+mDatas.get(postison).getResult().getQuantity()+"千字读书过程，\n" +
                        "带我看见不同的世界、遇见不同的朋友";
                type=3;
                break;
            case 4:
                shareNero="刚刚过去的时光\n" +
                        "牍书屋又见证了我"+mDatas.get(postison).getResult().getQuantity()+"小时的多彩时刻\n" +
                        "而现在…请你和我一起启航吧～";
                type=2;
                break;
        }
        String iamgeUrl=mDatas.get(postison).getResult().getPic();
        String qita=mDatas.get(postison).getResult().getQuantity();
        // A new api object is created on each share with the app id string given here.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()){
            ToastUtils.Toast(mContext,"您还没有安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        try {
            // The link carries the stored userId, the type code and the quantity, the last two
            // URL-encoded as UTF-8. Every JVM supports UTF-8, so the catch is not expected to run;
            // if it did, webpageUrl would stay unset and the send would still go ahead.
            webpage.webpageUrl = NovateUtils.Url+"/WxShare/index_msg?userId="+(String) SharedPreferencesUtil.getData(mContext,"userId","")+"&typeContent="+ URLEncoder.encode(type+"", "utf-8")+"&pic="+iamgeUrl+"&content="+ URLEncoder.encode(qita, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title="牍书屋";
        msg.description=shareNero;
        // The thumbnail is the app's bundled logo, not the card picture.
        Bitmap thumb= BitmapFactory.decodeResource(getResources(), R.mipmap.dushu_logo_2);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // WXSceneSession sends to a chat, while WXSceneTimeline posts to the user's timeline.
        if (isHaoyou){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        // One analytics event named fenxiang is recorded per send that reaches this point, for
        // either scene and whatever sendReq returns.
        Map<String,Object> map=new HashMap<>();
        map.put("分享好友","用户分享好友次数");
        MobclickAgent.onEventObject(mContext,"fenxiang",map);
    }
    /**
     * Inflates a new popup on every call, and all three of its buttons forward to onClick. The
     * popup is focusable and set to dismiss on touches outside it.
     */
    private void initpopu() {
        prompt_box = getLayoutInflater().inflate(R.layout.popu_share, null);
        final TextView tv_haoyou_share =  prompt_box.findViewById(R.id.tv_haoyou_share);
        final TextView tv_pengyouquan_share =  prompt_box.findViewById(R.id.tv_pengyouquan_share);
        final TextView tv_quxiao =  prompt_box.findViewById(R.id.tv_quxiao);
        tv_haoyou_share.setOnClickListener(this::onClick);
        tv_pengyouquan_share.setOnClickListener(this::onClick);
        tv_quxiao.setOnClickListener(this::onClick);
        popuShare = new PopupWindow(prompt_box, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popuShare.setFocusable(true);
        popuShare.setAnimationStyle(R.style.ActionSheetDialogStyle);
        // ARGB 0x32000000 is black at alpha 0x32 (50 of 255), which gives a light dim behind the
        // popup.
        ColorDrawable dw = new ColorDrawable(0x32000000);
        popuShare.setBackgroundDrawable(dw);
        popuShare.setOutsideTouchable(true);
    }

    /**
     * Scales and fades each page by its distance from the centre. position is clamped to [-1, 1]
     * and turned into a weight that is 1 at the centre and 0 one page away.
     */
    public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {

        private boolean alpha = true;
        private boolean scale = true;
        public static final float MAX_ALPHA = 1.0f;
        public static final float MIN_ALPHA = 0.5f;
        public static final float MAX_SCALE = 1.0f;
        public static final float MIN_SCALE = 0.6f;


        /**
         * Either effect can be switched off; both start enabled.
         */
        public void setType(boolean alpha, boolean scale) {
            this.alpha = alpha;
            this.scale = scale;
        }

        @Override
        public void transformPage(View page, float position) {
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }

            // Example: position -0.5 gives weight 0.5, so scale is 0.6 + 0.5 × 0.4 = 0.8 and alpha
            // is 0.5 + 0.5 × 0.5 = 0.75. At 0 the page is full size and opaque, and at ±1 it is at
            // 0.6 scale and half alpha.
            float tempAlpha = position < 0 ? (1 + position) : (1 - position);

            float tempScale = position < 0 ? (1 + position) : (1 - position);

            if (scale)
                page.setScaleX(MIN_SCALE + tempScale * (MAX_SCALE - MIN_SCALE));
            if (scale)
                page.setScaleY(MIN_SCALE + tempScale * (MAX_SCALE - MIN_SCALE));

            if (alpha)
                page.setAlpha(MIN_ALPHA + tempAlpha * (MAX_ALPHA - MIN_ALPHA));
        }

    }

    /**
     * Builds the five cards, each of which requests its own content when created.
     */
    private class ViewPagerCardAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at five to match the five seeded mDatas slots, the five dots and the five
            // cases in setShareDate.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough.
            return view == (object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with a null parent, so the view is not attached here; addView below
            // attaches it.
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_wx_share_ui, null);
            TextView tv_name=inflate.findViewById(R.id.tv_name);
            ImageView iv_img=inflate.findViewById(R.id.iv_img);
            HashMap<String, Object> map = new HashMap<>();
            // Maps card position to the server's type code; setShareDate uses the same mapping for
            // the share link.
            switch (position) {
                case 0:
                    map.put("type", "4");
                    break;
                case 1:
                    map.put("type", "5");
                    break;
                case 2:
                    map.put("type", "1");
                    break;
                case 3:
                    map.put("type", "3");
                    break;
                case 4:
                    map.put("type", "2");
                    break;
            }
            // Runs on every instantiation, so a card rebuilt after being destroyed fetches again
            // and overwrites its mDatas slot. On error only a toast shows, leaving the slot and
            // the card as they were.
            NovateUtils.getInstance().Post(mContext, "/WxShare/get_type_content", map, new NovateUtils.setRequestReturn<AllResultBean>() {
                @Override
                public void onError(com.tamic.novate.Throwable e) {
                    ToastUtils.Toast(mContext,e.getMessage());
                }
                @Override
                public void onSuccee(AllResultBean bean) {
                    // Only a code of 0 is handled: the bean is stored for setShareDate before the
                    // text and image are set, and any other code is ignored.
                    if (bean.getCode() == 0) {
                        mDatas.set(position,bean);
                        switch (position){
                            case 0:
                                tv_name.setText("臧克家说读过一本书，像交了一位益友\n" +
                                        "我在牍书屋与益友连续" +bean.getResult().getQuantity() +
                                        "天相会交流");
                                break;
                            case 1:
                                tv_name.setText("高尔基说每一本书，都在我面前打开一扇窗\n" +
                                        "我在牍书屋的"+bean.getResult().getQuantity()+
                                        "天开启了不一样的\n世界之窗");
                                break;
                            case 2:
                                tv_name.setText("一本书，一个灵魂，一本书，一位朋友\n" +
                                        "我在牍书屋结交了"+bean.getResult().getQuantity()+"位良师益友");
                                break;
                            case 3:
                                tv_name.setText("书是灯，照亮你前程似锦\n" +
                                        "书是桥，读书连接彼此的岸\n" +
                                        "我的"+bean.getResult().getQuantity()+"千字读书过程，\n" +
                                        "带我看见不同的世界、遇见不同的朋友");
                                break;
                            case 4:
                                tv_name.setText("刚刚过去的时光\n" +
                                        "牍书屋又见证了我"+bean.getResult().getQuantity()+"小时的多彩时刻\n" +
                                        "而现在…请你和我一起启航吧～");
                                break;
                        }
                        ImageLoaderUtils.loadCache_2(mContext,bean.getResult().getPic(),iv_img,R.mipmap.fenxiang_zaiweitu);
                    }
                }
            });
            // The view is added before the response arrives; the callback fills it later through
            // the captured tv_name and iv_img.
            container.addView(inflate);
            return inflate;
        }
    }

}
