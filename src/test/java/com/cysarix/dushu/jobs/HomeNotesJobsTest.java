package com.cysarix.dushu.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.home.FileToTextActivity;
import com.cysarix.dushu.ui.activity.home.MoerTextNoteActivity;
import com.cysarix.dushu.ui.fragment.HomeFragment_3;
import com.evletor.library.ui.PhotoListActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import dushu.server.DuShuServer;
import dushu.server.Library;
import dushu.server.Note;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B6 and D1–D6: the home tab's latest notes and the note screens they lead to (open and edit,
 * delete, play and view, voice and picture to text, save the text).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeNotesJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DuShuServer server = TestServer.get();
    private final Library library = server.area(Library.class);

    /** D1: a text note opens with its text, is not saved blank, and its new text shows on home. */
    @Test
    public void textAndVoiceNotesOpenAndAreEdited() {
        User user = TestServer.signIn(app, "读者");
        Note text = note(user, "1", "人是为活着本身而活着");
        Note voice = note(user, "2", server.files.store("audio.wav", "audio/wav", wav(5, 0)));
        voice.burningTime = 5;
        MainActivity main = start();
        RecyclerView notes = notes(main, 2);

        tap(row(notes, text));
        MoerTextNoteActivity editor = Screens.follow(main, MoerTextNoteActivity.class);
        EditText field = editor.findViewById(R.id.et_content);
        assertEquals("人是为活着本身而活着", field.getText().toString());
        field.setText("  ");
        tap(editor.findViewById(R.id.tv_baocun));
        assertEquals("请输入您的笔记", Screens.toast());
        field.setText("活着就是为了活着");
        tap(editor.findViewById(R.id.tv_baocun));
        TestServer.waitFor(editor::isFinishing);
        assertEquals("保存成功", Screens.toast());
        returnTo(main, editor);
        assertEquals("活着就是为了活着", text.content);
        assertEquals("活着就是为了活着", text(row(notes, text), R.id.text_biji));

        tap(row(notes, voice)); // a voice note: its text is what was written down from it
        editor = Screens.follow(main, MoerTextNoteActivity.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.yuyin_biji).getVisibility());
        assertEquals("5''", text(editor.findViewById(R.id.yuyin_biji), R.id.tv_audio_time));
        ((EditText) editor.findViewById(R.id.et_content)).setText("第五章的感想");
        tap(editor.findViewById(R.id.tv_baocun));
        TestServer.waitFor(editor::isFinishing);
        returnTo(main, editor);
        assertEquals("第五章的感想", voice.textWord);
        assertEquals("第五章的感想", text(row(notes, voice), R.id.tv_yuyin_to_text));
    }

    /** D2: a note is deleted after the question. */
    @Test
    public void noteIsDeletedAfterAsking() {
        User user = TestServer.signIn(app, "读者");
        note(user, "1", "第一条");
        Note gone = note(user, "1", "第二条");
        MainActivity main = start();
        RecyclerView notes = notes(main, 2);
        tap(row(notes, gone).findViewById(R.id.tv_del_note));
        assertEquals("是否删除？", text(Screens.dialog().getWindow().getDecorView(), R.id.tv_prompt_content));
        tap(Screens.dialog().findViewById(R.id.tv_prompt_sure));
        TestServer.waitFor(() -> notes.getAdapter().getItemCount() == 1);
        assertEquals("删除成功", Screens.toast());
        assertEquals(1, library.notesOf(user.id).size());
        assertEquals("第一条", text(notes.getChildAt(0), R.id.text_biji));
    }

    /** D3: a voice note plays from the server; a picture note opens full screen. */
    @Test
    public void voiceNotePlaysAndPictureNoteOpens() {
        User user = TestServer.signIn(app, "读者");
        Note voice = note(user, "2", server.files.store("audio.wav", "audio/wav", wav(3, 8000)));
        Note picture = note(user, "3", server.files.store("icon.png", "image/png", png("封面")));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.content), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = start();
        RecyclerView notes = notes(main, 2);

        tap(row(notes, voice).findViewById(R.id.yuyin_biji));
        MediaPlayer playing = null;
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                playing = player;
            }
        }
        assertNotNull("nothing plays", playing);
        assertEquals(DataSource.toDataSource(voice.content), shadowOf(playing).getDataSource());

        tap(row(notes, picture).findViewById(R.id.img_biji));
        Intent viewer = Screens.next(main);
        assertEquals(PhotoListActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Collections.singletonList(picture.content), viewer.getStringArrayListExtra("data"));
        Screens.start(PhotoListActivity.class, viewer);
    }

    /** D4: a silent recording gives no text; a recording with sound is turned into text to correct. */
    @Test
    public void voiceNoteIsTurnedIntoText() {
        User user = TestServer.signIn(app, "读者");
        Note silent = note(user, "2", server.files.store("audio.wav", "audio/wav", wav(4, 0)));
        Note spoken = note(user, "2", server.files.store("audio.wav", "audio/wav", wav(5, 8000)));
        MainActivity main = start();
        RecyclerView notes = notes(main, 2);

        tap(row(notes, silent).findViewById(R.id.tv_is_to_str));
        TestServer.waitFor(() -> ShadowToast.showedToast("没有识别到文字"));

        tap(row(notes, spoken).findViewById(R.id.tv_is_to_str));
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        FileToTextActivity text = Screens.start(FileToTextActivity.class, next[0]);
        assertEquals("一段5.0秒的录音，其中约5.0秒有声音。", ((EditText) text.findViewById(R.id.et_content)).getText().toString());
        assertEquals(spoken.id, next[0].getStringExtra("noteId"));
        Screens.idle();
        assertEquals("一段5.0秒的录音，其中约5.0秒有声音。", text(row(notes, spoken), R.id.tv_yuyin_to_text));
    }

    /**
     * D5 and D6: the picture is downloaded and its text read (here: the QR code in it); the text
     * is corrected, not saved blank, and kept with the note.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureNoteIsReadAndItsTextSaved() {
        User user = TestServer.signIn(app, "读者");
        Note picture = note(user, "3", server.files.store("icon.png", "image/png", png("第三章：苦难与坚韧")));
        MainActivity main = start();
        RecyclerView notes = notes(main, 1);

        tap(row(notes, picture).findViewById(R.id.tv_is_to_str));
        assertEquals("正在图片转文字", shadowOf((android.app.ProgressDialog) Screens.dialog()).getMessage().toString());
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        FileToTextActivity editor = Screens.start(FileToTextActivity.class, next[0]);
        EditText field = editor.findViewById(R.id.et_content);
        assertEquals("第三章：苦难与坚韧", field.getText().toString());
        assertEquals("第三章：苦难与坚韧", text(row(notes, picture), R.id.to_text_content));

        field.setText("");
        tap(editor.findViewById(R.id.tv_baocun));
        assertEquals("请输入您的笔记", Screens.toast());
        field.setText("第三章：苦难与坚韧（福贵）");
        tap(editor.findViewById(R.id.tv_baocun));
        TestServer.waitFor(editor::isFinishing);
        assertEquals("保存成功", Screens.toast());
        returnTo(main, editor);
        assertEquals("第三章：苦难与坚韧（福贵）", picture.textWord);
        assertEquals("第三章：苦难与坚韧（福贵）", text(row(notes, picture), R.id.to_text_content));
        assertEquals(View.GONE, row(notes, picture).findViewById(R.id.tv_is_to_str).getVisibility());
    }

    // ---- helpers

    private MainActivity start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Screens.start(MainActivity.class);
    }

    /** A note of the type on 活着, content its text or its file's address. */
    private Note note(User user, String type, String content) {
        Library.Book book = library.byIsbn("9787506365437");
        if (library.shelf(user.id, book.id) == null) {
            library.putOnShelf(user.id, book.id);
        }
        Note note = new Note(server.newId(), user.id, book.id, type, content);
        server.notes.add(note);
        return note;
    }

    /** The home tab's latest notes once this many have arrived. */
    private static RecyclerView notes(MainActivity main, int count) {
        RecyclerView notes = home(main).getView().findViewById(R.id.rcv_zuixin_biji);
        TestServer.waitFor(() -> {
            Screens.idle();
            return notes.getChildCount() == count;
        });
        return notes;
    }

    /** The row showing the note (newest first, as the server sends them). */
    private View row(RecyclerView notes, Note note) {
        Screens.idle();
        List<Note> all = library.notesOf(note.userId);
        return notes.findViewHolderForAdapterPosition(all.indexOf(note)).itemView;
    }

    private static HomeFragment_3 home(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment_3) {
                return (HomeFragment_3) fragment;
            }
        }
        throw new AssertionError("no home tab");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A user's tap: not within half a second of the last one (the screens ignore such double taps). */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        Screens.idle();
    }

    /** Hands the finished screen's result to the screen that started it for one. */
    private static void returnTo(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(caller).getNextStartedActivityForResult();
        } while (!request.intent.getComponent().equals(finished.getIntent().getComponent()));
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Screens.idle();
    }

    /** A WAV file of 16 kHz mono 16-bit: a 440 Hz tone of this amplitude (0 = silence). */
    private static byte[] wav(int seconds, int amplitude) {
        int samples = 16000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000)));
        }
        return wav.array();
    }

    /** A PNG picture of a QR code holding the text. */
    private static byte[] png(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
