// Part of the replacement of the app's backend server (see DuShuServer): reading plans
// (/new_reading_program: a user's own plans, a friend's plans) and public challenges (/public_plan:
// the challenges of challenges.tsv, next to this file, and who joined them). The progress and status
// of each are computed at every request from the reading Library holds between the plan's dates:
// books read to the end and minutes per day (reading records), reading days (check-ins).
package dushu.server;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class PlanArea implements Area {

    /** A user's own plan. */
    static class Plan {
        final String id;
        final String userId;
        /** 1 books finished in the period, 2 minutes every day, 3 reading days in the period (the older add screen's third kind). */
        final int type;
        /** The target: books, minutes a day or days. */
        final int content;
        final LocalDate begin;
        final LocalDate end;

        Plan(String id, String userId, int type, int content, LocalDate begin, LocalDate end) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.content = content;
            this.begin = begin;
            this.end = end;
        }
    }

    /** A public challenge: 1 reading on content days in a row, 2 finishing content books, 3 reading content minutes every day. */
    static class Challenge {
        final String id;
        final int type;
        final int content;
        final LocalDate begin;
        final LocalDate end;
        final String colour;
        /** The URL of its card picture, made at the first listing (the server has no URL before it listens). */
        String pic;

        Challenge(String id, int type, int content, LocalDate begin, LocalDate end, String colour) {
            this.id = id;
            this.type = type;
            this.content = content;
            this.begin = begin;
            this.end = end;
            this.colour = colour;
        }
    }

    /** A user's part in a challenge (its id is the app's p_id). */
    static class Join {
        final String id;
        final String userId;
        final Challenge challenge;

        Join(String id, String userId, Challenge challenge) {
            this.id = id;
            this.userId = userId;
            this.challenge = challenge;
        }
    }

    /** Status of plans (type) and challenges (statas). */
    static final int DONE = 1;
    static final int RUNNING = 2;
    static final int NOT_STARTED = 3;
    static final int FAILED = 4;

    private DuShuServer server;
    /** Oldest first. */
    private final List<Plan> plans = new ArrayList<>();
    private final List<Challenge> challenges = new ArrayList<>();
    /** Oldest first. */
    private final List<Join> joins = new ArrayList<>();

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        loadChallenges();
        server.route("/new_reading_program/my_plan_list", this::myPlanList);
        server.route("/new_reading_program/friend_plan_list", this::friendPlanList);
        server.route("/new_reading_program/save_plan", this::savePlan);
        server.route("/new_reading_program/delete_plan", this::deletePlan);
        server.open("/public_plan/all_public_plan", this::allPublicPlan);
        server.route("/public_plan/my_join_public_plan", this::myJoinPublicPlan);
        server.route("/public_plan/join_public_plan", this::joinPublicPlan);
        server.route("/public_plan/delete_public_plan", this::deletePublicPlan);
    }

    private Library library() {
        return server.area(Library.class);
    }

    // ---- own plans

    private Object myPlanList(Req req) {
        return Reply.ok(Library.fields("plans", planPage(req.user().id, req.intParam("page", 0))));
    }

    /** Another reader's plans, read-only (userId may be the text "null" when the app had none). */
    private Object friendPlanList(Req req) {
        User reader = server.users.byId(req.param("userId", ""));
        if (reader == null) {
            return Reply.fail("没有这位读者");
        }
        return Reply.ok(Library.fields("plans", planPage(reader.id, req.intParam("page", 0))));
    }

    /** The user's plans, newest first, 10 a page, each with its progress. */
    private List<Map<String, Object>> planPage(String userId, int page) {
        List<Plan> own = new ArrayList<>();
        for (Plan plan : plans) {
            if (plan.userId.equals(userId)) {
                own.add(0, plan);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Plan plan : Library.page(own, page, 10)) {
            rows.add(planFields(plan));
        }
        return rows;
    }

    /**
     * A plan as the list reads it: accomplishContent is the books finished (1), the days the daily
     * minutes were reached (2) or the reading days (3); minute is the days of the period (the
     * target of type 2); minuteQuantity the minutes read in the period.
     */
    private Map<String, Object> planFields(Plan plan) {
        Map<LocalDate, Integer> minutes = minutesByDay(plan.userId, plan.begin, plan.end);
        int total = 0;
        for (int m : minutes.values()) {
            total += m;
        }
        int days = days(plan.begin, plan.end);
        int done;
        int goal;
        switch (plan.type) {
            case 1:
                done = booksFinished(plan.userId, plan.begin, plan.end);
                goal = plan.content;
                break;
            case 2:
                done = daysWith(minutes, plan.content);
                goal = days;
                break;
            default:
                done = readingDays(plan.userId, plan.begin, plan.end).size();
                goal = plan.content;
                break;
        }
        return Library.fields("planId", plan.id, "plan_type", plan.type,
                "type", status(plan.begin, plan.end, done >= goal), "content", plan.content,
                "accomplishContent", done, "minute", days, "minuteQuantity", total,
                "b_time", plan.begin.toString(), "e_time", plan.end.toString());
    }

    /**
     * A new plan, from either add screen: quantity, b_time, e_time (yyyy-MM-dd) and planType 1/2
     * (AddPlanActivity_2); or number, endTime (yyyyMM) and planType 1/2/3 (AddPlanActivity), which
     * runs from today to the end of that month.
     */
    private Object savePlan(Req req) {
        LocalDate today = LocalDate.now();
        int type = req.intParam("planType", 0);
        int content;
        LocalDate begin;
        LocalDate end;
        if (req.param("quantity") != null) {
            if (type != 1 && type != 2) {
                return Reply.fail("请选择计划类型");
            }
            content = req.intParam("quantity", 0);
            begin = day(req.param("b_time", ""));
            end = day(req.param("e_time", ""));
        } else {
            if (type < 1 || type > 3) {
                return Reply.fail("请选择计划类型");
            }
            content = req.intParam("number", 0);
            begin = today;
            end = null;
            try {
                end = YearMonth.parse(req.param("endTime", ""), DateTimeFormatter.ofPattern("yyyyMM")).atEndOfMonth();
            } catch (DateTimeParseException e) {
                // answered below
            }
        }
        if (content <= 0) {
            return Reply.fail("计划数量须为正整数");
        }
        if (begin == null || end == null) {
            return Reply.fail("请选择计划时间");
        }
        if (end.isBefore(begin)) {
            return Reply.fail("结束时间不能早于开始时间");
        }
        if (end.isBefore(today)) {
            return Reply.fail("结束时间已过");
        }
        plans.add(new Plan(server.newId(), req.user().id, type, content, begin, end));
        return Reply.ok("添加成功", null);
    }

    private Object deletePlan(Req req) {
        for (Plan plan : plans) {
            if (plan.id.equals(req.param("planId", "")) && plan.userId.equals(req.user().id)) {
                plans.remove(plan);
                return Reply.ok("删除成功", null);
            }
        }
        return Reply.fail("没有这条计划");
    }

    // ---- public challenges

    /** Every challenge, latest start first, 10 a page, with its number of participants; guests too. */
    private Object allPublicPlan(Req req) {
        List<Challenge> all = new ArrayList<>(challenges);
        all.sort(Comparator.comparing((Challenge c) -> c.begin).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Challenge challenge : Library.page(all, req.intParam("page", 0), 10)) {
            rows.add(challengeFields(challenge));
        }
        return Reply.ok(Library.fields("publicPlans", rows));
    }

    /**
     * The challenges the user joined, last joined first, 10 a page: completionQuantity is the
     * user's progress (longest run of reading days, books finished, or days the minutes were
     * reached), statas its status, accomplishCount the participants running (types 1, 3) or done (2).
     */
    private Object myJoinPublicPlan(Req req) {
        List<Join> own = new ArrayList<>();
        for (Join join : joins) {
            if (join.userId.equals(req.user().id)) {
                own.add(0, join);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Join join : Library.page(own, req.intParam("page", 0), 10)) {
            Challenge challenge = join.challenge;
            int[] progress = progress(challenge, join.userId);
            int counted = challenge.type == 2 ? DONE : RUNNING;
            int accomplishCount = 0;
            for (Join other : joins) {
                if (other.challenge == challenge && progress(challenge, other.userId)[1] == counted) {
                    accomplishCount++;
                }
            }
            Map<String, Object> row = challengeFields(challenge);
            row.put("p_id", join.id);
            row.put("completionQuantity", progress[0]);
            row.put("statas", progress[1]);
            row.put("accomplishCount", accomplishCount);
            rows.add(row);
        }
        return Reply.ok(Library.fields("publicPlans", rows));
    }

    private Object joinPublicPlan(Req req) {
        Challenge challenge = null;
        for (Challenge c : challenges) {
            if (c.id.equals(req.param("planId", ""))) {
                challenge = c;
            }
        }
        if (challenge == null) {
            return Reply.fail("没有这个挑战");
        }
        if (challenge.end.isBefore(LocalDate.now())) {
            return Reply.fail("挑战已结束");
        }
        for (Join join : joins) {
            if (join.challenge == challenge && join.userId.equals(req.user().id)) {
                return Reply.fail("您已参与该挑战");
            }
        }
        joins.add(new Join(server.newId(), req.user().id, challenge));
        return Reply.ok("参加成功", null);
    }

    /** Quits a challenge: p_id is the join's id. */
    private Object deletePublicPlan(Req req) {
        for (Join join : joins) {
            if (join.id.equals(req.param("p_id", "")) && join.userId.equals(req.user().id)) {
                joins.remove(join);
                return Reply.ok("删除成功", null);
            }
        }
        return Reply.fail("没有这条挑战计划");
    }

    private Map<String, Object> challengeFields(Challenge challenge) {
        if (challenge.pic == null) {
            challenge.pic = server.files.store("challenge.png", "image/png", plainPicture(challenge.colour));
        }
        int joinCount = 0;
        for (Join join : joins) {
            if (join.challenge == challenge) {
                joinCount++;
            }
        }
        return Library.fields("planId", challenge.id, "type", challenge.type,
                "begin_time", challenge.begin.toString(), "end_time", challenge.end.toString(),
                "content", String.valueOf(challenge.content), "joinCount", joinCount, "pic_url", challenge.pic);
    }

    /** {the user's progress, the status} in the challenge. */
    private int[] progress(Challenge challenge, String userId) {
        int done;
        int goal;
        switch (challenge.type) {
            case 1:
                done = longestRun(readingDays(userId, challenge.begin, challenge.end));
                goal = challenge.content;
                break;
            case 2:
                done = booksFinished(userId, challenge.begin, challenge.end);
                goal = challenge.content;
                break;
            default:
                done = daysWith(minutesByDay(userId, challenge.begin, challenge.end), challenge.content);
                goal = days(challenge.begin, challenge.end);
                break;
        }
        return new int[]{done, status(challenge.begin, challenge.end, done >= goal)};
    }

    // ---- figures from the reading

    /** Not started before the first day, done once the target is reached, failed after the last day, else running. */
    static int status(LocalDate begin, LocalDate end, boolean reached) {
        LocalDate today = LocalDate.now();
        if (today.isBefore(begin)) {
            return NOT_STARTED;
        }
        if (reached) {
            return DONE;
        }
        return today.isAfter(end) ? FAILED : RUNNING;
    }

    private static int days(LocalDate begin, LocalDate end) {
        return (int) ChronoUnit.DAYS.between(begin, end) + 1;
    }

    private static boolean within(LocalDate day, LocalDate begin, LocalDate end) {
        return !day.isBefore(begin) && !day.isAfter(end);
    }

    /** The different books the user read to the end on days of the period. */
    private int booksFinished(String userId, LocalDate begin, LocalDate end) {
        Set<String> books = new HashSet<>();
        for (Library.Record record : library().recordsOf(userId)) {
            if (record.finishedBook && within(record.date, begin, end)) {
                books.add(record.bookId);
            }
        }
        return books.size();
    }

    /** Minutes read on each day of the period that has any reading. */
    private Map<LocalDate, Integer> minutesByDay(String userId, LocalDate begin, LocalDate end) {
        Map<LocalDate, Integer> minutes = new TreeMap<>();
        for (Library.Record record : library().recordsOf(userId)) {
            if (within(record.date, begin, end)) {
                minutes.merge(record.date, record.minutes, Integer::sum);
            }
        }
        return minutes;
    }

    private static int daysWith(Map<LocalDate, Integer> minutes, int atLeast) {
        int days = 0;
        for (int m : minutes.values()) {
            if (m >= atLeast) {
                days++;
            }
        }
        return days;
    }

    /** The check-in days of the period on which the user read (or made up a missed day), not those ended "did not read". */
    private TreeSet<LocalDate> readingDays(String userId, LocalDate begin, LocalDate end) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Map.Entry<LocalDate, String> day : library().checkInDays(userId).entrySet()) {
            if (!Library.CheckIn.NOT_READ.equals(day.getValue()) && within(day.getKey(), begin, end)) {
                days.add(day.getKey());
            }
        }
        return days;
    }

    /** The most days in a row among the days. */
    private static int longestRun(TreeSet<LocalDate> days) {
        int longest = 0;
        int run = 0;
        LocalDate previous = null;
        for (LocalDate day : days) {
            run = previous != null && previous.plusDays(1).equals(day) ? run + 1 : 1;
            longest = Math.max(longest, run);
            previous = day;
        }
        return longest;
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A small PNG of one colour (#RRGGBB): the card picture of a challenge. */
    private static byte[] plainPicture(String colour) {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour.substring(1), 16);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** challenges.tsv: one challenge a line, tab-separated, the columns its first line names; # starts a comment. */
    private void loadChallenges() {
        InputStream in = PlanArea.class.getResourceAsStream("challenges.tsv");
        if (in == null) {
            throw new IllegalStateException("challenges.tsv is not on the class path (pom: test resources from stubs/server)");
        }
        LocalDate today = LocalDate.now();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            List<String> columns = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                if (columns == null) {
                    columns = Arrays.asList(cells);
                    continue;
                }
                challenges.add(new Challenge(server.newId(),
                        Integer.parseInt(cells[columns.indexOf("type")].trim()),
                        Integer.parseInt(cells[columns.indexOf("content")].trim()),
                        today.plusDays(Integer.parseInt(cells[columns.indexOf("begin")].trim())),
                        today.plusDays(Integer.parseInt(cells[columns.indexOf("end")].trim())),
                        cells[columns.indexOf("colour")].trim()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
