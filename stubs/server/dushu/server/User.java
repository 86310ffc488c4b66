// Part of the replacement of the app's backend server (see DuShuServer).
package dushu.server;

import java.util.Set;
import java.util.TreeSet;

/** A user of the app, known to the requests by its token. Areas may add fields they need. */
public class User {

    public final String id;
    public final String token;
    public String phone;
    public String openid;
    public String nickname = "";
    /** 1 男, 2 女. */
    public int sex = 1;
    /** yyyy-MM-dd. */
    public String birthdayDate = "";
    /** Absolute URL of the avatar, "" for none. */
    public String pic = "";
    public String preference = "";
    /** The days (yyyy-MM-dd) the app was opened signed in. */
    public final Set<String> activeDays = new TreeSet<>();

    User(String id, String token) {
        this.id = id;
        this.token = token;
    }
}
