package com.cysarix.dushu;

import android.content.Context;
import android.os.Looper;

import com.cysarix.dushu.api.UrlApi;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import dushu.server.DuShuServer;
import dushu.server.LoginArea;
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
        SharedPreferencesUtil.saveData(context, "token", user.token);
        SharedPreferencesUtil.saveData(context, "userId", user.id);
        return user;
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
