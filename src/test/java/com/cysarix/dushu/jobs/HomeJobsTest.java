package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.home.ClockInActivity;
import com.cysarix.dushu.ui.activity.home.NewMsgActivity;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.fragment.HomeFragment_3;
import com.google.zxing.activity.CaptureActivity;
import com.haibin.calendarview.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;

import dushu.server.Library;
import dushu.server.Note;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1–B5 of the home tab, from MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String HUOZHE = "9787506365437";
    private static final String WEICHENG = "9787020024759";
    private static final String SANTI = "9787536692930";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Library library = TestServer.get().area(Library.class);

    /** B1: motto, streak, totals, recent books and latest notes; pull to refresh shows what changed. */
    @Test
    public void dashboardShowsTheReadingFiguresAndRefreshes() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = shelve(user, HUOZHE);
        library.read(user.id, huozhe, 90, 67, "", "clock");
        library.checkIn(user.id, LocalDate.now().minusDays(1), Library.CheckIn.READ);
        note(user, huozhe.bookId, "人是为活着本身而活着");

        MainActivity main = start();
        View home = home(main).getView();
        TestServer.waitFor(() -> text(home, R.id.tv_home_meiri).contains("——"));
        Screens.idle();
        assertEquals("2", text(home, R.id.tv_lianxu_daka_day));
        assertEquals("0", text(home, R.id.tv_book_num));
        assertEquals("1.5", text(home, R.id.tv_reading_time));
        assertEquals("42.1", text(home, R.id.tv_text_size)); // 67 of 191 pages of 120,000 characters
        View book = row(home.findViewById(R.id.rcv_zuijin_yuede), "活着");
        assertEquals("已阅读35%", text(book, R.id.id_jindu));
        RecyclerView notes = home.findViewById(R.id.rcv_zuixin_biji);
        assertEquals("人是为活着本身而活着", text(notes.getChildAt(0), R.id.text_biji));
        assertEquals(View.GONE, home.findViewById(R.id.iv_no_note_ui).getVisibility());

        // read on elsewhere to the end, a new note: the pull shows them
        library.read(user.id, huozhe, 30, 191, "", "clock");
        note(user, huozhe.bookId, "少年去游荡，中年想掘藏，老年做和尚");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe);
        ((SwipeRefreshLayout.OnRefreshListener) home(main)).onRefresh();
        TestServer.waitFor(() -> notes.getAdapter().getItemCount() == 2 && "1".equals(text(home, R.id.tv_book_num)));
        Screens.idle();
        assertEquals("2", text(home, R.id.tv_reading_time));
        assertEquals("已阅读100%", text(row(home.findViewById(R.id.rcv_zuijin_yuede), "活着"), R.id.id_jindu));
        assertEquals("少年去游荡，中年想掘藏，老年做和尚", text(notes.getChildAt(0), R.id.text_biji));
        assertFalse(swipe.isRefreshing());
    }

    /** B1 as a guest: the login screen on top, an empty home; B5 as a guest: asked to log in. */
    @Test
    public void guestSeesAnEmptyHomeAndIsAskedToLogInToScan() {
        TestServer.get();
        MainActivity main = Screens.start(MainActivity.class);
        assertTrue(startedScreens(main).contains(LoginActivity.class.getName()));
        View home = home(main).getView();
        Screens.idle();
        assertEquals("0", text(home, R.id.tv_lianxu_daka_day));
        assertEquals("0", text(home, R.id.tv_reading_time));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_no_note_ui).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rcv_zuixin_biji).getVisibility());

        home.findViewById(R.id.iv_in_book_add).performClick();
        assertEquals("是否去登录？", ((TextView) Screens.dialog().findViewById(R.id.tv_prompt_content)).getText().toString());
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next(main).getComponent().getClassName());
    }

    /**
     * B2: days checked in are marked; a marked day shows its reading, a day checked in without a
     * book and an unmarked day say so; the arrows page the months down to 2020-01.
     */
    @Test
    public void calendarShowsCheckInDaysAndADaysReading() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = shelve(user, HUOZHE);
        Library.Shelf weicheng = shelve(user, WEICHENG);
        library.read(user.id, huozhe, 75, 30, "", "clock");
        library.read(user.id, weicheng, 20, 10, "", "clock");
        YearMonth lastMonth = YearMonth.now().minusMonths(1);
        library.checkIn(user.id, lastMonth.atDay(10), Library.CheckIn.NOT_READ);

        MainActivity main = start();
        View home = home(main).getView();
        CalendarView calendar = home.findViewById(R.id.calendarView);
        TestServer.waitFor(() -> text(home, R.id.tv_lianxu_daka).equals("连续打卡1天"));

        tapDay(calendar, LocalDate.now());
        TestServer.waitFor(() -> popup() != null && popup().isShowing());
        View day = popup().getContentView();
        assertEquals("今日读书1小时35分钟", text(day, R.id.tv_title));
        RecyclerView books = day.findViewById(R.id.rcv_popu_jilu);
        Screens.idle();
        assertEquals("1小时15分钟", text(row(books, R.id.tv_book_name, "活着"), R.id.tv_book_time));
        assertEquals("20分钟", text(row(books, R.id.tv_book_name, "围城"), R.id.tv_book_time));
        day.performClick();
        assertFalse(popup().isShowing());

        home.findViewById(R.id.tv_zuo).performClick();
        assertEquals(String.format("%d年%02d月", lastMonth.getYear(), lastMonth.getMonthValue()), text(home, R.id.tv_month_day));
        TestServer.waitFor(() -> {
            tapDay(calendar, lastMonth.atDay(10));
            return "打卡未读书".equals(Screens.toast());
        });
        tapDay(calendar, lastMonth.atDay(11));
        assertEquals("未读书", Screens.toast());

        while (!text(home, R.id.tv_month_day).equals("2020年01月")) {
            home.findViewById(R.id.tv_zuo).performClick();
        }
        home.findViewById(R.id.tv_zuo).performClick();
        assertEquals("已经到底了", Screens.toast());
    }

    /**
     * B3: the icon of a recent book opens its session at once when it is running, after the
     * server's yes otherwise, and offers to read a finished book again; without the location
     * permission nothing opens.
     */
    @Test
    public void recentBookContinuesOrStartsItsSessionOrIsReadAgain() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = shelve(user, HUOZHE);
        Library.Shelf weicheng = shelve(user, WEICHENG);
        Library.Shelf santi = shelve(user, SANTI);
        library.read(user.id, weicheng, 60, 359, "", "clock");
        // a session opened earlier on 活着
        Screens.start(ClockInActivity.class, new Intent(app, ClockInActivity.class).putExtra("bookId", huozhe.bookId));
        TestServer.waitFor(() -> huozhe.bookId.equals(library.activeBook(user.id)));
        MainActivity main = Screens.start(MainActivity.class);
        answerPermissions(main, PackageManager.PERMISSION_DENIED); // asked when the tab opens
        assertEquals("请授予定位权限！", Screens.toast());
        View home = home(main).getView();
        RecyclerView recent = home.findViewById(R.id.rcv_zuijin_yuede);
        TestServer.waitFor(() -> recent.getAdapter().getItemCount() == 3);
        Screens.idle();

        row(recent, "三体").findViewById(R.id.img).performClick();
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals("请授予定位权限！", Screens.toast());
        assertNull(nextScreen(main));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        row(recent, "三体").findViewById(R.id.img).performClick();
        assertClockIn(awaitScreen(main), santi.bookId, "三体");

        row(recent, "活着").findViewById(R.id.img).performClick(); // running: no question to the server
        assertClockIn(nextScreen(main), huozhe.bookId, "活着");

        row(recent, "围城").findViewById(R.id.img).performClick();
        TestServer.waitFor(() -> Screens.dialog() != null && Screens.dialog().isShowing());
        assertEquals("《围城》已阅读完，是否重新阅读", text(Screens.dialog().getWindow().getDecorView(), R.id.tv_prompt_content));
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        ViewPager tabs = main.findViewById(R.id.home_viewpager);
        TestServer.waitFor(() -> tabs.getCurrentItem() == 2); // on to the bookshelf
        assertFalse(weicheng.finished);
        assertEquals(0, weicheng.currentPage);
        assertNull(nextScreen(main));
    }

    /** B4: the message centre, newest first, ten a page, the rest when scrolled to the end. */
    @Test
    public void messageCentreListsMessagesPageByPage() {
        User user = TestServer.signIn(app, "读者");
        for (int i = 1; i <= 12; i++) {
            library.message(user.id, "消息" + i);
        }
        MainActivity main = start();
        home(main).getView().findViewById(R.id.iv_in_new_msg).performClick();
        NewMsgActivity messages = Screens.follow(main, NewMsgActivity.class);
        RecyclerView list = messages.findViewById(R.id.rcv_new_msg_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        Screens.idle();
        assertEquals("消息12", text(list.getChildAt(0), R.id.tv_content));
        assertEquals(11, list.getAdapter().getItemCount()); // ten and the load-more footer

        list.scrollToPosition(10);
        TestServer.waitFor(() -> {
            Screens.idle();
            return list.getAdapter().getItemCount() == 13;
        });
        list.scrollToPosition(11);
        Screens.idle();
        assertEquals("消息1", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.tv_content));
        assertEquals(View.GONE, messages.findViewById(R.id.ll_no_data_ui).getVisibility());
    }

    /** B5: the scan entry asks for the camera first, then opens the scanner for its answer. */
    @Test
    public void scanEntryOpensTheScannerOnceTheCameraIsAllowed() {
        TestServer.signIn(app, "读者");
        MainActivity main = start();
        View scan = home(main).getView().findViewById(R.id.iv_in_book_add);
        scan.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan.performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(78, scanner.requestCode & 0xffff);
    }

    // ---- helpers

    /** MainActivity signed in, with the location allowed (the home tab asks for it when opened). */
    private MainActivity start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Screens.start(MainActivity.class);
    }

    private Library.Shelf shelve(User user, String isbn) {
        return library.putOnShelf(user.id, library.byIsbn(isbn).id);
    }

    private void note(User user, String bookId, String text) {
        TestServer.get().notes.add(new Note(TestServer.get().newId(), user.id, bookId, "1", text));
    }

    private static HomeFragment_3 home(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment_3) {
                return (HomeFragment_3) fragment;
            }
        }
        throw new AssertionError("no home tab");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row of the list whose tv_bookName reads title. */
    private static View row(RecyclerView list, String title) {
        return row(list, R.id.tv_bookName, title);
    }

    private static View row(RecyclerView list, int id, String value) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (value.equals(text(list.getChildAt(i), id))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + value);
    }

    /** A tap in the middle of the day's cell (weeks start on Sunday, under a row of weekday names). */
    private static void tapDay(CalendarView calendar, LocalDate day) {
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        float header = 28 * calendar.getResources().getDisplayMetrics().density;
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = header + (calendar.getHeight() - header) / 6 * (cell / 7 + 0.5f);
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle();
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /** The user's answer to the system's permission request the screen started (as the system returns it). */
    private static void answerPermissions(Activity screen, int answer) {
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(screen).getNextStartedActivityForResult();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction()));
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] answers = new int[names.length];
        java.util.Arrays.fill(answers, answer);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
        Screens.idle();
    }

    /** The next screen the screen started, past the system's permission requests; null if none. */
    private static Intent nextScreen(Activity screen) {
        Intent next;
        do {
            next = shadowOf(screen).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static Intent awaitScreen(Activity screen) {
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = nextScreen(screen)) != null);
        return next[0];
    }

    private static java.util.List<String> startedScreens(Activity screen) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    private static void assertClockIn(Intent intent, String bookId, String bookName) {
        assertNotNull(intent);
        assertEquals(ClockInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bookId, intent.getStringExtra("bookId"));
        assertEquals(bookName, intent.getStringExtra("bookName"));
    }
}
