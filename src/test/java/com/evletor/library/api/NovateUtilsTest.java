/*
 * Drives NovateUtils.Post against the shared TestServer: SMS sign-in and registration, WeChat
 * openid binding, the stored token on a member-only path, and a server nobody listens on. Every
 * request goes through post or logIn. Each of these registers a callback and blocks in
 * TestServer.waitFor until the callback has added its single result to a list, then returns that
 * result. Both callbacks also assert they run on the main looper. post hands back either a
 * BaseBean or the error, while logIn turns any error into a test failure. The "token" preference
 * is shared state that the tests write and that decides how the server answers.
 */
package com.evletor.library.api;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.api.HttpRequest;
import com.cysarix.dushu.ui.bean.AudioToTextBean;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.UserBean;
import com.evletor.library.base.EventBusTypeBean;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dushu.server.LoginArea;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** NovateUtils.Post against the replacement server: sign-in, the token contract, failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NovateUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Touches the shared server before any request goes out; the returned instance is not
        // needed here.
        TestServer.get();
    }

    @Test
    public void signUpAndLogInWithTheSmsCode() {
        String phone = TestServer.newPhone();
        // Code 0 means the code was issued; TestServer.smsCode reads back the code that would have
        // gone by SMS.
        assertEquals(0, ((BaseBean) post("/login/getVerificationCode", "phone", phone)).getCode());
        String code = TestServer.smsCode(phone);

        // Picks a code sure to differ from the real one. If the real code is 000000 it sends
        // 111111, otherwise 000000, so the wrong-code case cannot pass by chance.
        UserBean wrong = logIn(params("phone", phone, "code", code.equals("000000") ? "111111" : "000000"));
        assertEquals(1, wrong.getCode());
        assertEquals("验证码错误", wrong.getMsg());

        // an unknown phone goes to the registration form, which sends no code again
        UserBean unknown = logIn(params("phone", phone, "code", code));
        // A correct code for an unregistered phone does not sign in; it is told apart by the
        // message, not by a separate error code.
        assertEquals(LoginArea.NOT_REGISTERED, unknown.getMsg());
        UserBean registered = logIn("/login/save_userInfo",
                params("phone", phone, "sex", "2", "birthdayDate", "1990-05-07", "nickname", "小明"));
        assertEquals(0, registered.getCode());
        // The returned token is looked up on the server to check that the form was stored: sex is
        // sent as the string "2" and kept as the number 2.
        User user = TestServer.get().users.byToken(registered.getResult().getToken());
        assertEquals(registered.getResult().getUserId(), user.id);
        assertEquals("小明", user.nickname);
        assertEquals(2, user.sex);

        // A fresh code is needed for the second sign-in. The same token and userId must come back,
        // so signing in again neither makes a second account nor issues a new token.
        post("/login/getVerificationCode", "phone", phone);
        UserBean again = logIn(params("phone", phone, "code", TestServer.smsCode(phone)));
        assertEquals(0, again.getCode());
        assertEquals(registered.getResult().getToken(), again.getResult().getToken());
        assertEquals(registered.getResult().getUserId(), again.getResult().getUserId());
    }

    @Test
    public void weChatOpenidIsBoundWhenItsPhoneRegisters() {
        // Derived from a fresh phone so no other test on the same shared server holds this openid.
        String openid = "wx-" + TestServer.newPhone();
        UserBean unbound = logIn("/login/openid_get_userInfo", params("openid", openid));
        // Code 2 is the server's answer for an openid no account holds yet.
        assertEquals(2, unbound.getCode());

        // BindPhoneActivity sends the openid with the code; registration does not repeat it
        String phone = TestServer.newPhone();
        post("/login/getVerificationCode", "phone", phone);
        UserBean unknown = logIn(params("phone", phone, "code", TestServer.smsCode(phone), "openid", openid));
        assertEquals(LoginArea.NOT_REGISTERED, unknown.getMsg());
        UserBean registered = logIn("/login/save_userInfo",
                params("phone", phone, "sex", "1", "birthdayDate", "2000-01-01", "nickname", "微信"));

        // After registration the openid alone signs in as the new user, showing that it was bound
        // when the phone registered.
        UserBean bound = logIn("/login/openid_get_userInfo", params("openid", openid));
        assertEquals(0, bound.getCode());
        assertEquals(registered.getResult().getUserId(), bound.getResult().getUserId());
    }

    @Test
    public void unknownTokenSendsToLoginButGuestsAreNotBounced() {
        Events events = new Events();
        // Registered on the default bus, so the finally block must unregister it, or a failed
        // assertion would leave it subscribed for later tests.
        EventBus.getDefault().register(events);
        try {
            // An empty token is a guest: code 1 with a sign-in prompt, and no event is posted.
            SharedPreferencesUtil.saveData(context, "token", "");
            BaseBean guest = (BaseBean) post("/home_page/update_user_info");
            assertEquals(1, guest.getCode());
            assertEquals("请先登录", guest.getMsg());
            assertTrue(events.types.isEmpty());

            // signIn stores a valid token for a new user. The member-only call then succeeds and
            // records exactly one active day.
            User user = TestServer.signIn(context, "读者");
            assertEquals(0, ((BaseBean) post("/home_page/update_user_info")).getCode());
            assertEquals(1, user.activeDays.size());
            assertTrue(events.types.isEmpty());

            // e.g. the server was restarted and forgot the token
            SharedPreferencesUtil.saveData(context, "token", "forgotten");
            BaseBean stale = (BaseBean) post("/home_page/update_user_info");
            // An unknown token gives 401 and exactly one event, whose type is "1", unlike the
            // guest case above.
            assertEquals(401, stale.getCode());
            assertEquals(1, events.types.size());
            assertEquals("1", events.types.get(0));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void unreachableServerReportsAnError() throws Exception {
        String url = NovateUtils.Url;
        // Binding port 0 takes a free port, and closing the socket at once leaves that local port
        // with nothing listening. The real Url is saved first and restored in finally.
        try (ServerSocket socket = new ServerSocket(0)) {
            NovateUtils.Url = "http://127.0.0.1:" + socket.getLocalPort();
        }
        try {
            Object error = post("/login/getVerificationCode", "phone", TestServer.newPhone());
            // The connection failure reaches onError as Novate's own Throwable, carrying a
            // non-empty message.
            assertTrue(error instanceof com.tamic.novate.Throwable);
            assertFalse(((com.tamic.novate.Throwable) error).getMessage().isEmpty());

            // the blocking POST of voice recognition answers a reply the callers can parse
            String body = HttpRequest.httpPost(NovateUtils.Url + "/baidu/voice_recognition", new HashMap<>(), "");
            // The blocking post to the same dead address must still return JSON that parses to a
            // non-zero code and a message.
            AudioToTextBean bean = new Gson().fromJson(body, AudioToTextBean.class);
            assertNotEquals(0, bean.getCode());
            assertFalse(bean.getMsg().isEmpty());
        } finally {
            NovateUtils.Url = url;
        }
    }

    public static class Events {
        final List<String> types = new ArrayList<>();

        @Subscribe
        public void on(EventBusTypeBean event) {
            types.add(event.getType());
        }
    }

    /**
     * Reads the arguments as alternating key and value, so ("a", "1") gives {a=1}. With no
     * arguments the map is empty, and an odd count throws on the missing last value.
     */
    private static Map<String, Object> params(String... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** A BaseBean reply, or the Throwable of onError. */
    private Object post(String path, String... keysAndValues) {
        // A list, so the anonymous callback can hand its result out; waitFor returns once one
        // element is there, and only that first one is returned.
        final List<Object> got = new ArrayList<>();
        NovateUtils.getInstance().Post(context, path, params(keysAndValues), new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onSuccee(BaseBean bean) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add(bean);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add(e);
            }
        });
        TestServer.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    private UserBean logIn(Map<String, Object> params) {
        return logIn("/login/get_userInfo", params);
    }

    private UserBean logIn(String path, Map<String, Object> params) {
        final List<UserBean> got = new ArrayList<>();
        NovateUtils.getInstance().Post(context, path, params, new NovateUtils.setRequestReturn<UserBean>() {
            @Override
            public void onSuccee(UserBean bean) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add(bean);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // Any error is raised as an AssertionError carrying the error's message, so
                // callers of logIn only ever see parsed replies.
                throw new AssertionError(e.getMessage());
            }
        });
        TestServer.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }
}
