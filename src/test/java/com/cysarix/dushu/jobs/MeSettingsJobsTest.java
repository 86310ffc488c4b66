/*
 * Robolectric tests drive the me tab and the settings screen through Screens helpers against the
 * shared TestServer, seeding its areas (users, library, updates) and then reading them back to
 * check what the app sent. Each test runs under Screens.freshStart's rule. Two pieces of state
 * outlive a test, and the code resets both: a published release, which noRelease withdraws after
 * each test, and FileProvider's static path cache, which is cleared before and after each test.
 */
package com.cysarix.dushu.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.activity.login.WebAgreementActivity;
import com.cysarix.dushu.ui.activity.me.FeedbackActivity;
import com.cysarix.dushu.ui.activity.me.SettingActivity;
import com.evletor.library.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;

import dushu.server.DuShuServer;
import dushu.server.FeedbackArea;
import dushu.server.Library;
import dushu.server.UpdateArea;
import dushu.server.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab's feedback, web pages and settings: version, update, logging out (I22–I26). */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One server instance is shared by every test, so its areas can keep entries from earlier
     * tests; checks read only the newest entry or what this test published.
     */
    private final DuShuServer server = TestServer.get();

    @After
    public void noRelease() {
        // newerVersionIsOfferedDownloadedAndHandedToTheInstaller publishes release "1". If that
        // release stayed published, opening MainActivity in a later test would show the update
        // offer.
        server.area(UpdateArea.class).withdraw("1");
    }

    /**
     * FileProvider keeps the roots of its paths (external storage) from its first use on, for the
     * whole class loader, while Robolectric gives each test a new external storage folder: the
     * installer's file is found only under roots taken in this test, and later tests need theirs.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is read by reflection, and get(null) works
        // without an instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The page a web screen loaded: its address, and what the server serves there holds the title. */
    private static void showsPage(WebAgreementActivity screen, String url, String title) throws Exception {
        assertEquals(title, Screens.text(screen, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.mWebView)).getLastLoadedUrl());
        // Fetches the address over HTTP as well, so the test checks that the server really serves
        // a page holding the title and not only that the WebView was told to load it.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token.
        try (Scanner body = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(body.next().contains(title));
        }
    }

    @Test
    public void feedbackIsSentAndKept() {
        User user = TestServer.signIn(app, "反馈者");
        MainActivity main = Screens.tab(R.id.me_button);
        Screens.click(main, R.id.tv_in_fankui);
        FeedbackActivity feedback = Screens.follow(main, FeedbackActivity.class);

        // With the content empty, the submit tap is refused with a toast, and the screen stays
        // open.
        Screens.click(feedback, R.id.tv_submit);
        assertEquals("请输入反馈内容", Screens.toast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望能按作者找书");
        Screens.click(feedback, R.id.tv_submit);
        // Sending is asynchronous, and the screen finishes only after the server's answer, so the
        // success toast is checked only after that.
        TestServer.waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", Screens.toast());
        // Takes the last received entry, which is this submission, since others may remain from
        // earlier tests on the shared server.
        FeedbackArea.Feedback kept = server.area(FeedbackArea.class).received.get(server.area(FeedbackArea.class).received.size() - 1);
        assertEquals(user.id, kept.userId);
        assertEquals("希望能按作者找书", kept.content);
    }

    /** The level description (me tab), about us and the agreement (settings), and the version shown. */
    @Test
    public void webPagesOpenFromTheMeTabAndSettings() throws Exception {
        TestServer.signIn(app, "读说明者");
        MainActivity main = Screens.tab(R.id.me_button);
        Screens.click(main, R.id.tv_in_dengjishuoming);
        showsPage(Screens.follow(main, WebAgreementActivity.class), server.url() + "/myaction/level_that_details", "等级说明");

        Screens.click(main, R.id.tv_in_shezhi);
        SettingActivity settings = Screens.follow(main, SettingActivity.class);
        // Shows the app's version name, which is 1.0 in this build.
        assertEquals("当前版本:1.0", Screens.text(settings, R.id.tv_code));
        Screens.click(settings, R.id.rl_in_we);
        showsPage(Screens.follow(settings, WebAgreementActivity.class), server.url() + "/myaction/about_us_details", "关于我们");
        Screens.click(settings, R.id.rl_in_xieyi);
        showsPage(Screens.follow(settings, WebAgreementActivity.class), server.url() + "/myaction/agreement_details", "用户协议");
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        TestServer.signIn(app, "更新者");
        byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
        UpdateArea updates = server.area(UpdateArea.class);
        // Release id "1" is the one noRelease withdraws. The bytes given here are compared with
        // the downloaded file further down.
        updates.publish("1", 2, "1.1", "1.1版：记事本可以转文字", false, "dushu-1.1.apk", apk);

        // the home tab offers it as the app opens; not now
        MainActivity main = Screens.tab(R.id.me_button);
        // Because a newer release is published, the update offer appears as soon as the main
        // screen opens.
        Dialog offer = Screens.dialog();
        assertTrue(offer.isShowing());
        assertEquals("1.1版：记事本可以转文字", Screens.dialogText());
        // The offer is declined, so the download below is started only from settings.
        Screens.click(offer.findViewById(R.id.tv_prompt_cancel));

        // settings show the update row; its offer downloads the file and hands it to the installer
        Screens.click(main, R.id.tv_in_shezhi);
        SettingActivity settings = Screens.follow(main, SettingActivity.class);
        View updateRow = settings.findViewById(R.id.rl_is_update);
        // The update row becomes visible only after the settings screen's own update check
        // returns.
        TestServer.waitFor(() -> updateRow.getVisibility() == View.VISIBLE);
        Screens.click(updateRow);
        Dialog again = Screens.dialog();
        assertEquals("更新", Screens.text(again, R.id.tv_prompt_sure));
        Screens.click(again.findViewById(R.id.tv_prompt_sure));
        assertEquals("开始下载安装包,请耐心等待!", Screens.toast());
        // The download runs in the background, and the installer is started only when it ends, so
        // the test waits for an activity start to be queued.
        TestServer.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = Screens.next(settings);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is handed over as a content URI of the app's FileProvider, which is why the
        // provider's roots must come from this test's storage folder.
        assertEquals("com.cysarix.dushu.fileprovider", install.getData().getAuthority());
        // The file is saved under external storage with the version in its name, and its bytes
        // must equal the published ones.
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "牍书屋1.1.apk").toPath()));

        // the release is withdrawn: the app is the newest there is
        updates.withdraw("1");
        Screens.click(updateRow);
        // After the withdrawal, the same row's check finds nothing newer, and the toast comes once
        // that answer arrives.
        TestServer.waitFor(() -> "已经是最新版本了".equals(Screens.toast()));
    }

    @Test
    public void logoutClearsTheAccountAndTheTabs() {
        User user = TestServer.signIn(app, "退出者");
        Library library = server.area(Library.class);
        Library.Shelf shelf = library.putOnShelf(user.id, library.books.get(0).id);
        // The third argument is minutes read. 75 minutes shows as "1h", so the tab displays whole
        // hours.
        library.read(user.id, shelf, 75, 10, "", "clock");
        MainActivity main = Screens.tab(R.id.me_button);
        TestServer.waitFor(() -> "1h".equals(Screens.text(main, R.id.tv_shichang)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_yes_login).getVisibility());

        Screens.click(main, R.id.tv_in_shezhi);
        SettingActivity settings = Screens.follow(main, SettingActivity.class);
        Screens.click(settings, R.id.rl_logout);
        assertEquals("是否退出登录？", Screens.dialogText());
        // Cancelling the question keeps the stored token, so nothing is signed out.
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_cancel));
        assertEquals(user.token, SharedPreferencesUtil.getData(app, "token", ""));

        Screens.click(settings, R.id.rl_logout);
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        // Confirming clears both token and userId from the preferences, opens the login screen and
        // finishes settings.
        assertEquals("", SharedPreferencesUtil.getData(app, "token", ""));
        assertEquals("", SharedPreferencesUtil.getData(app, "userId", ""));
        assertEquals(LoginActivity.class.getName(), Screens.next(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // back on the tabs: guest state everywhere
        Screens.resume(main);
        // The resumed tab reads the cleared preferences again, so it shows the guest layout with
        // level 0 and 0h.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_login).getVisibility());
        assertEquals("0级", Screens.text(main, R.id.tv_dengji));
        assertEquals("0h", Screens.text(main, R.id.tv_shichang));
        Screens.click(main, R.id.tv_in_jishiben);
        // As a guest, the notebook entry asks to sign in instead of opening.
        assertEquals("是否去登录？", Screens.dialogText());
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        assertEquals(LoginActivity.class.getName(), Screens.next(main).getComponent().getClassName());
    }
}
