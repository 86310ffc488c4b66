package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.api.DuShuUser;
import com.cysarix.dushu.ui.activity.me.IntegralInfoActivity;
import com.cysarix.dushu.ui.activity.me.SetNickNameActivity;
import com.cysarix.dushu.ui.activity.me.ShareActivity;
import com.cysarix.dushu.ui.activity.me.SignInActivity;
import com.cysarix.dushu.ui.activity.me.UserInfoActivity;
import com.cysarix.dushu.ui.fragment.MeFragment;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.widget.ThreeSelectorPopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.LocalDate;

import dushu.server.DuShuServer;
import dushu.server.Library;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The me tab's own jobs: profile summary, avatar, profile edit, points, make-up check-in, invitations. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** I1: name, level and points worked out from the reading, streak; a guest sees zeros. */
    @Test
    public void profileSummaryShowsLevelAndPointsFromReadingAndZerosForAGuest() {
        Library library = TestServer.get().area(Library.class);
        SharedPreferencesUtil.saveData(app, "token", "");
        View guest = meTab();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.ll_no_login).getVisibility());
        assertEquals("0级", Screens.text(guest, R.id.tv_dengji));
        assertEquals("0", Screens.text(guest, R.id.tv_jifen));

        User reader = TestServer.signIn(app, "读者甲");
        reader.preference = "爱读历史";
        Library.Book book = library.books.get(0);
        // yesterday checked in without reading (+2); today the whole book in 60 minutes: check-in +5, 6 for the time, 20 for finishing
        library.checkIn(reader.id, LocalDate.now().minusDays(1), Library.CheckIn.NOT_READ);
        library.read(reader.id, library.putOnShelf(reader.id, book.id), 60, book.page, "", "clock");
        View me = meTab();
        TestServer.waitFor(() -> Screens.text(me, R.id.tv_jifen).equals("33"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_yes_login).getVisibility());
        assertEquals("读者甲", Screens.text(me, R.id.tv_user_name));
        assertEquals("爱读历史", Screens.text(me, R.id.tv_content));
        assertEquals("1级", Screens.text(me, R.id.tv_dengji));
        assertEquals("0", Screens.text(me, R.id.tv_buka_jihui));
        assertEquals("2", Screens.text(me, R.id.tv_login_day));
    }

    /** I2: a picture picked in the gallery becomes the avatar on the server and in the cached profile. */
    @Test
    public void avatarPickedInTheGalleryIsUploadedAndKept() {
        User reader = TestServer.signIn(app, "读者乙");
        View me = meTab();
        me.findViewById(R.id.iv_header_img).performClick();
        Screens.idle();
        assertEquals(Intent.ACTION_PICK, Screens.pickPicture(main, new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2}).getAction());

        TestServer.waitFor(() -> !reader.pic.isEmpty() && reader.pic.equals(DuShuUser.getUser().getPic()));
    }

    /** I3: nickname (a blank one is not taken), sex and birthday edited, then saved: "保存成功". */
    @Test
    public void profileEditIsSaved() {
        User reader = TestServer.signIn(app, "读者丙");
        reader.birthdayDate = "1990-05-06";
        View me = meTab();
        TestServer.waitFor(() -> "1990-05-06".equals(DuShuUser.getUser().getBirthdayDate()));
        me.findViewById(R.id.ll_in_user_info).performClick();
        UserInfoActivity info = Screens.follow(main, UserInfoActivity.class);
        assertEquals("读者丙", Screens.text(info, R.id.tv_nickName));

        Screens.click(info, R.id.rl_set_nickname);
        SetNickNameActivity nick = Screens.follow(info, SetNickNameActivity.class);
        Screens.click(nick, R.id.del);
        Screens.click(nick, R.id.tv_queding);
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.et_nickName)).setText(" 新名字 ");
        Screens.click(nick, R.id.tv_queding);
        assertTrue(nick.isFinishing());
        Screens.returnTo(info, nick);

        Screens.click(info, R.id.rl_set_sex);
        Screens.popup().getContentView().findViewById(R.id.pop_choice_second).performClick();
        Screens.click(info, R.id.rl_set_date);
        // the wheels start at the birthday shown; the user turns them to 1991-12-31
        ThreeSelectorPopupWindow dates = (ThreeSelectorPopupWindow) Screens.popup();
        dates.setIndex(1991 - 1900, 11, 30);
        Screens.idle();
        dates.getContentView().findViewById(R.id.pop_text_queren_hw).performClick();

        Screens.click(info, R.id.tv_save_userInfo);
        TestServer.waitFor(info::isFinishing);
        assertEquals("保存成功", Screens.toast());
        assertEquals("新名字", reader.nickname);
        assertEquals(2, reader.sex);
        assertEquals("1991-12-31", reader.birthdayDate);
    }

    /**
     * A new reader has no birthday yet: the profile opens, and the picker gives one; a permission
     * answer that reaches the me tab or the profile with no picture popup there is dropped.
     */
    @Test
    public void profileWithoutABirthdayOpensAndAPermissionAnswerWithoutPopupIsDropped() {
        TestServer.signIn(app, "读者庚");
        View me = meTab();
        String[] camera = {Manifest.permission.CAMERA};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        Screens.fragment(main, MeFragment.class).onRequestPermissionsResult(1, camera, granted);
        me.findViewById(R.id.ll_in_user_info).performClick();
        UserInfoActivity info = Screens.follow(main, UserInfoActivity.class);
        assertEquals("", Screens.text(info, R.id.tv_date));
        info.onRequestPermissionsResult(1, camera, granted);

        Screens.click(info, R.id.rl_set_date);
        ThreeSelectorPopupWindow dates = (ThreeSelectorPopupWindow) Screens.popup();
        dates.setIndex(1990 - 1900, 2, 9);
        Screens.idle();
        dates.getContentView().findViewById(R.id.pop_text_queren_hw).performClick();
        assertEquals("1990-03-10", Screens.text(info, R.id.tv_date));
    }

    /**
     * I4: the points history, newest first, ten a page; scrolling to its end loads the rest (a
     * failed try says so in the footer, and a tap on it asks again).
     */
    @Test
    public void pointsHistoryIsPaged() {
        Library library = TestServer.get().area(Library.class);
        User reader = TestServer.signIn(app, "读者丁");
        for (int day = 1; day <= 12; day++) {
            library.checkIn(reader.id, LocalDate.now().minusDays(day), Library.CheckIn.NOT_READ);
        }
        View me = meTab();
        me.findViewById(R.id.ll_in_jifen_info).performClick();
        IntegralInfoActivity points = Screens.follow(main, IntegralInfoActivity.class);
        RecyclerView list = points.findViewById(R.id.rcv_jifen_list);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        View first = list.getChildAt(0);
        assertEquals(LocalDate.now().minusDays(1).toString(), Screens.text(first, R.id.tv_date));
        assertEquals("+2积分", Screens.text(first, R.id.tv_num));
        assertEquals("打卡", Screens.text(first, R.id.tv_tltie));

        // the next page fails first: the footer says so, and a tap on it asks again
        Screens.nextPageFailsThenComes(list);
        // 12 rows and the footer "没有更多了"
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(View.GONE, points.findViewById(R.id.ll_no_data_ui).getVisibility());
    }

    /**
     * I5: a missed day made up with the chance an invitation earned; then "您没有漏签", and with no
     * chance left the button offers to invite friends (ShareActivity).
     */
    @Test
    public void missedDayIsMadeUpWithAChanceEarnedByAnInvitation() throws Exception {
        DuShuServer server = TestServer.get();
        Library library = server.area(Library.class);
        User reader = TestServer.signIn(app, "读者戊");
        // a friend opens the shared card, leaves a phone number and registers with it
        String phone = TestServer.newPhone();
        new URL(server.url() + "/WxShare/index_msg?userId=" + reader.id + "&typeContent=4&content=1&phone=" + phone)
                .openStream().close();
        server.users.create(phone);
        LocalDate today = LocalDate.now();
        library.checkIn(reader.id, today.minusDays(2), Library.CheckIn.NOT_READ);
        library.checkIn(reader.id, today, Library.CheckIn.NOT_READ);

        View me = meTab();
        TestServer.waitFor(() -> Screens.text(me, R.id.tv_buka_jihui).equals("1"));
        me.findViewById(R.id.ll_in_buka_info).performClick();
        SignInActivity signIn = Screens.follow(main, SignInActivity.class);
        View screen = signIn.getWindow().getDecorView();
        TestServer.waitFor(() -> Screens.text(screen, R.id.tv_louqian_day).equals(today.minusDays(1) + "漏签"));
        assertEquals("1", Screens.text(screen, R.id.tv_daka_day));

        Screens.click(signIn, R.id.tv_buka_but);
        TestServer.waitFor(() -> Screens.text(screen, R.id.tv_louqian_day).equals("您没有漏签"));
        assertEquals("补卡成功", Screens.toast());
        assertEquals("3", Screens.text(screen, R.id.tv_daka_day));
        assertEquals(today.minusDays(2).toString(), Screens.text(screen, R.id.tv_beginDate));

        Screens.click(signIn, R.id.tv_buka_but);
        Dialog dialog = Screens.dialog();
        assertEquals("您暂时没有补卡机会，快去邀请好友注册获得补卡机会吧", Screens.dialogText());
        dialog.findViewById(R.id.tv_prompt_sure).performClick();
        Screens.follow(signIn, ShareActivity.class);
        assertTrue(signIn.isFinishing());
    }

    /**
     * I6: each card shows its figure from the server; sharing needs WeChat ("您还没有安装微信")
     * and a stored userId ("账号异常,请重新登录").
     */
    @Test
    public void shareCardsShowTheirFiguresAndSharingNeedsWeChatAndAUserId() {
        Library library = TestServer.get().area(Library.class);
        User reader = TestServer.signIn(app, "读者己");
        library.checkIn(reader.id, LocalDate.now().minusDays(1), Library.CheckIn.NOT_READ);
        library.checkIn(reader.id, LocalDate.now(), Library.CheckIn.NOT_READ);
        View me = meTab();
        me.findViewById(R.id.tv_in_fenxiang).performClick();
        ShareActivity share = Screens.follow(main, ShareActivity.class);
        ViewPager cards = share.findViewById(R.id.id_viewpager);
        TestServer.waitFor(() -> cardTexts(cards).contains("我在牍书屋与益友连续2天相会交流"));

        Screens.click(share, R.id.tv_share);
        Screens.popup().getContentView().findViewById(R.id.tv_haoyou_share).performClick();
        assertEquals("您还没有安装微信", Screens.toast());

        SharedPreferencesUtil.saveData(app, "userId", "");
        Screens.click(share, R.id.tv_share);
        Screens.popup().getContentView().findViewById(R.id.tv_pengyouquan_share).performClick();
        assertEquals("账号异常,请重新登录", Screens.toast());
    }

    /** Starts the app and opens the me tab; returns its view. */
    private View meTab() {
        main = Screens.tab(R.id.me_button);
        return Screens.fragment(main, MeFragment.class).getView();
    }

    private static String cardTexts(ViewPager cards) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < cards.getChildCount(); i++) {
            texts.append(Screens.text(cards.getChildAt(i), R.id.tv_name)).append('|');
        }
        return texts.toString();
    }
}
