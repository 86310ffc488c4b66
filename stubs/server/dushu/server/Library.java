// Part of the replacement of the app's backend server (see DuShuServer): the reading state every
// area computes its figures from. It has no endpoints of its own; an area reaches it with
// server.area(Library.class).
//
//   books      the catalogue: the books of catalogue.tsv (next to this file) and those users add
//   shelves    one entry per user and book on the user's shelf: added, current page, finished
//   sessions   the open reading session of each user (at most one, on one book)
//   records    every reading record (a timed session or a back-filled one): day, minutes, pages, words
//   checkIns   the days each user checked in: "read", "notread" or "reissue"
//   places     the last place each user's app sent with a session (for the regional ranking)
//   messages   the message centre of each user
//
// Reading notes are Note objects in server.notes (type "1" text, "2" voice, "3" picture).
// Days are LocalDate in the machine's zone; moments are epoch milliseconds.
package dushu.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Library implements Area {

    /** A book of the catalogue. Text fields are never null ("" when unknown). */
    public static class Book {
        public final String id;
        public String isbn = "";
        public String title = "";
        public String subtitle = "";
        public String author = "";
        public String summary = "";
        public String publisher = "";
        public String pubplace = "";
        /** As printed, e.g. "2012-08". */
        public String pubdate = "";
        /** Total pages; 0 = not known. */
        public int page;
        /** Characters (字数); 0 = not known, or a picture book. */
        public int number;
        public String price = "";
        public String binding = "";
        public String keyword = "";
        public String edition = "";
        public String impression = "";
        public String language = "";
        public String format = "";
        public String typeName = "";
        /** Absolute URL of the cover, "" for none. */
        public String pic = "";
        /** The user who added it by hand, null for a catalogue book. */
        public String createdBy;

        public Book(String id) {
            this.id = id;
        }
    }

    /** A book on a user's shelf. */
    public static class Shelf {
        public final String userId;
        public final String bookId;
        public final long addedAt;
        /** The page reached (0 before the first session). */
        public int currentPage;
        public boolean finished;
        /** When the book was last read to its end, 0 if not finished. */
        public long finishedAt;
        /** The last session opened or ended on it, 0 if never read. */
        public long lastReadAt;

        Shelf(String userId, String bookId, long addedAt) {
            this.userId = userId;
            this.bookId = bookId;
            this.addedAt = addedAt;
        }

        /** The moment the shelf lists it by: last read, else added. */
        public long recentAt() {
            return Math.max(lastReadAt, addedAt);
        }
    }

    /** The open reading session of a user. */
    public static class Session {
        public final String bookId;
        public final long startedAt;

        Session(String bookId, long startedAt) {
            this.bookId = bookId;
            this.startedAt = startedAt;
        }
    }

    /** One reading: a session ended with pages (source "clock") or back-filled time (source "clearing"). */
    public static class Record {
        public final String id;
        public final String userId;
        public final String bookId;
        public final LocalDate date;
        /** When it was recorded. */
        public final long at;
        public final int minutes;
        public final int fromPage;
        public final int toPage;
        /** Characters read: the pages gained as a share of the book's pages, times its characters. */
        public final long words;
        public final String thoughts;
        public final String source;
        /** This reading took the book to its last page. */
        public final boolean finishedBook;

        public Record(String id, String userId, String bookId, LocalDate date, long at, int minutes, int fromPage,
                      int toPage, long words, String thoughts, String source, boolean finishedBook) {
            this.id = id;
            this.userId = userId;
            this.bookId = bookId;
            this.date = date;
            this.at = at;
            this.minutes = minutes;
            this.fromPage = fromPage;
            this.toPage = toPage;
            this.words = words;
            this.thoughts = thoughts;
            this.source = source;
            this.finishedBook = finishedBook;
        }
    }

    /** A day a user checked in. */
    public static class CheckIn {
        public static final String READ = "read";
        public static final String NOT_READ = "notread";
        public static final String REISSUE = "reissue";

        public final String userId;
        public final LocalDate date;
        public String kind;

        CheckIn(String userId, LocalDate date, String kind) {
            this.userId = userId;
            this.date = date;
            this.kind = kind;
        }
    }

    /** Where the app said it was (AMap: areaId is the district's adcode). */
    public static class Place {
        public String lon = "";
        public String lat = "";
        public String detailedAddress = "";
        public String areaName = "";
        public String areaId = "";
        public String cityName = "";
    }

    public static class Message {
        public final String userId;
        public final String content;
        public final long at;

        Message(String userId, String content, long at) {
            this.userId = userId;
            this.content = content;
            this.at = at;
        }
    }

    public final List<Book> books = new ArrayList<>();
    public final List<Shelf> shelves = new ArrayList<>();
    /** userId → its open session. */
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Oldest first. */
    public final List<Record> records = new ArrayList<>();
    public final List<CheckIn> checkIns = new ArrayList<>();
    /** userId → its last place. */
    public final Map<String, Place> places = new LinkedHashMap<>();
    /** Oldest first. */
    public final List<Message> messages = new ArrayList<>();
    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        loadCatalogue();
    }

    // ---- books

    public Book book(String id) {
        for (Book book : books) {
            if (book.id.equals(id)) {
                return book;
            }
        }
        return null;
    }

    /** The book with this ISBN (hyphens and spaces ignored), or null. */
    public Book byIsbn(String isbn) {
        String wanted = isbn.replaceAll("[-\\s]", "");
        for (Book book : books) {
            if (!book.isbn.isEmpty() && book.isbn.replaceAll("[-\\s]", "").equalsIgnoreCase(wanted)) {
                return book;
            }
        }
        return null;
    }

    /** A new book in the catalogue with a new id. */
    public Book newBook() {
        Book book = new Book(server.newId());
        books.add(book);
        return book;
    }

    // ---- shelves

    /** The user's shelf entry of the book, or null when it is not on the shelf. */
    public Shelf shelf(String userId, String bookId) {
        for (Shelf shelf : shelves) {
            if (shelf.userId.equals(userId) && shelf.bookId.equals(bookId)) {
                return shelf;
            }
        }
        return null;
    }

    /** The user's shelf, most recently read or added first. */
    public List<Shelf> shelfOf(String userId) {
        List<Shelf> list = new ArrayList<>();
        for (Shelf shelf : shelves) {
            if (shelf.userId.equals(userId)) {
                list.add(0, shelf);
            }
        }
        // stable: of two entries with the same moment, the later added comes first
        list.sort(Comparator.comparingLong(Shelf::recentAt).reversed());
        return list;
    }

    /** Puts the book on the user's shelf (page 0, not finished). */
    public Shelf putOnShelf(String userId, String bookId) {
        Shelf shelf = new Shelf(userId, bookId, System.currentTimeMillis());
        shelves.add(shelf);
        return shelf;
    }

    /** Takes the book off the shelf and closes a session open on it; records and notes stay. */
    public void removeFromShelf(Shelf shelf) {
        shelves.remove(shelf);
        Session session = sessions.get(shelf.userId);
        if (session != null && session.bookId.equals(shelf.bookId)) {
            sessions.remove(shelf.userId);
        }
    }

    /** Progress as the app shows it after "已阅读", e.g. "35%". */
    public String pageview(Shelf shelf) {
        Book book = book(shelf.bookId);
        if (shelf.finished) {
            return "100%";
        }
        if (book == null || book.page <= 0) {
            return "0%";
        }
        return Math.min(100, shelf.currentPage * 100 / book.page) + "%";
    }

    // ---- reading

    /**
     * Records a reading of the book on the user's shelf, today: the record (from the shelf's page to
     * toPage), the shelf's new page and finished state, and today's check-in. Returns the record;
     * its finishedBook tells whether the book was just read to its end.
     */
    public Record read(String userId, Shelf shelf, int minutes, int toPage, String thoughts, String source) {
        Book book = book(shelf.bookId);
        long now = System.currentTimeMillis();
        int fromPage = shelf.currentPage;
        long words = book.page > 0 ? (long) Math.max(0, toPage - fromPage) * book.number / book.page : 0;
        boolean finishes = !shelf.finished && book.page > 0 && toPage >= book.page;
        Record record = new Record(server.newId(), userId, shelf.bookId, LocalDate.now(), now, Math.max(0, minutes),
                fromPage, toPage, words, thoughts, source, finishes);
        records.add(record);
        shelf.currentPage = toPage;
        shelf.lastReadAt = now;
        if (finishes) {
            shelf.finished = true;
            shelf.finishedAt = now;
        }
        checkIn(userId, record.date, CheckIn.READ);
        return record;
    }

    /** The user's records, oldest first. */
    public List<Record> recordsOf(String userId) {
        List<Record> list = new ArrayList<>();
        for (Record record : records) {
            if (record.userId.equals(userId)) {
                list.add(record);
            }
        }
        return list;
    }

    /** Total minutes the user read (all records, books since removed included). */
    public int minutes(String userId) {
        int sum = 0;
        for (Record record : recordsOf(userId)) {
            sum += record.minutes;
        }
        return sum;
    }

    /** Minutes the user read in this book. */
    public int minutes(String userId, String bookId) {
        int sum = 0;
        for (Record record : recordsOf(userId)) {
            if (record.bookId.equals(bookId)) {
                sum += record.minutes;
            }
        }
        return sum;
    }

    /** Total characters the user read. */
    public long words(String userId) {
        long sum = 0;
        for (Record record : recordsOf(userId)) {
            sum += record.words;
        }
        return sum;
    }

    /** Whether any book the user has on the shelf or read has a character count (else no word figures). */
    public boolean knowsWords(String userId) {
        for (Shelf shelf : shelfOf(userId)) {
            if (book(shelf.bookId).number > 0) {
                return true;
            }
        }
        for (Record record : recordsOf(userId)) {
            Book book = book(record.bookId);
            if (book != null && book.number > 0) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the books the user read to the end, in the order each was first finished. */
    public List<String> finishedBooks(String userId) {
        List<String> ids = new ArrayList<>();
        for (Record record : recordsOf(userId)) {
            if (record.finishedBook && !ids.contains(record.bookId)) {
                ids.add(record.bookId);
            }
        }
        return ids;
    }

    // ---- check-ins

    /** Checks the user in on the day; "read" replaces another kind, the others keep what is there. */
    public void checkIn(String userId, LocalDate date, String kind) {
        for (CheckIn checkIn : checkIns) {
            if (checkIn.userId.equals(userId) && checkIn.date.equals(date)) {
                if (CheckIn.READ.equals(kind)) {
                    checkIn.kind = kind;
                }
                return;
            }
        }
        checkIns.add(new CheckIn(userId, date, kind));
    }

    /** The user's check-in days, in order, with their kind. */
    public TreeMap<LocalDate, String> checkInDays(String userId) {
        TreeMap<LocalDate, String> days = new TreeMap<>();
        for (CheckIn checkIn : checkIns) {
            if (checkIn.userId.equals(userId)) {
                days.put(checkIn.date, checkIn.kind);
            }
        }
        return days;
    }

    /** The days in a row checked in up to and including the day (0 if that day has none). */
    public int streakEndingAt(String userId, LocalDate day) {
        TreeMap<LocalDate, String> days = checkInDays(userId);
        int streak = 0;
        while (days.containsKey(day)) {
            streak++;
            day = day.minusDays(1);
        }
        return streak;
    }

    /** The current streak: the days in a row checked in ending today, or yesterday while today has none yet. */
    public int streak(String userId) {
        LocalDate today = LocalDate.now();
        int streak = streakEndingAt(userId, today);
        return streak > 0 ? streak : streakEndingAt(userId, today.minusDays(1));
    }

    // ---- sessions and places

    /** The book of the user's open session, or null. */
    public String activeBook(String userId) {
        Session session = sessions.get(userId);
        return session == null ? null : session.bookId;
    }

    /** Keeps the place the app sent (lon, lat, detailedAddress, areaName, areaId, cityName), if it sent one. */
    public void notePlace(String userId, Req req) {
        if (req.param("lon", "").isEmpty()) {
            return;
        }
        Place place = new Place();
        place.lon = req.param("lon", "");
        place.lat = req.param("lat", "");
        place.detailedAddress = req.param("detailedAddress", "");
        place.areaName = req.param("areaName", "");
        place.areaId = req.param("areaId", "");
        place.cityName = req.param("cityName", "");
        places.put(userId, place);
    }

    // ---- notes and messages

    /** The user's reading notes, newest first. */
    public List<Note> notesOf(String userId) {
        List<Note> list = new ArrayList<>();
        for (Note note : server.notes) {
            if (note.userId.equals(userId)) {
                list.add(0, note);
            }
        }
        return list;
    }

    /** The user's note with this id, or null. */
    public Note note(String userId, String noteId) {
        for (Note note : server.notes) {
            if (note.userId.equals(userId) && note.id.equals(noteId)) {
                return note;
            }
        }
        return null;
    }

    /** Adds a message to the user's message centre. */
    public void message(String userId, String content) {
        messages.add(new Message(userId, content, System.currentTimeMillis()));
    }

    /** The user's messages, newest first. */
    public List<Message> messagesOf(String userId) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.userId.equals(userId)) {
                list.add(0, message);
            }
        }
        return list;
    }

    // ---- the shapes the app reads

    /** Hours from minutes with at most one decimal: 90 → "1.5", 120 → "2". */
    public static String hours(int minutes) {
        return oneDecimal(minutes / 60.0);
    }

    /** Thousands of characters with at most one decimal: 12500 → "12.5". */
    public static String thousands(long words) {
        return oneDecimal(words / 1000.0);
    }

    private static String oneDecimal(double value) {
        long tenths = Math.round(value * 10);
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }

    /** A moment as the app shows dates with a time: "2024-03-05 10:20". */
    public static String dateTime(long at) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(at));
    }

    /** A moment's day: "2024-03-05". */
    public static String date(long at) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(at));
    }

    /** The page (0-based, as the app sends it) of a list. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** A JSON object from keys and values, in order. */
    public static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A reading note as the app's note lists read it (with its book's title and cover). */
    public Map<String, Object> noteFields(Note note) {
        Book book = book(note.bookId);
        return fields("notesId", note.id, "type", note.type, "content", note.content, "textWord", note.textWord,
                "burning_time", note.burningTime, "date", dateTime(note.createdAt),
                "title", book == null ? "" : book.title, "pic", book == null ? "" : book.pic, "bookId", note.bookId);
    }

    /** catalogue.tsv: one book a line, tab-separated, the columns its first line names; # starts a comment. */
    private void loadCatalogue() {
        InputStream in = Library.class.getResourceAsStream("catalogue.tsv");
        if (in == null) {
            throw new IllegalStateException("catalogue.tsv is not on the class path (pom: test resources from stubs/server)");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] columns = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                if (columns == null) {
                    columns = cells;
                    continue;
                }
                Book book = newBook();
                for (int i = 0; i < columns.length && i < cells.length; i++) {
                    String value = cells[i].trim();
                    switch (columns[i]) {
                        case "isbn": book.isbn = value; break;
                        case "title": book.title = value; break;
                        case "subtitle": book.subtitle = value; break;
                        case "author": book.author = value; break;
                        case "publisher": book.publisher = value; break;
                        case "pubplace": book.pubplace = value; break;
                        case "pubdate": book.pubdate = value; break;
                        case "pages": book.page = Integer.parseInt(value); break;
                        case "words": book.number = Integer.parseInt(value); break;
                        case "binding": book.binding = value; break;
                        case "language": book.language = value; break;
                        case "typeName": book.typeName = value; break;
                        default: throw new IllegalStateException("catalogue.tsv: unknown column " + columns[i]);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
