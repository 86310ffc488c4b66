package com.cysarix.dushu.wxapi;

import android.content.Context;
import android.content.Intent;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.login.BindPhoneActivity;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dushu.server.DuShuServer;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in: WeChat's answer (a code) reaches LoginActivity as the user's openid. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatAnswerAsksANewOpenidToBindAPhoneAndSignsInAKnownOne() {
        DuShuServer server = TestServer.get();
        System.setProperty("dushu.wechat.oauth", server.url());
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // no account has this openid yet: the phone binding opens with it
        answer("wx-code-1");
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        String openid = bind.getStringExtra("openid");
        assertFalse(openid.isEmpty());

        // an account bound to that openid is signed in by the same answer
        User user = server.users.create(TestServer.newPhone());
        user.openid = openid;
        answer("wx-code-1");
        TestServer.waitFor(() -> login.isFinishing());
        assertEquals(user.token, SharedPreferencesUtil.getData(app, "token", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** What the WeChat SDK hands WXEntryActivity after the user agreed to sign in. */
    private static void answer(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }
}
