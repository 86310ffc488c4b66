/*
 * Robolectric tests that drive the home tab of MainActivity and the note screens it opens. Each
 * test signs a user in, seeds the server's Library (books read, check-ins, notes, messages),
 * starts the activity and then waits for the asynchronous answers. It then checks the views,
 * toasts, dialogs and next-started intents. Server records such as Note and Shelf are read back
 * after an edit to prove that the app's request changed them. The helpers at the end find note
 * rows by the server's order and tap calendar cells by geometry. They also mount the older home
 * fragments, which no tab shows, over the main screen.
 */
package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.home.ClockInActivity;
import com.cysarix.dushu.ui.activity.home.FileToTextActivity;
import com.cysarix.dushu.ui.activity.home.MoerTextNoteActivity;
import com.cysarix.dushu.ui.activity.home.NewMsgActivity;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.fragment.HomeFragment;
import com.cysarix.dushu.ui.fragment.HomeFragment_2;
import com.cysarix.dushu.ui.fragment.HomeFragment_3;
import com.evletor.library.ui.PhotoListActivity;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.google.zxing.activity.CaptureActivity;
import com.haibin.calendarview.CalendarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dushu.server.DuShuServer;
import dushu.server.Library;
import dushu.server.Note;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab from MainActivity against the replacement server: B1–B5, and B6, its latest notes
 * and the note screens they lead to (D1–D6).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeJobsTest {

    /**
     * Applied before every test so each one begins from the fresh start that Screens.freshStart
     * sets up.
     */
    @Rule
    public final TestRule fresh = Screens.freshStart();

    /**
     * The fields are built per test instance, so each test gets the test server from
     * TestServer.get and its Library area, which the tests seed directly and read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DuShuServer server = TestServer.get();
    private final Library library = server.area(Library.class);

    /** B1: motto, streak, totals, recent books and latest notes; the pull shows what changed. */
    @Test
    public void dashboardShowsTheReadingFiguresAndRefreshes() {
        // The figures below follow from the seeds: 90 minutes reaches page 67 of 活着, yesterday is
        // checked in as READ, and one text note is added.
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = TestServer.shelve(user, "9787506365437");
        library.read(user.id, huozhe, 90, 67, "", "clock");
        // Yesterday's check-in plus today's reading makes the two-day streak asserted below.
        library.checkIn(user.id, LocalDate.now().minusDays(1), Library.CheckIn.READ);
        note(user, "1", "人是为活着本身而活着");
        MainActivity main = start();
        View home = Screens.fragment(main, HomeFragment_3.class).getView();
        // This blocks until exactly one note row is laid out, so the later getChildAt(0) reads are
        // safe.
        RecyclerView notes = notes(main, 1);
        assertTrue(Screens.text(home, R.id.tv_home_meiri).contains("——"));
        assertEquals("2", Screens.text(home, R.id.tv_lianxu_daka_day));
        assertEquals("0", Screens.text(home, R.id.tv_book_num));
        // 90 minutes shown in hours: 90 / 60 = 1.5.
        assertEquals("1.5", Screens.text(home, R.id.tv_reading_time));
        // Worked: 67 / 191 ≈ 0.3508, and 0.3508 × 120,000 ≈ 42,094, which is shown as 42.1.
        assertEquals("42.1", Screens.text(home, R.id.tv_text_size)); // 67 of 191 pages of 120,000 characters
        // The same fraction as a percentage: 67 / 191 ≈ 35.08%, shown as 35%.
        assertEquals("已阅读35%", Screens.text(Screens.row(home.findViewById(R.id.rcv_zuijin_yuede), R.id.tv_bookName, "活着"), R.id.id_jindu));
        assertEquals("人是为活着本身而活着", Screens.text(notes.getChildAt(0), R.id.text_biji));
        assertEquals(View.GONE, home.findViewById(R.id.iv_no_note_ui).getVisibility());

        // read to the end elsewhere, a new note: the pull shows them
        library.read(user.id, huozhe, 30, 191, "", "clock");
        // The added reading brings the total to 90 + 30 = 120 minutes and page 191, the last page.
        // The finished-book count should therefore go from 0 to 1 and the time to 2 hours.
        note(user, "1", "少年去游荡，中年想掘藏，老年做和尚");
        ((SwipeRefreshLayout.OnRefreshListener) Screens.fragment(main, HomeFragment_3.class)).onRefresh();
        // The wait needs both the new note and the new book count, because the two come from
        // separate answers.
        TestServer.waitFor(() -> notes.getAdapter().getItemCount() == 2 && "1".equals(Screens.text(home, R.id.tv_book_num)));
        Screens.idle();
        assertEquals("2", Screens.text(home, R.id.tv_reading_time));
        assertEquals("已阅读100%", Screens.text(Screens.row(home.findViewById(R.id.rcv_zuijin_yuede), R.id.tv_bookName, "活着"), R.id.id_jindu));
        assertEquals("少年去游荡，中年想掘藏，老年做和尚", Screens.text(notes.getChildAt(0), R.id.text_biji));
        // Once the data is shown, the spinner must have been stopped, not left running.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe)).isRefreshing());
    }

    /** B1 and B5 as a guest: the login screen on top of an empty home; scanning asks to log in. */
    @Test
    public void guestSeesAnEmptyHomeAndIsAskedToLogInToScan() {
        // No sign-in and Screens.start instead of start(): a guest with no location allowed, so
        // the login screen is started on top at once.
        MainActivity main = Screens.start(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), Screens.nextScreen(main).getComponent().getClassName());
        View home = Screens.fragment(main, HomeFragment_3.class).getView();
        Screens.idle();
        assertEquals("0", Screens.text(home, R.id.tv_lianxu_daka_day));
        assertEquals("0", Screens.text(home, R.id.tv_reading_time));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_no_note_ui).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rcv_zuixin_biji).getVisibility());

        // As a guest the scan entry does not ask for the camera; it offers the login prompt
        // instead.
        Screens.click(home.findViewById(R.id.iv_in_book_add));
        assertEquals("是否去登录？", Screens.dialogText());
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        assertEquals(LoginActivity.class.getName(), Screens.nextScreen(main).getComponent().getClassName());
    }

    /**
     * B2: the days checked in are marked; a marked day shows its reading, a day checked in
     * without a book and an unmarked day say so; the arrows page the months down to 2020-01.
     */
    @Test
    public void calendarShowsCheckInDaysAndADaysReading() {
        // Two books read today, 75 and 20 minutes, plus a check-in without reading on day 10 of
        // last month.
        User user = TestServer.signIn(app, "读者");
        library.read(user.id, TestServer.shelve(user, "9787506365437"), 75, 30, "", "clock");
        library.read(user.id, TestServer.shelve(user, "9787020024759"), 20, 10, "", "clock");
        YearMonth lastMonth = YearMonth.now().minusMonths(1);
        library.checkIn(user.id, lastMonth.atDay(10), Library.CheckIn.NOT_READ);
        MainActivity main = start();
        View home = Screens.fragment(main, HomeFragment_3.class).getView();
        CalendarView calendar = home.findViewById(R.id.calendarView);
        // Only today counts toward the streak, because the check-in from last month is not on the
        // day before today.
        TestServer.waitFor(() -> Screens.text(home, R.id.tv_lianxu_daka).equals("连续打卡1天"));

        tapDay(calendar, LocalDate.now());
        TestServer.waitFor(() -> Screens.popup() != null && Screens.popup().isShowing());
        View day = Screens.popup().getContentView();
        Screens.idle();
        // 75 + 20 = 95 minutes, shown as 1 hour 35 minutes.
        assertEquals("今日读书1小时35分钟", Screens.text(day, R.id.tv_title));
        RecyclerView books = day.findViewById(R.id.rcv_popu_jilu);
        assertEquals("1小时15分钟", Screens.text(Screens.row(books, R.id.tv_book_name, "活着"), R.id.tv_book_time));
        assertEquals("20分钟", Screens.text(Screens.row(books, R.id.tv_book_name, "围城"), R.id.tv_book_time));
        // A tap on the popup's content closes it.
        day.performClick();
        assertFalse(Screens.popup().isShowing());

        Screens.click(home.findViewById(R.id.tv_zuo));
        // The left arrow moves back one month; the title is formatted with a zero-padded month, as
        // in 2020年01月.
        assertEquals(String.format("%d年%02d月", lastMonth.getYear(), lastMonth.getMonthValue()), Screens.text(home, R.id.tv_month_day));
        TestServer.waitFor(() -> { // taps until the month's marks have come (no "未读书" at once)
            int toasts = shadowOf(app).getShownToasts().size();
            tapDay(calendar, lastMonth.atDay(10));
            return shadowOf(app).getShownToasts().size() == toasts;
        });
        TestServer.waitFor(() -> "打卡未读书".equals(Screens.toast()));
        // Day 11 has no check-in and answers at once.
        tapDay(calendar, lastMonth.atDay(11));
        assertEquals("未读书", Screens.toast());

        // This pages back one month at a time until January 2020, the earliest month reachable.
        while (!Screens.text(home, R.id.tv_month_day).equals("2020年01月")) {
            home.findViewById(R.id.tv_zuo).performClick();
        }
        // One more step back from January 2020 is refused with a toast.
        home.findViewById(R.id.tv_zuo).performClick();
        assertEquals("已经到底了", Screens.toast());
    }

    /**
     * B3: a recent book's icon opens its session at once when it is running, after the server's
     * yes otherwise, and offers to read a finished book again; without the location, nothing.
     */
    @Test
    public void recentBookContinuesOrStartsItsSessionOrIsReadAgain() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = TestServer.shelve(user, "9787506365437");
        Library.Shelf weicheng = TestServer.shelve(user, "9787020024759");
        Library.Shelf santi = TestServer.shelve(user, "9787536692930");
        // 围城 read to page 359 and treated as finished, which later brings the read-again dialog.
        library.read(user.id, weicheng, 60, 359, "", "clock");
        // a session opened earlier on 活着
        Screens.start(ClockInActivity.class, new Intent(app, ClockInActivity.class).putExtra("bookId", huozhe.bookId));
        TestServer.waitFor(() -> huozhe.bookId.equals(library.activeBook(user.id)));
        MainActivity main = Screens.start(MainActivity.class);
        Screens.answerPermissions(main, PackageManager.PERMISSION_DENIED); // asked as the tab opens
        assertEquals("请授予定位权限！", Screens.toast());
        RecyclerView recent = Screens.fragment(main, HomeFragment_3.class).getView().findViewById(R.id.rcv_zuijin_yuede);
        TestServer.waitFor(() -> recent.getAdapter().getItemCount() == 3);
        Screens.idle();

        // With the location still denied, tapping a book asks again; a second denial starts
        // nothing.
        Screens.click(Screens.row(recent, R.id.tv_bookName, "三体").findViewById(R.id.img));
        Screens.answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals("请授予定位权限！", Screens.toast());
        assertNull(Screens.nextScreen(main));

        Screens.allowLocation();
        Screens.click(Screens.row(recent, R.id.tv_bookName, "三体").findViewById(R.id.img));
        // 三体 has no running session, so the screen comes only after an asynchronous answer; hence
        // awaitScreen rather than nextScreen.
        assertClockIn(Screens.awaitScreen(main), santi.bookId, "三体");
        Screens.click(Screens.row(recent, R.id.tv_bookName, "活着").findViewById(R.id.img)); // running: no question to the server
        assertClockIn(Screens.nextScreen(main), huozhe.bookId, "活着");

        // For a finished book, confirming moves to tab index 2 and resets the shelf record's
        // finished flag and page on the server. No clock-in screen opens.
        Screens.click(Screens.row(recent, R.id.tv_bookName, "围城").findViewById(R.id.img));
        TestServer.waitFor(Screens::dialogShown);
        assertEquals("《围城》已阅读完，是否重新阅读", Screens.dialogText());
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        ViewPager tabs = main.findViewById(R.id.home_viewpager);
        TestServer.waitFor(() -> tabs.getCurrentItem() == 2); // on to the bookshelf
        assertFalse(weicheng.finished);
        assertEquals(0, weicheng.currentPage);
        assertNull(Screens.nextScreen(main));
    }

    /** B4: the message centre, newest first, ten a page, the rest when scrolled to the end. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void messageCentreListsMessagesPageByPage() {
        User user = TestServer.signIn(app, "读者");
        // Twelve messages, 消息1 oldest and 消息12 newest, so one full page of ten and a second page
        // of two.
        for (int i = 1; i <= 12; i++) {
            library.message(user.id, "消息" + i);
        }
        MainActivity main = start();
        Screens.click(Screens.fragment(main, HomeFragment_3.class).getView().findViewById(R.id.iv_in_new_msg));
        NewMsgActivity messages = Screens.follow(main, NewMsgActivity.class);
        RecyclerView list = messages.findViewById(R.id.rcv_new_msg_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        Screens.idle();
        assertEquals("消息12", Screens.text(list.getChildAt(0), R.id.tv_content));
        assertEquals(11, list.getAdapter().getItemCount()); // ten and the load-more footer

        // Scrolling to the footer at position 10 triggers the next page. 12 messages plus the
        // footer gives 13 items.
        list.scrollToPosition(10);
        TestServer.waitFor(() -> {
            Screens.idle();
            return list.getAdapter().getItemCount() == 13;
        });
        list.scrollToPosition(11);
        Screens.idle();
        // Position 11 is the twelfth and oldest message, because the list is newest first.
        assertEquals("消息1", Screens.text(list.findViewHolderForAdapterPosition(11).itemView, R.id.tv_content));
        assertEquals(View.GONE, messages.findViewById(R.id.ll_no_data_ui).getVisibility());
    }

    /** B5: the scan entry asks for the camera first, then opens the scanner for its answer. */
    @Test
    public void scanEntryOpensTheScannerOnceTheCameraIsAllowed() {
        // The returned user is not needed; only the signed-in state matters here.
        TestServer.signIn(app, "读者");
        MainActivity main = start();
        View scan = Screens.fragment(main, HomeFragment_3.class).getView().findViewById(R.id.iv_in_book_add);
        Screens.click(scan);
        // The first tap only requests CAMERA; nothing is started yet.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        Screens.allowCamera();
        Screens.click(scan);
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // A result requested from a support Fragment carries the fragment's index in the high 16
        // bits of the activity's request code. The mask leaves the fragment's own code, 78.
        assertEquals(78, scanner.requestCode & 0xffff);
    }

    /** B6, D1: a text note opens with its text, is not saved blank; a voice note keeps a text too. */
    @Test
    public void textAndVoiceNotesOpenAndAreEdited() {
        User user = TestServer.signIn(app, "读者");
        Note text = note(user, "1", "人是为活着本身而活着");
        // A 5-second wav without sound is stored on the server; the note's content is the stored
        // file's address.
        Note voice = note(user, "2", server.files.store("audio.wav", "audio/wav", TestServer.wav(5, false)));
        // Set on the server's record so the editor shows a 5-second length.
        voice.burningTime = 5;
        MainActivity main = start();
        RecyclerView notes = notes(main, 2);

        Screens.click(row(notes, text));
        MoerTextNoteActivity editor = Screens.follow(main, MoerTextNoteActivity.class);
        EditText field = editor.findViewById(R.id.et_content);
        assertEquals("人是为活着本身而活着", field.getText().toString());
        // Whitespace only counts as blank and is refused with a toast; the editor stays open.
        field.setText("  ");
        Screens.click(editor, R.id.tv_baocun);
        assertEquals("请输入您的笔记", Screens.toast());
        field.setText("活着就是为了活着");
        Screens.click(editor, R.id.tv_baocun);
        TestServer.waitFor(editor::isFinishing);
        assertTrue(ShadowToast.showedToast("保存成功"));
        Screens.returnTo(main, editor);
        // The server's Note object itself changed, so the save went through; the row also shows
        // the new text after returning.
        assertEquals("活着就是为了活着", text.content);
        assertEquals("活着就是为了活着", Screens.text(row(notes, text), R.id.text_biji));

        Screens.click(row(notes, voice));
        editor = Screens.follow(main, MoerTextNoteActivity.class);
        assertEquals("5''", Screens.text(editor.findViewById(R.id.yuyin_biji), R.id.tv_audio_time));
        ((EditText) editor.findViewById(R.id.et_content)).setText("第五章的感想");
        Screens.click(editor, R.id.tv_baocun);
        TestServer.waitFor(editor::isFinishing);
        Screens.returnTo(main, editor);
        // For a voice note the typed text goes to textWord, while content keeps the audio address.
        assertEquals("第五章的感想", voice.textWord);
        assertEquals("第五章的感想", Screens.text(row(notes, voice), R.id.tv_yuyin_to_text));
    }

    /** B6, D2: a note is deleted after the question. */
    @Test
    public void noteIsDeletedAfterAsking() {
        User user = TestServer.signIn(app, "读者");
        note(user, "1", "第一条");
        Note gone = note(user, "1", "第二条");
        MainActivity main = start();
        RecyclerView notes = notes(main, 2);
        // Deleting the second, newer note, so the one left is 第一条.
        Screens.click(row(notes, gone).findViewById(R.id.tv_del_note));
        assertEquals("是否删除？", Screens.dialogText());
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        TestServer.waitFor(() -> notes.getAdapter().getItemCount() == 1);
        assertTrue(ShadowToast.showedToast("删除成功"));
        // The server holds one note as well, not just the adapter.
        assertEquals(1, library.notesOf(user.id).size());
        assertEquals("第一条", Screens.text(notes.getChildAt(0), R.id.text_biji));
    }

    /** B6, D3: a voice note plays from the server; a picture note opens full screen. */
    @Test
    public void voiceNotePlaysAndPictureNoteOpens() {
        User user = TestServer.signIn(app, "读者");
        Note voice = note(user, "2", server.files.store("audio.wav", "audio/wav", TestServer.wav(3, true)));
        Note picture = note(user, "3", server.files.store("icon.png", "image/png", TestServer.qrCode("封面")));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected, so the test can later find the one that is
        // playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers the note's file as a known source, with 3000 ms duration and no preparation
        // delay, so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.content), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = start();
        RecyclerView notes = notes(main, 2);

        Screens.click(row(notes, voice).findViewById(R.id.yuyin_biji));
        MediaPlayer playing = null;
        // This keeps the last player found playing; stays null if none plays.
        for (MediaPlayer player : players) {
            playing = player.isPlaying() ? player : playing;
        }
        assertNotNull("nothing plays", playing);
        assertEquals(DataSource.toDataSource(voice.content), shadowOf(playing).getDataSource());

        Screens.click(row(notes, picture).findViewById(R.id.img_biji));
        Intent viewer = Screens.next(main);
        assertEquals(PhotoListActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets a one-item list holding the picture's address under "data".
        assertEquals(Collections.singletonList(picture.content), viewer.getStringArrayListExtra("data"));
        // Starting the viewer with that intent checks that it opens without error.
        Screens.start(PhotoListActivity.class, viewer);
    }

    /** B6, D4: a silent recording gives no text; one with sound becomes text to correct. */
    @Test
    public void voiceNoteIsTurnedIntoText() {
        User user = TestServer.signIn(app, "读者");
        Note silent = note(user, "2", server.files.store("audio.wav", "audio/wav", TestServer.wav(4, false)));
        Note spoken = note(user, "2", server.files.store("audio.wav", "audio/wav", TestServer.wav(5, true)));
        MainActivity main = start();
        RecyclerView notes = notes(main, 2);

        // The silent 4-second recording yields no text, only a toast.
        Screens.click(row(notes, silent).findViewById(R.id.tv_is_to_str));
        TestServer.waitFor(() -> ShadowToast.showedToast("没有识别到文字"));

        Screens.click(row(notes, spoken).findViewById(R.id.tv_is_to_str));
        Intent next = Screens.awaitScreen(main);
        FileToTextActivity editor = Screens.start(FileToTextActivity.class, next);
        // This is the test server's recognition text for a 5-second recording that has sound
        // throughout.
        assertEquals("一段5.0秒的录音，其中约5.0秒有声音。", Screens.text(editor, R.id.et_content));
        assertEquals(spoken.id, next.getStringExtra("noteId"));
        // The recognised text is also shown in the note's row before any edit.
        assertEquals("一段5.0秒的录音，其中约5.0秒有声音。", Screens.text(row(notes, spoken), R.id.tv_yuyin_to_text));
    }

    /**
     * B6, D5, D6: the picture is downloaded and its text read (here: the QR code in it); the
     * text is corrected, not saved blank, and kept with the note.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureNoteIsReadAndItsTextSaved() {
        User user = TestServer.signIn(app, "读者");
        // The picture is a QR code holding the text, so reading the picture means decoding that
        // code.
        Note picture = note(user, "3", server.files.store("icon.png", "image/png", TestServer.qrCode("第三章：苦难与坚韧")));
        MainActivity main = start();
        RecyclerView notes = notes(main, 1);

        Screens.click(row(notes, picture).findViewById(R.id.tv_is_to_str));
        // The progress dialog is checked right after the tap, before the download and recognition
        // finish.
        assertEquals("正在图片转文字", shadowOf((ProgressDialog) Screens.dialog()).getMessage().toString());
        FileToTextActivity editor = Screens.start(FileToTextActivity.class, Screens.awaitScreen(main));
        EditText field = editor.findViewById(R.id.et_content);
        assertEquals("第三章：苦难与坚韧", field.getText().toString());
        assertEquals("第三章：苦难与坚韧", Screens.text(row(notes, picture), R.id.to_text_content));

        field.setText("");
        Screens.click(editor, R.id.tv_baocun);
        assertEquals("请输入您的笔记", Screens.toast());
        field.setText("第三章：苦难与坚韧（福贵）");
        Screens.click(editor, R.id.tv_baocun);
        TestServer.waitFor(editor::isFinishing);
        assertTrue(ShadowToast.showedToast("保存成功"));
        Screens.returnTo(main, editor);
        assertEquals("第三章：苦难与坚韧（福贵）", picture.textWord);
        assertEquals("第三章：苦难与坚韧（福贵）", Screens.text(row(notes, picture), R.id.to_text_content));
        // Once the note has saved text, its to-text button is hidden.
        assertEquals(View.GONE, row(notes, picture).findViewById(R.id.tv_is_to_str).getVisibility());
    }

    /** B4: a page that fails to come says so in the footer; a tap on it asks again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void messageCentreSaysWhenAPageFailsAndAsksAgain() {
        User user = TestServer.signIn(app, "读者");
        for (int i = 1; i <= 12; i++) {
            library.message(user.id, "消息" + i);
        }
        // The message centre is started on its own here, not through the home tab.
        NewMsgActivity messages = Screens.start(NewMsgActivity.class);
        RecyclerView list = messages.findViewById(R.id.rcv_new_msg_list);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        Screens.idle();
        Screens.nextPageFailsThenComes(list);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 13);
        // The twelfth row, index 11, is the oldest message, 消息1, once the retried page has come.
        assertEquals("消息1", Screens.allRows(list, R.id.tv_content).get(11));
    }

    /** B5 on the older home page: the scan asks for the camera through the page, which then opens the scanner. */
    @Test
    public void olderHomePageOpensTheScannerOnceTheCameraIsAllowed() {
        TestServer.signIn(app, "读者");
        MainActivity main = start();
        // HomeFragment_2 is mounted over the screen because no tab shows it.
        HomeFragment_2 page = new HomeFragment_2();
        host(main, page, 0);
        Screens.click(page.getView().findViewById(R.id.iv_in_book_add));
        Screens.allowCamera();
        // Granting is delivered to the activity, which passes it on to the page; only then is the
        // scanner started.
        Screens.answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** D5 on the older home pages: a picture that can't be downloaded closes the progress and says why. */
    @Test
    public void pictureThatCannotBeDownloadedClosesTheProgress() {
        User user = TestServer.signIn(app, "读者");
        // The address points at a file the server does not have, so the download fails.
        Note picture = note(user, "3", server.url() + "/files/missing.png");
        MainActivity main = start();
        // The same check runs on both older pages, each hosted over the main screen in turn.
        for (Fragment page : Arrays.asList(new HomeFragment(), new HomeFragment_2())) {
            RecyclerView notes = host(main, page, 1);
            // The count is taken before the tap, so a toast left by the previous page does not
            // satisfy the wait.
            int toasts = shadowOf(app).getShownToasts().size();
            Screens.click(row(notes, picture).findViewById(R.id.tv_is_to_str));
            TestServer.waitFor(() -> shadowOf(app).getShownToasts().size() > toasts);
            assertFalse(Screens.dialogShown());
        }
    }

    /** A location fix that fails (as the location service answers here) keeps the place stored before, on each home page. */
    @Test
    public void failedLocationFixKeepsTheStoredPlace() throws Exception {
        TestServer.signIn(app, "读者");
        // A place is stored first, so the test can show that the failed fix leaves it as it was.
        SharedPreferencesUtil.saveData(app, "Longitude", "116.39");
        SharedPreferencesUtil.saveData(app, "cityName", "北京市");
        MainActivity main = start();
        // A fix carrying a connection error code, handed straight to each page's listener.
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_CONNECTION);
        // The current home tab is already added; the two older pages are mounted before their
        // listener is used.
        for (Fragment page : Arrays.asList(Screens.fragment(main, HomeFragment_3.class), new HomeFragment_2(), new HomeFragment())) {
            if (!page.isAdded()) {
                host(main, page, 0);
            }
            // Each page class has to declare its own private field named locationListener, which
            // reflection reads.
            Field listener = page.getClass().getDeclaredField("locationListener");
            listener.setAccessible(true);
            ((AMapLocationListener) listener.get(page)).onLocationChanged(failed);
            assertEquals("116.39", SharedPreferencesUtil.getData(app, "Longitude", ""));
            assertEquals("北京市", SharedPreferencesUtil.getData(app, "cityName", ""));
        }
    }

    // ---- helpers

    /** MainActivity signed in, with the location allowed (the home tab asks for it as it opens). */
    private static MainActivity start() {
        // Location is allowed first; otherwise the home tab's opening request would be denied and
        // toast.
        Screens.allowLocation();
        return Screens.main();
    }

    /** A note of the type on 活着 (put on the shelf), its content a text or a file's address. */
    private Note note(User user, String type, String content) {
        // Notes are always on 活着, which is put on the shelf only when the user does not have it
        // yet, so repeated calls make no duplicate.
        Library.Book book = library.byIsbn("9787506365437");
        if (library.shelf(user.id, book.id) == null) {
            library.putOnShelf(user.id, book.id);
        }
        return TestServer.note(user, book.id, type, content);
    }

    /** The home tab's latest notes, once this many have come. */
    private static RecyclerView notes(MainActivity main, int count) {
        return notes(Screens.fragment(main, HomeFragment_3.class).getView(), count);
    }

    /** An older home page (no tab shows it now), put over the screen; its latest notes once this many have come. */
    private static RecyclerView host(MainActivity main, Fragment page, int count) {
        // commitNow makes the page's view exist before its note list is looked up.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return notes(page.getView(), count);
    }

    /**
     * Shared by the home tab and the older pages: finds the latest-notes list in the given view.
     */
    private static RecyclerView notes(View home, int count) {
        RecyclerView notes = home.findViewById(R.id.rcv_zuixin_biji);
        // Idling inside the wait lets layout run between checks. The count must match exactly, so
        // extra rows also keep waiting.
        TestServer.waitFor(() -> {
            Screens.idle();
            return notes.getChildCount() == count;
        });
        return notes;
    }

    /** The row showing the note (the newest first, as the server sends them). */
    private View row(RecyclerView notes, Note note) {
        Screens.idle();
        // The adapter position is the note's index in the server's list, which relies on the app
        // showing notes in the server's order. findViewHolderForAdapterPosition gives null for a
        // row that is not laid out.
        return notes.findViewHolderForAdapterPosition(library.notesOf(note.userId).indexOf(note)).itemView;
    }

    /** A tap in the middle of the day's cell (weeks from Sunday, under a row of weekday names). */
    private static void tapDay(CalendarView calendar, LocalDate day) {
        // getValue is 1 for Monday through 7 for Sunday, so % 7 puts Sunday in column 0. For a
        // month starting on Wednesday (3), day 10 is cell 3 + 9 = 12, that is column 5 in row 1.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        // The weekday row is taken as 28 dp, turned into pixels with the screen density.
        float header = 28 * calendar.getResources().getDisplayMetrics().density;
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        // The space below the header is split into six week rows. For cell 12 the tap lands 1.5
        // row heights below the header, in the centre of column 5.
        float y = header + (calendar.getHeight() - header) / 6 * (cell / 7 + 0.5f);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place form a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle();
    }

    /**
     * Checks that the started screen is the clock-in screen for the expected book id and name.
     */
    private static void assertClockIn(Intent intent, String bookId, String bookName) {
        assertEquals(ClockInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bookId, intent.getStringExtra("bookId"));
        assertEquals(bookName, intent.getStringExtra("bookName"));
    }
}
