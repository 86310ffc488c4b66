/*
 * Robolectric tests that drive the me tab's friends and family-identity screens against the test
 * server. Each test signs a reader in, seeds the server's areas (users, FriendsArea, Library,
 * IdentityArea) directly, then reaches the screens only through meTab, which also stores the
 * MainActivity in main for later steps. Lists fill after the server answers, so every check on
 * rows or toasts that follows a request goes through TestServer.waitFor. The helpers at the bottom
 * wrap the repeated taps: opening the friends list or the identity list, the add-friend and
 * add-identity popups, and a failed-then-retried next page.
 */
package com.cysarix.dushu.jobs;

import android.app.Dialog;
import android.content.Context;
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
import com.cysarix.dushu.ui.adapter.me.FriendsBookAdapter;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;
import com.cysarix.dushu.ui.fragment.MeFragment;
import com.cysarix.dushu.ui.fragment.bookshelf.MeBookshelfFragment;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.widget.SingleSelectorPopupWindow;
import com.evletor.library.widget.ThreeSelectorPopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import dushu.server.DuShuServer;
import dushu.server.FriendsArea;
import dushu.server.IdentityArea;
import dushu.server.Library;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Friends (what they read, adding them, their books) and family identities (adding, switching). */
@RunWith(RobolectricTestRunner.class)
public class MeFriendsJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Context app = RuntimeEnvironment.getApplication();
    private final DuShuServer server = TestServer.get();
    private final Library library = server.area(Library.class);
    /**
     * Set by meTab, so it stays null until friendsList, identities or meTab has run; the
     * identity-switch test reuses it after identities() to go back to the tabs.
     */
    private MainActivity main;

    /** I7: each friend with the hours, books and characters read. */
    @Test
    public void friendsListShowsWhatEachFriendRead() {
        User reader = TestServer.signIn(app, "书友甲");
        User friend = friendWhoReadABook("书友甲的朋友");
        // The friendship is made on the server side only, before the screen opens, so the list's
        // first load already contains the friend.
        server.area(FriendsArea.class).befriend(reader, friend);

        FriendsListActivity friends = friendsList();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("书友甲的朋友", Screens.text(row, R.id.tv_nickName));
        // The 1.5 hours come from the 90 minutes read in friendWhoReadABook (90 / 60), and 120 千字
        // from the book's 120000 characters divided by 1000.
        assertEquals("已读书1.5小时", Screens.text(row, R.id.tv_plan_status));
        assertEquals("已读1本，已读120千字", Screens.text(row, R.id.tv_status));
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
        // The nickname is set on the server's user object after create, so the search results show
        // it.
        other.nickname = "书友乙要找的人";
        FriendsListActivity friends = friendsList();
        // The reader has no friends yet, so the list's empty-state view is what shows once the
        // first load is done.
        TestServer.waitFor(() -> friends.findViewById(R.id.ll_no_data_ui).getVisibility() == View.VISIBLE);

        View popup = addFriendsPopup(friends, R.id.pop_choice_first);
        popup.findViewById(R.id.rl_toSearch).performClick();
        // Searching with the phone field still empty is refused with a toast and sends no request.
        assertEquals("请输入手机号", Screens.toast());
        ((EditText) popup.findViewById(R.id.et_new_page)).setText(other.phone);
        popup.findViewById(R.id.rl_toSearch).performClick();
        RecyclerView found = popup.findViewById(R.id.rcv_popu_friends);
        // One phone can hold several identities, but this phone was just created with one user, so
        // exactly one result row is expected.
        TestServer.waitFor(() -> found.getChildCount() == 1);
        popup.findViewById(R.id.tv_tijiao).performClick();
        // Submitting before any row is tapped is refused.
        assertEquals("请选择好友", Screens.toast());
        found.getChildAt(0).performClick();
        popup.findViewById(R.id.tv_tijiao).performClick();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals("添加成功", Screens.toast());
        assertEquals("书友乙要找的人", Screens.text(list.getChildAt(0), R.id.tv_nickName));
        // Checks the server as well as the screen: the reader's only friend is now the searched
        // user.
        assertEquals(other.id, server.area(FriendsArea.class).friendsOf(reader.id).get(0));

        // A second popup, now searching by nickname, run after the first friend was added so the
        // found user is already a friend.
        popup = addFriendsPopup(friends, R.id.pop_choice_second);
        popup.findViewById(R.id.rl_toSearch).performClick();
        assertEquals("请输入昵称", Screens.toast());
        ((EditText) popup.findViewById(R.id.et_new_page)).setText("书友乙要找的人");
        popup.findViewById(R.id.rl_toSearch).performClick();
        RecyclerView again = popup.findViewById(R.id.rcv_popu_friends);
        TestServer.waitFor(() -> again.getChildCount() == 1);
        // already a friend: shown ticked, and a tap doesn't pick it
        assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.iv_yse).getVisibility());
        // The tap on the ticked row must leave nothing picked, which the next submit proves with
        // the same refusal as before.
        again.getChildAt(0).performClick();
        popup.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请选择好友", Screens.toast());
    }

    /** I9: a friend's plans, from a tap on the friend's row, with the friend's progress. */
    @Test
    public void friendsPlansOpenFromTheFriendsRow() {
        User reader = TestServer.signIn(app, "书友丁");
        User friend = friendWhoReadABook("书友丁的朋友");
        server.area(FriendsArea.class).befriend(reader, friend);
        // the friend's own app made a plan: two books in the coming month
        assertTrue(TestServer.post(friend.token, "/new_reading_program/save_plan", "planType=1&quantity=2&b_time="
                + LocalDate.now() + "&e_time=" + LocalDate.now().plusDays(30)).contains("\"code\":0"));

        FriendsListActivity friends = friendsList();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The row's own tap (not its books area) leads to the friend's plans.
        FriendsPlanActivity plans = Screens.follow(friends, FriendsPlanActivity.class);
        RecyclerView rows = plans.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> rows.getChildCount() > 0);
        // The book finished in friendWhoReadABook counts as one of the plan's two: 1 / 2 gives
        // 50.00%.
        assertEquals("计划读书2本，已完成1本", Screens.text(rows.getChildAt(0), R.id.tv_plan_status));
        assertEquals("50.00%", Screens.text(rows.getChildAt(0), R.id.tv_baifenbi));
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
        // The books area inside the row, not the row itself, leads to the friend's books.
        list.getChildAt(0).findViewById(R.id.ll_in_shuji).performClick();
        FriendsBookActivity books = Screens.follow(friends, FriendsBookActivity.class);
        RecyclerView grid = books.findViewById(R.id.rcv_book_list);
        TestServer.waitFor(() -> grid.getChildCount() > 0);
        assertEquals("活着", Screens.text(grid.getChildAt(0), R.id.tv_bookName));
        // friendWhoReadABook read up to book.page, the last page, hence 100%.
        assertEquals("已阅读100%", Screens.text(grid.getChildAt(0), R.id.id_jindu));
    }

    /**
     * A next page that fails says so in its footer and comes with a tap on it, of the friends
     * and of a friend's books; a row shown again shows its own book's progress.
     */
    @Test
    public void aFailedNextPageComesWithATapAndReusedRowsShowTheirOwnData() {
        User reader = TestServer.signIn(app, "书友戊");
        // Ten friends here plus the one below make the eleven rows nextPageFailsThenComes expects
        // for the friends list.
        for (int i = 1; i <= 10; i++) {
            server.area(FriendsArea.class).befriend(reader, server.users.create(TestServer.newPhone()));
        }
        // the newest friend, the first row: 25 books on the shelf, a page of 24 and one more
        User reading = server.users.create(TestServer.newPhone());
        for (int i = 1; i <= 25; i++) {
            library.putOnShelf(reading.id, library.newBook().id);
        }
        // Befriended last, so it is the newest friend and the first row, which the tap at position
        // 0 relies on.
        server.area(FriendsArea.class).befriend(reader, reading);

        FriendsListActivity friends = friendsList();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        nextPageFailsThenComes(list, 11);

        // findViewHolderForAdapterPosition is used because, after the next page and a new layout,
        // the first child view need not be adapter position 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_in_shuji).performClick();
        FriendsBookActivity books = Screens.follow(friends, FriendsBookActivity.class);
        RecyclerView grid = books.findViewById(R.id.rcv_book_list);
        TestServer.waitFor(() -> grid.getChildCount() > 0);
        nextPageFailsThenComes(grid, 25);
        // the rows bound again: first to books without progress, then to books with it
        FriendsBookAdapter adapter = (FriendsBookAdapter) grid.getAdapter();
        // Beans with an empty pageview bind the rows in their no-progress state first.
        List<ReadingBookListBean.ResultBean.BookListBean> shown = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            shown.add(new ReadingBookListBean.ResultBean.BookListBean());
            shown.get(i).setPageview("");
        }
        adapter.setNewData(shown);
        Screens.layOut(grid);
        for (ReadingBookListBean.ResultBean.BookListBean book : shown) {
            // The same beans get a progress value, so the rebind goes through already-used row
            // views.
            book.setPageview("5%");
        }
        adapter.notifyDataSetChanged();
        Screens.layOut(grid);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.id_jindu).getVisibility());
        // The rebound row must show its own 5%, not stay in the hidden state from the previous
        // binding.
        assertEquals("已阅读5%", Screens.text(first, R.id.id_jindu));
    }

    /** A friend without books, shown in the row of one who had some, shows no covers. */
    @Test
    public void aFriendWithoutBooksShowsNoCoversInARowThatHadSome() {
        User reader = TestServer.signIn(app, "书友己");
        server.area(FriendsArea.class).befriend(reader, friendWhoReadABook("读过书的朋友"));
        FriendsListActivity friends = friendsList();
        RecyclerView list = friends.findViewById(R.id.rcv_friends_plan_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        // The friend who read a book shows a first cover in row 0.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_book_img_1).getVisibility());
        User newcomer = server.users.create(TestServer.newPhone());
        newcomer.nickname = "没读过书的朋友";
        server.area(FriendsArea.class).befriend(reader, newcomer);
        // The newcomer, befriended after the first load, becomes the first row after the refresh,
        // reusing the row that showed a cover.
        friends.onRefresh();
        TestServer.waitFor(() -> Screens.text(list.getChildAt(0), R.id.tv_nickName).equals("没读过书的朋友"));
        // The reused row must hide the cover it showed before.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_book_img_1).getVisibility());
    }

    /**
     * I11: a family identity added (nickname, sex, birthday, made the default); the mistakes: a
     * missing nickname, sex or birthday, and a seventh added identity.
     */
    @Test
    public void familyIdentitiesAreAddedUpToSix() {
        User reader = TestServer.signIn(app, "家长甲");
        for (int i = 1; i <= 5; i++) {
            // Five more users under the reader's phone; with the reader's own, the account has six
            // identities.
            server.users.create(reader.phone).nickname = "孩子" + i;
        }
        IdmActivity idm = identities();
        RecyclerView list = idm.findViewById(R.id.rcv_user_list);
        // Waits on the adapter's count rather than child views, since six rows need not all be
        // laid out on screen.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);

        View form = addIdentityForm(idm);
        form.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请输入昵称", Screens.toast());
        ((EditText) form.findViewById(R.id.et_nickname)).setText("孩子6");
        form.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请选择性别", Screens.toast());
        form.findViewById(R.id.tv_sex).performClick();
        SingleSelectorPopupWindow sex = (SingleSelectorPopupWindow) Screens.popup();
        // Index 1 of the sex selector, which the server records below as sex 2.
        sex.setIndex(1);
        sex.getContentView().findViewById(R.id.pop_text_queren_hw).performClick();
        form.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请选择出生年月日", Screens.toast());
        form.findViewById(R.id.tv_nianyue).performClick();
        ThreeSelectorPopupWindow date = (ThreeSelectorPopupWindow) Screens.popup();
        // Indexes counted from zero: year 1900 + 115 = 2015, month 2 is March, day 9 is the 10th,
        // giving the "2015-03-10" checked below.
        date.setIndex(2015 - 1900, 2, 9);
        // Lets the picker settle on the new indexes before its confirm button is tapped.
        Screens.idle();
        date.getContentView().findViewById(R.id.pop_text_queren_hw).performClick();
        // Turns on the default switch, checked below through the row's iv_is_moren mark.
        form.findViewById(R.id.ll_is_moren_but).performClick();
        form.findViewById(R.id.tv_tijiao).performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("添加成功", Screens.toast());
        list.scrollToPosition(6);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(6) != null);
        View added = list.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("孩子6", Screens.text(added, R.id.tv_user_name));
        assertEquals(View.VISIBLE, added.findViewById(R.id.iv_is_moren).getVisibility());
        // The child is the last user the server created.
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
        // The seventh identity is refused by the server, so the toast comes after a request; the
        // list keeps seven rows.
        TestServer.waitFor(() -> "最多添加6个账户".equals(Screens.toast()));
        assertEquals(7, list.getAdapter().getItemCount());
    }

    /** Each new form starts with the default switch off, as it shows, whatever the last form sent. */
    @Test
    public void anIdentityAddedWithTheDefaultSwitchUntouchedIsNotTheDefault() {
        User reader = TestServer.signIn(app, "家长丙");
        IdmActivity idm = identities();
        RecyclerView list = idm.findViewById(R.id.rcv_user_list);
        // Only the reader's own identity at first.
        TestServer.waitFor(() -> list.getChildCount() == 1);
        for (String nickname : new String[]{"老大", "老二"}) {
            View form = addIdentityForm(idm);
            ((EditText) form.findViewById(R.id.et_nickname)).setText(nickname);
            ((TextView) form.findViewById(R.id.tv_sex)).setText("男");
            ((TextView) form.findViewById(R.id.tv_nianyue)).setText("2016-01-01");
            // Only the first form turns on the default switch; the second is sent as it opened.
            if (nickname.equals("老大")) {
                form.findViewById(R.id.ll_is_moren_but).performClick();
            }
            form.findViewById(R.id.tv_tijiao).performClick();
            TestServer.waitFor(() -> Screens.texts(list, R.id.tv_user_name).contains(nickname));
        }
        // The server's default stays with 老大, so the second form did not carry over the first
        // form's switch.
        assertEquals("老大", server.area(IdentityArea.class).defaultOf(reader).nickname);
    }

    /**
     * I12: switching to another identity signs it in (its token), every tab reloads as it, and it
     * is the one a later sign-in with the phone gets.
     */
    @Test
    public void switchingIdentityReloadsTheTabsAsThatIdentity() {
        User parent = TestServer.signIn(app, "家长乙");
        // A second user under the parent's phone, that is a second identity of the same account.
        User child = server.users.create(parent.phone);
        child.nickname = "家长乙的孩子";
        // The child's shelf gets the library's first book, which is 活着 as the later shelf check
        // shows.
        library.putOnShelf(child.id, library.books.get(0).id);

        IdmActivity idm = identities();
        RecyclerView list = idm.findViewById(R.id.rcv_user_list);
        TestServer.waitFor(() -> list.getChildCount() == 2);
        // Before the switch, the parent's row, the first, carries the default mark.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_is_moren).getVisibility());
        list.getChildAt(1).findViewById(R.id.tv_qiehuan).performClick();
        Dialog dialog = Screens.dialog();
        assertEquals("是否切换用户？", Screens.dialogText());
        dialog.findViewById(R.id.tv_prompt_sure).performClick();
        // The default mark moving to the child's row shows the switch reached the server and the
        // list reloaded.
        TestServer.waitFor(() -> list.getChildAt(1).findViewById(R.id.iv_is_moren).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("切换成功"));
        assertEquals(child.token, SharedPreferencesUtil.getData(app, "token", ""));
        assertEquals(child.id, SharedPreferencesUtil.getData(app, "userId", ""));

        // back on the main screen: the me tab and the bookshelf are the child's
        idm.finish();
        // Resuming MainActivity is what makes its tabs reload with the new token.
        Screens.resume(main);
        View me = Screens.fragment(main, MeFragment.class).getView();
        TestServer.waitFor(() -> Screens.text(me, R.id.tv_user_name).equals("家长乙的孩子"));
        RecyclerView shelf = Screens.fragment(main, MeBookshelfFragment.class).getView().findViewById(R.id.rcv_me_bookshelf);
        TestServer.waitFor(() -> shelf.getChildCount() > 0);
        assertEquals("活着", Screens.text(shelf.getChildAt(0), R.id.tv_bookName));

        // it is the account's default now: signing in with the phone again signs it in
        SharedPreferencesUtil.saveData(app, "token", "");
        // Started directly, with the token cleared above, as a later sign-in would be.
        LoginActivity login = Screens.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(parent.phone);
        Screens.click(login, R.id.get_code);
        // Waits for the server's recorded code instead of the success toast.
        TestServer.waitFor(() -> TestServer.smsCode(parent.phone) != null);
        ((EditText) login.findViewById(R.id.code)).setText(TestServer.smsCode(parent.phone));
        ((CheckBox) login.findViewById(R.id.agreement)).setChecked(true);
        Screens.click(login, R.id.bt_login);
        TestServer.waitFor(login::isFinishing);
        // Signing in with the shared phone now gives the child's token, since the child is the
        // account's default.
        assertEquals(child.token, SharedPreferencesUtil.getData(app, "token", ""));
    }

    /** Another reader, who read 活着 (191 pages, 120000 characters) to its end in 90 minutes. */
    private User friendWhoReadABook(String nickname) {
        User friend = server.users.create(TestServer.newPhone());
        friend.nickname = nickname;
        Library.Book book = library.books.get(0);
        // putOnShelf returns what read takes as its second argument; 90 is the minutes and
        // book.page the page reached, the book's end.
        library.read(friend.id, library.putOnShelf(friend.id, book.id), 90, book.page, "", "clock");
        return friend;
    }

    /** The add-friends popup, searching by phone (pop_choice_first) or nickname (pop_choice_second). */
    private View addFriendsPopup(FriendsListActivity friends, int choice) {
        Screens.click(friends, R.id.tv_add_plan);
        // The first popup offers the search kinds; tapping one replaces it with the search popup,
        // so popup() is called again after idle.
        Screens.popup().getContentView().findViewById(choice).performClick();
        Screens.idle();
        return Screens.popup().getContentView();
    }

    /** The next page fails, then comes with a tap: this many rows (and the footer), laid out. */
    private static void nextPageFailsThenComes(RecyclerView list, int rows) {
        Screens.nextPageFailsThenComes(list);
        // The adapter counts the footer too, hence rows + 1.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == rows + 1);
        Screens.layOut(list);
    }

    private View addIdentityForm(IdmActivity idm) {
        // Opens the add-identity popup; its content view holds the form fields and the submit
        // button.
        Screens.click(idm, R.id.tv_add_user);
        return Screens.popup().getContentView();
    }

    private FriendsListActivity friendsList() {
        // Enters the friends list from the me tab; Screens.follow picks up the FriendsListActivity
        // that the tap starts from main.
        meTab().findViewById(R.id.tv_in_haoyoudushu).performClick();
        return Screens.follow(main, FriendsListActivity.class);
    }

    private IdmActivity identities() {
        // Enters the identity list from the me tab's identity entry, again followed from main.
        meTab().findViewById(R.id.tv_in_shenfenguanli).performClick();
        return Screens.follow(main, IdmActivity.class);
    }

    /** Starts the app and opens the me tab; returns its view. */
    private View meTab() {
        // Screens.tab starts the app on the me tab; the result is kept in main for the follow
        // calls and the later resume.
        main = Screens.tab(R.id.me_button);
        return Screens.fragment(main, MeFragment.class).getView();
    }
}
