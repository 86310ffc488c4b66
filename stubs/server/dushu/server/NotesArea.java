// Part of the replacement of the app's backend server (see DuShuServer): reading notes by book
// (/notes/list, type_list, update_notes, nates_count) and the leaderboard (/notes/billboard),
// ranked from every user's reading records, nationwide or within the caller's city (the place the
// app sent with its sessions). State: Library and server.notes.
package dushu.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotesArea implements Area {

    /** Rows the leaderboard shows. */
    static final int BOARD_SIZE = 50;
    static final String UNRANKED = "未上榜";

    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/notes/list", this::list);
        server.route("/notes/type_list", this::typeList);
        server.route("/notes/update_notes", this::updateNotes);
        server.route("/notes/nates_count", this::notesCount);
        server.open("/notes/billboard", this::billboard);
    }

    private Library library() {
        return server.area(Library.class);
    }

    /** One row per book the user wrote notes on (bookId, title, pic, count), latest note first, 10 a page. */
    private Object list(Req req) {
        Library library = library();
        Map<String, Integer> countByBook = new LinkedHashMap<>();
        for (Note note : library.notesOf(req.user().id)) {
            countByBook.merge(note.bookId, 1, Integer::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : countByBook.entrySet()) {
            Library.Book book = library.book(entry.getKey());
            rows.add(Library.fields("bookId", entry.getKey(), "title", book == null ? "" : book.title,
                    "pic", book == null ? "" : book.pic, "count", entry.getValue()));
        }
        return Reply.ok(Library.fields("readingNotes", Library.page(rows, req.intParam("page", 0), 10)));
    }

    /** The user's notes on one book, newest first, 10 a page; type "1", "2" or "3" keeps that kind only. */
    private Object typeList(Req req) {
        Library library = library();
        String bookId = req.param("bookId", "");
        String type = req.param("type", "");
        boolean oneType = type.equals("1") || type.equals("2") || type.equals("3");
        List<Note> notes = new ArrayList<>();
        for (Note note : library.notesOf(req.user().id)) {
            if (note.bookId.equals(bookId) && (!oneType || note.type.equals(type))) {
                notes.add(note);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Note note : Library.page(notes, req.intParam("page", 0), 10)) {
            rows.add(library.noteFields(note));
        }
        return Reply.ok(Library.fields("readingNotes", rows));
    }

    /** New text for a text note (same bounds as a new one). */
    private Object updateNotes(Req req) {
        Note note = library().note(req.user().id, req.param("notesId", ""));
        if (note == null) {
            return Reply.fail("笔记不存在");
        }
        if (!note.type.equals("1")) {
            return Reply.fail("只能修改文字笔记");
        }
        String text = req.param("content", "").trim();
        int length = text.codePointCount(0, text.length());
        if (length < 2 || length > 200) {
            return Reply.fail("请输入笔记内容,最少两个字,最多200字");
        }
        note.content = text;
        return Reply.ok("保存成功", null);
    }

    /** Notes written, whole hours read, books written on. */
    private Object notesCount(Req req) {
        Library library = library();
        String userId = req.user().id;
        List<Note> notes = library.notesOf(userId);
        long books = notes.stream().map(note -> note.bookId).distinct().count();
        return Reply.ok(Library.fields("notesQuantity", notes.size(), "bookHour", library.minutes(userId) / 60,
                "bookQuantity", (int) books));
    }

    /**
     * The readers with something to show, by type "1" hours, "2" thousands of characters, "3" books
     * read to the end (all time); district "2" keeps the readers whose last place is in the caller's
     * city. The caller's own line ranks it, or says 未上榜 (guests, nothing read, off the board).
     * location names the caller's region on the region tab, whichever district is shown.
     */
    private Object billboard(Req req) {
        Library library = library();
        String type = req.param("type", "3");
        User me = req.user();
        Library.Place myPlace = me == null ? null : library.places.get(me.id);
        String myCity = myPlace == null ? "" : myPlace.cityName;
        String location = myCity.isEmpty() ? "未定位" : myCity;
        String city = "2".equals(req.param("district", "1")) ? myCity : null;
        List<User> ranked = new ArrayList<>();
        Map<String, Double> amounts = new LinkedHashMap<>();
        for (User user : server.users.all()) {
            double amount = amount(library, user.id, type);
            Library.Place place = library.places.get(user.id);
            boolean inRegion = city == null || (!city.isEmpty() && place != null && city.equals(place.cityName));
            if (amount > 0 && inRegion) {
                ranked.add(user);
                amounts.put(user.id, amount);
            }
        }
        ranked.sort(Comparator.comparing((User user) -> -amounts.get(user.id)).thenComparing(user -> Long.parseLong(user.id)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User user : Library.page(ranked, 0, BOARD_SIZE)) {
            rows.add(Library.fields("userId", user.id, "nickname", user.nickname, "pic", user.pic,
                    "amount", shown(library, user.id, type)));
        }
        Map<String, Object> mine;
        if (me == null) {
            mine = Library.fields("nickname", "", "pic", "", "amount", "0", "ranking", UNRANKED);
        } else {
            int position = ranked.indexOf(me) + 1;
            mine = Library.fields("nickname", me.nickname, "pic", me.pic, "amount", shown(library, me.id, type),
                    "ranking", position > 0 && position <= BOARD_SIZE ? String.valueOf(position) : UNRANKED);
        }
        return Reply.ok(Library.fields("location", location, "readingList", rows, "rankingList", new ArrayList<>(),
                "userMap", mine));
    }

    private static double amount(Library library, String userId, String type) {
        switch (type) {
            case "1":
                return library.minutes(userId);
            case "2":
                return library.words(userId);
            default:
                return library.finishedBooks(userId).size();
        }
    }

    /** The amount as the board shows it before 小时, 千字 or 本. */
    private static String shown(Library library, String userId, String type) {
        switch (type) {
            case "1":
                return Library.hours(library.minutes(userId));
            case "2":
                return Library.thousands(library.words(userId));
            default:
                return String.valueOf(library.finishedBooks(userId).size());
        }
    }
}
