// Part of the replacement of the app's backend server (see DuShuServer): sign-in by phone and SMS
// code, registration, WeChat openid sign-in, and the daily "app opened" record. The SMS service is
// a stand-in: it keeps the code it made and prints it to the server's log instead of sending it.
// WeChat's sign-in service (code -> openid, which the app asks itself) has a stand-in here too, for
// an app started with -Ddushu.wechat.oauth=<this server>.
package dushu.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginArea implements Area {

    /** The exact text the app recognises as "unknown phone: open the registration form". */
    public static final String NOT_REGISTERED = "当前用户未注册，请填写用户信息";

    private final SecureRandom random = new SecureRandom();
    /** The last code sent to each phone. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Phones whose code was right but which have no account yet: save_userInfo may register them. */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** WeChat openids given with a phone that was not registered yet, bound at registration. */
    private final Map<String, String> pendingOpenids = new ConcurrentHashMap<>();
    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.open("/login/getVerificationCode", this::getVerificationCode);
        server.open("/login/get_userInfo", this::getUserInfo);
        server.open("/login/save_userInfo", this::saveUserInfo);
        server.open("/login/openid_get_userInfo", this::openidGetUserInfo);
        server.route("/home_page/update_user_info", this::updateUserInfo);
        server.open("/sns/oauth2/access_token", this::wechatAccessToken);
    }

    /** The code last sent to this phone, or null (what the person reads in the server's log). */
    public String sentCode(String phone) {
        return codes.get(phone);
    }

    private Object getVerificationCode(Req req) {
        String phone = req.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail("请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        DuShuServer.log("SMS to " + phone + ": 验证码 " + code);
        return Reply.ok("验证码发送成功", null);
    }

    private Object getUserInfo(Req req) {
        String phone = req.param("phone", "");
        String code = req.param("code", "");
        String openid = req.param("openid", "");
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return Reply.fail("验证码错误");
        }
        User user = server.users.byPhone(phone);
        if (user == null) {
            verified.add(phone);
            if (!openid.isEmpty()) {
                pendingOpenids.put(phone, openid);
            }
            return Reply.fail(NOT_REGISTERED);
        }
        codes.remove(phone);
        if (!openid.isEmpty()) {
            user.openid = openid;
        }
        return Reply.ok("登录成功", signedIn(user));
    }

    private Object saveUserInfo(Req req) {
        String phone = req.param("phone", "");
        if (!verified.contains(phone)) {
            return Reply.fail("请先验证手机号");
        }
        if (server.users.byPhone(phone) != null) {
            return Reply.fail("该手机号已注册");
        }
        User user = server.users.create(phone);
        user.nickname = req.param("nickname", "");
        user.sex = "2".equals(req.param("sex")) ? 2 : 1;
        user.birthdayDate = req.param("birthdayDate", "");
        user.openid = pendingOpenids.remove(phone);
        verified.remove(phone);
        codes.remove(phone);
        return Reply.ok("注册成功", signedIn(user));
    }

    private Object openidGetUserInfo(Req req) {
        String openid = req.param("openid", "");
        User user = openid.isEmpty() ? null : server.users.byOpenid(openid);
        if (user == null) {
            return Reply.fail(2, "请绑定手机号");
        }
        return Reply.ok("登录成功", signedIn(user));
    }

    private Object updateUserInfo(Req req) {
        req.user().activeDays.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return Reply.ok(null);
    }

    /** WeChat's oauth2/access_token: the same code always gives the same openid. */
    private Object wechatAccessToken(Req req) {
        String code = req.param("code", "");
        Map<String, Object> result = new LinkedHashMap<>();
        if (code.isEmpty()) {
            result.put("errcode", 40029);
            result.put("errmsg", "invalid code");
        } else {
            result.put("openid", "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        }
        return result;
    }

    private static Map<String, Object> signedIn(User user) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", user.token);
        result.put("userId", user.id);
        return result;
    }
}
