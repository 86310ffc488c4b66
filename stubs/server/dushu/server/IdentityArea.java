// Part of the replacement of the app's backend server (see DuShuServer): family identities
// (/identity). An account is a phone number; each identity is a user of its own (own token, own
// reading) registered under that phone. One identity of the account is its default, at first the
// one that registered the phone.
package dushu.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdentityArea implements Area {

    /** Identities an account may add besides the one that registered it. */
    public static final int MAX_ADDED = 6;

    private DuShuServer server;
    /** phone → the userId of the account's default identity, once one was chosen. */
    private final Map<String, String> defaults = new HashMap<>();

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/identity/identity_list", this::identityList);
        server.route("/identity/cut_identity", this::cutIdentity);
        server.route("/identity/add_identity", this::addIdentity);
    }

    /** The identities of the user's account, the one that registered it first. */
    public List<User> identitiesOf(User user) {
        List<User> list = new ArrayList<>();
        for (User other : server.users.all()) {
            if (other == user || (user.phone != null && user.phone.equals(other.phone))) {
                list.add(other);
            }
        }
        return list;
    }

    /** The default identity of the user's account. */
    public User defaultOf(User user) {
        User chosen = server.users.byId(defaults.getOrDefault(user.phone, ""));
        return chosen != null ? chosen : identitiesOf(user).get(0);
    }

    /** status 1 marks the default identity. */
    private Object identityList(Req req) {
        User current = defaultOf(req.user());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User user : identitiesOf(req.user())) {
            rows.add(Library.fields("userId", user.id, "nickname", user.nickname, "status", user == current ? 1 : 0));
        }
        return Reply.ok(Library.fields("userList", rows));
    }

    /** Switches to another identity of the same account: it becomes the default, and its token is answered. */
    private Object cutIdentity(Req req) {
        User target = server.users.byId(req.param("userId", ""));
        if (target == null || !identitiesOf(req.user()).contains(target)) {
            return Reply.fail("该身份不属于当前账号");
        }
        defaults.put(target.phone, target.id);
        return Reply.ok("切换成功", Library.fields("token", target.token, "userId", target.id));
    }

    /** A new identity under the caller's phone; type "1" makes it the default. */
    private Object addIdentity(Req req) {
        User caller = req.user();
        String nickname = req.param("nickname", "").trim();
        String birthday = req.param("birthdayDate", "").trim();
        if (nickname.isEmpty()) {
            return Reply.fail("请输入昵称");
        }
        if (!MyactionArea.isDate(birthday)) {
            return Reply.fail("请选择出生年月日");
        }
        if (identitiesOf(caller).size() > MAX_ADDED) {
            return Reply.fail("最多添加" + MAX_ADDED + "个账户");
        }
        User user = server.users.create(caller.phone);
        user.nickname = nickname;
        user.sex = "2".equals(req.param("sex")) ? 2 : 1;
        user.birthdayDate = birthday;
        if ("1".equals(req.param("type"))) {
            defaults.put(caller.phone, user.id);
        }
        return Reply.ok("添加成功", null);
    }
}
