// Part of the replacement of the app's backend server (see DuShuServer).
package dushu.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/** Every user the server knows, with a token of its own. */
public class Users {

    private final List<User> users = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** A new user with the next id and a fresh token. */
    public synchronized User create(String phone) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        User user = new User(String.valueOf(users.size() + 1), token.toString());
        user.phone = phone;
        users.add(user);
        return user;
    }

    public synchronized User byToken(String token) {
        for (User user : users) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byId(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The first user registered with this phone. */
    public synchronized User byPhone(String phone) {
        for (User user : users) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byOpenid(String openid) {
        for (User user : users) {
            if (openid != null && openid.equals(user.openid)) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<User> all() {
        return new ArrayList<>(users);
    }
}
