/*
 * Robolectric tests that drive the reading session screen end to end against a test server: each
 * test signs a user in, shelves a book by ISBN, opens the main screen and taps the book among the
 * home tab's recent books. The checks span the screen's views, toasts and dialogs, the timing
 * values kept in shared preferences ("lastTime", "puseTime", "isPuseReading") and what the
 * server's Library area recorded. Time is simulated: elapsed reading is faked by moving those
 * preference timestamps back, and clock ticks come from advancing the main looper one second at a
 * time. The helpers open(), comeBackLater(), pass() and endPopup() carry the shared steps, and
 * open() must run before any step that needs the session screen.
 */
package com.cysarix.dushu.jobs;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.home.ClockInActivity;
import com.cysarix.dushu.ui.activity.home.ShareReadingActivity;
import com.cysarix.dushu.ui.fragment.HomeFragment_3;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import dushu.server.Library;
import dushu.server.Note;
import dushu.server.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1–C8: the reading session (ClockInActivity), reached from the home tab's recent books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeReadingJobsTest {

    /**
     * One minute in milliseconds, the unit of the "lastTime" and "puseTime" values the tests shift
     * back.
     */
    private static final long MINUTE = 60_000;

    /**
     * Gives each test a fresh start, so preferences and server state from one test do not leak
     * into the next.
     */
    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server-side library that the assertions read back: active book, minutes, records,
     * check-ins and notes.
     */
    private final Library library = TestServer.get().area(Library.class);

    /** The home tab asks for the location as it opens. */
    @Before
    public void allowLocation() {
        // Runs before every test, because the home tab asks for the location while it opens and
        // would otherwise block the flow.
        Screens.allowLocation();
    }

    /**
     * C1: a session starts with its clock ticking; reopened later it goes on from the kept start;
     * a second book while one runs gets the running one's name (code 102) and leads back to it.
     */
    @Test
    public void sessionStartsTicksReopensAndPointsToTheRunningBook() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = TestServer.shelve(user, "9787506365437");
        Library.Shelf weicheng = TestServer.shelve(user, "9787020024759");
        MainActivity main = Screens.main();
        ClockInActivity clock = open(main, "活着");
        assertEquals("活着", Screens.text(clock, R.id.tv_bookName));
        // Opening the session marks the book as active on the server.
        assertEquals(huozhe.bookId, library.activeBook(user.id));
        // The kept start time; a positive value shows that a session is running.
        long started = pref("lastTime");
        assertTrue(started > 0);
        pass(3);
        int seconds = Integer.parseInt(Screens.text(clock, R.id.tv_second));
        // Three looper seconds were passed, and the tick may fall one second either side, so 3 or
        // 4 is accepted.
        assertTrue(String.valueOf(seconds), seconds >= 3 && seconds <= 4);

        // back on the home tab, an hour later the book shows as running and opens straight away
        ClockInActivity again = comeBackLater(main, clock, "活着", 65);
        pass(1);
        // 65 minutes moved back plus one second: 65 min = 1 h 5 min, so the hour field shows "01"
        // and the minute field "05".
        assertEquals("01", Screens.text(again, R.id.tv_time));
        assertEquals("05", Screens.text(again, R.id.tv_branch));
        // Reopening keeps the shifted start instead of writing a new one, so the preference still
        // equals the first start minus 65 minutes.
        assertEquals(started - 65 * MINUTE, pref("lastTime"));

        ClockInActivity other = open(main, "围城");
        TestServer.waitFor(Screens::dialogShown);
        // The screen for the second book shows a prompt that names the running book instead of
        // starting a new session.
        assertEquals("正在阅读《活着》，是否去查看？", Screens.dialogText());
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_cancel));
        assertTrue(other.isFinishing());
        // Cancelling only closes the second screen; the first book stays active.
        assertEquals(huozhe.bookId, library.activeBook(user.id));

        other = open(main, "围城");
        TestServer.waitFor(Screens::dialogShown);
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        assertTrue(other.isFinishing());
        Intent running = Screens.next(other);
        assertEquals(ClockInActivity.class.getName(), running.getComponent().getClassName());
        // Confirming opens the session screen again for the running book, not for the one tapped.
        assertEquals(huozhe.bookId, running.getStringExtra("bookId"));
        // The second book was never started, so its last-read time is still 0.
        assertEquals(0, weicheng.lastReadAt);
    }

    /** C2: a pause stops the clock; the paused time, also of a pause still on, is left out of the minutes sent. */
    @Test
    public void pausedTimeIsNotCounted() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = TestServer.shelve(user, "9787506365437");
        MainActivity main = Screens.main();
        // The session started 30 minutes ago.
        ClockInActivity clock = comeBackLater(main, open(main, "活着"), "活着", 30);
        ImageView pause = clock.findViewById(R.id.tv_paus_reading);

        Screens.click(pause);
        assertEquals(R.mipmap.play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        // The pause state is kept in preferences alongside the pause start in "puseTime".
        assertTrue((Boolean) SharedPreferencesUtil.getData(app, "isPuseReading", false));
        String frozen = Screens.text(clock, R.id.tv_second);
        pass(5);
        // While paused, looper time passes but the seconds field does not change.
        assertEquals(frozen, Screens.text(clock, R.id.tv_second));

        // it has been paused for 10 minutes
        SharedPreferencesUtil.saveData(app, "puseTime", pref("puseTime") - 10 * MINUTE);
        Screens.click(pause);
        assertEquals(R.mipmap.stop, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pass(1);
        // 30 minutes elapsed minus 10 paused leaves 20 in the minutes field.
        assertEquals("20", Screens.text(clock, R.id.tv_branch));

        // paused again, for 5 minutes, and ended so
        Screens.click(pause);
        // The second pause is still on when the session ends; it is shifted back 5 minutes so that
        // it counts.
        SharedPreferencesUtil.saveData(app, "puseTime", pref("puseTime") - 5 * MINUTE);
        PopupWindow end = endPopup(clock);
        ((EditText) end.getContentView().findViewById(R.id.et_new_page)).setText("40");
        Screens.click(end.getContentView().findViewById(R.id.tv_tijiao));
        TestServer.waitFor(clock::isFinishing);
        assertTrue(ShadowToast.showedToast("恭喜您本次阅读超过15分钟,继续加油哦"));
        // 30 elapsed − 10 − 5 paused = 15 minutes sent, which also triggers the 15-minute toast.
        assertEquals(15, library.minutes(user.id, huozhe.bookId));
    }

    /**
     * C3: the end asks for the page reached (not past the book's last page), keeps the thoughts,
     * checks in today and closes the session; home shows the new progress.
     */
    @Test
    public void endRecordsPagesAndThoughts() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = TestServer.shelve(user, "9787506365437");
        MainActivity main = Screens.main();
        ClockInActivity clock = open(main, "活着");
        PopupWindow end = endPopup(clock);
        View card = end.getContentView();
        // The old page is 0 because the book was just shelved.
        assertEquals("0", Screens.text(card, R.id.tv_old_page));
        EditText page = card.findViewById(R.id.et_new_page);
        // The hint carries the book's page count, 191, which bounds the page entry below.
        assertEquals("本书共191页", page.getHint().toString());

        Screens.click(card.findViewById(R.id.tv_tijiao));
        // An empty page field is refused with a toast, and the popup stays open.
        assertEquals("请输出已经看了多少页", Screens.toast());
        page.setText("192");
        Screens.click(card.findViewById(R.id.tv_tijiao));
        // 192 is one past the last page, so it is refused.
        assertEquals("阅读页数不能大于本数总页数", Screens.toast());

        page.setText("120");
        ((EditText) card.findViewById(R.id.et_xinde_content)).setText("福贵的一生");
        Screens.click(card.findViewById(R.id.tv_tijiao));
        TestServer.waitFor(clock::isFinishing);
        assertTrue(ShadowToast.showedToast("您已结束读书"));
        // An ordinary end opens no further screen; only reaching the last page leads on to the
        // share card (see C8).
        assertNull(Screens.nextScreen(clock));
        assertNull(library.activeBook(user.id));
        assertEquals(120, huozhe.currentPage);
        Library.Record record = library.recordsOf(user.id).get(0);
        assertEquals("福贵的一生", record.thoughts);
        assertEquals(Library.CheckIn.READ, library.checkInDays(user.id).get(LocalDate.now()));
        // Ending clears the kept start back to 0, so no session counts as running.
        assertEquals(0L, pref("lastTime"));

        View home = Screens.fragment(main, HomeFragment_3.class).getView();
        // Progress is 120/191 ≈ 0.628, shown as 62%, so the percentage is cut down rather than
        // rounded.
        TestServer.waitFor(() -> Screens.text(Screens.row(home.findViewById(R.id.rcv_zuijin_yuede), R.id.tv_bookName, "活着"), R.id.id_jindu).equals("已阅读62%"));
        // One check-in day gives a streak of 1.
        assertEquals("1", Screens.text(home, R.id.tv_lianxu_daka_day));
    }

    /** C4: "did not read" ends the session with today checked in and nothing read. */
    @Test
    public void endWithoutReadingChecksInOnly() {
        User user = TestServer.signIn(app, "读者");
        TestServer.shelve(user, "9787506365437");
        MainActivity main = Screens.main();
        ClockInActivity clock = open(main, "活着");
        Screens.click(clock, R.id.tv_end_reading_2);
        // Ending without reading asks for confirmation first.
        assertEquals("确定本次未读书，直接结束吗？", Screens.dialogText());
        Screens.click(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        TestServer.waitFor(clock::isFinishing);
        assertNull(library.activeBook(user.id));
        assertEquals(Library.CheckIn.NOT_READ, library.checkInDays(user.id).get(LocalDate.now()));
        // No reading record is written, only the check-in.
        assertTrue(library.recordsOf(user.id).isEmpty());
        assertEquals(0L, pref("lastTime"));
        View home = Screens.fragment(main, HomeFragment_3.class).getView();
        TestServer.waitFor(() -> Screens.text(home, R.id.tv_lianxu_daka_day).equals("1"));
    }

    /** C5: a text note of at least two characters joins the book's notes and the home tab's. */
    @Test
    public void textNoteIsAddedToTheSessionAndHome() {
        User user = TestServer.signIn(app, "读者");
        TestServer.shelve(user, "9787506365437");
        MainActivity main = Screens.main();
        ClockInActivity clock = open(main, "活着");
        EditText field = clock.findViewById(R.id.et_note_content);
        // One character surrounded by spaces is refused, so the spaces do not count toward the
        // two-character minimum.
        field.setText(" 好 ");
        Screens.click(clock, R.id.tv_add_note);
        assertEquals("请输入笔记内容,最少两个字,最多200字", Screens.toast());

        field.setText("活着本身就是意义");
        Screens.click(clock, R.id.tv_add_note);
        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        TestServer.waitFor(() -> notes.getChildCount() == 1);
        Screens.idle();
        assertTrue(ShadowToast.showedToast("添加成功"));
        // After a successful add, the input field is cleared.
        assertEquals("", field.getText().toString());
        assertEquals("活着本身就是意义", Screens.text(notes.getChildAt(0), R.id.text_biji));
        assertEquals("活着本身就是意义", library.notesOf(user.id).get(0).content);
        RecyclerView homeNotes = Screens.fragment(main, HomeFragment_3.class).getView().findViewById(R.id.rcv_zuixin_biji);
        // The home tab's latest-notes list picks up the new note as well.
        TestServer.waitFor(() -> homeNotes.getChildCount() == 1);
    }

    /** C6: a picture from the gallery becomes a picture note; the server serves it back. */
    @Test
    public void photoNoteFromTheGalleryIsUploaded() throws Exception {
        User user = TestServer.signIn(app, "读者");
        TestServer.shelve(user, "9787506365437");
        MainActivity main = Screens.main();
        ClockInActivity clock = open(main, "活着");
        Screens.click(clock, R.id.iv_to_pic_note);
        // A few arbitrary bytes, compared byte for byte after download; their content does not
        // matter to the app.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The gallery is asked for with ACTION_PICK; the helper then returns these bytes as the
        // chosen picture.
        assertEquals(Intent.ACTION_PICK, Screens.pickPicture(clock, photo).getAction());

        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        TestServer.waitFor(() -> notes.getChildCount() == 1);
        Screens.idle();
        assertEquals(View.VISIBLE, notes.getChildAt(0).findViewById(R.id.img_biji).getVisibility());
        Note note = library.notesOf(user.id).get(0);
        // Picture notes are stored with type "3".
        assertEquals("3", note.type);
        // The note's content is a URL, and downloading it returns exactly the uploaded bytes.
        assertArrayEquals(photo, TestServer.download(note.content));
    }

    /**
     * C7: without the microphone allowed nothing records; a recording under 4 s is refused; a
     * longer one is uploaded as a voice note of its length (a WAV file on the server).
     */
    @Test
    public void voiceNoteIsRecordedAndUploaded() throws Exception {
        User user = TestServer.signIn(app, "读者");
        TestServer.shelve(user, "9787506365437");
        MainActivity main = Screens.main();
        ClockInActivity clock = open(main, "活着");
        Screens.click(clock, R.id.miv_audio);
        PermissionActivity asking = Screens.follow(clock, PermissionActivity.class);
        // A denied microphone permission ends in a toast, and no recording starts.
        Screens.answerPermissions(asking, PackageManager.PERMISSION_DENIED);
        pass(1);
        assertEquals("请同意录音权限", Screens.toast());

        // Grants the microphone for the rest of the test.
        Screens.microphone();
        Screens.click(clock, R.id.miv_audio);
        PopupWindow recorder = Screens.popup();
        assertTrue(recorder.isShowing());
        Screens.click(recorder.getContentView().findViewById(R.id.tv_end_audio));
        // Stopping at once gives a recording under 4 s, which is refused and closes the recorder
        // popup.
        TestServer.waitFor(() -> ShadowToast.showedToast("录音过短,请重新录制"));
        assertFalse(recorder.isShowing());

        Screens.click(clock, R.id.miv_audio);
        // Waits 4.2 s of real time so that the recording passes the 4 s minimum; advancing the
        // looper alone is not used here.
        Thread.sleep(4200);
        pass(1);
        // The length display still reads under ten seconds.
        assertTrue(Screens.text(recorder.getContentView(), R.id.tv_audio_time).startsWith("00:0"));
        Screens.click(recorder.getContentView().findViewById(R.id.tv_end_audio));
        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        TestServer.waitFor(() -> notes.getChildCount() == 1);
        Screens.idle();
        assertTrue(ShadowToast.showedToast("上传语音成功"));
        Note note = library.notesOf(user.id).get(0);
        // Voice notes are stored with type "2", and burningTime holds their length in seconds.
        assertEquals("2", note.type);
        assertTrue(note.burningTime >= 4);
        byte[] wav = TestServer.download(note.content);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // A size floor for the file: a 44-byte header plus 32000 bytes per second, less 6144 bytes
        // of slack. For example, 4 s must give more than 44 + 128000 − 6144 = 121900 bytes.
        assertTrue(wav.length > 44 + note.burningTime * 32000 - 3072 * 2);
        // The list row shows the length followed by two apostrophes, e.g. "4''".
        assertEquals(note.burningTime + "''", Screens.text(notes.getChildAt(0), R.id.tv_audio_time));
    }

    /** C8: reading a book to its last page opens the share card; sharing needs WeChat. */
    @Test
    public void finishingABookOpensTheShareCard() {
        User user = TestServer.signIn(app, "读者");
        // The nickname is set on the server user, so the share card can show it.
        user.nickname = "小明";
        TestServer.shelve(user, "9787506365437");
        MainActivity main = Screens.main();
        // The session started 85 minutes ago.
        ClockInActivity clock = comeBackLater(main, open(main, "活着"), "活着", 85);
        PopupWindow end = endPopup(clock);
        ((EditText) end.getContentView().findViewById(R.id.et_new_page)).setText("191");
        ((EditText) end.getContentView().findViewById(R.id.et_xinde_content)).setText("活着是为了活着本身");
        Screens.click(end.getContentView().findViewById(R.id.tv_tijiao));
        TestServer.waitFor(clock::isFinishing);
        // 85 minutes is past an hour, so the hour toast shows instead of the 15-minute one.
        assertTrue(ShadowToast.showedToast("恭喜您本次阅读超过1小时,继续加油哦"));

        ShareReadingActivity share = Screens.follow(clock, ShareReadingActivity.class);
        TestServer.waitFor(() -> Screens.text(share, R.id.tv_user_name).equals("小明"));
        // 85 minutes reads as 1 hour 25 minutes; this is the user's first finished book.
        assertTrue(Screens.text(share, R.id.tv_content).startsWith("又是愉快的1小时25分钟,打卡完成了\n我的第1本书《活着》。"));
        assertEquals("活着是为了活着本身", Screens.text(share, R.id.et_content_1));
        assertNotNull(((ImageView) share.findViewById(R.id.iv_qr_code)).getDrawable());
        Screens.click(share, R.id.tv_haoyou_share);
        // Sharing to a friend fails with a toast because WeChat is not installed in the test
        // environment.
        assertEquals("您还没有安装微信", Screens.toast());
    }

    /**
     * C5, C6: a page of notes that fails to come says so in the footer (a tap asks again); a
     * picture note that can't be downloaded for its text closes the progress and says why.
     */
    @Test
    public void failedNotesPageAndPictureDownloadAreReported() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = TestServer.shelve(user, "9787506365437");
        // Eleven text notes plus one picture note make twelve on the server.
        for (int i = 1; i <= 11; i++) {
            TestServer.note(user, huozhe.bookId, "1", "第" + i + "条");
        }
        // The picture note points at a file that does not exist on the server, so its download
        // fails.
        TestServer.note(user, huozhe.bookId, "3", TestServer.get().url() + "/files/missing.png"); // the newest, first
        ClockInActivity clock = open(Screens.main(), "活着");
        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        TestServer.waitFor(() -> notes.getChildCount() > 0);
        Screens.idle();
        // The next page of notes first fails and shows so in the footer; the helper then taps the
        // footer so the page comes.
        Screens.nextPageFailsThenComes(notes);
        // Thirteen items: the twelve notes plus the footer.
        TestServer.waitFor(() -> notes.getAdapter().getItemCount() == 13);
        // The oldest note only appears once the second page has arrived.
        assertTrue(Screens.allRows(notes, R.id.text_biji).contains("第1条"));

        // Counts the toasts so far, so that only a new one is detected.
        int toasts = shadowOf(app).getShownToasts().size();
        // Position 0 is the newest note, the picture; tapping it asks for its text, which needs
        // the failing download.
        Screens.click(notes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_is_to_str));
        TestServer.waitFor(() -> shadowOf(app).getShownToasts().size() > toasts);
        // The failure toasts and closes the progress, leaving no dialog open.
        assertFalse(Screens.dialogShown());
    }

    // ---- helpers

    /** Taps the book's icon among the home tab's recent books and opens the session screen it leads to. */
    private ClockInActivity open(MainActivity main, String title) {
        // The waits re-find views from this list, because the recent books load asynchronously.
        RecyclerView recent = Screens.fragment(main, HomeFragment_3.class).getView().findViewById(R.id.rcv_zuijin_yuede);
        TestServer.waitFor(() -> {
            // Idles on each check so that pending server responses can fill the list.
            Screens.idle();
            return Screens.texts(recent, R.id.tv_bookName).contains(title);
        });
        Screens.click(Screens.row(recent, R.id.tv_bookName, title).findViewById(R.id.img));
        // Starts the activity from the intent the tap produced.
        ClockInActivity clock = Screens.start(ClockInActivity.class, Screens.awaitScreen(main));
        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        // The screen is ready when the notes list has an adapter, or when the running-book prompt
        // took its place (the second-book case in C1).
        TestServer.waitFor(() -> notes.getAdapter() != null || Screens.dialogShown());
        return clock;
    }

    /** Leaves the session screen for the home tab and opens the book again minutes later (the clock's start moved back). */
    private ClockInActivity comeBackLater(MainActivity main, ClockInActivity clock, String title, int minutes) {
        // Going back finishes the screen but keeps the kept start, so the session keeps running.
        Screens.click(clock, R.id.iv_back);
        assertTrue(clock.isFinishing());
        // Moving the kept start back makes the given minutes seem to have passed without waiting.
        SharedPreferencesUtil.saveData(app, "lastTime", pref("lastTime") - minutes * MINUTE);
        return open(main, title);
    }

    /** Lets the seconds pass on the main looper's clock (the reading clock ticks on it). */
    private static void pass(int seconds) {
        // Steps one second per iteration so that each one-second tick of the reading clock runs in
        // turn.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Taps the end button and returns the end popup, already checked to be showing.
     */
    private PopupWindow endPopup(ClockInActivity clock) {
        Screens.click(clock, R.id.tv_end_reading);
        PopupWindow popup = Screens.popup();
        assertTrue(popup.isShowing());
        return popup;
    }

    private long pref(String key) {
        // Read as a Long with a default of 0, so a missing key reads as 0.
        return (Long) SharedPreferencesUtil.getData(app, key, 0L);
    }
}
