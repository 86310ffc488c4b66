package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.bookshelf.BookInfoActivity;
import com.cysarix.dushu.ui.activity.bookshelf.BookNoteActivity;
import com.cysarix.dushu.ui.activity.home.ClockInActivity;
import com.cysarix.dushu.ui.activity.home.FileToTextActivity;
import com.cysarix.dushu.ui.activity.home.MoerTextNoteActivity;
import com.cysarix.dushu.ui.activity.me.SettingActivity;
import com.cysarix.dushu.ui.fragment.BookshelfFragment;
import com.cysarix.dushu.ui.fragment.bookshelf.MeBookshelfFragment;
import com.cysarix.dushu.ui.fragment.bookshelf.NoteFragment;
import com.evletor.library.ui.PhotoListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import dushu.server.DuShuServer;
import dushu.server.Library;
import dushu.server.Note;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Step 9: the bookshelf tab — my shelf and its totals (G1), a book's details, reading and removal (G2–G4), notes by book (G5, G6). */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Application app = RuntimeEnvironment.getApplication();
    private DuShuServer server;
    private Library library;
    private User reader;
    /** 活着 read to its end in 95 minutes; 围城 read to page 90 of 359 in 30 minutes, after it. */
    private Library.Book huozhe;
    private Library.Book weicheng;

    @Before
    public void setUp() {
        server = TestServer.get();
        library = server.area(Library.class);
        Screens.allowLocation();
        huozhe = library.byIsbn("9787506365437");
        weicheng = library.byIsbn("9787020024759");
    }

    /** A signed-in reader with 活着 and 围城 read today, after the books given. */
    private void signInWithTwoBooksRead(Library.Book... before) {
        reader = TestServer.signIn(app, "书架的主人");
        for (Library.Book book : before) {
            library.putOnShelf(reader.id, book.id);
        }
        library.read(reader.id, library.putOnShelf(reader.id, huozhe.id), 95, 191, "", "clock");
        library.read(reader.id, library.putOnShelf(reader.id, weicheng.id), 30, 90, "", "clock");
    }

    /**
     * G1: the shelf tab shows the books last read first with their progress, 20 at a time, and
     * the totals; signed out, the shelf empties and the totals are zero.
     */
    @Test
    public void shelfShowsTheBooksPageByPageWithTotalsAndEmptiesOnSignOut() {
        Library.Book[] more = new Library.Book[19];
        for (int i = 0; i < more.length; i++) {
            more[i] = library.newBook();
            more[i].title = "书架上的书" + (i + 1);
            more[i].page = 100;
        }
        signInWithTwoBooksRead(more);
        MainActivity main = Screens.main();
        Screens.click(main, R.id.book_button);
        View shelfTab = Screens.fragment(main, MeBookshelfFragment.class).getView();
        RecyclerView grid = shelfTab.findViewById(R.id.rcv_me_bookshelf);
        TestServer.waitFor(() -> !Screens.rows(grid, R.id.tv_bookName).isEmpty());
        List<String> titles = Screens.rows(grid, R.id.tv_bookName);
        assertEquals("围城", titles.get(0));
        assertEquals("活着", titles.get(1));
        assertEquals("书架上的书19", titles.get(2));
        assertEquals("已阅读25%", Screens.rows(grid, R.id.id_jindu).get(0));
        assertEquals("已阅读100%", Screens.rows(grid, R.id.id_jindu).get(1));
        assertEquals("1天", Screens.text(shelfTab, R.id.tv_daka_day));
        assertEquals("2h", Screens.text(shelfTab, R.id.tv_shichang));
        assertEquals("1天", Screens.text(shelfTab, R.id.tv_lianxu_daka_day));

        // the first page holds 20 books (and the load-more row); the 21st comes when the reader
        // scrolls to the end
        assertEquals(21, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 100000);
        TestServer.waitFor(() -> {
            grid.scrollBy(0, 100000);
            return Screens.rows(grid, R.id.tv_bookName).contains("书架上的书1");
        });

        // signing out (me → settings → log out) clears the shelf
        Screens.click(main, R.id.me_button);
        Screens.click(main, R.id.tv_in_shezhi);
        SettingActivity settings = Screens.follow(main, SettingActivity.class);
        Screens.click(settings, R.id.rl_logout);
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, shelfTab.findViewById(R.id.ll_no_data_ui).getVisibility());
        assertTrue(Screens.rows(grid, R.id.tv_bookName).isEmpty());
        assertEquals("0天", Screens.text(shelfTab, R.id.tv_daka_day));
        assertEquals("0h", Screens.text(shelfTab, R.id.tv_shichang));
        assertEquals("0天", Screens.text(shelfTab, R.id.tv_lianxu_daka_day));
    }

    /** G2: a tapped book opens its details: the book, the progress, the reading time and its state. */
    @Test
    public void tappedBookShowsItsDetailsAndReading() {
        signInWithTwoBooksRead();
        BookInfoActivity details = openDetails(Screens.main(), 0);
        TestServer.waitFor(() -> details.findViewById(R.id.ll_data_ui).getVisibility() == View.VISIBLE);
        assertEquals("围城", Screens.text(details, R.id.tv_shuming));
        assertEquals("钱锺书", Screens.text(details, R.id.tv_zuozhe));
        assertEquals("人民文学出版社", Screens.text(details, R.id.tv_chubanshe));
        assertEquals("359页", Screens.text(details, R.id.tv_yeshu));
        assertEquals("230千字", Screens.text(details, R.id.tv_zishu));
        assertEquals("9787020024759", Screens.text(details, R.id.tv_isbn));
        assertEquals("25%", Screens.text(details, R.id.tv_seekBar_text));
        assertEquals(359, ((SeekBar) details.findViewById(R.id.seekBar)).getMax());
        assertEquals(90, ((SeekBar) details.findViewById(R.id.seekBar)).getProgress());
        assertEquals("读书时长30分钟", Screens.text(details, R.id.tv_reading_time));
        assertEquals(LocalDate.now() + "上架", Screens.text(details, R.id.tv_up_date));
        assertEquals("进行中", Screens.text(details, R.id.tv_type));
    }

    /**
     * G3: reading starts from the details once the location may be used (refused: the reader is
     * told); a finished book is offered to be read again, which sends the app to the shelf.
     */
    @Test
    public void readingStartsFromTheDetailsAndAFinishedBookIsReadAgain() {
        signInWithTwoBooksRead();
        MainActivity main = Screens.main();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BookInfoActivity details = openDetails(main, 0);
        TestServer.waitFor(() -> details.findViewById(R.id.ll_data_ui).getVisibility() == View.VISIBLE);
        Screens.click(details, R.id.tv_in_reading);
        TestServer.waitFor(() -> shadowOf(details).getLastRequestedPermission() != null);
        Screens.answerPermissions(details, PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowToast.showedToast("请授予定位权限！"));
        Screens.permissionsAsked(details);
        assertNull(shadowOf(details).getNextStartedActivity());

        Screens.allowLocation();
        Screens.click(details, R.id.tv_in_reading);
        TestServer.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent clockIn = Screens.next(details);
        assertEquals(ClockInActivity.class.getName(), clockIn.getComponent().getClassName());
        assertEquals(weicheng.id, clockIn.getStringExtra("bookId"));
        assertEquals("围城", clockIn.getStringExtra("bookName"));

        // 活着 was read to its end
        BookInfoActivity finished = openDetails(main, 1);
        TestServer.waitFor(() -> finished.findViewById(R.id.ll_data_ui).getVisibility() == View.VISIBLE);
        assertEquals("已完结", Screens.text(finished, R.id.tv_type));
        Screens.click(finished, R.id.tv_in_reading);
        TestServer.waitFor(Screens::dialogShown);
        assertEquals("《活着》已阅读完，是否重新阅读", Screens.dialogText());
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        TestServer.waitFor(finished::isFinishing);
        Library.Shelf again = library.shelf(reader.id, huozhe.id);
        assertFalse(again.finished);
        assertEquals(0, again.currentPage);
        Screens.idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.home_viewpager)).getCurrentItem());
        RecyclerView grid = Screens.fragment(main, MeBookshelfFragment.class).getView().findViewById(R.id.rcv_me_bookshelf);
        TestServer.waitFor(() -> "已阅读0%".equals(Screens.rows(grid, R.id.id_jindu).get(0)));
        assertEquals("活着", Screens.rows(grid, R.id.tv_bookName).get(0));
    }

    /** G4: removing a book asks first; confirmed, the book leaves the shelf, whose list reloads. */
    @Test
    public void removedBookLeavesTheShelf() {
        signInWithTwoBooksRead();
        MainActivity main = Screens.main();
        BookInfoActivity details = openDetails(main, 1);
        TestServer.waitFor(() -> details.findViewById(R.id.ll_data_ui).getVisibility() == View.VISIBLE);
        Screens.click(details, R.id.tv_del_book);
        assertEquals("是否移出书架？", Screens.dialogText());
        Screens.dialog().findViewById(R.id.tv_prompt_cancel).performClick();
        Screens.idle();
        assertFalse(details.isFinishing());
        Screens.click(details, R.id.tv_del_book);
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        TestServer.waitFor(details::isFinishing);
        assertTrue(ShadowToast.showedToast("移除成功"));
        assertNull(library.shelf(reader.id, huozhe.id));
        RecyclerView grid = Screens.fragment(main, MeBookshelfFragment.class).getView().findViewById(R.id.rcv_me_bookshelf);
        TestServer.waitFor(() -> Screens.rows(grid, R.id.tv_bookName).size() == 1);
        assertEquals("围城", Screens.rows(grid, R.id.tv_bookName).get(0));
    }

    /**
     * G5 + G6: the notes tab lists the books written on, latest first, with their counts and the
     * totals; a book opens its notes, all or by kind, where a note can be edited (D1), its picture
     * viewed (D3) and a note deleted (D2).
     */
    @Test
    public void notesAreGroupedByBookAndABookShowsEditsAndDeletesItsNotes() {
        signInWithTwoBooksRead();
        note(huozhe, "1", "活着就是为了活着本身");
        String picture = server.files.store("p.png", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        note(weicheng, "3", picture);
        Note text = note(weicheng, "1", "城外的人想冲进去");
        MainActivity main = Screens.main();
        View notesTab = notesTab(main);
        RecyclerView books = notesTab.findViewById(R.id.rcv_note_list);
        TestServer.waitFor(() -> Screens.rows(books, R.id.tv_book_name).size() == 2);
        assertEquals("围城", Screens.rows(books, R.id.tv_book_name).get(0));
        assertEquals("2条笔记", Screens.rows(books, R.id.tv_book_noteNum).get(0));
        assertEquals("1条笔记", Screens.rows(books, R.id.tv_book_noteNum).get(1));
        TestServer.waitFor(() -> "3条".equals(Screens.text(notesTab, R.id.tv_noteCount)));
        assertEquals("2h", Screens.text(notesTab, R.id.tv_bookHour));
        assertEquals("2本", Screens.text(notesTab, R.id.tv_bookNum));

        Screens.click(books.getChildAt(0));
        BookNoteActivity bookNotes = Screens.follow(main, BookNoteActivity.class);
        assertEquals("围城", Screens.text(bookNotes, R.id.tv_title));
        ViewPager pages = bookNotes.findViewById(R.id.viewpager);
        RecyclerView all = list(pages, 0);
        TestServer.waitFor(() -> Screens.rows(all, R.id.tv_note_date).size() == 2);
        assertEquals("城外的人想冲进去", Screens.rows(all, R.id.text_biji).get(0));
        ((TabLayout) bookNotes.findViewById(R.id.tablayout)).getTabAt(3).select();
        Screens.idle();
        RecyclerView pictures = list(pages, 3);
        TestServer.waitFor(() -> Screens.rows(pictures, R.id.tv_note_date).size() == 1);

        // D3: the picture opens full screen
        Screens.click(pictures.getChildAt(0).findViewById(R.id.img_biji));
        Intent viewer = Screens.next(bookNotes);
        assertEquals(PhotoListActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picture, viewer.getStringArrayListExtra("data").get(0));

        // D1: the text note is edited and its row shows the new text
        ((TabLayout) bookNotes.findViewById(R.id.tablayout)).getTabAt(0).select();
        Screens.click(all.getChildAt(0));
        MoerTextNoteActivity edit = Screens.follow(bookNotes, MoerTextNoteActivity.class);
        ((TextView) edit.findViewById(R.id.et_content)).setText("城外的人想冲进去，城里的人想逃出来");
        Screens.click(edit, R.id.tv_baocun);
        TestServer.waitFor(edit::isFinishing);
        assertEquals("城外的人想冲进去，城里的人想逃出来", text.content);
        Screens.returnTo(bookNotes, edit);
        assertEquals("城外的人想冲进去，城里的人想逃出来", Screens.rows(all, R.id.text_biji).get(0));

        // D2: deleting asks first, then the row goes
        Screens.click(all.getChildAt(0).findViewById(R.id.tv_del_note));
        assertEquals("是否删除？", Screens.dialogText());
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        TestServer.waitFor(() -> Screens.rows(all, R.id.tv_note_date).size() == 1);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertFalse(server.notes.contains(text));
    }

    /**
     * G6 with D4 and D5 on a book's rows: a recording without sound gives no text, which the
     * reader is told; one with sound and a picture with a code in it give their text, which the
     * row shows and the transcription screen opens with.
     */
    @Test
    public void voiceAndPictureNotesOfABookTurnIntoText() {
        signInWithTwoBooksRead();
        note(weicheng, "2", server.files.store("audio.wav", "audio/wav", TestServer.wav(1, false))).burningTime = 1;
        Note voice = note(weicheng, "2", server.files.store("audio.wav", "audio/wav", TestServer.wav(1, true)));
        voice.burningTime = 1;
        Note picture = note(weicheng, "3", server.files.store("p.png", "image/png", TestServer.qrCode("围城第一页")));
        MainActivity main = Screens.main();
        RecyclerView books = notesTab(main).findViewById(R.id.rcv_note_list);
        TestServer.waitFor(() -> Screens.rows(books, R.id.tv_book_name).size() == 1);
        Screens.click(books.getChildAt(0));
        BookNoteActivity bookNotes = Screens.follow(main, BookNoteActivity.class);
        ViewPager pages = bookNotes.findViewById(R.id.viewpager);
        TabLayout tabs = bookNotes.findViewById(R.id.tablayout);

        tabs.getTabAt(2).select();
        Screens.idle();
        RecyclerView voices = list(pages, 2);
        TestServer.waitFor(() -> Screens.rows(voices, R.id.tv_note_date).size() == 2);
        Screens.click(voices.getChildAt(1).findViewById(R.id.tv_is_to_str));
        TestServer.waitFor(() -> ShadowToast.showedToast("没有识别到文字"));
        assertNull(shadowOf(bookNotes).peekNextStartedActivity());
        Screens.click(voices.getChildAt(0).findViewById(R.id.tv_is_to_str));
        TestServer.waitFor(() -> shadowOf(bookNotes).peekNextStartedActivity() != null);
        Intent correct = Screens.next(bookNotes);
        assertEquals(FileToTextActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals(voice.id, correct.getStringExtra("noteId"));
        assertEquals("一段1.0秒的录音，其中约1.0秒有声音。", correct.getStringExtra("toTexContent"));
        assertEquals("一段1.0秒的录音，其中约1.0秒有声音。", Screens.rows(voices, R.id.tv_yuyin_to_text).get(0));

        tabs.getTabAt(3).select();
        Screens.idle();
        RecyclerView pictures = list(pages, 3);
        TestServer.waitFor(() -> Screens.rows(pictures, R.id.tv_note_date).size() == 1);
        Screens.click(pictures.getChildAt(0).findViewById(R.id.tv_is_to_str));
        TestServer.waitFor(() -> shadowOf(bookNotes).peekNextStartedActivity() != null);
        correct = Screens.next(bookNotes);
        assertEquals(FileToTextActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals(picture.id, correct.getStringExtra("noteId"));
        assertEquals("围城第一页", correct.getStringExtra("toTexContent"));
        assertEquals("围城第一页", Screens.rows(pictures, R.id.to_text_content).get(0));
    }

    /**
     * 24, 36, 41: a next page that doesn't come (no network) says so at the end of the shelf, of
     * the notes by book and of a book's notes; a tap there asks for it again.
     */
    @Test
    public void aNextPageThatFailsIsAskedForAgain() {
        Library.Book[] more = new Library.Book[19];
        for (int i = 0; i < more.length; i++) {
            more[i] = library.newBook();
            more[i].title = "书架上的书" + (i + 1);
        }
        signInWithTwoBooksRead(more);
        for (int i = 0; i < 11; i++) {
            note(more[i], "1", "笔记" + i);
            note(huozhe, "1", "活着的笔记" + i);
        }
        MainActivity main = Screens.main();
        Screens.click(main, R.id.book_button);
        retriedNextPage(Screens.fragment(main, MeBookshelfFragment.class).getView().findViewById(R.id.rcv_me_bookshelf));
        retriedNextPage(notesTab(main).findViewById(R.id.rcv_note_list));
        BookNoteActivity bookNotes = Screens.start(BookNoteActivity.class,
                new Intent(app, BookNoteActivity.class).putExtra("bookId", huozhe.id).putExtra("bookName", "活着"));
        retriedNextPage(list(bookNotes.findViewById(R.id.viewpager), 0));
    }

    /** The list's first page shown, its end reached without a network: the footer offers a retry, which brings the next page. */
    private static void retriedNextPage(RecyclerView list) {
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
        Screens.nextPageFailsThenComes(list);
    }

    /** 31: a location request that is broken off (no answers) leaves the details open and reading not started. */
    @Test
    public void aBrokenOffLocationRequestLeavesTheDetailsOpen() {
        signInWithTwoBooksRead();
        MainActivity main = Screens.main();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BookInfoActivity details = openDetails(main, 0);
        TestServer.waitFor(() -> details.findViewById(R.id.ll_data_ui).getVisibility() == View.VISIBLE);
        Screens.click(details, R.id.tv_in_reading);
        TestServer.waitFor(() -> shadowOf(details).getLastRequestedPermission() != null);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Screens.idle();
        assertFalse(details.isFinishing());
        assertNull(Screens.nextScreen(details));
    }

    /** 33: the bookshelf tab's view made again, the tab kept, has its two pages, not four. */
    @Test
    public void bookshelfTabMadeAgainHasTwoPages() {
        MainActivity main = Screens.main();
        Screens.click(main, R.id.book_button);
        BookshelfFragment shelf = Screens.fragment(main, BookshelfFragment.class);
        main.getSupportFragmentManager().beginTransaction().detach(shelf).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(shelf).commitNow();
        assertEquals(2, ((ViewPager) shelf.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** The bookshelf tab's notes page. */
    private View notesTab(MainActivity main) {
        Screens.click(main, R.id.book_button);
        TabLayout tabs = Screens.fragment(main, BookshelfFragment.class).getView().findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        Screens.idle();
        return Screens.fragment(main, NoteFragment.class).getView();
    }

    private Note note(Library.Book book, String type, String content) {
        return TestServer.note(reader, book.id, type, content);
    }

    /** The shelf tab, then the details of the book in the row. */
    private BookInfoActivity openDetails(MainActivity main, int row) {
        Screens.click(main, R.id.book_button);
        RecyclerView grid = Screens.fragment(main, MeBookshelfFragment.class).getView().findViewById(R.id.rcv_me_bookshelf);
        TestServer.waitFor(() -> Screens.rows(grid, R.id.tv_bookName).size() > row);
        Screens.click(grid.getChildAt(row));
        return Screens.follow(main, BookInfoActivity.class);
    }

    /** The note list of the page's fragment. */
    private static RecyclerView list(ViewPager pages, int page) {
        return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(page).getView().findViewById(R.id.rcv_note_list);
    }
}
