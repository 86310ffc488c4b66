package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.home.ClockInActivity;
import com.cysarix.dushu.ui.activity.home.ShareReadingActivity;
import com.cysarix.dushu.ui.fragment.HomeFragment_3;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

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

    private static final long MINUTE = 60_000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Library library = TestServer.get().area(Library.class);

    /**
     * Each test is a new start of the app, its clock again at 100 ms: the screens' memory of the
     * last taps (ButtonUtils drops a tap within half a second of the last) starts empty too.
     */
    @Before
    public void freshStart() throws Exception {
        Field lastTaps = ButtonUtils.class.getDeclaredField("lastClickTimes");
        lastTaps.setAccessible(true);
        ((Map<?, ?>) lastTaps.get(null)).clear();
    }

    /**
     * C1: a session starts with its clock ticking; reopened later it goes on from the kept start;
     * a second book while one runs gets the running one's name (code 102) and leads back to it.
     */
    @Test
    public void sessionStartsTicksReopensAndPointsToTheRunningBook() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = shelve(user, "9787506365437");
        Library.Shelf weicheng = shelve(user, "9787020024759");
        MainActivity main = start();
        ClockInActivity clock = open(main, "活着");
        assertEquals("活着", text(clock, R.id.tv_bookName));
        assertEquals(huozhe.bookId, library.activeBook(user.id));
        long started = pref("lastTime");
        assertTrue(started > 0);
        pass(3);
        int seconds = Integer.parseInt(text(clock, R.id.tv_second));
        assertTrue(String.valueOf(seconds), seconds >= 3 && seconds <= 4);

        // back on the home tab, an hour later the book shows as running and opens straight away
        ClockInActivity again = comeBackLater(main, clock, "活着", 65);
        pass(1);
        assertEquals("01", text(again, R.id.tv_time));
        assertEquals("05", text(again, R.id.tv_branch));
        assertEquals(started - 65 * MINUTE, pref("lastTime"));

        ClockInActivity other = open(main, "围城");
        TestServer.waitFor(() -> Screens.dialog() != null && Screens.dialog().isShowing());
        assertEquals("正在阅读《活着》，是否去查看？", text(Screens.dialog().getWindow().getDecorView(), R.id.tv_prompt_content));
        tap(Screens.dialog().findViewById(R.id.tv_prompt_cancel));
        assertTrue(other.isFinishing());
        assertEquals(huozhe.bookId, library.activeBook(user.id));

        other = open(main, "围城");
        TestServer.waitFor(() -> Screens.dialog() != null && Screens.dialog().isShowing());
        tap(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        assertTrue(other.isFinishing());
        Intent running = Screens.next(other);
        assertEquals(ClockInActivity.class.getName(), running.getComponent().getClassName());
        assertEquals(huozhe.bookId, running.getStringExtra("bookId"));
        assertEquals(0, weicheng.lastReadAt);
    }

    /** C2: a pause stops the clock; the paused time, also of a pause still on, is left out of the minutes sent. */
    @Test
    public void pausedTimeIsNotCounted() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = shelve(user, "9787506365437");
        MainActivity main = start();
        ClockInActivity clock = comeBackLater(main, open(main, "活着"), "活着", 30);
        ImageView pause = clock.findViewById(R.id.tv_paus_reading);

        tap(pause);
        assertEquals(R.mipmap.play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        assertTrue((Boolean) SharedPreferencesUtil.getData(app, "isPuseReading", false));
        String frozen = text(clock, R.id.tv_second);
        pass(5);
        assertEquals(frozen, text(clock, R.id.tv_second));

        // it has been paused for 10 minutes
        SharedPreferencesUtil.saveData(app, "puseTime", pref("puseTime") - 10 * MINUTE);
        tap(pause);
        assertEquals(R.mipmap.stop, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pass(1);
        assertEquals("20", text(clock, R.id.tv_branch));

        // paused again, for 5 minutes, and ended so
        tap(pause);
        SharedPreferencesUtil.saveData(app, "puseTime", pref("puseTime") - 5 * MINUTE);
        PopupWindow end = endPopup(clock);
        ((EditText) end.getContentView().findViewById(R.id.et_new_page)).setText("40");
        tap(end.getContentView().findViewById(R.id.tv_tijiao));
        TestServer.waitFor(clock::isFinishing);
        assertTrue(ShadowToast.showedToast("恭喜您本次阅读超过15分钟,继续加油哦"));
        assertEquals(15, library.minutes(user.id, huozhe.bookId));
    }

    /**
     * C3: the end asks for the page reached (not past the book's last page), keeps the thoughts,
     * checks in today and closes the session; home shows the new progress.
     */
    @Test
    public void endRecordsPagesAndThoughts() {
        User user = TestServer.signIn(app, "读者");
        Library.Shelf huozhe = shelve(user, "9787506365437");
        MainActivity main = start();
        ClockInActivity clock = open(main, "活着");
        PopupWindow end = endPopup(clock);
        View card = end.getContentView();
        assertEquals("0", text(card, R.id.tv_old_page));
        EditText page = card.findViewById(R.id.et_new_page);
        assertEquals("本书共191页", page.getHint().toString());

        tap(card.findViewById(R.id.tv_tijiao));
        assertEquals("请输出已经看了多少页", Screens.toast());
        page.setText("192");
        tap(card.findViewById(R.id.tv_tijiao));
        assertEquals("阅读页数不能大于本数总页数", Screens.toast());

        page.setText("120");
        ((EditText) card.findViewById(R.id.et_xinde_content)).setText("福贵的一生");
        tap(card.findViewById(R.id.tv_tijiao));
        TestServer.waitFor(clock::isFinishing);
        assertTrue(ShadowToast.showedToast("您已结束读书"));
        assertNull(nextScreen(clock));
        assertNull(library.activeBook(user.id));
        assertEquals(120, huozhe.currentPage);
        Library.Record record = library.recordsOf(user.id).get(0);
        assertEquals("福贵的一生", record.thoughts);
        assertEquals(Library.CheckIn.READ, library.checkInDays(user.id).get(LocalDate.now()));
        assertEquals(0L, pref("lastTime"));

        View home = home(main).getView();
        TestServer.waitFor(() -> text(row(home.findViewById(R.id.rcv_zuijin_yuede), "活着"), R.id.id_jindu).equals("已阅读62%"));
        assertEquals("1", text(home, R.id.tv_lianxu_daka_day));
    }

    /** C4: "did not read" ends the session with today checked in and nothing read. */
    @Test
    public void endWithoutReadingChecksInOnly() {
        User user = TestServer.signIn(app, "读者");
        shelve(user, "9787506365437");
        MainActivity main = start();
        ClockInActivity clock = open(main, "活着");
        tap(clock.findViewById(R.id.tv_end_reading_2));
        assertEquals("确定本次未读书，直接结束吗？", text(Screens.dialog().getWindow().getDecorView(), R.id.tv_prompt_content));
        tap(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        TestServer.waitFor(clock::isFinishing);
        assertNull(library.activeBook(user.id));
        assertEquals(Library.CheckIn.NOT_READ, library.checkInDays(user.id).get(LocalDate.now()));
        assertTrue(library.recordsOf(user.id).isEmpty());
        assertEquals(0L, pref("lastTime"));
        View home = home(main).getView();
        TestServer.waitFor(() -> text(home, R.id.tv_lianxu_daka_day).equals("1"));
    }

    /** C5: a text note of at least two characters joins the book's notes and the home tab's. */
    @Test
    public void textNoteIsAddedToTheSessionAndHome() {
        User user = TestServer.signIn(app, "读者");
        shelve(user, "9787506365437");
        MainActivity main = start();
        ClockInActivity clock = open(main, "活着");
        EditText field = clock.findViewById(R.id.et_note_content);
        field.setText(" 好 ");
        tap(clock.findViewById(R.id.tv_add_note));
        assertEquals("请输入笔记内容,最少两个字,最多200字", Screens.toast());

        field.setText("活着本身就是意义");
        tap(clock.findViewById(R.id.tv_add_note));
        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        TestServer.waitFor(() -> notes.getChildCount() == 1);
        Screens.idle();
        assertTrue(ShadowToast.showedToast("添加成功"));
        assertEquals("", field.getText().toString());
        assertEquals("活着本身就是意义", text(notes.getChildAt(0), R.id.text_biji));
        assertEquals("活着本身就是意义", library.notesOf(user.id).get(0).content);
        RecyclerView homeNotes = home(main).getView().findViewById(R.id.rcv_zuixin_biji);
        TestServer.waitFor(() -> homeNotes.getChildCount() == 1);
    }

    /** C6: a picture from the gallery becomes a picture note; the server serves it back. */
    @Test
    public void photoNoteFromTheGalleryIsUploaded() throws Exception {
        User user = TestServer.signIn(app, "读者");
        shelve(user, "9787506365437");
        MainActivity main = start();
        ClockInActivity clock = open(main, "活着");
        tap(clock.findViewById(R.id.iv_to_pic_note));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_choice_second));
        ShadowActivity.IntentForResult pick = shadowOf(clock).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/12");
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(clock).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        TestServer.waitFor(() -> notes.getChildCount() == 1);
        Screens.idle();
        assertEquals(View.VISIBLE, notes.getChildAt(0).findViewById(R.id.img_biji).getVisibility());
        Note note = library.notesOf(user.id).get(0);
        assertEquals("3", note.type);
        assertArrayEquals(photo, download(note.content));
    }

    /**
     * C7: without the microphone allowed nothing records; a recording under 4 s is refused; a
     * longer one is uploaded as a voice note of its length (a WAV file on the server).
     */
    @Test
    public void voiceNoteIsRecordedAndUploaded() throws Exception {
        User user = TestServer.signIn(app, "读者");
        shelve(user, "9787506365437");
        MainActivity main = start();
        ClockInActivity clock = open(main, "活着");
        tap(clock.findViewById(R.id.miv_audio));
        PermissionActivity asking = Screens.follow(clock, PermissionActivity.class);
        answerPermissions(asking, PackageManager.PERMISSION_DENIED);
        pass(1);
        assertEquals("请同意录音权限", Screens.toast());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(new Microphone());
        try {
            tap(clock.findViewById(R.id.miv_audio));
            PopupWindow recorder = shadowOf(app).getLatestPopupWindow();
            assertTrue(recorder.isShowing());
            tap(recorder.getContentView().findViewById(R.id.tv_end_audio));
            TestServer.waitFor(() -> ShadowToast.showedToast("录音过短,请重新录制"));
            assertFalse(recorder.isShowing());

            tap(clock.findViewById(R.id.miv_audio));
            Thread.sleep(4200);
            pass(1);
            assertTrue(text(recorder.getContentView(), R.id.tv_audio_time).startsWith("00:0"));
            tap(recorder.getContentView().findViewById(R.id.tv_end_audio));
            RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
            TestServer.waitFor(() -> notes.getChildCount() == 1);
        } finally {
            ShadowAudioRecord.clearSource();
        }
        Screens.idle();
        assertTrue(ShadowToast.showedToast("上传语音成功"));
        Note note = library.notesOf(user.id).get(0);
        assertEquals("2", note.type);
        assertTrue(note.burningTime >= 4);
        byte[] wav = download(note.content);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertTrue(wav.length > 44 + note.burningTime * 32000 - 3072 * 2);
        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        assertEquals(note.burningTime + "''", text(notes.getChildAt(0), R.id.tv_audio_time));
    }

    /** C8: reading a book to its last page opens the share card; sharing needs WeChat. */
    @Test
    public void finishingABookOpensTheShareCard() {
        User user = TestServer.signIn(app, "读者");
        user.nickname = "小明";
        shelve(user, "9787506365437");
        MainActivity main = start();
        ClockInActivity clock = comeBackLater(main, open(main, "活着"), "活着", 85);
        PopupWindow end = endPopup(clock);
        ((EditText) end.getContentView().findViewById(R.id.et_new_page)).setText("191");
        ((EditText) end.getContentView().findViewById(R.id.et_xinde_content)).setText("活着是为了活着本身");
        tap(end.getContentView().findViewById(R.id.tv_tijiao));
        TestServer.waitFor(clock::isFinishing);
        assertTrue(ShadowToast.showedToast("恭喜您本次阅读超过1小时,继续加油哦"));

        ShareReadingActivity share = Screens.follow(clock, ShareReadingActivity.class);
        TestServer.waitFor(() -> text(share, R.id.tv_user_name).equals("小明"));
        assertTrue(text(share, R.id.tv_content).startsWith("又是愉快的1小时25分钟,打卡完成了\n我的第1本书《活着》。"));
        assertEquals("活着是为了活着本身", text(share, R.id.et_content_1));
        assertNotNull(((ImageView) share.findViewById(R.id.iv_qr_code)).getDrawable());
        tap(share.findViewById(R.id.tv_haoyou_share));
        assertEquals("您还没有安装微信", Screens.toast());
    }

    // ---- helpers

    /** Robolectric's microphone, at the pace of a real one: a 440 Hz tone, 16 kHz mono 16-bit. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private long sample;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                buffer[i] = (byte) value;
                buffer[i + 1] = (byte) (value >> 8);
            }
            try {
                Thread.sleep(size / 32);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    private MainActivity start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Screens.start(MainActivity.class);
    }

    private Library.Shelf shelve(User user, String isbn) {
        return library.putOnShelf(user.id, library.byIsbn(isbn).id);
    }

    /** Taps the book's icon among the home tab's recent books and opens the session screen it leads to. */
    private ClockInActivity open(MainActivity main, String title) {
        RecyclerView recent = home(main).getView().findViewById(R.id.rcv_zuijin_yuede);
        TestServer.waitFor(() -> {
            Screens.idle();
            return hasRow(recent, title);
        });
        tap(row(recent, title).findViewById(R.id.img));
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = nextScreen(main)) != null);
        ClockInActivity clock = Screens.start(ClockInActivity.class, next[0]);
        RecyclerView notes = clock.findViewById(R.id.rcv_read_note_list);
        TestServer.waitFor(() -> notes.getAdapter() != null || (Screens.dialog() != null && Screens.dialog().isShowing()));
        return clock;
    }

    /** Leaves the session screen for the home tab and opens the book again minutes later (the clock's start moved back). */
    private ClockInActivity comeBackLater(MainActivity main, ClockInActivity clock, String title, int minutes) {
        tap(clock.findViewById(R.id.iv_back));
        assertTrue(clock.isFinishing());
        SharedPreferencesUtil.saveData(app, "lastTime", pref("lastTime") - minutes * MINUTE);
        return open(main, title);
    }

    /** A user's tap: not within half a second of the last one (the screens ignore such double taps). */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        Screens.idle();
    }

    /** Lets the seconds pass on the main looper's clock (the reading clock ticks on it). */
    private static void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private PopupWindow endPopup(ClockInActivity clock) {
        tap(clock.findViewById(R.id.tv_end_reading));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private long pref(String key) {
        return (Long) SharedPreferencesUtil.getData(app, key, 0L);
    }

    private static HomeFragment_3 home(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment_3) {
                return (HomeFragment_3) fragment;
            }
        }
        throw new AssertionError("no home tab");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean hasRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.tv_bookName))) {
                return true;
            }
        }
        return false;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.tv_bookName))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The next screen the screen started, past the system's permission requests; null if none. */
    private static Intent nextScreen(Activity screen) {
        Intent next;
        do {
            next = shadowOf(screen).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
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

    private static byte[] download(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
