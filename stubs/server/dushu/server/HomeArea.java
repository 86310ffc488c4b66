// Part of the replacement of the app's backend server (see DuShuServer): the home tab (motto,
// totals, recent books, check-in calendar, latest notes, messages) and the book endpoints of
// /home_page (look-up by ISBN, adding to the shelf, details, removal). Figures come from Library.
package dushu.server;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeArea implements Area {

    /** The daily motto, one a day in turn. */
    private static final String[] MOTTOS = {
            "读书破万卷，下笔如有神。——杜甫",
            "书犹药也，善读之可以医愚。——刘向",
            "学而不思则罔，思而不学则殆。——《论语》",
            "读书之法，在循序而渐进，熟读而精思。——朱熹",
            "少而好学，如日出之阳。——刘向",
            "黑发不知勤学早，白首方悔读书迟。——颜真卿",
            "问渠那得清如许？为有源头活水来。——朱熹",
    };

    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/home_page/banner_motto", this::bannerMotto);
        server.route("/home_page/recent_reading_record", this::recentReadingRecord);
        server.route("/home_page/get_consecutive_clock_days", this::consecutiveClockDays);
        server.route("/home_page/calendar", this::calendar);
        server.route("/home_page/get_date_reading_details", this::dateReadingDetails);
        server.route("/home_page/latest_notes", this::latestNotes);
        server.route("/home_page/message_list", this::messageList);
        server.route("/home_page/get_book_info", this::getBookInfo);
        server.route("/home_page/add_bookcase", this::addBookcase);
        server.route("/home_page/add_book", this::addBook);
        server.route("/home_page/book_details", this::bookDetails);
        server.route("/home_page/delete_book", this::deleteBook);
    }

    private Library library() {
        return server.area(Library.class);
    }

    /** The motto of the day; banners only feed a carousel no live screen shows, and none are kept. */
    private Object bannerMotto(Req req) {
        String motto = MOTTOS[LocalDate.now().getDayOfYear() % MOTTOS.length];
        return Reply.ok(Library.fields("content", motto, "banners", new ArrayList<>()));
    }

    /** The shelf, last read or added first (10); type 1 marks the book of the open session. */
    private Object recentReadingRecord(Req req) {
        Library library = library();
        String userId = req.user().id;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Library.Shelf shelf : Library.page(library.shelfOf(userId), 0, 10)) {
            Map<String, Object> row = shelfRow(library, shelf);
            row.put("type", shelf.bookId.equals(library.activeBook(userId)) ? 1 : 0);
            list.add(row);
        }
        return Reply.ok(Library.fields("bookList", list, "readingBook", new ArrayList<>()));
    }

    /** A shelf entry as ReadingBookListBean's rows read it (type left to the caller). */
    static Map<String, Object> shelfRow(Library library, Library.Shelf shelf) {
        Library.Book book = library.book(shelf.bookId);
        return Library.fields("bookId", book.id, "title", book.title, "pic", book.pic,
                "pageview", library.pageview(shelf), "ppage", shelf.currentPage, "page", String.valueOf(book.page),
                "date", Library.date(shelf.addedAt));
    }

    /** Streak, books read to the end, hours, thousands of characters ("" when no book has a count). */
    private Object consecutiveClockDays(Req req) {
        Library library = library();
        String userId = req.user().id;
        return Reply.ok(Library.fields(
                "continuousDay", library.streak(userId),
                "bookQuantity", String.valueOf(library.finishedBooks(userId).size()),
                "hour", Library.hours(library.minutes(userId)),
                "sumNumber", library.knowsWords(userId) ? Library.thousands(library.words(userId)) : ""));
    }

    /** The check-in days of the month date=yyyyMM, and the streak. */
    private Object calendar(Req req) {
        YearMonth month;
        try {
            month = YearMonth.parse(req.param("date", ""), DateTimeFormatter.ofPattern("yyyyMM"));
        } catch (DateTimeParseException e) {
            return Reply.fail("日期格式应为yyyyMM");
        }
        Library library = library();
        String userId = req.user().id;
        List<Map<String, Object>> days = new ArrayList<>();
        for (LocalDate day : library.checkInDays(userId).keySet()) {
            if (YearMonth.from(day).equals(month)) {
                days.add(Library.fields("date", day.toString()));
            }
        }
        return Reply.ok(Library.fields("continuousDay", library.streak(userId), "calendarList", days));
    }

    /** The books read on date=yyyy-MM-dd with their minutes that day; [] on a day checked in without reading. */
    private Object dateReadingDetails(Req req) {
        LocalDate day;
        try {
            day = LocalDate.parse(req.param("date", ""));
        } catch (DateTimeParseException e) {
            return Reply.fail("日期格式应为yyyy-MM-dd");
        }
        Library library = library();
        Map<String, Integer> minutesByBook = new LinkedHashMap<>();
        for (Library.Record record : library.recordsOf(req.user().id)) {
            if (record.date.equals(day)) {
                minutesByBook.merge(record.bookId, record.minutes, Integer::sum);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : minutesByBook.entrySet()) {
            list.add(Library.fields("title", library.book(entry.getKey()).title, "minuteQuantity", entry.getValue()));
        }
        return Reply.ok(Library.fields("book_list", list));
    }

    /** The user's notes on every book, newest first, 10 a page. */
    private Object latestNotes(Req req) {
        Library library = library();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Note note : Library.page(library.notesOf(req.user().id), req.intParam("page", 0), 10)) {
            list.add(library.noteFields(note));
        }
        return Reply.ok(Library.fields("readingNotes", list));
    }

    private Object messageList(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Library.Message message : Library.page(library().messagesOf(req.user().id), req.intParam("page", 0), 10)) {
            list.add(Library.fields("content", message.content, "date", Library.dateTime(message.at)));
        }
        return Reply.ok(Library.fields("messages", list));
    }

    /** The book of this ISBN among those the server knows; code (codeX) 0 when it is on the user's shelf already. */
    private Object getBookInfo(Req req) {
        String isbn = req.param("isbn", "").trim();
        if (isbn.isEmpty()) {
            return Reply.fail("请输入书籍的isbn码");
        }
        Library library = library();
        Library.Book book = library.byIsbn(isbn);
        if (book == null) {
            return Reply.fail("未查询到该书籍");
        }
        int addable = library.shelf(req.user().id, book.id) == null ? 1 : 0;
        return Reply.ok(Library.fields("bookId", book.id, "code", addable, "codeX", addable,
                "title", book.title, "author", book.author, "publisher", book.publisher, "pubdate", book.pubdate,
                "isbn", book.isbn, "pic", book.pic, "page", String.valueOf(book.page), "number", String.valueOf(book.number)));
    }

    /** Puts a known book on the shelf; page and number fill in what the catalogue did not know. */
    private Object addBookcase(Req req) {
        Library library = library();
        Library.Book book = library.book(req.param("bookId", ""));
        if (book == null) {
            return Reply.fail("没有这本书");
        }
        if (library.shelf(req.user().id, book.id) != null) {
            return Reply.fail("该书已在书架");
        }
        if (book.page == 0) {
            book.page = Math.max(0, req.intParam("page", 0));
        }
        if (book.number == 0) {
            book.number = Math.max(0, req.intParam("number", 0));
        }
        library.putOnShelf(req.user().id, book.id);
        return Reply.ok("添加成功", null);
    }

    /** A book added by hand (cover uploaded before) goes into the catalogue and onto the shelf. */
    private Object addBook(Req req) {
        String title = req.param("title", "").trim();
        if (title.isEmpty()) {
            return Reply.fail("请输入书名");
        }
        Library library = library();
        Library.Book book = library.newBook();
        book.title = title;
        book.author = req.param("author", "").trim();
        book.pic = req.param("pic", "");
        book.page = Math.max(0, req.intParam("page", 0));
        book.number = Math.max(0, req.intParam("number", 0));
        book.createdBy = req.user().id;
        library.putOnShelf(req.user().id, book.id);
        return Reply.ok("添加成功", null);
    }

    /** The book's catalogue fields, and the user's reading of it (progress, minutes, finished). */
    private Object bookDetails(Req req) {
        Library library = library();
        String userId = req.user().id;
        Library.Book book = library.book(req.param("bookId", ""));
        if (book == null) {
            return Reply.fail("没有这本书");
        }
        Map<String, Object> warehouse = Library.fields("id", book.id, "title", book.title, "subtitle", book.subtitle,
                "author", book.author, "summary", book.summary, "publisher", book.publisher, "pubplace", book.pubplace,
                "pubdate", book.pubdate, "page", String.valueOf(book.page), "number", String.valueOf(book.number),
                "price", book.price, "binding", book.binding, "isbn", book.isbn, "keyword", book.keyword,
                "edition", book.edition, "impression", book.impression, "language", book.language,
                "format", book.format, "typeName", book.typeName, "pic", book.pic);
        // after a removal the screen may ask once more: the book then reads as not on the shelf
        Library.Shelf shelf = library.shelf(userId, book.id);
        Map<String, Object> details = Library.fields(
                "pageview", shelf == null ? "0%" : library.pageview(shelf),
                "bookName", book.title,
                "date", shelf == null ? "" : Library.date(shelf.addedAt),
                "minuteQuantity", library.minutes(userId, book.id),
                "bookPage", book.page,
                "readPage", shelf == null ? 0 : shelf.currentPage,
                "type", shelf != null && shelf.finished ? 1 : 0);
        return Reply.ok(Library.fields("bookWarehouse", warehouse, "readDetails", details));
    }

    /** Takes the book off the user's shelf (its records and notes stay for the figures). */
    private Object deleteBook(Req req) {
        Library library = library();
        Library.Shelf shelf = library.shelf(req.user().id, req.param("bookId", ""));
        if (shelf == null) {
            return Reply.fail("该书不在书架上");
        }
        library.removeFromShelf(shelf);
        return Reply.ok("移除成功", null);
    }
}
