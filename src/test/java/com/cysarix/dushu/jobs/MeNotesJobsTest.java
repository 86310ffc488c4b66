package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.me.NotepadActivity;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import dushu.server.DuShuServer;
import dushu.server.Note;
import dushu.server.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

    private final Context app = RuntimeEnvironment.getApplication();
    private final DuShuServer server = TestServer.get();

    /** MainActivity signed in as a new user, on the me tab. */
    private MainActivity meTab(User user) {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.idle();
        Screens.click(main, R.id.me_button);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the home tab's own requests (location) are not part of these jobs
        }
        return main;
    }

    private NotepadActivity openNotepad(MainActivity main) {
        Screens.click(main, R.id.tv_in_jishiben);
        NotepadActivity notepad = Screens.follow(main, NotepadActivity.class);
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        return notepad;
    }

    /** The list's row at position, laid out. */
    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** In the picture popup the screen opened: the gallery, which answers with this picture. */
    private static void pickPicture(Activity screen, PopupWindow popup, byte[] picture) {
        popup.getContentView().findViewById(R.id.pop_choice_second).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/" + picture.length);
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Taps the screen's record button, speaks a tone into Robolectric's microphone for this many
     * seconds of the clock, and ends the recording in its dialog.
     */
    private void record(Activity screen, int recordButton, int seconds) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                try {
                    // as long as the sound takes at 16 kHz, 16 bits
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        Screens.click(screen, recordButton);
        PopupWindow dialog = popup();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        dialog.getContentView().findViewById(R.id.tv_end_audio).performClick();
        Screens.idle();
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    private static void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void notepadListsAndAddsATextEntry() {
        User user = TestServer.signIn(app, "记事者");
        NotepadActivity notepad = openNotepad(meTab(user));
        assertEquals(View.VISIBLE, notepad.findViewById(R.id.ll_no_data_ui).getVisibility());

        Screens.click(notepad, R.id.tv_add_notepad);
        View box = popup().getContentView();
        box.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请输入记事本内容", Screens.toast());

        ((EditText) box.findViewById(R.id.et_notepad_content)).setText("  买两本新书  ");
        box.findViewById(R.id.tv_tijiao).performClick();
        TestServer.waitFor(() -> "添加成功".equals(Screens.toast()));
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, notepad.findViewById(R.id.ll_no_data_ui).getVisibility());
        assertEquals("买两本新书", ((TextView) row(notepad, R.id.rcv_notepad_list, 0).findViewById(R.id.text_biji)).getText().toString());
        Note kept = server.notepad.get(server.notepad.size() - 1);
        assertEquals(user.id, kept.userId);
        assertEquals("1", kept.type);
    }

    @Test
    public void notepadAddsAPhotoEntry() throws Exception {
        User user = TestServer.signIn(app, "拍照者");
        NotepadActivity notepad = openNotepad(meTab(user));
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7, 7, 7};

        Screens.click(notepad, R.id.tv_add_pic);
        pickPicture(notepad, popup(), photo);
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);

        View entry = row(notepad, R.id.rcv_notepad_list, 0);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.img_biji).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.tv_is_to_str).getVisibility());
        Note kept = server.notepad.get(server.notepad.size() - 1);
        assertEquals(user.id, kept.userId);
        assertEquals("2", kept.type);
        assertArrayEquals(photo, readAll(new URL(kept.content)));
    }

    @Test
    public void notepadRecordsAVoiceEntryOfFourSecondsOrMore() {
        User user = TestServer.signIn(app, "录音者");
        NotepadActivity notepad = openNotepad(meTab(user));
        RecyclerView list = notepad.findViewById(R.id.rcv_notepad_list);

        // microphone refused
        Screens.click(notepad, R.id.tv_add_audio);
        Activity asking = Screens.follow(notepad, PermissionActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, -1);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请同意录音权限", Screens.toast());

        grantMicrophone();
        int before = server.notepad.size();
        record(notepad, R.id.tv_add_audio, 3);
        TestServer.waitFor(() -> "录音过短,请重新录制".equals(Screens.toast()));
        assertEquals(before, server.notepad.size());

        record(notepad, R.id.tv_add_audio, 5);
        TestServer.waitFor(() -> "上传语音成功".equals(Screens.toast()));
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View entry = row(notepad, R.id.rcv_notepad_list, 0);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.yuyin_biji).getVisibility());
        assertEquals("5''", ((TextView) entry.findViewById(R.id.tv_audio_time)).getText().toString());
        Note kept = server.notepad.get(server.notepad.size() - 1);
        assertEquals("3", kept.type);
        assertEquals(5, kept.burningTime);
    }

    private static byte[] readAll(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
