// Part of the replacement of the app's backend server (see DuShuServer): the reading reports
// (/bookrepot). The history cards (one_page … four_page) cover all the user's reading: days checked
// in and streaks against every user the server knows and the readers of the same city, hours by
// time of day and the longest day, books by type, characters and speed per book; the monthly
// report (book_report) and its book list (recent_reading_record) cover the month date=yyyyMM.
// Every figure comes from Library's records, check-ins, shelves, books and places.
package dushu.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class BookrepotArea implements Area {

    /** The times of day the reading hours are counted in: 8 slots of 3 hours, "00:00-03:00" … "21:00-24:00". */
    static final int SLOT_HOURS = 3;

    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/bookrepot/one_page", this::onePage);
        server.route("/bookrepot/two_page", this::twoPage);
        server.route("/bookrepot/three_page", this::threePage);
        server.route("/bookrepot/four_page", this::fourPage);
        server.route("/bookrepot/book_report", this::bookReport);
        server.route("/bookrepot/recent_reading_record", this::recentReadingRecord);
    }

    private Library library() {
        return server.area(Library.class);
    }

    /**
     * Card 1: the first day checked in or read, the days checked in, the longest streak, the share of
     * all users with fewer days and with a shorter longest streak, and the place by longest streak
     * among the readers of the caller's city (0 when it has no city, no streak, or is off the board).
     */
    private Object onePage(Req req) {
        Library library = library();
        String userId = req.user().id;
        TreeMap<LocalDate, String> days = library.checkInDays(userId);
        LocalDate first = days.isEmpty() ? LocalDate.now() : days.firstKey();
        for (Library.Record record : library.recordsOf(userId)) {
            if (record.date.isBefore(first)) {
                first = record.date;
            }
        }
        int myDays = days.size();
        int myStreak = longestStreak(days.keySet());
        List<User> users = server.users.all();
        int fewerDays = 0;
        int shorterStreak = 0;
        for (User user : users) {
            TreeMap<LocalDate, String> theirs = library.checkInDays(user.id);
            if (theirs.size() < myDays) {
                fewerDays++;
            }
            if (longestStreak(theirs.keySet()) < myStreak) {
                shorterStreak++;
            }
        }
        return Reply.ok(Library.fields("btime", first.toString(), "accumulateDay", String.valueOf(myDays),
                "continuousDay", myStreak, "accumulateDayRatio", percent(fewerDays, users.size()),
                "continuouPunchingRatio", percent(shorterStreak, users.size()),
                "ranking", regionalRank(library, userId, myStreak, users)));
    }

    /** 1 + the readers of the caller's city with a longer streak; 0 = not ranked (未上榜). */
    private static int regionalRank(Library library, String userId, int myStreak, List<User> users) {
        Library.Place mine = library.places.get(userId);
        if (mine == null || mine.cityName.isEmpty() || myStreak == 0) {
            return 0;
        }
        int rank = 1;
        for (User user : users) {
            Library.Place place = library.places.get(user.id);
            if (place != null && mine.cityName.equals(place.cityName)
                    && longestStreak(library.checkInDays(user.id).keySet()) > myStreak) {
                rank++;
            }
        }
        return rank <= NotesArea.BOARD_SIZE ? rank : 0;
    }

    /**
     * Card 2: the hours read, the day read longest and its hours, the time of day read most, and a
     * bar per time of day (date "HH:00-HH:00", hourQuantity).
     */
    private Object twoPage(Req req) {
        Library library = library();
        String userId = req.user().id;
        List<Library.Record> records = library.recordsOf(userId);
        int[] slots = new int[24 / SLOT_HOURS];
        ZoneId zone = ZoneId.systemDefault();
        for (Library.Record record : records) {
            // the session ran the minutes before it was recorded
            LocalDateTime start = LocalDateTime.ofInstant(Instant.ofEpochMilli(record.at), zone).minusMinutes(record.minutes);
            for (int m = 0; m < record.minutes; m++) {
                slots[start.plusMinutes(m).getHour() / SLOT_HOURS]++;
            }
        }
        List<Map<String, Object>> bars = new ArrayList<>();
        int most = 0;
        for (int i = 0; i < slots.length; i++) {
            bars.add(Library.fields("date", slotName(i), "hourQuantity", Library.hours(slots[i])));
            if (slots[i] > slots[most]) {
                most = i;
            }
        }
        Map.Entry<LocalDate, Integer> longest = longestDay(records);
        return Reply.ok(Library.fields("bookHour", Library.hours(library.minutes(userId)),
                "maxDate", longest == null ? "" : longest.getKey().toString(),
                "maxHour", Library.hours(longest == null ? 0 : longest.getValue()),
                "date", slots[most] == 0 ? "" : slotName(most), "bookList", bars));
    }

    private static String slotName(int slot) {
        return String.format("%02d:00-%02d:00", slot * SLOT_HOURS, (slot + 1) * SLOT_HOURS);
    }

    /** Card 3: the books read, and how many of them of each type (most first; no type = 其他). */
    private Object threePage(Req req) {
        Library library = library();
        List<String> books = booksRead(library.recordsOf(req.user().id));
        Map<String, Integer> byType = new LinkedHashMap<>();
        for (String bookId : books) {
            String type = library.book(bookId).typeName;
            byType.merge(type.isEmpty() ? "其他" : type, 1, Integer::sum);
        }
        List<Map<String, Object>> types = new ArrayList<>();
        byType.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(e -> types.add(Library.fields("type_name", e.getKey(), "bookCount", e.getValue())));
        return Reply.ok(Library.fields("bookQuantity", books.size(), "bookTypes", types));
    }

    /**
     * Card 4: the thousands of characters read, the caller's speed (characters a minute), the
     * national speed (all users), and the speed in each book read (books with a character count).
     */
    private Object fourPage(Req req) {
        Library library = library();
        String userId = req.user().id;
        List<Library.Record> records = library.recordsOf(userId);
        List<Map<String, Object>> perBook = new ArrayList<>();
        for (String bookId : booksRead(records)) {
            List<Library.Record> ofBook = new ArrayList<>();
            for (Library.Record record : records) {
                if (record.bookId.equals(bookId)) {
                    ofBook.add(record);
                }
            }
            if (library.book(bookId).number > 0 && timed(library, ofBook) > 0) {
                perBook.add(Library.fields("bookName", library.book(bookId).title, "bookSpeed", speed(library, ofBook)));
            }
        }
        long words = 0;
        for (Library.Record record : records) {
            words += record.words;
        }
        return Reply.ok(Library.fields("quantity", Library.thousands(words), "speed", String.valueOf(speed(library, records)),
                "content", "全国平均阅读速度为" + speed(library, library.records) + "字/分", "bookList", perBook));
    }

    /**
     * The month date=yyyyMM: books, hours, longest streak and days checked in within it, days read
     * 15 minutes or more and an hour or more, the longest day, speed, thousands of characters, and the
     * hours of each day (day 1 … last). A month without reading is refused (the app then shows no report).
     */
    private Object bookReport(Req req) {
        YearMonth month = month(req);
        if (month == null) {
            return Reply.fail("日期格式应为yyyyMM");
        }
        Library library = library();
        String userId = req.user().id;
        List<Library.Record> records = recordsIn(library, userId, month);
        if (records.isEmpty()) {
            return Reply.fail(month.getMonthValue() + "月没有阅读记录");
        }
        Map<LocalDate, Integer> minutesByDay = new TreeMap<>();
        int minutes = 0;
        long words = 0;
        for (Library.Record record : records) {
            minutesByDay.merge(record.date, record.minutes, Integer::sum);
            minutes += record.minutes;
            words += record.words;
        }
        int over15 = 0;
        int over60 = 0;
        for (int dayMinutes : minutesByDay.values()) {
            over15 += dayMinutes >= 15 ? 1 : 0;
            over60 += dayMinutes >= 60 ? 1 : 0;
        }
        List<LocalDate> checkedIn = new ArrayList<>();
        for (LocalDate day : library.checkInDays(userId).keySet()) {
            if (YearMonth.from(day).equals(month)) {
                checkedIn.add(day);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            list.add(Library.fields("day", day, "Hour", Library.hours(minutesByDay.getOrDefault(month.atDay(day), 0))));
        }
        Map.Entry<LocalDate, Integer> longest = longestDay(records);
        return Reply.ok(Library.fields("bookQuantity", String.valueOf(booksRead(records).size()),
                "hourQuantity", Library.hours(minutes), "continuousDay", String.valueOf(longestStreak(checkedIn)),
                "than15minDays", String.valueOf(over15), "than60minDays", String.valueOf(over60),
                "MaxDate", longest.getKey().toString(), "MaxHour", Library.hours(longest.getValue()),
                "speed", String.valueOf(speed(library, records)), "sumnumber", Library.thousands(words),
                "accumulateDay", String.valueOf(checkedIn.size()), "list", list));
    }

    /** The books read in the month date=yyyyMM, last read first, with the progress on the shelf ("" when off it). */
    private Object recentReadingRecord(Req req) {
        YearMonth month = month(req);
        if (month == null) {
            return Reply.fail("日期格式应为yyyyMM");
        }
        Library library = library();
        String userId = req.user().id;
        List<Library.Record> records = recordsIn(library, userId, month);
        List<String> lastFirst = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (!lastFirst.contains(records.get(i).bookId)) {
                lastFirst.add(records.get(i).bookId);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String bookId : lastFirst) {
            Library.Book book = library.book(bookId);
            Library.Shelf shelf = library.shelf(userId, bookId);
            rows.add(Library.fields("bookId", book.id, "title", book.title, "pic", book.pic,
                    "pageview", shelf == null ? "" : library.pageview(shelf), "page", String.valueOf(book.page)));
        }
        return Reply.ok(Library.fields("bookList", rows, "readingBook", new ArrayList<>()));
    }

    // ---- figures

    private static YearMonth month(Req req) {
        try {
            return YearMonth.parse(req.param("date", ""), DateTimeFormatter.ofPattern("yyyyMM"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The user's records of days in the month, in the order they were recorded. */
    private static List<Library.Record> recordsIn(Library library, String userId, YearMonth month) {
        List<Library.Record> list = new ArrayList<>();
        for (Library.Record record : library.recordsOf(userId)) {
            if (YearMonth.from(record.date).equals(month)) {
                list.add(record);
            }
        }
        return list;
    }

    /** The books of the records, in the order first read. */
    private static List<String> booksRead(List<Library.Record> records) {
        List<String> ids = new ArrayList<>();
        for (Library.Record record : records) {
            if (!ids.contains(record.bookId)) {
                ids.add(record.bookId);
            }
        }
        return ids;
    }

    /** The most days in a row among these days. */
    static int longestStreak(Collection<LocalDate> days) {
        List<LocalDate> sorted = new ArrayList<>(new TreeSet<>(days));
        int longest = 0;
        int run = 0;
        for (int i = 0; i < sorted.size(); i++) {
            run = i > 0 && sorted.get(i - 1).plusDays(1).equals(sorted.get(i)) ? run + 1 : 1;
            longest = Math.max(longest, run);
        }
        return longest;
    }

    /** The day with the most minutes (the earliest of equals) and its minutes; null without records. */
    private static Map.Entry<LocalDate, Integer> longestDay(List<Library.Record> records) {
        TreeMap<LocalDate, Integer> byDay = new TreeMap<>();
        for (Library.Record record : records) {
            byDay.merge(record.date, record.minutes, Integer::sum);
        }
        Map.Entry<LocalDate, Integer> longest = null;
        for (Map.Entry<LocalDate, Integer> day : byDay.entrySet()) {
            if (longest == null || day.getValue() > longest.getValue()) {
                longest = day;
            }
        }
        return longest;
    }

    /** The minutes of the records on books with a character count (the only ones a speed can come from). */
    private static int timed(Library library, List<Library.Record> records) {
        int minutes = 0;
        for (Library.Record record : records) {
            Library.Book book = library.book(record.bookId);
            if (book != null && book.number > 0) {
                minutes += record.minutes;
            }
        }
        return minutes;
    }

    /** Characters a minute over the records on books with a character count, rounded; 0 without time. */
    private static long speed(Library library, List<Library.Record> records) {
        int minutes = timed(library, records);
        long words = 0;
        for (Library.Record record : records) {
            Library.Book book = library.book(record.bookId);
            if (book != null && book.number > 0) {
                words += record.words;
            }
        }
        return minutes == 0 ? 0 : Math.round((double) words / minutes);
    }

    /** part of all, as "85%" (rounded down: nobody is counted as passed who was not). */
    private static String percent(int part, int all) {
        return (all == 0 ? 0 : part * 100 / all) + "%";
    }
}
