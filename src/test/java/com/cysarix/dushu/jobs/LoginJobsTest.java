package com.cysarix.dushu.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.login.BindPhoneActivity;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.activity.login.LoginSetUserInfoActivity;
import com.cysarix.dushu.ui.activity.login.WebAgreementActivity;
import com.cysarix.dushu.ui.fragment.ReadingPlanFragment;
import com.cysarix.dushu.wxapi.WXEntryActivity;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.Predicate;

import cn.jpush.android.api.JPushInterface;
import dushu.server.DuShuServer;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs A2–A11 of the start and account area (jobs.md §A), from MainActivity through the app's
 * screens against the replacement server. A1 (first launch through the intro, later launches
 * through the start page) is LaunchTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private Application app;
    private DuShuServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        Screens.allowLocation();
    }

    /** A2: the login screen over a guest MainActivity, its mistakes, then a login with the code the server sent. */
    @Test
    public void a2_logInWithPhoneAndSmsCode() {
        MainActivity guest = Screens.start(MainActivity.class);
        TextView motto = guest.findViewById(R.id.tv_home_meiri);
        String guestMotto = motto.getText().toString();
        LoginActivity login = Screens.start(LoginActivity.class, opened(LoginActivity.class));
        EditText phone = login.findViewById(R.id.phone);
        EditText code = login.findViewById(R.id.code);
        TextView getCode = login.findViewById(R.id.get_code);

        phone.setText("1381234567");
        assertFalse("10 digits", getCode.isEnabled());
        phone.setText("12345678901");
        assertTrue("11 characters", getCode.isEnabled());
        Screens.click(login, R.id.get_code);
        Screens.click(login, R.id.bt_login);
        assertEquals("请输入正确的手机号", Screens.toast());

        User user = server.users.create(TestServer.newPhone());
        phone.setText(user.phone);
        Screens.click(login, R.id.bt_login);
        assertEquals("请先勾选用户协议", Screens.toast());
        ((CheckBox) login.findViewById(R.id.agreement)).setChecked(true);
        Screens.click(login, R.id.bt_login);
        assertEquals("请输入验证码", Screens.toast());

        Screens.click(login, R.id.get_code);
        TestServer.waitFor(() -> "验证码发送成功".equals(Screens.toast()));
        assertNull("no code asked for a number that is not a mobile number", TestServer.smsCode("12345678901"));
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("\\d+s"));
        String sent = TestServer.smsCode(user.phone);
        code.setText(sent.equals("111111") ? "222222" : "111111");
        Screens.click(login, R.id.bt_login);
        TestServer.waitFor(() -> "验证码错误".equals(Screens.toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());

        code.setText(sent);
        Screens.click(login, R.id.bt_login);
        TestServer.waitFor(login::isFinishing);
        assertEquals(user.token, SharedPreferencesUtil.getData(app, "token", ""));
        assertEquals(user.id, SharedPreferencesUtil.getData(app, "userId", ""));
        opened(MainActivity.class);
        // every tab of the MainActivity beneath reloads for the user: the home tab gets its motto
        TestServer.waitFor(() -> !motto.getText().toString().equals(guestMotto));
        assertFalse(motto.getText().toString().isEmpty());
    }

    /** A3: a phone the server does not know leads to the profile form; its mistakes, then registration. */
    @Test
    public void a3_registerANewPhone() {
        Screens.start(MainActivity.class);
        LoginActivity login = Screens.start(LoginActivity.class, opened(LoginActivity.class));
        String phone = TestServer.newPhone();
        ((CheckBox) login.findViewById(R.id.agreement)).setChecked(true);
        enterCode(login, phone);
        Screens.click(login, R.id.bt_login);
        LoginSetUserInfoActivity profile = Screens.start(LoginSetUserInfoActivity.class, opened(LoginSetUserInfoActivity.class));

        Screens.click(profile, R.id.bt_baocun);
        assertEquals("请输入您的昵称", Screens.toast());
        ((EditText) profile.findViewById(R.id.et_nickName)).setText("小书虫");
        Screens.click(profile, R.id.bt_baocun);
        assertEquals("请选择您的出生日期", Screens.toast());
        profile.findViewById(R.id.rb_nv).performClick();
        Screens.click(profile, R.id.tv_date);
        PopupWindow picker = Screens.popup();
        picker.getContentView().findViewById(com.evletor.library.R.id.pop_text_queren_hw).performClick();
        String birthday = Screens.text(profile, R.id.tv_date);
        assertTrue(birthday, birthday.matches("\\d{4}-01-01"));
        Screens.click(profile, R.id.bt_baocun);

        TestServer.waitFor(profile::isFinishing);
        User user = server.users.byPhone(phone);
        assertEquals("小书虫", user.nickname);
        assertEquals(2, user.sex);
        assertEquals(birthday, user.birthdayDate);
        assertEquals(user.token, SharedPreferencesUtil.getData(app, "token", ""));
        assertTrue("login closed", login.isFinishing());
        opened(MainActivity.class);
    }

    /**
     * A4/A5: without the WeChat app its message; WeChat's answer, as the SDK delivers it to
     * WXEntryActivity, gives an openid no one has: binding a phone (with its mistakes) signs in.
     */
    @Test
    public void a4a5_weChatLoginThenBindAPhone() {
        System.setProperty("dushu.wechat.oauth", server.url());
        Screens.start(MainActivity.class);
        LoginActivity login = Screens.start(LoginActivity.class, opened(LoginActivity.class));
        Screens.click(login, R.id.tv_wx_login);
        assertEquals("您的设备未安装微信客户端...", Screens.toast());

        Screens.start(WXEntryActivity.class, weChatAnswer("wx-" + TestServer.newPhone()));
        BindPhoneActivity bind = Screens.start(BindPhoneActivity.class, opened(BindPhoneActivity.class));
        String openid = bind.getIntent().getStringExtra("openid");
        assertFalse(openid.isEmpty());
        // the buttons follow the fields: login needs a number and a code, get-code a number
        ((EditText) bind.findViewById(R.id.phone)).setText("1234567");
        assertFalse(bind.findViewById(R.id.get_code).isEnabled());
        assertFalse(bind.findViewById(R.id.bt_login).isEnabled());
        Screens.click(bind, R.id.bt_login);
        assertEquals("请输入正确的手机号", Screens.toast());
        User user = server.users.create(TestServer.newPhone());
        ((EditText) bind.findViewById(R.id.phone)).setText(user.phone);
        assertTrue(bind.findViewById(R.id.get_code).isEnabled());
        Screens.click(bind, R.id.bt_login);
        assertEquals("请输入验证码", Screens.toast());
        enterCode(bind, user.phone);
        assertTrue(bind.findViewById(R.id.bt_login).isEnabled());
        Screens.click(bind, R.id.bt_login);

        TestServer.waitFor(bind::isFinishing);
        assertEquals(openid, user.openid);
        assertEquals(user.token, SharedPreferencesUtil.getData(app, "token", ""));
        opened(MainActivity.class);
    }

    /** A6: the agreement link opens the server's page in WebAgreementActivity. */
    @Test
    public void a6_readTheUserAgreement() throws Exception {
        Screens.start(MainActivity.class);
        LoginActivity login = Screens.start(LoginActivity.class, opened(LoginActivity.class));
        Screens.click(login, R.id.user_tcp);
        WebAgreementActivity page = Screens.start(WebAgreementActivity.class, opened(WebAgreementActivity.class));
        assertEquals("用户协议和法律条款", Screens.text(page, R.id.tv_title));
        String url = shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(server.url() + "/myaction/agreement_details", url);

        // what the WebView gets from there
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        assertTrue(http.getContentType(), http.getContentType().startsWith("text/html"));
        try (Scanner body = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(body.next().contains("<h1>用户协议和法律条款</h1>"));
        }
    }

    /** A7: login closed, the tabs are in their guest state and a protected entry asks to log in. */
    @Test
    public void a7_useTheAppAsAGuest() {
        MainActivity main = Screens.start(MainActivity.class);
        LoginActivity login = Screens.start(LoginActivity.class, opened(LoginActivity.class));
        Screens.click(login, R.id.iv_back);
        assertTrue(login.isFinishing());

        Screens.click(main, R.id.me_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_login).getVisibility());
        assertEquals("0级", Screens.text(main, R.id.tv_dengji));
        Screens.click(main, R.id.tv_in_jishiben);
        prompt("是否去登录？").findViewById(com.evletor.library.R.id.tv_prompt_sure).performClick();
        opened(LoginActivity.class);
    }

    /** A8: a token the server no longer knows (code 401) brings the login screen back. */
    @Test
    public void a8_sentBackToLoginWhenTheTokenIsNoLongerValid() {
        SharedPreferencesUtil.saveData(app, "token", "a-token-the-server-forgot");
        MainActivity main = Screens.start(MainActivity.class);
        opened(LoginActivity.class);
        assertFalse(main.isFinishing());
    }

    /** A9: a tapped push opens MainActivity on the tab of its type. */
    @Test
    public void a9_openFromAPush() {
        TestServer.signIn(app, "推送读者");
        MainActivity plans = Screens.start(MainActivity.class, pushOpened("106"));
        assertEquals(1, ((ViewPager) plans.findViewById(R.id.home_viewpager)).getCurrentItem());
        ViewPager planTabs = Screens.fragment(plans, ReadingPlanFragment.class).getView().findViewById(R.id.viewpager);
        assertEquals("公共计划", 1, planTabs.getCurrentItem());

        MainActivity me = Screens.start(MainActivity.class, pushOpened("105"));
        assertEquals(4, ((ViewPager) me.findViewById(R.id.home_viewpager)).getCurrentItem());
    }

    /** A10: with notifications off the app asks, and confirming opens its system settings page. */
    @Test
    public void a10_turnOnNotificationsWhenAsked() {
        TestServer.signIn(app, "通知读者");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Screens.start(MainActivity.class);
        prompt("检测到您没有打开通知权限，是否去打开？").findViewById(com.evletor.library.R.id.tv_prompt_sure).performClick();
        Intent settings = started(intent -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction()));
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** A11: back once only warns; twice within 1800 ms leaves, a late second press warns again. */
    @Test
    public void a11_leaveWithBackTwice() throws InterruptedException {
        TestServer.signIn(app, "离开读者");
        MainActivity main = Screens.start(MainActivity.class);
        back(main);
        assertEquals("再按一次退出程序", Screens.toast());
        Thread.sleep(1900); // MainActivity times the presses with System.currentTimeMillis
        back(main);
        assertFalse("too late: warned again", main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** Types the phone, asks for a code and types the one the server sent (its SMS stand-in logs it). */
    private static void enterCode(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.phone)).setText(phone);
        Screens.click(screen, R.id.get_code);
        TestServer.waitFor(() -> "验证码发送成功".equals(Screens.toast()));
        ((EditText) screen.findViewById(R.id.code)).setText(TestServer.smsCode(phone));
    }

    /**
     * WeChat's answer to the sign-in after the user agreed: the intent its SDK channel starts
     * WXEntryActivity with, marked as coming from WeChat.
     */
    private Intent weChatAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        return opened(WXEntryActivity.class);
    }

    /** What the push SDK broadcasts when a notification of this type is tapped; the MainActivity it opens. */
    private Intent pushOpened(String type) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
        return opened(MainActivity.class);
    }

    private static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle();
    }

    /** The shown PromptDialog with this text. */
    private static Dialog prompt(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(com.evletor.library.R.id.tv_prompt_content);
            if (dialog.isShowing() && content != null && text.equals(content.getText().toString())) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog " + text);
    }

    /** The screen of this class started since the last look (MainActivity's tabs start others too). */
    private Intent opened(Class<? extends Activity> screen) {
        return started(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()));
    }

    /** Waits for a started screen that matches, passing over the others. */
    private Intent started(Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (which.test(intent)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
