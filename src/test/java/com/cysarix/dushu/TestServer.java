package com.cysarix.dushu;

import android.content.Context;
import android.os.Looper;

import com.cysarix.dushu.api.UrlApi;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import dushu.server.DuShuServer;
import dushu.server.Library;
import dushu.server.LoginArea;
import dushu.server.Note;
import dushu.server.User;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement server for Robolectric tests: one per test class loader (Robolectric's sandbox,
 * shared by the test classes that run in it), on a free loopback port, with the app pointed at it.
 */
public final class TestServer {

    private static DuShuServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    private TestServer() {
    }

    /** The running server; the first call starts it and points dushu.server, NovateUtils.Url and UrlApi.BasePath at it. */
    public static synchronized DuShuServer get() {
        if (server == null) {
            try {
                server = new DuShuServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("dushu.server", server.url());
        NovateUtils.Url = server.url();
        UrlApi.BasePath = server.url();
        return server;
    }

    /** The SMS code the server made for this phone (null if none). */
    public static String smsCode(String phone) {
        return get().area(LoginArea.class).sentCode(phone);
    }

    /** A phone number no earlier call gave (the server keeps its users for the whole run). */
    public static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet());
    }

    /** A new registered user, signed in on this device (its token and userId in the preferences). */
    public static User signIn(Context context, String nickname) {
        User user = get().users.create(newPhone());
        user.nickname = nickname;
        return signIn(context, user);
    }

    /** The user (of this server or another), signed in on this device. */
    public static User signIn(Context context, User user) {
        SharedPreferencesUtil.saveData(context, "token", user.token);
        SharedPreferencesUtil.saveData(context, "userId", user.id);
        return user;
    }

    /** The catalogue's book of this ISBN, put on the user's shelf. */
    public static Library.Shelf shelve(User user, String isbn) {
        Library library = get().area(Library.class);
        return library.putOnShelf(user.id, library.byIsbn(isbn).id);
    }

    /** A note the user wrote on the book, as the server keeps it: a text, or a stored file's address. */
    public static Note note(User user, String bookId, String type, String content) {
        Note note = new Note(get().newId(), user.id, bookId, type, content);
        get().notes.add(note);
        return note;
    }

    /** What an app sends with this token (none: null): a form POST; the server's reply. */
    public static String post(String token, String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(get().url() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("token", token == null ? "" : token);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the action with the server out of the app's reach: the app's requests go to a closed
     * loopback port and fail as without a network. Afterwards the app is pointed at the server again.
     */
    public static void unreachable(Runnable action) {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NovateUtils.Url = "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            action.run();
        } finally {
            get();
        }
    }

    /** What the server serves at this address. */
    public static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A WAV file, 16 kHz mono 16-bit, of this many seconds: a 440 Hz tone, or silence. */
    public static byte[] wav(int seconds, boolean sound) {
        int samples = 16000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort(sound ? (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)) : 0);
        }
        return wav.array();
    }

    /** A PNG picture of a QR code that holds the text: what the picture-to-text stand-in reads. */
    public static byte[] qrCode(String text) {
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < code.getWidth(); x++) {
                for (int y = 0; y < code.getHeight(); y++) {
                    image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the main looper has been posted until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the server's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
