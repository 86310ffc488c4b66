/*
 * Hosts the five-tab main screen: a ViewPager with home, reading plan, bookshelf, ranking and
 * profile fragments, and a bottom bar whose buttons each select a page and recolour the icons and
 * labels. During setup it subscribes to the app event bus and sends the user to login when no
 * token is stored. It offers to open notification settings when notifications are off, and turns a
 * push-type extra from the launching intent into a sticky tab-switch event. Later bus events
 * switch tabs or reopen login, back must be pressed twice to exit, and a user-info update is
 * posted when data is initialised.
 */
package com.cysarix.dushu;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.base.EventBusTypeBean;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.widget.PromptDialog;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.adapter.FmViewPagerAdapter;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.fragment.BookshelfFragment;
import com.cysarix.dushu.ui.fragment.HomeFragment_3;
import com.cysarix.dushu.ui.fragment.MeFragment;
import com.cysarix.dushu.ui.fragment.ReadingPlanFragment;
import com.cysarix.dushu.ui.fragment.bookshelf.RanKing_2Fragment;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * fragment
     */
    private ArrayList<Fragment> fragments;
    /**
     * viewpager
     */
    private ViewPager viewPager;

    /**
     * Icon and label pairs for the five tabs. The selected pair is tinted #18a1f0 with mainColor
     * text; the other four use grey #666666 with text_title.
     */
    private ImageView picHome;
    private LinearLayout linearLayout, homeButton, planButton, bookButton, meButton, ranking_button;
    private TextView textHome;
    private ImageView picPlan;
    private TextView textPlan;
    private ImageView picBook;
    private TextView textBook;
    private ImageView picMe;
    private TextView textMe;
    private ImageView picRanking;
    private TextView textRanking;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState)
    {
        // This guard avoids registering twice, which EventBus rejects with an exception.
        // Registration happens before the sticky posts at the end of this method so that this
        // activity receives them.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this))
            RangerEvent.getInstance().getEventBus().getDefault().register(this);

        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.changStatusIconCollor(this, true);
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        homeButton = (LinearLayout) findViewById(R.id.home_button);
        planButton = (LinearLayout) findViewById(R.id.plan_button);
        bookButton = (LinearLayout) findViewById(R.id.book_button);
        meButton = (LinearLayout) findViewById(R.id.me_button);
        picHome = (ImageView) findViewById(R.id.pic_home);
        textHome = (TextView) findViewById(R.id.text_home);
        picPlan = (ImageView) findViewById(R.id.picPlan);
        textPlan = (TextView) findViewById(R.id.textPlan);
        picBook = (ImageView) findViewById(R.id.picBook);
        textBook = (TextView) findViewById(R.id.textBook);
        picMe = (ImageView) findViewById(R.id.pic_me);
        textMe = (TextView) findViewById(R.id.text_me);
        ranking_button = (LinearLayout) findViewById(R.id.ranking_button);
        picRanking = (ImageView) findViewById(R.id.picRanking);
        textRanking = (TextView) findViewById(R.id.textRanking);

        // All five buttons share this activity's onClick, which dispatches on the view id.
        homeButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        meButton.setOnClickListener(this);
        planButton.setOnClickListener(this);
        ranking_button.setOnClickListener(this);

        // The order here fixes the page index each tab method selects: 0 home, 1 plan, 2
        // bookshelf, 3 ranking, 4 profile.
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment_3());
        fragments.add(new ReadingPlanFragment());
        fragments.add(new BookshelfFragment());
        fragments.add(new RanKing_2Fragment());
        fragments.add(new MeFragment());
        FmViewPagerAdapter adapter = new FmViewPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 5 is more than the four neighbours any page can have, so all five fragments
        // stay created while switching tabs.
        viewPager.setOffscreenPageLimit(5);
        // Runs only after every view above is bound, since it tints them. The screen opens on the
        // home tab.
        inHome();



        // A missing or empty token (default "") means not logged in. Login opens on top, and this
        // activity stays underneath.
        if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData(mContext, "token", ""))) {
            startActivity(new Intent(mContext, LoginActivity.class));
        }


        // Checked on every creation, so the prompt reappears until notifications are allowed.
        boolean notification = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        if (!notification) {
            //enable is false for disabled or true for enabled.
            new PromptDialog(mContext, "检测到您没有打开通知权限，是否去打开？", new PromptDialog.OnDialogClickListener() {
                @Override
                public void clickListener(String title, int dialogType) {
                    // dialogType 0 closes with no action. Type 1 opens this app's details page in
                    // system settings, where notifications can be enabled.
                    switch (dialogType) {
                        case 0:

                            break;
                        case 1:
                            Intent localIntent = new Intent();
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // API 9 and later use the public app-details settings action with a
                            // package: URI. The other branch targets the older settings activity
                            // by class name and passes the package as an extra.
                            if (Build.VERSION.SDK_INT >= 9) {
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                localIntent.setAction(Intent.ACTION_VIEW);
                                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                localIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
                            }
                            startActivity(localIntent);

                            break;
                    }
                }
            }).showDialog();


        }

        // Maps the push type on the launching intent to a tab: 102 posts "1" (bookshelf), 103 and
        // 106 the plan tab, 105 profile. Any other or missing type leaves the home tab. A sticky
        // post stays on the bus for subscribers that register later, and this already-registered
        // activity receives it at once.
        Intent intent = getIntent();
        String pushType = intent.getStringExtra("JPushType");//推送类型

        if (!TextUtils.isEmpty(pushType)) {
            if (pushType.equals("102")) {
                RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("1"));
            } else if (pushType.equals("103")) {
                RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("103"));
            } else if (pushType.equals("105")) {
                RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("105"));
            } else if (pushType.equals("106")) {
                RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("106"));
            }
        }
    }


    @Override
    protected void initData() {
        update_user_info();
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_main;
    }

    /**
     * Time of the back press that showed the exit toast; 0 means there has been none yet.
     */
    private long exitToastTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A second back press less than 1800 ms after the toast finishes the activity.
            // Example: toast at t=10000 and a press at 11500 gives 1500 < 1800, so it exits. A
            // press at 12000 gives 2000, which re-arms the timer and shows the toast again.
            if (exitToastTime != 0 && System.currentTimeMillis() - exitToastTime < 1800) {
                finish();
            } else {
                exitToastTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            }

        }

        // Volume keys change the music stream and show the system volume UI.
        AudioManager audiomgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //按音量键加
                audiomgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audiomgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        // Every path returns true, so no key, back included, reaches the default handling. The
        // activity closes only through the finish() above.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that ButtonUtils reports as a fast repeat for this view id, so one double
        // tap does not act twice.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.home_button:
                inHome();
                break;
            case R.id.book_button:
                inBook();
                break;
            case R.id.me_button:
                inMy();
                break;
            case R.id.plan_button:
                inPlan();
                break;
            case R.id.ranking_button:
                inRanking();
                break;
        }
    }

    /**
     * Selects page 0 and tints only the home tab as active. inPlan, inBook, inRanking and inMy
     * follow the same pattern for pages 1 to 4, each resetting the other four tabs to grey so
     * exactly one tab looks selected.
     */
    private void inHome() {
        try {
            viewPager.setCurrentItem(0);
            picHome.setColorFilter(Color.parseColor("#18a1f0"));
            textHome.setTextColor(getResources().getColor(R.color.mainColor));

            picPlan.setColorFilter(Color.parseColor("#666666"));
            textPlan.setTextColor(getResources().getColor(R.color.text_title));
            picBook.setColorFilter(Color.parseColor("#666666"));
            textBook.setTextColor(getResources().getColor(R.color.text_title));
            picRanking.setColorFilter(Color.parseColor("#666666"));
            textRanking.setTextColor(getResources().getColor(R.color.text_title));
            picMe.setColorFilter(Color.parseColor("#666666"));
            textMe.setTextColor(getResources().getColor(R.color.text_title));
        } catch (Exception e) {

        }
    }

    /**
     * Page 1, reached from the plan button and from bus types 103 and 106.
     */
    private void inPlan() {
        try {
            viewPager.setCurrentItem(1);
            picPlan.setColorFilter(Color.parseColor("#18a1f0"));
            textPlan.setTextColor(getResources().getColor(R.color.mainColor));

            picHome.setColorFilter(Color.parseColor("#666666"));
            textHome.setTextColor(getResources().getColor(R.color.text_title));
            picBook.setColorFilter(Color.parseColor("#666666"));
            textBook.setTextColor(getResources().getColor(R.color.text_title));
            picRanking.setColorFilter(Color.parseColor("#666666"));
            textRanking.setTextColor(getResources().getColor(R.color.text_title));
            picMe.setColorFilter(Color.parseColor("#666666"));
            textMe.setTextColor(getResources().getColor(R.color.text_title));
        } catch (Exception e) {

        }
    }

    /**
     * Page 2, reached from the bookshelf button and from bus type "1", which push type 102
     * produces.
     */
    private void inBook() {
        try {
            viewPager.setCurrentItem(2);
            picBook.setColorFilter(Color.parseColor("#18a1f0"));
            textBook.setTextColor(getResources().getColor(R.color.mainColor));

            picHome.setColorFilter(Color.parseColor("#666666"));
            textHome.setTextColor(getResources().getColor(R.color.text_title));
            picPlan.setColorFilter(Color.parseColor("#666666"));
            textPlan.setTextColor(getResources().getColor(R.color.text_title));
            picRanking.setColorFilter(Color.parseColor("#666666"));
            textRanking.setTextColor(getResources().getColor(R.color.text_title));
            picMe.setColorFilter(Color.parseColor("#666666"));
            textMe.setTextColor(getResources().getColor(R.color.text_title));
        } catch (Exception e) {

        }

    }

    /**
     * Page 3, reached only from the ranking button; no bus event selects it.
     */
    private void inRanking() {
        try {
            viewPager.setCurrentItem(3);
            picBook.setColorFilter(Color.parseColor("#666666"));
            textBook.setTextColor(getResources().getColor(R.color.text_title));

            picHome.setColorFilter(Color.parseColor("#666666"));
            textHome.setTextColor(getResources().getColor(R.color.text_title));
            picPlan.setColorFilter(Color.parseColor("#666666"));
            textPlan.setTextColor(getResources().getColor(R.color.text_title));
            picRanking.setColorFilter(Color.parseColor("#18a1f0"));
            textRanking.setTextColor(getResources().getColor(R.color.mainColor));
            picMe.setColorFilter(Color.parseColor("#666666"));
            textMe.setTextColor(getResources().getColor(R.color.text_title));
        } catch (Exception e) {

        }

    }

    /**
     * Page 4, reached from the me button and from bus type 105.
     */
    private void inMy() {
        try {
            viewPager.setCurrentItem(4);
            picMe.setColorFilter(Color.parseColor("#18a1f0"));
            textMe.setTextColor(getResources().getColor(R.color.mainColor));
            picHome.setColorFilter(Color.parseColor("#666666"));
            textHome.setTextColor(getResources().getColor(R.color.text_title));
            picBook.setColorFilter(Color.parseColor("#666666"));
            textBook.setTextColor(getResources().getColor(R.color.text_title));
            picRanking.setColorFilter(Color.parseColor("#666666"));
            textRanking.setTextColor(getResources().getColor(R.color.text_title));
            picPlan.setColorFilter(Color.parseColor("#666666"));
            textPlan.setTextColor(getResources().getColor(R.color.text_title));
        } catch (Exception e) {

        }
    }

    /**
     * Receives tab-switch events, including the sticky one posted in findViews, on the main thread
     * because the tab methods change views. Types not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        if (event.type.equals("1")) {
            inBook();
        } else if (event.type.equals("103")) {
            inPlan();
        } else if (event.type.equals("105")) {
            inMy();
        } else if (event.type.equals("106")) {
            inPlan();
        }

    }


    /**
     * An EventBusTypeBean of type "1" posted anywhere in the app reopens login; other types are
     * ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isOutLogin(EventBusTypeBean eventBusTypeBean) {
        if(eventBusTypeBean!=null){
            if(eventBusTypeBean.getType().equals("1")){
                   startActivity(new Intent(mContext, LoginActivity.class));
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters so the bus drops its reference to this destroyed activity and stops
        // delivering events to it.
        super.onDestroy();
        if (RangerEvent.getInstance().getEventBus().isRegistered(this))
            RangerEvent.getInstance().getEventBus().getDefault().unregister(this);
    }

    /**
     * Posts an empty parameter map to the user-info update endpoint. Both callbacks are empty, so
     * the response is not used.
     */
    public void update_user_info() {
        final HashMap<String, Object> params = new HashMap<>();


        NovateUtils.getInstance(). Post( mContext,"/home_page/update_user_info", params, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onSuccee(BaseBean baseBean) {


            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }



}
