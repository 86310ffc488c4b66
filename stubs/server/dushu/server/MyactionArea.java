// Part of the replacement of the app's backend server (see DuShuServer): the me tab's /myaction
// endpoints (profile, level and points, the points history, make-up check-ins). Points are not
// stored: they are worked out from the reading in Library (check-ins, records, books finished).
// Make-up chances are earned by inviting people who then register (WxShareArea) and spent here.
package dushu.server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyactionArea implements Area {

    /** Points for a day checked in after reading, after "did not read", and for a made-up day. */
    public static final int POINTS_READ_DAY = 5;
    public static final int POINTS_NOT_READ_DAY = 2;
    public static final int POINTS_REISSUE_DAY = 2;
    /** One point for every this many minutes of a reading. */
    public static final int MINUTES_A_POINT = 10;
    public static final int POINTS_BOOK_FINISHED = 20;
    /** The points that reach level 1, 2, ...; fewer than the first is level 0. */
    public static final int[] LEVELS = {30, 100, 300, 600, 1000, 2000, 5000, 10000};
    /** How many days back a missed day can still be made up. */
    public static final int MAKE_UP_DAYS = 30;
    /** What the app reads as "no missed day". */
    static final String NO_MISSED_DAY = "10010";

    /** A line of the points history. */
    public static class Points {
        public final String name;
        public final String date;
        public final int quantity;
        final long at;

        Points(String name, String date, int quantity, long at) {
            this.name = name;
            this.date = date;
            this.quantity = quantity;
            this.at = at;
        }
    }

    private DuShuServer server;
    /** userId → make-up chances spent. */
    private final Map<String, Integer> spent = new HashMap<>();

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/myaction/get_userInfo", this::getUserInfo);
        server.route("/myaction/save_userInfo", this::saveUserInfo);
        server.route("/myaction/get_grade_points", this::gradePoints);
        server.route("/myaction/integral_details", this::integralDetails);
        server.route("/myaction/click_reissue_Card", this::clickReissueCard);
        server.route("/myaction/reissue_Card", this::reissueCard);
    }

    private Library library() {
        return server.area(Library.class);
    }

    private Object getUserInfo(Req req) {
        User user = req.user();
        return Reply.ok(Library.fields("nickname", user.nickname, "preference", user.preference, "pic", user.pic,
                "sex", user.sex, "birthdayDate", user.birthdayDate));
    }

    /** Nickname, sex and birthday; the avatar comes with its upload (UploadArea). */
    private Object saveUserInfo(Req req) {
        String nickname = req.param("nickname", "").trim();
        String birthday = req.param("birthdayDate", "").trim();
        if (nickname.isEmpty()) {
            return Reply.fail("请输入昵称");
        }
        if (!isDate(birthday)) {
            return Reply.fail("请选择出生日期");
        }
        User user = req.user();
        user.nickname = nickname;
        user.sex = "2".equals(req.param("sex")) ? 2 : 1;
        user.birthdayDate = birthday;
        return Reply.ok("保存成功", null);
    }

    /** A day written yyyy-MM-dd. */
    static boolean isDate(String text) {
        try {
            return text.length() == 10 && LocalDate.parse(text) != null;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private Object gradePoints(Req req) {
        String userId = req.user().id;
        int points = points(userId);
        return Reply.ok(Library.fields("grade", level(points) + "级", "integral", String.valueOf(points),
                "number", String.valueOf(chances(userId)), "continuousDay", library().streak(userId)));
    }

    private Object integralDetails(Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Points line : Library.page(ledger(req.user().id), req.intParam("page", 0), 10)) {
            rows.add(Library.fields("name", line.name, "date", line.date, "quantity", "+" + line.quantity));
        }
        return Reply.ok(Library.fields("integrals", rows));
    }

    private Object clickReissueCard(Req req) {
        String userId = req.user().id;
        Library library = library();
        LocalDate end = streakEnd(userId);
        int streak = library.streakEndingAt(userId, end);
        LocalDate missed = missedDay(userId);
        return Reply.ok(Library.fields("number", String.valueOf(chances(userId)), "continuousDay", streak,
                "beginDate", streak > 0 ? end.minusDays(streak - 1).toString() : "",
                "brokenCardDate", missed == null ? NO_MISSED_DAY : missed.toString()));
    }

    /** Checks the missed day in (kind reissue) and spends a chance. */
    private Object reissueCard(Req req) {
        String userId = req.user().id;
        if (chances(userId) <= 0) {
            return Reply.fail("您暂时没有补卡机会");
        }
        LocalDate missed = missedDay(userId);
        if (missed == null) {
            return Reply.fail("您没有漏签");
        }
        library().checkIn(userId, missed, Library.CheckIn.REISSUE);
        spent.merge(userId, 1, Integer::sum);
        return Reply.ok("补卡成功", null);
    }

    // ---- figures

    /** The user's points history, newest first. */
    public List<Points> ledger(String userId) {
        Library library = library();
        List<Points> lines = new ArrayList<>();
        ZoneId zone = ZoneId.systemDefault();
        TreeMap<LocalDate, String> days = library.checkInDays(userId);
        for (Map.Entry<LocalDate, String> day : days.entrySet()) {
            long at = day.getKey().atStartOfDay(zone).toInstant().toEpochMilli();
            switch (day.getValue()) {
                case Library.CheckIn.READ:
                    lines.add(new Points("读书打卡", day.getKey().toString(), POINTS_READ_DAY, at));
                    break;
                case Library.CheckIn.NOT_READ:
                    lines.add(new Points("打卡", day.getKey().toString(), POINTS_NOT_READ_DAY, at));
                    break;
                default:
                    lines.add(new Points("补卡", day.getKey().toString(), POINTS_REISSUE_DAY, at));
                    break;
            }
        }
        for (Library.Record record : library.recordsOf(userId)) {
            Library.Book book = library.book(record.bookId);
            String title = book == null ? "" : book.title;
            if (record.minutes / MINUTES_A_POINT > 0) {
                lines.add(new Points("阅读《" + title + "》" + record.minutes + "分钟", Library.dateTime(record.at),
                        record.minutes / MINUTES_A_POINT, record.at));
            }
            if (record.finishedBook) {
                lines.add(new Points("读完《" + title + "》", Library.dateTime(record.at), POINTS_BOOK_FINISHED, record.at + 1));
            }
        }
        // stable: of two lines at the same moment the later added comes first
        List<Points> newestFirst = new ArrayList<>();
        for (Points line : lines) {
            newestFirst.add(0, line);
        }
        newestFirst.sort(Comparator.comparingLong((Points line) -> line.at).reversed());
        return newestFirst;
    }

    public int points(String userId) {
        int sum = 0;
        for (Points line : ledger(userId)) {
            sum += line.quantity;
        }
        return sum;
    }

    /** The level the points reach (0 to LEVELS.length). */
    public static int level(int points) {
        int level = 0;
        while (level < LEVELS.length && points >= LEVELS[level]) {
            level++;
        }
        return level;
    }

    /** Make-up chances left: one per invited person who registered, less those spent. */
    public int chances(String userId) {
        return server.area(WxShareArea.class).registeredInvitees(userId) - spent.getOrDefault(userId, 0);
    }

    /** Today when checked in today, else yesterday: the day the current streak ends on. */
    private LocalDate streakEnd(String userId) {
        LocalDate today = LocalDate.now();
        return library().checkInDays(userId).containsKey(today) ? today : today.minusDays(1);
    }

    /**
     * The day a make-up check-in fills: the day just before the current streak (yesterday when
     * there is none), if it is at most MAKE_UP_DAYS back and the user checked in some day before
     * it; else null.
     */
    public LocalDate missedDay(String userId) {
        LocalDate end = streakEnd(userId);
        LocalDate day = end.minusDays(library().streakEndingAt(userId, end));
        if (day.isBefore(LocalDate.now().minusDays(MAKE_UP_DAYS)) || library().checkInDays(userId).lowerKey(day) == null) {
            return null;
        }
        return day;
    }
}
