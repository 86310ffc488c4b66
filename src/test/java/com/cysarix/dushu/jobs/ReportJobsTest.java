package com.cysarix.dushu.jobs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.me.ReadingReportActivity_2;
import com.cysarix.dushu.ui.activity.me.ReportBookActivity;
import com.cysarix.dushu.ui.fragment.me.LiShiBaoGaoFragment;
import com.cysarix.dushu.ui.fragment.me.LiShi_1;
import com.cysarix.dushu.ui.fragment.me.LiShi_2_new;
import com.cysarix.dushu.ui.fragment.me.LiShi_3;
import com.cysarix.dushu.ui.fragment.me.LiShi_4;
import com.cysarix.dushu.ui.fragment.me.YueDuBaoGaoFragment;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.evletor.library.api.NovateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import dushu.server.DuShuServer;
import dushu.server.Library;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * I17–I20: the reading reports from the me tab, on a reader's sessions of three books over two
 * months (back-dated through Library), with other readers to be compared with.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private DuShuServer server = TestServer.get();
    private Library library = server.area(Library.class);
    /** The month before this one (the monthly report's) and the one before it. */
    private final YearMonth last = YearMonth.now().minusMonths(1);
    private final YearMonth before = last.minusMonths(1);
    private User me;
    private Library.Book prince;
    private Library.Book history;
    private Library.Book mansion;

    /**
     * Three books (100 pages of 50 000 characters, 200 of 400 000, 100 of 100 000), two of one type.
     * Two months ago: mansion on days 20–22 (45, 45, 30 minutes, to its end) and a day 23 without
     * reading. Last month: prince on day 3 (30 min, 20 pages) and day 4 (60 min across 21:00, 30
     * pages), history on day 5 (10 min, 5 pages) and day 10 (90 min, 30 pages), day 11 without reading.
     */
    @Before
    public void readTwoMonths() {
        me = TestServer.signIn(RuntimeEnvironment.getApplication(), server.users.create(TestServer.newPhone()));
        prince = book("小王子", 100, 50000, "童话");
        history = book("人类简史", 200, 400000, "历史");
        mansion = book("红楼梦", 100, 100000, "历史");
        read(me, mansion, before.atDay(20), 19, 0, 45, 30);
        read(me, mansion, before.atDay(21), 19, 0, 45, 60);
        read(me, mansion, before.atDay(22), 12, 0, 30, 100);
        library.checkIn(me.id, before.atDay(23), Library.CheckIn.NOT_READ);
        read(me, prince, last.atDay(3), 9, 0, 30, 20);
        read(me, prince, last.atDay(4), 20, 30, 60, 50);
        read(me, history, last.atDay(5), 20, 0, 10, 5);
        read(me, history, last.atDay(10), 7, 0, 90, 35);
        library.checkIn(me.id, last.atDay(11), Library.CheckIn.NOT_READ);
    }

    @After
    public void backToTheSharedServer() {
        if (server != TestServer.get()) {
            server.stop();
        }
    }

    @Test
    public void historyReportShowsTotalsStreaksHoursBooksAndSpeeds() throws Exception {
        // the shares count every user a server holds: a server of this test's users alone
        server = new DuShuServer(0);
        library = server.area(Library.class);
        NovateUtils.Url = server.url();
        readTwoMonths();
        // a reader of the city with a longer streak, one far away with a longer one, one of the
        // city behind, and one who never read
        User ahead = server.users.create(TestServer.newPhone());
        User far = server.users.create(TestServer.newPhone());
        User behind = server.users.create(TestServer.newPhone());
        server.users.create(TestServer.newPhone());
        checkInDays(ahead, LocalDate.now().minusDays(12), 12);
        checkInDays(far, LocalDate.now().minusDays(20), 20);
        checkInDays(behind, LocalDate.now().minusDays(5), 1);
        checkInDays(behind, LocalDate.now().minusDays(3), 1);
        place(me, "杭州市");
        place(ahead, "杭州市");
        place(behind, "杭州市");
        place(far, "北京市");

        ReadingReportActivity_2 report = openReport();
        // card 1: days checked in 9, longest streak 4; of the 5 users, behind and the idle one are passed
        View one = card(report, LiShi_1.class);
        TestServer.waitFor(() -> Screens.text(one, R.id.tv_leiji_day).length() > 0);
        String passed = "40%";
        assertEquals(before.atDay(20).toString(), Screens.text(one, R.id.tv_date));
        assertEquals("9", Screens.text(one, R.id.tv_leiji_day));
        assertEquals("4", Screens.text(one, R.id.tv_lianxu_day));
        assertEquals("超越全国" + passed + "用户", Screens.text(one, R.id.tv_chaoyue_1));
        assertEquals("超越全国" + passed + "用户,\n区域排名第2", Screens.text(one, R.id.tv_chaoyue_2));

        // card 2: 310 minutes; the longest day last month's 10th (90 min); 18:00-21:00 holds
        // 45+45+10 and the half hour before 21:00 of day 4
        View two = card(report, LiShi_2_new.class);
        TestServer.waitFor(() -> Screens.text(two, R.id.tv_reading_h).length() > 0);
        assertEquals("5.2", Screens.text(two, R.id.tv_reading_h));
        assertEquals("在" + last.atDay(10) + ",最长读书", Screens.text(two, R.id.tv_date));
        assertEquals("1.5小时", Screens.text(two, R.id.tv_max_h));
        assertEquals("18:00-21:00", Screens.text(two, R.id.tv_shijian_duan));
        BarLineChartBase<?> bars = two.findViewById(R.id.barChart);
        assertEquals(View.VISIBLE, bars.getVisibility());
        float[] hours = {0, 0, 1.5f, 0.5f, 0.5f, 0, 2.2f, 0.5f};
        List<? extends Entry> barEntries = entries(bars);
        assertEquals(hours.length, barEntries.size());
        for (int i = 0; i < hours.length; i++) {
            assertEquals(hours[i], barEntries.get(i).getY(), 0.001);
        }
        assertEquals("09:00", bars.getXAxis().getValueFormatter().getFormattedValue(2));

        // card 3: three books, two of history
        View three = card(report, LiShi_3.class);
        TestServer.waitFor(() -> Screens.text(three, R.id.tv_reading_num).length() > 0);
        assertEquals("3", Screens.text(three, R.id.tv_reading_num));
        PieChart pie = three.findViewById(R.id.pie_chat2);
        List<PieEntry> slices = ((PieData) data(pie)).getDataSet().getEntries();
        assertEquals(2, slices.size());
        assertEquals("历史", slices.get(0).getLabel());
        assertEquals(2, slices.get(0).getY(), 0);
        assertEquals("童话", slices.get(1).getLabel());
        assertEquals(1, slices.get(1).getY(), 0);

        // card 4: 195 000 characters in 310 minutes; per book in the order first read
        View four = card(report, LiShi_4.class);
        TestServer.waitFor(() -> Screens.text(four, R.id.tv_reading_z).length() > 0);
        assertEquals("195", Screens.text(four, R.id.tv_reading_z));
        assertEquals("629", Screens.text(four, R.id.tv_reading_z_2));
        assertTrue(Screens.text(four, R.id.tv_quanguo_yuedu_sudu).matches("全国平均阅读速度为\\d+字/分"));
        BarLineChartBase<?> line = four.findViewById(R.id.mLineChart);
        List<? extends Entry> speeds = entries(line);
        assertEquals(3, speeds.size());
        assertEquals(833, speeds.get(0).getY(), 0);   // 100 000 in 120 min
        assertEquals(278, speeds.get(1).getY(), 0);   // 25 000 in 90 min
        assertEquals(700, speeds.get(2).getY(), 0);   // 70 000 in 100 min
        assertEquals("红楼.", line.getXAxis().getValueFormatter().getFormattedValue(0));
        assertEquals("小王.", line.getXAxis().getValueFormatter().getFormattedValue(1));
    }

    @Test
    public void lastMonthsReportShowsItsFiguresAndDailyHoursAndHidesWhenThereIsNone() {
        View page = monthlyReport(openReport());
        assertEquals(View.VISIBLE, page.findViewById(R.id.nsv_ui).getVisibility());
        assertEquals(last.getMonthValue() + "月份读书总览", Screens.text(page, R.id.tv_yuefen_1));
        assertEquals("2本", Screens.text(page, R.id.tv_num_1));
        assertEquals("3.2小时", Screens.text(page, R.id.tv_num_2));      // 190 minutes
        assertEquals("3天", Screens.text(page, R.id.tv_num_3));          // days 3-5
        assertEquals("3天", Screens.text(page, R.id.tv_num_4));          // 30, 60, 90 minutes (not day 5's 10)
        assertEquals("2天", Screens.text(page, R.id.tv_num_5));          // 60, 90
        assertEquals(last.atDay(10).toString(), Screens.text(page, R.id.tv_num_6));
        assertEquals("500字/分", Screens.text(page, R.id.tv_num_7));     // 95 000 characters in 190 minutes
        assertEquals("95千字", Screens.text(page, R.id.tv_num_8));
        assertEquals("5天", Screens.text(page, R.id.tv_num_9));          // days 3, 4, 5, 10, 11
        BarLineChartBase<?> chart = page.findViewById(R.id.mLineChart);
        List<? extends Entry> days = entries(chart);
        assertEquals(last.lengthOfMonth(), days.size());
        assertEquals(0.5f, days.get(2).getY(), 0.001);
        assertEquals(1f, days.get(3).getY(), 0.001);
        assertEquals(0.2f, days.get(4).getY(), 0.001);
        assertEquals(1.5f, days.get(9).getY(), 0.001);
        assertEquals(0f, days.get(10).getY(), 0.001);
        assertEquals("10", chart.getXAxis().getValueFormatter().getFormattedValue(9));

        // a reader who read nothing last month gets no report
        User idle = TestServer.signIn(RuntimeEnvironment.getApplication(), "没读");
        read(idle, prince, YearMonth.now().atDay(1), 9, 0, 30, 10);
        View none = monthlyReport(openReport());
        assertEquals(View.GONE, none.findViewById(R.id.nsv_ui).getVisibility());
    }

    @Test
    public void lastMonthsBooksAreListedLastReadFirst() {
        ReadingReportActivity_2 report = openReport();
        Screens.click(monthlyReport(report).findViewById(R.id.tv_in_book_list));
        ReportBookActivity books = Screens.follow(report, ReportBookActivity.class);
        assertEquals(last.format(DateTimeFormatter.ofPattern("yyyyMM")), books.getIntent().getStringExtra("date"));
        RecyclerView grid = books.findViewById(R.id.rcv_book_list);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("人类简史", Screens.text(grid.getChildAt(0), R.id.tv_bookName));
        assertEquals("已阅读17%", Screens.text(grid.getChildAt(0), R.id.id_jindu));
        assertEquals("小王子", Screens.text(grid.getChildAt(1), R.id.tv_bookName));
        assertEquals("已阅读50%", Screens.text(grid.getChildAt(1), R.id.id_jindu));
        assertEquals(View.GONE, books.findViewById(R.id.ll_no_data_ui).getVisibility());
    }

    @Test
    public void sharingTheMonthlyReportWithoutWeChatSaysItIsNotInstalled() {
        Screens.click(monthlyReport(openReport()).findViewById(R.id.tv_share));
        PopupWindow sheet = Screens.popup();
        assertTrue(sheet.isShowing());
        Screens.click(sheet.getContentView().findViewById(R.id.tv_haoyou_share));
        assertEquals("您还没有安装微信", Screens.toast());
        assertFalse(sheet.isShowing());
    }

    // ---- the way there

    /** The me tab's 读书报告 entry. */
    private ReadingReportActivity_2 openReport() {
        ShadowLog.clear();
        MainActivity main = Screens.tab(R.id.me_button);
        Screens.click(main, R.id.tv_in_baogao);
        return Screens.follow(main, ReadingReportActivity_2.class);
    }

    /** The report's 阅读报告 tab, once the server answered. */
    private View monthlyReport(ReadingReportActivity_2 report) {
        Screens.click(report, R.id.tv_yuedu_baogao);
        YueDuBaoGaoFragment page = Screens.fragment(report, YueDuBaoGaoFragment.class);
        TestServer.waitFor(() -> answered("/bookrepot/book_report"));
        return page.getView();
    }

    /** The history card of this class, swiped to (a card loads when it is shown). */
    private View card(ReadingReportActivity_2 report, Class<? extends Fragment> type) {
        LiShiBaoGaoFragment history = Screens.fragment(report, LiShiBaoGaoFragment.class);
        List<Fragment> cards = history.getChildFragmentManager().getFragments();
        Fragment card = Screens.fragment(report, type);
        ViewPager pager = history.getView().findViewById(R.id.id_viewpager);
        pager.setCurrentItem(cards.indexOf(card));
        Screens.idle();
        return card.getView();
    }

    /** Whether the app has had the server's reply to path (MyBaseSubscriber logs each before handing it on). */
    private static boolean answered(String path) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("url=" + path + "--------")) {
                return true;
            }
        }
        return false;
    }

    // ---- the charts' data (the stand-in keeps it in Chart.mData)

    private static ChartData<?> data(Chart<?> chart) {
        try {
            Field field = Chart.class.getDeclaredField("mData");
            field.setAccessible(true);
            return (ChartData<?>) field.get(chart);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<? extends Entry> entries(Chart<?> chart) {
        return ((DataSet<?>) data(chart).getDataSets().get(0)).getEntries();
    }

    // ---- what the test puts in

    private Library.Book book(String title, int pages, int characters, String type) {
        Library.Book book = library.newBook();
        book.title = title;
        book.page = pages;
        book.number = characters;
        book.typeName = type;
        return book;
    }

    /**
     * A back-dated timed session on the book (put on the shelf if need be) from hour:minute for
     * minutes, to page toPage: its record, the shelf's page and the day's check-in, as a session's end makes them.
     */
    private void read(User user, Library.Book book, LocalDate day, int hour, int minute, int minutes, int toPage) {
        Library.Shelf shelf = library.shelf(user.id, book.id);
        if (shelf == null) {
            shelf = library.putOnShelf(user.id, book.id);
        }
        long end = day.atTime(hour, minute).plusMinutes(minutes).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long words = (long) (toPage - shelf.currentPage) * book.number / book.page;
        library.records.add(new Library.Record(server.newId(), user.id, book.id, day, end, minutes, shelf.currentPage,
                toPage, words, "", "clock", toPage >= book.page));
        shelf.currentPage = toPage;
        shelf.finished = toPage >= book.page;
        shelf.lastReadAt = end;
        library.checkIn(user.id, day, Library.CheckIn.READ);
    }

    private void checkInDays(User user, LocalDate from, int days) {
        for (int i = 0; i < days; i++) {
            library.checkIn(user.id, from.plusDays(i), Library.CheckIn.READ);
        }
    }

    private void place(User user, String city) {
        Library.Place place = new Library.Place();
        place.cityName = city;
        library.places.put(user.id, place);
    }
}
