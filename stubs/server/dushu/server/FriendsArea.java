// Part of the replacement of the app's backend server (see DuShuServer): friends (/friendList:
// what friends are reading, finding people by phone or nickname, adding them). Friendships are
// mutual and kept here; the figures come from Library. A friend's shelf is BookrackArea's
// friend_book_list.
package dushu.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsArea implements Area {

    private DuShuServer server;
    /** userId → its friends' ids, in the order they became friends. */
    private final Map<String, List<String>> friends = new HashMap<>();

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/friendList/friend_reading", this::friendReading);
        server.route("/friendList/phone_get_user", this::phoneGetUser);
        server.route("/friendList/name_get_user", this::nameGetUser);
        server.route("/friendList/add_friend", this::addFriend);
    }

    /** The user's friends' ids, the latest friend first. */
    public List<String> friendsOf(String userId) {
        List<String> list = new ArrayList<>();
        for (String id : friends.getOrDefault(userId, new ArrayList<>())) {
            list.add(0, id);
        }
        return list;
    }

    /** Makes the two friends of each other and tells the second in its message centre. */
    public void befriend(User user, User friend) {
        friends.computeIfAbsent(user.id, k -> new ArrayList<>()).add(friend.id);
        friends.computeIfAbsent(friend.id, k -> new ArrayList<>()).add(user.id);
        server.area(Library.class).message(friend.id, user.nickname + "添加你为好友");
    }

    public boolean areFriends(String userId, String otherId) {
        return friends.getOrDefault(userId, new ArrayList<>()).contains(otherId);
    }

    /** Each friend with the hours, books finished, thousands of characters and the covers of the last four books. */
    private Object friendReading(Req req) {
        Library library = server.area(Library.class);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : Library.page(friendsOf(req.user().id), req.intParam("page", 0), 10)) {
            User friend = server.users.byId(id);
            List<Map<String, Object>> covers = new ArrayList<>();
            for (Library.Shelf shelf : Library.page(library.shelfOf(id), 0, 4)) {
                covers.add(Library.fields("pic", library.book(shelf.bookId).pic));
            }
            rows.add(Library.fields("userId", id, "nickname", friend.nickname, "pic", friend.pic,
                    "bookHour", Library.hours(library.minutes(id)),
                    "bookQuantity", String.valueOf(library.finishedBooks(id).size()),
                    "sumNumber", library.knowsWords(id) ? Library.thousands(library.words(id)) : "",
                    "fidBooks", covers));
        }
        return Reply.ok(Library.fields("readingNotes", rows));
    }

    /** Every identity registered under the phone; type 1 = already a friend, or the caller. */
    private Object phoneGetUser(Req req) {
        String phone = req.param("phone", "").trim();
        List<Map<String, Object>> found = new ArrayList<>();
        for (User user : server.users.all()) {
            if (phone.equals(user.phone)) {
                found.add(found(req.user(), user));
            }
        }
        if (found.isEmpty()) {
            return Reply.fail("没有找到该手机号的用户");
        }
        return Reply.ok(Library.fields("userInfos", found));
    }

    /** The user of exactly this nickname (another one before the caller), flattened into result. */
    private Object nameGetUser(Req req) {
        String name = req.param("name", "").trim();
        User match = null;
        for (User user : server.users.all()) {
            if (!name.isEmpty() && name.equals(user.nickname) && (match == null || match == req.user())) {
                match = user;
            }
        }
        if (match == null) {
            return Reply.fail("没有找到该昵称的用户");
        }
        return Reply.ok(found(req.user(), match));
    }

    private Map<String, Object> found(User caller, User user) {
        boolean taken = user == caller || areFriends(caller.id, user.id);
        return Library.fields("userId", user.id, "nickName", user.nickname, "type", taken ? 1 : 0);
    }

    /** Befriends each of the comma-separated users (not the caller, not a friend already) and tells them. */
    private Object addFriend(Req req) {
        User caller = req.user();
        int added = 0;
        for (String id : req.param("userId", "").split(",")) {
            User user = server.users.byId(id.trim());
            if (user == null || user == caller || areFriends(caller.id, user.id)) {
                continue;
            }
            befriend(caller, user);
            added++;
        }
        if (added == 0) {
            return Reply.fail("没有可添加的好友");
        }
        return Reply.ok("添加成功", null);
    }
}
