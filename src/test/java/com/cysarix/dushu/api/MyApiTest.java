/*
 * Robolectric tests that send the app's multipart uploads through the Novate client that
 * NovateUtils builds, then check what the loopback server stored and served back. Each request is
 * subscribed with a FileBaseSubscriber whose callbacks fill a list. TestServer.waitFor then runs
 * the main looper until the list is filled, and the callbacks assert they ran on the main looper.
 * The server is shared across tests, so the voice-note check reads the last note added.
 * failedUploadReachesOnError swaps NovateUtils.Url for a closed port and restores it in finally,
 * so later tests reach the server again.
 */
package com.cysarix.dushu.api;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.bean.UpImgBean;
import com.evletor.library.api.FileBaseSubscriber;
import com.evletor.library.api.NovateUtils;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxFileCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dushu.server.Note;
import dushu.server.User;
import okhttp3.MultipartBody;
import rx.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The uploads as the screens make them (MyApi through NovateUtils.getNovate), and the download of a note's picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyApiTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uploadsAreStoredServedBackAndBelongToTheSignedInUser() throws Exception {
        // This call must come before the first getNovate, because it is what points
        // NovateUtils.Url and UrlApi.BasePath at the server.
        TestServer.get();
        // A PNG signature plus three payload bytes, 11 in all; the download below must return
        // exactly these bytes.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        User reader = TestServer.signIn(context, "读者");
        MyApi api = NovateUtils.getInstance().getNovate(context).create(MyApi.class);
        // reader was signed in just before, so the server ties this upload to reader's token; the
        // check on reader.pic depends on that.
        UpImgBean avatar = upload(api.upload(NovateUtils.getPart("file", file("a.png", picture))));
        assertEquals(0, avatar.getCode());
        String url = avatar.getResult().getAbsolutelyFilePath();
        assertEquals(url, reader.pic);

        // the OCR path downloads a note's picture by its absolute URL, whatever the base URL
        String unreachable;
        // The socket is closed when the try ends, so the port has nothing listening and any
        // request against this base URL fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable = "http://127.0.0.1:" + socket.getLocalPort();
        }
        Novate novate = new Novate.Builder(context).connectTimeout(30).baseUrl(unreachable).addLog(true).build();
        final List<File> saved = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        String dir = context.getCacheDir() + "/dushu";
        // The URL is absolute, so the download reaches the server even though the client's base
        // URL is unreachable.
        novate.rxGet(url, new HashMap(), new RxFileCallBack(dir, "linshi.jpg") {
            @Override
            public void onNext(Object tag, File file) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                saved.add(file);
            }

            @Override
            public void onProgress(Object tag, float percent, long downloaded, long total) {
                progress.add(percent);
            }

            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {
                throw new AssertionError(e.getMessage());
            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            }
        });
        // onError throws instead of adding, so a failed download ends the test rather than waiting
        // 10 s.
        TestServer.waitFor(() -> !saved.isEmpty());
        assertEquals(new File(dir, "linshi.jpg"), saved.get(0));
        assertArrayEquals(picture, Files.readAllBytes(saved.get(0).toPath()));
        // The last progress report must be 100, showing the whole file was counted.
        assertEquals(100f, progress.get(progress.size() - 1), 0f);

        // after another sign-in the upload goes with the new token, here as a voice note on a book
        User other = TestServer.signIn(context, "另一位");
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", "7");
        map.put("burningTime", 5);
        api = NovateUtils.getInstance().getNovate(context).create(MyApi.class);
        UpImgBean voice = upload(api.uploadAudioNote(NovateUtils.getPartAudio("file", file("v.wav", new byte[]{'R', 'I', 'F', 'F'})), map));
        assertEquals(0, voice.getCode());
        // Notes are appended, so the voice note just uploaded is the last one in the server's
        // list.
        Note note = TestServer.get().notes.get(TestServer.get().notes.size() - 1);
        assertEquals(other.id, note.userId);
        assertEquals("7", note.bookId);
        // Type "2" is the voice-note kind; burningTime 5 and bookId "7" come from the map sent
        // with the upload.
        assertEquals("2", note.type);
        assertEquals(5, note.burningTime);
        assertEquals(voice.getResult().getAbsolutelyFilePath(), note.content);
        assertTrue(note.content.endsWith(".wav"));
    }

    @Test
    public void failedUploadReachesOnError() throws Exception {
        // The old base URL is kept so the finally block can point the app back at the server.
        String url = NovateUtils.Url;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The port is freed as the try closes, leaving a loopback address that refuses
            // connections.
            NovateUtils.Url = "http://127.0.0.1:" + socket.getLocalPort();
        }
        try {
            // a token differing from the cached client's makes getNovate build one for the new address
            TestServer.signIn(context, "读者");
            final List<com.tamic.novate.Throwable> errors = new ArrayList<>();
            Novate novate = NovateUtils.getInstance().getNovate(context);
            novate.call(novate.create(MyApi.class).uploadPicNotepad(NovateUtils.getPart("file", file("b.png", new byte[]{1}))),
                    new FileBaseSubscriber<UpImgBean>(null) {
                        @Override
                        public void onError(com.tamic.novate.Throwable e) {
                            assertSame(Looper.getMainLooper(), Looper.myLooper());
                            errors.add(e);
                        }

                        @Override
                        public void onNext(UpImgBean bean) {
                            throw new AssertionError("no server there");
                        }
                    });
            TestServer.waitFor(() -> !errors.isEmpty());
            // A connection failure still has to reach onError with a non-empty message.
            assertFalse(errors.get(0).getMessage().isEmpty());
        } finally {
            NovateUtils.Url = url;
        }
    }

    /**
     * Writes the bytes to a file of this name in the cache directory, replacing any earlier one,
     * for the upload parts.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Subscribes the request with the current client and returns the first reply, after the main
     * looper has delivered it. Any error fails the test through the AssertionError thrown in
     * onError.
     */
    private UpImgBean upload(Observable<UpImgBean> request) {
        final List<UpImgBean> got = new ArrayList<>();
        NovateUtils.getInstance().getNovate(context).call(request, new FileBaseSubscriber<UpImgBean>(null) {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                throw new AssertionError(e.getMessage());
            }

            @Override
            public void onNext(UpImgBean bean) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add(bean);
            }
        });
        TestServer.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }
}
