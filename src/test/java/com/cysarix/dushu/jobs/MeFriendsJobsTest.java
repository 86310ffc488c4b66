package com.cysarix.dushu.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.activity.me.FriendsBookActivity;
import com.cysarix.dushu.ui.activity.me.FriendsListActivity;
import com.cysarix.dushu.ui.activity.me.FriendsPlanActivity;
import com.cysarix.dushu.ui.activity.me.IdmActivity;
import com.cysarix.dushu.ui.fragment.MeFragment;
import com.cysarix.dushu.ui.fragment.bookshelf.MeBookshelfFragment;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.widget.SingleSelectorPopupWindow;
import com.evletor.library.widget.ThreeSelectorPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Scanner;

import dushu.server.DuShuServer;
import dushu.server.FriendsArea;
import dushu.server.Library;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends (what they read, adding them, their books) and family identities (adding, switching). */
@RunWith(RobolectricTestRunner.class)
public class MeFriendsJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final DuShuServer server = TestServer.get();
    private final Library library = server.area(Library.class);
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** I7: each friend with the hours, books and characters read. */
    @Test
    public void friendsListShowsWhatEachFriendRead() {
        User reader = TestServer.signIn(app, "书友甲");
        User friend = friendWhoReadABook("书友甲的朋友");
        server.area(FriendsArea.class).befriend(reader, friend);

        FriendsListActivity friends = friendsList();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("书友甲的朋友", text(row, R.id.tv_nickName));
        assertEquals("已读书1.5小时", text(row, R.id.tv_plan_status));
        assertEquals("已读1本，已读120千字", text(row, R.id.tv_status));
    }

    /**
     * I8: found by phone (every identity under it) or by nickname, picked, added; the mistakes:
     * an empty search ("请输入手机号" / "请输入昵称"), nobody picked ("请选择好友"), and a friend
     * already made can't be picked again.
     */
    @Test
    public void friendsAreAddedByPhoneOrNickname() {
        User reader = TestServer.signIn(app, "书友乙");
        User other = server.users.create(TestServer.newPhone());
        other.nickname = "书友乙要找的人";
        FriendsListActivity friends = friendsList();
        TestServer.waitFor(() -> friends.findViewById(R.id.ll_no_data_ui).getVisibility() == View.VISIBLE);

        View popup = addFriendsPopup(friends, R.id.pop_choice_first);
        popup.findViewById(R.id.rl_toSearch).performClick();
        assertEquals("请输入手机号", Screens.toast());
        ((EditText) popup.findViewById(R.id.et_new_page)).setText(other.phone);
        popup.findViewById(R.id.rl_toSearch).performClick();
        RecyclerView found = popup.findViewById(R.id.rcv_popu_friends);
        TestServer.waitFor(() -> found.getChildCount() == 1);
        popup.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请选择好友", Screens.toast());
        found.getChildAt(0).performClick();
        popup.findViewById(R.id.tv_tijiao).performClick();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals("添加成功", Screens.toast());
        assertEquals("书友乙要找的人", text(list.getChildAt(0), R.id.tv_nickName));
        assertEquals(other.id, server.area(FriendsArea.class).friendsOf(reader.id).get(0));

        popup = addFriendsPopup(friends, R.id.pop_choice_second);
        popup.findViewById(R.id.rl_toSearch).performClick();
        assertEquals("请输入昵称", Screens.toast());
        ((EditText) popup.findViewById(R.id.et_new_page)).setText("书友乙要找的人");
        popup.findViewById(R.id.rl_toSearch).performClick();
        RecyclerView again = popup.findViewById(R.id.rcv_popu_friends);
        TestServer.waitFor(() -> again.getChildCount() == 1);
        // already a friend: shown ticked, and a tap doesn't pick it
        assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.iv_yse).getVisibility());
        again.getChildAt(0).performClick();
        popup.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请选择好友", Screens.toast());
    }

    /** I9: a friend's plans, from a tap on the friend's row, with the friend's progress. */
    @Test
    public void friendsPlansOpenFromTheFriendsRow() throws Exception {
        User reader = TestServer.signIn(app, "书友丁");
        User friend = friendWhoReadABook("书友丁的朋友");
        server.area(FriendsArea.class).befriend(reader, friend);
        // the friend's own app made a plan: two books in the coming month
        post(friend, "/new_reading_program/save_plan", "planType=1&quantity=2&b_time=" + LocalDate.now()
                + "&e_time=" + LocalDate.now().plusDays(30));

        FriendsListActivity friends = friendsList();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        FriendsPlanActivity plans = Screens.follow(friends, FriendsPlanActivity.class);
        RecyclerView rows = plans.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("计划读书2本，已完成1本", text(rows.getChildAt(0), R.id.tv_plan_status));
        assertEquals("50.00%", text(rows.getChildAt(0), R.id.tv_baifenbi));
    }

    /** I10: a friend's books, from the books area of the friend's row. */
    @Test
    public void friendsBooksOpenFromTheFriendsRow() {
        User reader = TestServer.signIn(app, "书友丙");
        User friend = friendWhoReadABook("书友丙的朋友");
        server.area(FriendsArea.class).befriend(reader, friend);

        FriendsListActivity friends = friendsList();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.ll_in_shuji).performClick();
        FriendsBookActivity books = Screens.follow(friends, FriendsBookActivity.class);
        RecyclerView grid = books.findViewById(R.id.rcv_book_list);
        TestServer.waitFor(() -> grid.getChildCount() > 0);
        assertEquals("活着", text(grid.getChildAt(0), R.id.tv_bookName));
        assertEquals("已阅读100%", text(grid.getChildAt(0), R.id.id_jindu));
    }

    /**
     * I11: a family identity added (nickname, sex, birthday, made the default); the mistakes: a
     * missing nickname, sex or birthday, and a seventh added identity.
     */
    @Test
    public void familyIdentitiesAreAddedUpToSix() {
        User reader = TestServer.signIn(app, "家长甲");
        for (int i = 1; i <= 5; i++) {
            server.users.create(reader.phone).nickname = "孩子" + i;
        }
        IdmActivity idm = identities();
        RecyclerView list = idm.findViewById(R.id.rcv_user_list);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);

        View form = addIdentityForm(idm);
        form.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请输入昵称", Screens.toast());
        ((EditText) form.findViewById(R.id.et_nickname)).setText("孩子6");
        form.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请选择性别", Screens.toast());
        form.findViewById(R.id.tv_sex).performClick();
        SingleSelectorPopupWindow sex = (SingleSelectorPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sex.setIndex(1);
        sex.getContentView().findViewById(R.id.pop_text_queren_hw).performClick();
        form.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请选择出生年月日", Screens.toast());
        form.findViewById(R.id.tv_nianyue).performClick();
        ThreeSelectorPopupWindow date = (ThreeSelectorPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        date.setIndex(2015 - 1900, 2, 9);
        Screens.idle();
        date.getContentView().findViewById(R.id.pop_text_queren_hw).performClick();
        form.findViewById(R.id.ll_is_moren_but).performClick();
        form.findViewById(R.id.tv_tijiao).performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("添加成功", Screens.toast());
        list.scrollToPosition(6);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(6) != null);
        View added = list.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("孩子6", text(added, R.id.tv_user_name));
        assertEquals(View.VISIBLE, added.findViewById(R.id.iv_is_moren).getVisibility());
        User child = server.users.all().get(server.users.all().size() - 1);
        assertEquals(reader.phone, child.phone);
        assertEquals(2, child.sex);
        assertEquals("2015-03-10", child.birthdayDate);

        // a seventh, filled in as above
        form = addIdentityForm(idm);
        ((EditText) form.findViewById(R.id.et_nickname)).setText("孩子7");
        ((TextView) form.findViewById(R.id.tv_sex)).setText("男");
        ((TextView) form.findViewById(R.id.tv_nianyue)).setText("2016-01-01");
        form.findViewById(R.id.tv_tijiao).performClick();
        TestServer.waitFor(() -> "最多添加6个账户".equals(Screens.toast()));
        assertEquals(7, list.getAdapter().getItemCount());
    }

    /**
     * I12: switching to another identity signs it in (its token), every tab reloads as it, and it
     * is the one a later sign-in with the phone gets.
     */
    @Test
    public void switchingIdentityReloadsTheTabsAsThatIdentity() {
        User parent = TestServer.signIn(app, "家长乙");
        User child = server.users.create(parent.phone);
        child.nickname = "家长乙的孩子";
        library.putOnShelf(child.id, library.books.get(0).id);

        IdmActivity idm = identities();
        RecyclerView list = idm.findViewById(R.id.rcv_user_list);
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_is_moren).getVisibility());
        list.getChildAt(1).findViewById(R.id.tv_qiehuan).performClick();
        Dialog dialog = Screens.dialog();
        assertEquals("是否切换用户？", text(dialog.getWindow().getDecorView(), R.id.tv_prompt_content));
        dialog.findViewById(R.id.tv_prompt_sure).performClick();
        TestServer.waitFor(() -> list.getChildAt(1).findViewById(R.id.iv_is_moren).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("切换成功"));
        assertEquals(child.token, SharedPreferencesUtil.getData(app, "token", ""));
        assertEquals(child.id, SharedPreferencesUtil.getData(app, "userId", ""));

        // back on the main screen: the me tab and the bookshelf are the child's
        idm.finish();
        controller.pause().resume();
        View me = fragment(main.getSupportFragmentManager(), MeFragment.class).getView();
        TestServer.waitFor(() -> text(me, R.id.tv_user_name).equals("家长乙的孩子"));
        RecyclerView shelf = fragment(main.getSupportFragmentManager(), MeBookshelfFragment.class).getView()
                .findViewById(R.id.rcv_me_bookshelf);
        TestServer.waitFor(() -> shelf.getChildCount() > 0);
        assertEquals("活着", text(shelf.getChildAt(0), R.id.tv_bookName));

        // it is the account's default now: signing in with the phone again signs it in
        SharedPreferencesUtil.saveData(app, "token", "");
        LoginActivity login = Screens.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(parent.phone);
        tap(login, R.id.get_code);
        TestServer.waitFor(() -> TestServer.smsCode(parent.phone) != null);
        ((EditText) login.findViewById(R.id.code)).setText(TestServer.smsCode(parent.phone));
        ((CheckBox) login.findViewById(R.id.agreement)).setChecked(true);
        tap(login, R.id.bt_login);
        TestServer.waitFor(login::isFinishing);
        assertEquals(child.token, SharedPreferencesUtil.getData(app, "token", ""));
    }

    /** Another reader, who read 活着 (191 pages, 120000 characters) to its end in 90 minutes. */
    private User friendWhoReadABook(String nickname) {
        User friend = server.users.create(TestServer.newPhone());
        friend.nickname = nickname;
        Library.Book book = library.books.get(0);
        library.read(friend.id, library.putOnShelf(friend.id, book.id), 90, book.page, "", "clock");
        return friend;
    }

    /** What another user's app sends (a form POST with its token). */
    private void post(User user, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("token", user.token);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertTrue(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":0"));
    }

    /** The add-friends popup, searching by phone (pop_choice_first) or nickname (pop_choice_second). */
    private View addFriendsPopup(FriendsListActivity friends, int choice) {
        tap(friends, R.id.tv_add_plan);
        latestPopup().findViewById(choice).performClick();
        Screens.idle();
        return latestPopup();
    }

    private View addIdentityForm(IdmActivity idm) {
        tap(idm, R.id.tv_add_user);
        return latestPopup();
    }

    private FriendsListActivity friendsList() {
        meTab().findViewById(R.id.tv_in_haoyoudushu).performClick();
        return Screens.follow(main, FriendsListActivity.class);
    }

    private IdmActivity identities() {
        meTab().findViewById(R.id.tv_in_shenfenguanli).performClick();
        return Screens.follow(main, IdmActivity.class);
    }

    /** Starts the app and opens the me tab; returns its view. */
    private View meTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Screens.click(main, R.id.me_button);
        // the home tab has asked for the location permission: that is not a screen of the app
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        return fragment(main.getSupportFragmentManager(), MeFragment.class).getView();
    }

    /** The fragment of this class, among the tabs and the tabs' own pages. */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T inner = fragment(fragment.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** A tap a second after the last one (taps closer together than half a second are ignored as double taps). */
    private static void tap(Activity screen, int viewId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.click(screen, viewId);
    }

    /** The content of the popup shown last. */
    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
