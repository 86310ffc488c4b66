package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.me.FriendsBookActivity;
import com.cysarix.dushu.ui.activity.me.SettingActivity;
import com.cysarix.dushu.ui.fragment.bookshelf.RanKing_2Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dushu.server.Library;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Step 9: the ranking tab — the board and my rank (H1), scope and measure (H2), another reader's books (H3). */
@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> screens = new ArrayList<>();
    private Library library;
    /** The city of this test's readers, its own. */
    private String city;

    /**
     * The app drops a tap that comes within half a second after the last one, and keeps that time
     * from test to test, while each test's clock starts alike: so each test of this class starts
     * days after the last, and hours apart from the tests of the other job classes.
     */
    private static int run;

    @Before
    public void setUp() {
        ShadowSystemClock.advanceBy(Duration.ofDays(++run).plusHours(3));
        EventBus.getDefault().removeAllStickyEvents();
        library = TestServer.get().area(Library.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        for (Activity screen : screens) {
            forget(screen);
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * H1: the board nationwide by books read, my line with my rank where my row is (a medal for
     * the first three); the word measure is hidden while my books have no word counts; signed
     * out, my line reads 未上榜.
     */
    @Test
    public void boardShowsMyRankAndSignedOutIAmUnranked() {
        User me = TestServer.signIn(app, "榜上的" + TestServer.newPhone());
        for (int i = 0; i < 2; i++) {
            Library.Book book = library.newBook();
            book.title = "没有字数的书";
            book.page = 50;
            library.read(me.id, library.putOnShelf(me.id, book.id), 40, 50, "", "clock");
        }
        MainActivity main = main();
        tap(main, R.id.ranking_button);
        View tab = fragment(main, RanKing_2Fragment.class).getView();
        RecyclerView board = tab.findViewById(R.id.rcv_ranking_list);
        TestServer.waitFor(() -> rows(board, R.id.tv_user_name).contains(me.nickname));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_to_size).getVisibility());
        assertEquals(me.nickname, text(tab, R.id.tv_nickName));
        assertEquals("2本", text(tab, R.id.tv_num));
        assertEquals("(未定位)", text(tab, R.id.tv_fanwei));
        int row = rows(board, R.id.tv_user_name).indexOf(me.nickname);
        assertEquals("2本", rows(board, R.id.tv_num).get(row));
        if (row < 3) {
            assertMedal(tab, row + 1);
        } else {
            assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_ranking_num).getVisibility());
            assertEquals(String.valueOf(row + 1), text(tab, R.id.tv_ranking_num));
            assertEquals(String.valueOf(row + 1), rows(board, R.id.tv_ranking_num).get(row));
        }

        tap(main, R.id.me_button);
        tap(main, R.id.tv_in_shezhi);
        SettingActivity settings = keep(Screens.follow(main, SettingActivity.class));
        tap(settings, R.id.rl_logout);
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        Screens.idle();
        assertEquals("", text(tab, R.id.tv_nickName));
        assertEquals("0本", text(tab, R.id.tv_num));
        assertEquals("未上榜", text(tab, R.id.tv_ranking_num));
        assertEquals(14, ((TextView) tab.findViewById(R.id.tv_ranking_num)).getTextSize()
                / app.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(View.GONE, tab.findViewById(R.id.iv_ranking_img).getVisibility());
    }

    /**
     * H2: the region tab names my city; there the board holds its readers only, by books, hours or
     * thousands of characters (that tab shown since my books have word counts), with my rank each
     * time; back nationwide, the others come back.
     */
    @Test
    public void regionalBoardRanksByEachMeasure() {
        User me = readersOfTheCity();
        MainActivity main = main();
        // the home tab shows the words read, and from then on the board may rank by them
        TestServer.waitFor(() -> main.findViewById(R.id.ll_text_size_ui).getVisibility() == View.VISIBLE);
        tap(main, R.id.ranking_button);
        View tab = fragment(main, RanKing_2Fragment.class).getView();
        RecyclerView board = tab.findViewById(R.id.rcv_ranking_list);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_to_size).getVisibility());

        TestServer.waitFor(() -> rows(board, R.id.tv_user_name).contains("乙"));
        assertEquals("(" + city + ")", text(tab, R.id.tv_fanwei));

        tap(tab.findViewById(R.id.quyu_ui));
        TestServer.waitFor(() -> names("甲", me.nickname, "丙").equals(rows(board, R.id.tv_user_name)));
        assertEquals(names("3本", "2本", "1本"), rows(board, R.id.tv_num));
        assertEquals("2本", text(tab, R.id.tv_num));
        assertMedal(tab, 2);

        tap(tab.findViewById(R.id.tv_to_time));
        TestServer.waitFor(() -> text(tab, R.id.tv_num).endsWith("小时"));
        assertEquals(names(me.nickname, "丙", "甲"), rows(board, R.id.tv_user_name));
        assertEquals(names("11.7小时", "10小时", "1小时"), rows(board, R.id.tv_num));
        assertEquals("11.7小时", text(tab, R.id.tv_num));
        assertMedal(tab, 1);

        tap(tab.findViewById(R.id.tv_to_size));
        TestServer.waitFor(() -> text(tab, R.id.tv_num).endsWith("千字"));
        assertEquals(names("600千字", "350千字", "120千字"), rows(board, R.id.tv_num));
        assertMedal(tab, 2);

        tap(tab.findViewById(R.id.tv_quanguo));
        TestServer.waitFor(() -> rows(board, R.id.tv_user_name).contains("乙"));
        assertEquals("(" + city + ")", text(tab, R.id.tv_fanwei));
    }

    /** H3: the amount in a row of the board opens that reader's books. */
    @Test
    public void boardRowOpensThatReadersBooks() {
        readersOfTheCity();
        MainActivity main = main();
        tap(main, R.id.ranking_button);
        View tab = fragment(main, RanKing_2Fragment.class).getView();
        RecyclerView board = tab.findViewById(R.id.rcv_ranking_list);
        tap(tab.findViewById(R.id.quyu_ui));
        TestServer.waitFor(() -> rows(board, R.id.tv_user_name).size() == 3);
        tap(board.getChildAt(0).findViewById(R.id.tv_num));
        FriendsBookActivity books = keep(Screens.follow(main, FriendsBookActivity.class));
        RecyclerView grid = books.findViewById(R.id.rcv_book_list);
        TestServer.waitFor(() -> rows(grid, R.id.tv_bookName).size() == 3);
        assertEquals(names("百年孤独", "围城", "活着"), rows(grid, R.id.tv_bookName));
        assertEquals(names("已阅读100%", "已阅读100%", "已阅读100%"), rows(grid, R.id.id_jindu));
    }

    /**
     * Readers in a city of this test's own: 甲 read 3 books in 60 minutes, me 2 in 700, 丙 1 in
     * 600; 乙, elsewhere, 4. Returns me, signed in.
     */
    private User readersOfTheCity() {
        User me = TestServer.signIn(app, "城里的" + TestServer.newPhone());
        city = "测试市" + me.id;
        Library.Book huozhe = library.byIsbn("9787506365437");
        Library.Book weicheng = library.byIsbn("9787020024759");
        Library.Book bainian = library.byIsbn("9787544253994");
        reader(me, city, 350, huozhe, weicheng);
        reader(TestServer.get().users.create(TestServer.newPhone()), city, 20, huozhe, weicheng, bainian).nickname = "甲";
        reader(TestServer.get().users.create(TestServer.newPhone()), city, 600, huozhe).nickname = "丙";
        reader(TestServer.get().users.create(TestServer.newPhone()), "别的市" + me.id, 5, huozhe, weicheng, bainian,
                library.byIsbn("9787544270878")).nickname = "乙";
        return me;
    }

    /** The reader, placed in the city, has read each book to its end in so many minutes. */
    private User reader(User user, String city, int minutesEach, Library.Book... books) {
        for (Library.Book book : books) {
            library.read(user.id, library.putOnShelf(user.id, book.id), minutesEach, book.page, "", "clock");
        }
        Library.Place place = new Library.Place();
        place.cityName = city;
        library.places.put(user.id, place);
        return user;
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /** My line shows the medal of this place instead of a number. */
    private static void assertMedal(View tab, int place) {
        int[] medals = {R.mipmap.ranking_icon_1, R.mipmap.ranking_icon_2, R.mipmap.ranking_icon_3};
        ImageView medal = tab.findViewById(R.id.iv_ranking_img);
        assertEquals(View.VISIBLE, medal.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_ranking_num).getVisibility());
        assertEquals(medals[place - 1], shadowOf(medal.getDrawable()).getCreatedFromResId());
    }

    private MainActivity main() {
        MainActivity main = keep(Screens.start(MainActivity.class));
        Screens.idle();
        return main;
    }

    private <T extends Activity> T keep(T screen) {
        screens.add(screen);
        return screen;
    }

    /** Taps the view a moment after the last tap: the app drops a second tap within half a second. */
    private static void tap(Activity screen, int viewId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.click(screen, viewId);
    }

    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        Screens.idle();
    }

    private static <F extends Fragment> F fragment(FragmentActivity screen, Class<F> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of viewId in the rows of the list, laid out tall enough to show them all. */
    private static List<String> rows(RecyclerView list, int viewId) {
        float dp = list.getResources().getDisplayMetrics().density;
        list.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (8000 * dp), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, (int) (360 * dp), (int) (8000 * dp));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(viewId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Takes a screen left over from a test, and its fragments, off the event bus. */
    private static void forget(Activity screen) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(screen)) {
            bus.unregister(screen);
        }
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (bus.isRegistered(fragment)) {
                    bus.unregister(fragment);
                }
            }
        }
    }
}
