/*
 * Drives the me tab's notepad and back-fill reading screens under Robolectric against the
 * in-process test server, and checks both what the screens show and what the server then holds.
 * Each test signs a user in, seeds server data if it needs any, then opens a screen through the
 * helpers. The screens load their lists when opened, so seeding has to come before opening. The
 * helpers lay lists out before reading rows, and they run the main looper so asynchronous replies
 * and toasts arrive. Recording length is set by how long `record` idles the main looper, because
 * the instrumented screens time recordings with the Robolectric clock.
 */
package com.cysarix.dushu.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.home.ShareReadingActivity;
import com.cysarix.dushu.ui.activity.me.BuLuActivity;
import com.cysarix.dushu.ui.activity.me.BuLuBookInfoActivity;
import com.cysarix.dushu.ui.activity.me.FileToTextNotepadActivity;
import com.cysarix.dushu.ui.activity.me.MoerTextNotepadActivity;
import com.cysarix.dushu.ui.activity.me.NotepadActivity;
import com.evletor.library.ui.PhotoListActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dushu.server.DuShuServer;
import dushu.server.Library;
import dushu.server.Note;
import dushu.server.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notepad (I13–I16) and back-filled reading (I21), reached from the me tab. The two screens
 * that record time their recordings with System.currentTimeMillis: instrumented, they read
 * Robolectric's clock, so a recording lasts as long as the test idles the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.cysarix.dushu.ui.activity.me.NotepadActivity",
        "com.cysarix.dushu.ui.activity.me.BuLuBookInfoActivity"})
public class MeNotesJobsTest {

    // The rule from Screens.freshStart wraps every test, so no test depends on screens or sign-in
    // left behind by another.
    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Context app = RuntimeEnvironment.getApplication();
    // This is the shared test server; tests read and change its lists (notepad, files, Library)
    // directly, and the app sees those changes on its next fetch.
    private final DuShuServer server = TestServer.get();

    /** The me tab's notepad. */
    private static NotepadActivity openNotepad() {
        // Starts from the me tab: the notepad entry there opens NotepadActivity, which is followed
        // as the next started activity.
        MainActivity main = Screens.tab(R.id.me_button);
        Screens.click(main, R.id.tv_in_jishiben);
        NotepadActivity notepad = Screens.follow(main, NotepadActivity.class);
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);
        // The adapter is set only when the first list load completes, so returning earlier would
        // let callers count rows of a list that has not loaded yet.
        TestServer.waitFor(() -> list.getAdapter() != null);
        return notepad;
    }

    /** The notes the list shows, once laid out (its load-more row left out). */
    private static int entries(RecyclerView list) {
        // The list must be laid out before row views exist. Idling then runs pending main-looper
        // work, so the count reflects the latest data.
        Screens.layOut(list);
        Screens.idle();
        // Only rows carrying a note date view are counted, which leaves out the load-more footer.
        // For example, one note plus the footer counts as 1.
        return Screens.allRows(list, R.id.tv_note_date).size();
    }

    /** The list's row at position, laid out. */
    private static View row(Activity screen, int listId, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // layOut call comes first. A position past the end still fails here with a
        // NullPointerException.
        return Screens.layOut(screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the screen's record button, speaks into the microphone for this many seconds of the
     * clock, and ends the recording in its dialog.
     */
    private void record(Activity screen, int recordButton, int seconds) {
        Screens.click(screen, recordButton);
        // The recording popup has to be open before the clock moves, or the idle below would time
        // nothing.
        PopupWindow dialog = Screens.popup();
        assertTrue(dialog.isShowing());
        // Advancing the main looper's clock by this many seconds is the recording's length. The
        // tests show 2 or 3 seconds rejected as too short and 4 or 5 seconds accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        dialog.getContentView().findViewById(R.id.tv_end_audio).performClick();
        // Idling lets the upload or the too-short toast be posted before the caller waits on it.
        Screens.idle();
    }

    /** A memo of the user as the server keeps it: a text, or a stored file's URL. */
    private Note memo(User user, String type, String content) {
        // The note has no book id, which marks it as a plain memo and not a book note. It has to
        // be added before openNotepad, since the list is fetched when the screen opens. Type
        // strings used here: "1" text, "2" picture, "3" voice.
        Note note = new Note(server.newId(), user.id, null, type, content);
        server.notepad.add(note);
        return note;
    }

    @Test
    public void notepadListsAndAddsATextEntry() {
        User user = TestServer.signIn(app, "记事者");
        NotepadActivity notepad = openNotepad();
        assertEquals(View.VISIBLE, notepad.findViewById(R.id.ll_no_data_ui).getVisibility());

        Screens.click(notepad, R.id.tv_add_notepad);
        View box = Screens.popup().getContentView();
        // Submitting with the box still empty must only toast and send nothing.
        box.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请输入记事本内容", Screens.toast());

        ((EditText) box.findViewById(R.id.et_notepad_content)).setText("  买两本新书  ");
        box.findViewById(R.id.tv_tijiao).performClick();
        TestServer.waitFor(() -> "添加成功".equals(Screens.toast()));
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);
        TestServer.waitFor(() -> entries(list) == 1);
        assertEquals(View.GONE, notepad.findViewById(R.id.ll_no_data_ui).getVisibility());
        assertEquals("买两本新书", Screens.text(row(notepad, R.id.rcv_notepad_list, 0), R.id.text_biji));
        // The newest server note is the one just added, since notepad.add appends at the end.
        Note kept = server.notepad.get(server.notepad.size() - 1);
        assertEquals(user.id, kept.userId);
        assertEquals("1", kept.type);
    }

    @Test
    public void notepadAddsAPhotoEntry() throws Exception {
        User user = TestServer.signIn(app, "拍照者");
        NotepadActivity notepad = openNotepad();
        // The bytes are checked unchanged after download at the end of the test, so the upload
        // must carry them byte for byte.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7, 7, 7};

        Screens.click(notepad, R.id.tv_add_pic);
        Screens.pickPicture(notepad, photo);
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);
        TestServer.waitFor(() -> entries(list) == 1);

        View entry = row(notepad, R.id.rcv_notepad_list, 0);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.img_biji).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.tv_is_to_str).getVisibility());
        Note kept = server.notepad.get(server.notepad.size() - 1);
        assertEquals(user.id, kept.userId);
        assertEquals("2", kept.type);
        // kept.content holds the stored file's URL, and downloading it must give back exactly the
        // picked bytes.
        assertArrayEquals(photo, TestServer.download(kept.content));
    }

    @Test
    public void notepadRecordsAVoiceEntryOfFourSecondsOrMore() {
        User user = TestServer.signIn(app, "录音者");
        NotepadActivity notepad = openNotepad();
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);

        // microphone refused
        Screens.click(notepad, R.id.tv_add_audio);
        // Tapping record without the permission first opens the permission screen; it is answered
        // with a denial.
        Activity asking = Screens.follow(notepad, PermissionActivity.class);
        Screens.answerPermissions(asking, PackageManager.PERMISSION_DENIED);
        // One second of clock lets the denial reach the notepad, which then toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请同意录音权限", Screens.toast());

        Screens.microphone();
        // The count taken before the short recording shows that a rejected recording adds no note
        // on the server.
        int before = server.notepad.size();
        record(notepad, R.id.tv_add_audio, 3);
        TestServer.waitFor(() -> "录音过短,请重新录制".equals(Screens.toast()));
        assertEquals(before, server.notepad.size());

        record(notepad, R.id.tv_add_audio, 5);
        TestServer.waitFor(() -> "上传语音成功".equals(Screens.toast()));
        TestServer.waitFor(() -> entries(list) == 1);
        View entry = row(notepad, R.id.rcv_notepad_list, 0);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.yuyin_biji).getVisibility());
        // The voice row shows its length in seconds followed by two apostrophes: 5 seconds gives
        // "5''", matching burningTime.
        assertEquals("5''", Screens.text(entry, R.id.tv_audio_time));
        Note kept = server.notepad.get(server.notepad.size() - 1);
        assertEquals("3", kept.type);
        assertEquals(5, kept.burningTime);
    }

    @Test
    public void notepadEntryIsEditedAndDeleted() {
        User user = TestServer.signIn(app, "改写者");
        Note first = memo(user, "1", "周末去图书馆");
        Note second = memo(user, "1", "还书");
        NotepadActivity notepad = openNotepad();
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);
        // The list shows the newest note first, so the second memo sits at position 0 and the
        // first at position 1.
        assertEquals(2, entries(list));

        // the older entry is second: open it, save it blank, then with new text
        Screens.click(row(notepad, R.id.rcv_notepad_list, 1));
        MoerTextNotepadActivity edit = Screens.follow(notepad, MoerTextNotepadActivity.class);
        EditText text = edit.findViewById(R.id.et_content);
        assertEquals("周末去图书馆", text.getText().toString());
        // A note of only spaces counts as blank and is refused with a toast.
        text.setText("  ");
        Screens.click(edit, R.id.tv_baocun);
        assertEquals("请输入您的笔记", Screens.toast());
        text.setText("周六上午去图书馆");
        Screens.click(edit, R.id.tv_baocun);
        TestServer.waitFor(() -> "保存成功".equals(Screens.toast()));
        Screens.returnTo(notepad, edit);
        assertEquals("周六上午去图书馆", Screens.text(row(notepad, R.id.rcv_notepad_list, 1), R.id.text_biji));
        // The server edits the same Note object the test holds, so its content can be checked in
        // place.
        assertEquals("周六上午去图书馆", first.content);

        // delete the newer one, after "是否删除？"
        Screens.click(row(notepad, R.id.rcv_notepad_list, 0).findViewById(R.id.tv_del_note));
        assertEquals("是否删除？", Screens.dialogText());
        // Confirming the prompt sends the delete. Only the chosen note leaves the server list, as
        // the two checks after it show.
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        TestServer.waitFor(() -> "删除成功".equals(Screens.toast()));
        assertEquals(1, entries(list));
        assertFalse(server.notepad.contains(second));
        assertTrue(server.notepad.contains(first));
    }

    @Test
    public void notepadEntryIsPlayedViewedAndTurnedIntoText() {
        User user = TestServer.signIn(app, "转写者");
        String picture = server.files.store("icon.png", "image/png", TestServer.qrCode("书单：红楼梦"));
        Note photo = memo(user, "2", picture);
        // The three notes are added photo, silence, voice, so the list shows them as voice at 0,
        // silence at 1 and photo at 2.
        Note silence = memo(user, "3", server.files.store("audio.wav", "audio/mpeg", TestServer.wav(1, false)));
        silence.burningTime = 4;
        Note voice = memo(user, "3", server.files.store("audio.wav", "audio/mpeg", TestServer.wav(1, true)));
        voice.burningTime = 6;
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so the one started by the tap can be
        // found afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // ShadowMediaPlayer needs MediaInfo registered for a data source before it will play it.
        // Here that is a duration of 6000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.content), new ShadowMediaPlayer.MediaInfo(6000, 0));
        NotepadActivity notepad = openNotepad();
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);
        assertEquals(3, entries(list));

        // play the voice entry (first, the newest)
        Screens.click(row(notepad, R.id.rcv_notepad_list, 0).findViewById(R.id.yuyin_biji));
        // The most recently created player belongs to the tap just made.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(voice.content), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // into text: the recording's text, corrected and saved
        Screens.click(row(notepad, R.id.rcv_notepad_list, 0).findViewById(R.id.tv_is_to_str));
        // Transcription runs against the server before the text screen starts, so the test waits
        // until an activity has been started.
        TestServer.waitFor(() -> shadowOf(notepad).peekNextStartedActivity() != null);
        FileToTextNotepadActivity words = Screens.follow(notepad, FileToTextNotepadActivity.class);
        EditText text = words.findViewById(R.id.et_content);
        // TestServer.wav(1, true) holds one second of sound, and the recognised text must begin
        // with this phrase. The full text is the failure message.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("一段1.0秒的录音"));
        text.setText("今天读了三十页");
        Screens.click(words, R.id.tv_baocun);
        TestServer.waitFor(() -> "保存成功".equals(Screens.toast()));
        Screens.returnTo(notepad, words);
        View voiceRow = row(notepad, R.id.rcv_notepad_list, 0);
        assertEquals("今天读了三十页", Screens.text(voiceRow, R.id.tv_yuyin_to_text));
        // Once a note has saved text, its to-text button is hidden.
        assertEquals(View.GONE, voiceRow.findViewById(R.id.tv_is_to_str).getVisibility());
        assertEquals("今天读了三十页", voice.textWord);

        // a silent recording has no words
        Screens.click(row(notepad, R.id.rcv_notepad_list, 1).findViewById(R.id.tv_is_to_str));
        // TestServer.wav(1, false) holds no speech, so recognition finds nothing and only a toast
        // appears; no screen opens.
        TestServer.waitFor(() -> "没有识别到文字".equals(Screens.toast()));

        // the picture: viewed full size, then read into text
        Screens.click(row(notepad, R.id.rcv_notepad_list, 2).findViewById(R.id.img_biji));
        Intent view = Screens.next(notepad);
        assertEquals(PhotoListActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets the picture's URL as a one-item string list under "data".
        assertEquals(Arrays.asList(picture), view.getStringArrayListExtra("data"));
        Screens.click(row(notepad, R.id.rcv_notepad_list, 2).findViewById(R.id.tv_is_to_str));
        TestServer.waitFor(() -> shadowOf(notepad).peekNextStartedActivity() != null);
        FileToTextNotepadActivity read = Screens.follow(notepad, FileToTextNotepadActivity.class);
        // The stored picture is a QR code, and reading it into text yields exactly the text it
        // encodes.
        assertEquals("书单：红楼梦", ((EditText) read.findViewById(R.id.et_content)).getText().toString());
        Screens.click(read, R.id.tv_baocun);
        TestServer.waitFor(() -> "保存成功".equals(Screens.toast()));
        assertEquals("书单：红楼梦", photo.textWord);
    }

    /** Taps the row's picture-to-text, whose picture is gone: its progress dialog closes, with the error. */
    private static void pictureFailsToDownload(View row) {
        // Clearing earlier toasts makes sure the toast checked below comes from this tap.
        ShadowToast.reset();
        Screens.click(row.findViewById(R.id.tv_is_to_str));
        Dialog progress = Screens.dialog();
        assertTrue(progress instanceof ProgressDialog);
        // The dialog must close on failure as well as on success; otherwise this wait times out.
        TestServer.waitFor(() -> !progress.isShowing());
        // The toast carries the failed request's error, which includes the HTTP status 404.
        assertTrue(Screens.toast(), Screens.toast().contains("404"));
    }

    @Test
    public void pictureThatFailsToDownloadClosesItsDialog() {
        User user = TestServer.signIn(app, "转写失败者");
        // The URL points under the server's files path at a name that was never stored, so
        // downloading it fails.
        memo(user, "2", server.url() + "/files/missing.png");
        pictureFailsToDownload(row(openNotepad(), R.id.rcv_notepad_list, 0));

        // the same on the back-fill screen (a picture note of a book is type 3 there)
        TestServer.note(user, onShelf(user, 0).id, "3", server.url() + "/files/missing.png");
        pictureFailsToDownload(row(openBackfill(user), R.id.rcv_read_note_list, 0));
    }

    /** A book of the catalogue, put on the user's shelf and read up to the page. */
    private Library.Book onShelf(User user, int page) {
        Library library = server.area(Library.class);
        Library.Book book = null;
        for (Library.Book each : library.books) {
            // The book chosen is the first one in the catalogue with more than 100 pages that is
            // not already on this user's shelf. If there is none, book stays null and the next
            // line throws.
            if (each.page > 100 && library.shelf(user.id, each.id) == null) {
                book = each;
                break;
            }
        }
        // putOnShelf returns the shelf entry, and the page set on it is what the back-fill screen
        // shows as the starting page.
        library.putOnShelf(user.id, book.id).currentPage = page;
        return book;
    }

    /** Me tab → 补录 → the book, from the shelf the back-fill screen lists. */
    private BuLuBookInfoActivity openBackfill(User user) {
        MainActivity main = Screens.tab(R.id.me_button);
        Screens.click(main, R.id.tv_in_bulu);
        BuLuActivity books = Screens.follow(main, BuLuActivity.class);
        RecyclerView shelf = books.findViewById(R.id.rcv_book_list);
        TestServer.waitFor(() -> shelf.getAdapter() != null);
        // The first shelf row is opened. Each test puts a single book on the shelf, so that is the
        // book just shelved.
        Screens.click(row(books, R.id.rcv_book_list, 0));
        BuLuBookInfoActivity backfill = Screens.follow(books, BuLuBookInfoActivity.class);
        // The starting page field fills only after the book's details arrive, so a non-empty value
        // means the screen has loaded.
        TestServer.waitFor(() -> Screens.text(backfill, R.id.tv_page_1).length() > 0);
        return backfill;
    }

    /** Drags the wheel of the picker popup up by this many rows. */
    private static void turnWheel(PopupWindow picker, int rows) {
        View wheel = picker.getContentView().findViewById(R.id.pop_wheelView_sex_hw);
        // A negative dy drags upward, by 40 dp per row, scaled by the screen density. For one row
        // at density 1 this gives dy = -40: the finger goes from y 300 to 280, then to 260.
        float dy = -rows * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300 + dy / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
        // A second of clock lets the wheel finish scrolling and settle on a row before the popup
        // is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backfillRecordsTimeAndPagesOfABook() {
        User user = TestServer.signIn(app, "补录者");
        Library.Book book = onShelf(user, 20);
        BuLuBookInfoActivity backfill = openBackfill(user);
        assertEquals(book.title, Screens.text(backfill, R.id.tv_bookName));
        assertEquals("20", Screens.text(backfill, R.id.tv_page_1));
        EditText pages = backfill.findViewById(R.id.tv_page_2);
        assertEquals("共" + book.page + "页", pages.getHint().toString());

        Screens.click(backfill, R.id.tv_bulu);
        // The checks run in a fixed order: hours, then minutes, then pages. Each tap reports only
        // the first thing still missing.
        assertEquals("请选择小时", Screens.toast());
        Screens.click(backfill, R.id.tv_xuanze_h);
        PopupWindow hours = Screens.popup();
        turnWheel(hours, 1);
        Screens.click(hours.getContentView().findViewById(R.id.pop_text_queren_hw));
        // Turning the wheel up by one row selects 1 hour.
        assertEquals("1", Screens.text(backfill, R.id.tv_xuanze_h));
        Screens.click(backfill, R.id.tv_bulu);
        assertEquals("请选择分钟", Screens.toast());
        Screens.click(backfill, R.id.tv_xuanze_m);
        Screens.click(Screens.popup().getContentView().findViewById(R.id.pop_text_queren_hw));
        // The minute popup is confirmed without turning, and that gives 30.
        assertEquals("30", Screens.text(backfill, R.id.tv_xuanze_m));
        Screens.click(backfill, R.id.tv_bulu);
        assertEquals("请输入补录页数", Screens.toast());

        // read to the last page: the book is finished and its share card opens
        pages.setText(String.valueOf(book.page));
        Screens.click(backfill, R.id.tv_bulu);
        TestServer.waitFor(backfill::isFinishing);
        Intent share = Screens.next(backfill);
        assertEquals(ShareReadingActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(book.id, share.getStringExtra("bookId"));
        Library library = server.area(Library.class);
        Library.Record record = library.recordsOf(user.id).get(0);
        // 1 hour plus 30 minutes is stored as 90 minutes.
        assertEquals(90, record.minutes);
        // The record starts from the shelf's current page 20, set by onShelf, and runs to the last
        // page.
        assertEquals(20, record.fromPage);
        assertEquals(book.page, record.toPage);
        assertEquals("clearing", record.source);
        assertTrue(library.shelf(user.id, book.id).finished);
    }

    @Test
    public void backfillCompletesAfterTheBookFailedToLoad() {
        User user = TestServer.signIn(app, "离线补录者");
        onShelf(user, 20);
        MainActivity main = Screens.tab(R.id.me_button);
        Screens.click(main, R.id.tv_in_bulu);
        BuLuActivity books = Screens.follow(main, BuLuActivity.class);
        TestServer.waitFor(() -> ((RecyclerView) books.findViewById(R.id.rcv_book_list)).getAdapter() != null);
        List<BuLuBookInfoActivity> opened = new ArrayList<>();
        // The book is opened while the server is unreachable. The activity is collected in a list
        // so it can be used after the lambda.
        TestServer.unreachable(() -> {
            Screens.click(row(books, R.id.rcv_book_list, 0));
            opened.add(Screens.follow(books, BuLuBookInfoActivity.class));
            // Waiting for the error toast inside the block keeps the failed load within the
            // unreachable period.
            TestServer.waitFor(() -> Screens.toast() != null);
        });
        BuLuBookInfoActivity backfill = opened.get(0);
        // With the load failed, the starting page stays empty.
        assertEquals("", Screens.text(backfill, R.id.tv_page_1));
        ((TextView) backfill.findViewById(R.id.tv_xuanze_h)).setText("1");
        ((TextView) backfill.findViewById(R.id.tv_xuanze_m)).setText("30");
        ((EditText) backfill.findViewById(R.id.tv_page_2)).setText("40");

        // the first tap fetches the book again, the next one completes
        Screens.click(backfill, R.id.tv_bulu);
        // The first tap only fetches the book again; a starting page of 20 shows the fetch has
        // finished.
        TestServer.waitFor(() -> "20".equals(Screens.text(backfill, R.id.tv_page_1)));
        Screens.click(backfill, R.id.tv_bulu);
        TestServer.waitFor(backfill::isFinishing);
        // 1 hour plus 30 minutes is again stored as 90 minutes, now that the book has loaded.
        assertEquals(90, server.area(Library.class).recordsOf(user.id).get(0).minutes);
    }

    @Test
    public void backfillScreenTakesTextPhotoAndVoiceNotes() {
        User user = TestServer.signIn(app, "补笔记者");
        Library.Book book = onShelf(user, 0);
        BuLuBookInfoActivity backfill = openBackfill(user);
        RecyclerView notes = backfill.findViewById(R.id.rcv_read_note_list);
        EditText text = backfill.findViewById(R.id.et_note_content);

        // A one-character note is refused; the toast gives the allowed length as 2 to 200
        // characters.
        text.setText("好");
        Screens.click(backfill, R.id.tv_add_note);
        assertEquals("请输入笔记内容,最少两个字,最多200字", Screens.toast());
        text.setText("开头写得真好");
        Screens.click(backfill, R.id.tv_add_note);
        TestServer.waitFor(() -> entries(notes) == 1);

        Screens.click(backfill, R.id.iv_to_pic_note);
        Screens.pickPicture(backfill, new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 5});
        TestServer.waitFor(() -> entries(notes) == 2);

        Screens.microphone();
        record(backfill, R.id.miv_audio, 2);
        TestServer.waitFor(() -> "录音过短,请重新录制".equals(Screens.toast()));
        // The 2-second take is rejected and the 4-second take is uploaded, making the third note.
        record(backfill, R.id.miv_audio, 4);
        TestServer.waitFor(() -> "上传语音成功".equals(Screens.toast()));
        TestServer.waitFor(() -> entries(notes) == 3);

        List<String> types = new ArrayList<>();
        for (Note note : server.area(Library.class).notesOf(user.id)) {
            assertEquals(book.id, note.bookId);
            types.add(note.type);
        }
        // notesOf returns the notes in this order: picture, voice, text. All three carry the
        // shelved book's id.
        assertEquals(Arrays.asList("2", "3", "1"), types);
    }
}
