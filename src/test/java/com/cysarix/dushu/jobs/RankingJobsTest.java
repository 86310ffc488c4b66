package com.cysarix.dushu.jobs;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dushu.server.Library;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Step 9: the ranking tab — the board and my rank (H1), scope and measure (H2), another reader's books (H3). */
@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Application app = RuntimeEnvironment.getApplication();
    private Library library;
    /** The city of this test's readers, its own. */
    private String city;

    @Before
    public void setUp() {
        library = TestServer.get().area(Library.class);
        Screens.allowLocation();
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
        MainActivity main = Screens.main();
        Screens.click(main, R.id.ranking_button);
        View tab = Screens.fragment(main, RanKing_2Fragment.class).getView();
        RecyclerView board = tab.findViewById(R.id.rcv_ranking_list);
        TestServer.waitFor(() -> Screens.allRows(board, R.id.tv_user_name).contains(me.nickname));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_to_size).getVisibility());
        assertEquals(me.nickname, Screens.text(tab, R.id.tv_nickName));
        assertEquals("2本", Screens.text(tab, R.id.tv_num));
        assertEquals("(未定位)", Screens.text(tab, R.id.tv_fanwei));
        int row = Screens.allRows(board, R.id.tv_user_name).indexOf(me.nickname);
        assertEquals("2本", Screens.allRows(board, R.id.tv_num).get(row));
        if (row < 3) {
            assertMedal(tab, row + 1);
        } else {
            assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_ranking_num).getVisibility());
            assertEquals(String.valueOf(row + 1), Screens.text(tab, R.id.tv_ranking_num));
            assertEquals(String.valueOf(row + 1), Screens.allRows(board, R.id.tv_ranking_num).get(row));
        }

        Screens.click(main, R.id.me_button);
        Screens.click(main, R.id.tv_in_shezhi);
        SettingActivity settings = Screens.follow(main, SettingActivity.class);
        Screens.click(settings, R.id.rl_logout);
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        Screens.idle();
        assertEquals("", Screens.text(tab, R.id.tv_nickName));
        assertEquals("0本", Screens.text(tab, R.id.tv_num));
        assertEquals("未上榜", Screens.text(tab, R.id.tv_ranking_num));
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
        MainActivity main = Screens.main();
        // the home tab shows the words read, and from then on the board may rank by them
        TestServer.waitFor(() -> main.findViewById(R.id.ll_text_size_ui).getVisibility() == View.VISIBLE);
        Screens.click(main, R.id.ranking_button);
        View tab = Screens.fragment(main, RanKing_2Fragment.class).getView();
        RecyclerView board = tab.findViewById(R.id.rcv_ranking_list);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_to_size).getVisibility());

        TestServer.waitFor(() -> Screens.allRows(board, R.id.tv_user_name).contains("乙"));
        assertEquals("(" + city + ")", Screens.text(tab, R.id.tv_fanwei));

        Screens.click(tab.findViewById(R.id.quyu_ui));
        TestServer.waitFor(() -> names("甲", me.nickname, "丙").equals(Screens.allRows(board, R.id.tv_user_name)));
        assertEquals(names("3本", "2本", "1本"), Screens.allRows(board, R.id.tv_num));
        assertEquals("2本", Screens.text(tab, R.id.tv_num));
        assertMedal(tab, 2);

        Screens.click(tab.findViewById(R.id.tv_to_time));
        TestServer.waitFor(() -> Screens.text(tab, R.id.tv_num).endsWith("小时"));
        assertEquals(names(me.nickname, "丙", "甲"), Screens.allRows(board, R.id.tv_user_name));
        assertEquals(names("11.7小时", "10小时", "1小时"), Screens.allRows(board, R.id.tv_num));
        assertEquals("11.7小时", Screens.text(tab, R.id.tv_num));
        assertMedal(tab, 1);

        Screens.click(tab.findViewById(R.id.tv_to_size));
        TestServer.waitFor(() -> Screens.text(tab, R.id.tv_num).endsWith("千字"));
        assertEquals(names("600千字", "350千字", "120千字"), Screens.allRows(board, R.id.tv_num));
        assertMedal(tab, 2);

        Screens.click(tab.findViewById(R.id.tv_quanguo));
        TestServer.waitFor(() -> Screens.allRows(board, R.id.tv_user_name).contains("乙"));
        assertEquals("(" + city + ")", Screens.text(tab, R.id.tv_fanwei));
    }

    /** H3: the amount in a row of the board opens that reader's books. */
    @Test
    public void boardRowOpensThatReadersBooks() {
        readersOfTheCity();
        MainActivity main = Screens.main();
        Screens.click(main, R.id.ranking_button);
        View tab = Screens.fragment(main, RanKing_2Fragment.class).getView();
        RecyclerView board = tab.findViewById(R.id.rcv_ranking_list);
        Screens.click(tab.findViewById(R.id.quyu_ui));
        TestServer.waitFor(() -> Screens.allRows(board, R.id.tv_user_name).size() == 3);
        Screens.click(board.getChildAt(0).findViewById(R.id.tv_num));
        FriendsBookActivity books = Screens.follow(main, FriendsBookActivity.class);
        RecyclerView grid = books.findViewById(R.id.rcv_book_list);
        TestServer.waitFor(() -> Screens.allRows(grid, R.id.tv_bookName).size() == 3);
        assertEquals(names("百年孤独", "围城", "活着"), Screens.allRows(grid, R.id.tv_bookName));
        assertEquals(names("已阅读100%", "已阅读100%", "已阅读100%"), Screens.allRows(grid, R.id.id_jindu));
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
}
