package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.home.AddBookActivity;
import com.cysarix.dushu.ui.activity.home.QRInAddBookActivity;
import com.cysarix.dushu.ui.activity.home.SearchAddBookActivity;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.google.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import dushu.server.Library;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Step 7: putting a book on the shelf — scan (E1), look up by ISBN and add (E2), add by hand (E3). */
@RunWith(RobolectricTestRunner.class)
public class AddBookJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Application app = RuntimeEnvironment.getApplication();
    private Library library;

    @Before
    public void setUp() {
        library = TestServer.get().area(Library.class);
        Screens.allowLocation();
    }

    /**
     * E1 + E2: a guest is asked to sign in; signed in, the home tab's scan opens the scanner, the
     * code opens the book, whose unknown pages and words the reader types; added, the scanner
     * closes and the app shows the shelf with the book.
     */
    @Test
    public void scannedBookIsLookedUpCompletedAndPutOnTheShelf() {
        Library.Book book = library.newBook();
        book.isbn = "9791000" + String.format("%06d", Integer.parseInt(book.id));
        book.title = "窗边的小豆豆";
        book.author = "黑柳彻子";
        MainActivity main = Screens.main();
        assertEquals(LoginActivity.class.getName(), Screens.next(main).getComponent().getClassName());

        Screens.click(main, R.id.iv_in_book_add);
        assertEquals("是否去登录？", Screens.dialogText());
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next(main).getComponent().getClassName());

        // signed in, the scan asks for the camera and storage first; granted, the scanner opens
        User reader = TestServer.signIn(app, "扫码的人");
        Screens.click(main, R.id.iv_in_book_add);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        Screens.permissionsAsked(main);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        Screens.answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        CaptureActivity scanner = Screens.follow(main, CaptureActivity.class);
        ((EditText) find(scanner, EditText.class, null)).setText(book.isbn);
        find(scanner, Button.class, "确定").performClick();
        Intent scanned = Screens.next(scanner);
        assertEquals(book.isbn, scanned.getStringExtra("isbn"));
        QRInAddBookActivity found = Screens.start(QRInAddBookActivity.class, scanned);
        View data = found.findViewById(R.id.ll_data_ui);
        TestServer.waitFor(() -> data.getVisibility() == View.VISIBLE);
        assertEquals("窗边的小豆豆", Screens.text(found, R.id.tv_bookName));
        assertEquals("黑柳彻子", Screens.text(found, R.id.tv_zuozhe));

        // mistakes in the search box: nothing typed, a code nobody knows; then the book again
        EditText search = found.findViewById(R.id.et_find_content);
        Screens.click(found, R.id.iv_find_but);
        assertTrue(ShadowToast.showedToast("请输入书籍的isbn码"));
        search.setText("9790000000000");
        Screens.click(found, R.id.iv_find_but);
        TestServer.waitFor(() -> data.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("查询失败:未查询到该书籍"));
        search.setText(book.isbn);
        Screens.click(found, R.id.iv_find_but);
        TestServer.waitFor(() -> data.getVisibility() == View.VISIBLE);

        // the server knows neither pages nor words: both are asked for, words in thousands
        EditText pages = found.findViewById(R.id.et_page);
        EditText words = found.findViewById(R.id.et_zishu);
        assertTrue(pages.isEnabled() && words.isEnabled());
        Screens.click(found, R.id.add_book);
        assertTrue(ShadowToast.showedToast("请输入页数"));
        pages.setText("260");
        Screens.click(found, R.id.add_book);
        assertTrue(ShadowToast.showedToast("请输入字数"));
        words.setText("150");
        Screens.click(found, R.id.add_book);
        TestServer.waitFor(found::isFinishing);
        assertTrue(ShadowToast.showedToast("添加成功"));
        assertTrue(scanner.isFinishing());

        Library.Shelf shelf = library.shelf(reader.id, book.id);
        assertNotNull(shelf);
        assertEquals(260, book.page);
        assertEquals(150000, book.number);
        Screens.idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.home_viewpager)).getCurrentItem());
        RecyclerView shelfList = main.findViewById(R.id.rcv_me_bookshelf);
        TestServer.waitFor(() -> Screens.rows(shelfList, R.id.tv_bookName).contains("窗边的小豆豆"));
    }

    /**
     * E2 by search: the bookshelf's add opens the scanner, whose search screen adds a catalogue
     * book by its ISBN; scanned again, the book is on the shelf and can't be added twice.
     */
    @Test
    public void searchedBookIsAddedAndThenShownAsOnTheShelf() {
        User reader = TestServer.signIn(app, "搜书的人");
        Screens.allowCamera();
        MainActivity main = Screens.main();
        Screens.click(main, R.id.book_button);
        Screens.click(main, R.id.iv_add_book);
        CaptureActivity scanner = Screens.follow(main, CaptureActivity.class);
        find(scanner, Button.class, "搜索ISBN添加").performClick();
        SearchAddBookActivity search = Screens.follow(scanner, SearchAddBookActivity.class);

        Screens.click(search, R.id.iv_find_but);
        assertTrue(ShadowToast.showedToast("请输入书籍的isbn码"));
        ((EditText) search.findViewById(R.id.et_find_content)).setText("9787506365437");
        Screens.click(search, R.id.iv_find_but);
        TestServer.waitFor(() -> search.findViewById(R.id.ll_data_ui).getVisibility() == View.VISIBLE);
        assertEquals("活着", Screens.text(search, R.id.tv_bookName));
        Screens.click(search, R.id.btn_add);
        TestServer.waitFor(search::isFinishing);
        assertTrue(ShadowToast.showedToast("添加成功"));
        Library.Book book = library.byIsbn("9787506365437");
        assertNotNull(library.shelf(reader.id, book.id));

        // the scanner is still open: the same code now shows the book as on the shelf
        assertFalse(scanner.isFinishing());
        ((EditText) find(scanner, EditText.class, null)).setText("9787506365437");
        find(scanner, Button.class, "确定").performClick();
        QRInAddBookActivity found = Screens.follow(scanner, QRInAddBookActivity.class);
        TestServer.waitFor(() -> found.findViewById(R.id.ll_data_ui).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, found.findViewById(R.id.no_add_book).getVisibility());
        assertEquals(View.GONE, found.findViewById(R.id.add_book).getVisibility());
        assertEquals("191", Screens.text(found, R.id.et_page));
        assertFalse(found.findViewById(R.id.et_page).isEnabled());
    }

    /**
     * E3: the scanner's "add by hand" screen wants a cover first, then name, pages and words;
     * the cover picked from the gallery is uploaded and the book goes on the shelf with it.
     */
    @Test
    public void bookAddedByHandWithACoverGoesOnTheShelf() {
        User reader = TestServer.signIn(app, "手动的人");
        Screens.allowCamera();
        MainActivity main = Screens.main();
        Screens.click(main, R.id.iv_in_book_add);
        CaptureActivity scanner = Screens.follow(main, CaptureActivity.class);
        find(scanner, Button.class, "手动添加书籍").performClick();
        AddBookActivity add = Screens.follow(scanner, AddBookActivity.class);

        Screens.click(add, R.id.tv_add_book);
        assertTrue(ShadowToast.showedToast("请添加书籍封面图"));
        Screens.click(add, R.id.ll_add_fengmian);
        Screens.pickPicture(add, new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7});

        // the cover counts once its upload is answered: until then the reader is asked for one again
        TestServer.waitFor(() -> {
            Screens.click(add, R.id.tv_add_book);
            return ShadowToast.showedToast("请输入书名");
        });
        ((TextView) add.findViewById(R.id.et_book_name)).setText("我的读书笔记");
        ((TextView) add.findViewById(R.id.et_zuozhe)).setText("自己");
        Screens.click(add, R.id.tv_add_book);
        assertTrue(ShadowToast.showedToast("请输入页数"));
        ((TextView) add.findViewById(R.id.et_book_page)).setText("120");
        Screens.click(add, R.id.tv_add_book);
        assertTrue(ShadowToast.showedToast("请输入字数"));
        ((TextView) add.findViewById(R.id.et_book_count)).setText("45");
        Screens.click(add, R.id.tv_add_book);
        TestServer.waitFor(add::isFinishing);
        assertTrue(ShadowToast.showedToast("添加成功"));
        assertTrue(scanner.isFinishing());

        Library.Shelf shelf = library.shelfOf(reader.id).get(0);
        Library.Book book = library.book(shelf.bookId);
        assertEquals("我的读书笔记", book.title);
        assertEquals("自己", book.author);
        assertEquals(120, book.page);
        assertEquals(45000, book.number);
        assertTrue(book.pic.startsWith(TestServer.get().url()));
        Screens.idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.home_viewpager)).getCurrentItem());
        RecyclerView shelfList = main.findViewById(R.id.rcv_me_bookshelf);
        TestServer.waitFor(() -> Screens.rows(shelfList, R.id.tv_bookName).contains("我的读书笔记"));
    }

    /** E2: a second look-up, of a book whose pages and words are unknown, asks for both (the book before's stay not). */
    @Test
    public void secondLookUpAsksForTheCountsTheBookBeforeHad() {
        TestServer.signIn(app, "查书的人");
        Library.Book book = library.newBook();
        book.isbn = "9791001" + String.format("%06d", Integer.parseInt(book.id));
        book.title = "小王子";
        QRInAddBookActivity found = Screens.start(QRInAddBookActivity.class,
                new Intent(app, QRInAddBookActivity.class).putExtra("isbn", "9787506365437"));
        EditText pages = found.findViewById(R.id.et_page);
        EditText words = found.findViewById(R.id.et_zishu);
        TestServer.waitFor(() -> pages.getText().toString().equals("191"));
        ((EditText) found.findViewById(R.id.et_find_content)).setText(book.isbn);
        Screens.click(found, R.id.iv_find_but);
        TestServer.waitFor(() -> Screens.text(found, R.id.tv_bookName).equals("小王子"));
        assertEquals("", pages.getText().toString());
        assertEquals("", words.getText().toString());
        assertTrue(pages.isEnabled() && words.isEnabled());
    }

    /** The first view of the type (with this text, if given) in the screen: the scanner's views have no ids. */
    private static View find(Activity screen, Class<?> type, String text) {
        return find(screen.getWindow().getDecorView(), type, text);
    }

    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
