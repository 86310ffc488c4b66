// Part of the replacement of the app's backend server (see DuShuServer): the bookshelf and the
// reading session (/bookrack: start or re-read a book, open and end a session, "did not read",
// text notes, saved transcriptions, shelf totals, the share card) and another reader's shelf
// (/friendList/friend_book_list). Picture and voice notes are added by UploadArea. State: Library.
package dushu.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookrackArea implements Area {

    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/bookrack/select_book", this::selectBook);
        server.route("/bookrack/add_book", this::addBook);
        server.route("/bookrack/go_reading", this::goReading);
        server.route("/bookrack/end_reading", this::endReading);
        server.route("/bookrack/NotRead", this::notRead);
        server.route("/bookrack/add_notes", this::addNotes);
        server.route("/bookrack/delete_notes", this::deleteNotes);
        server.route("/bookrack/save_word", this::saveWord);
        server.route("/bookrack/get_bookrack_count", this::bookrackCount);
        server.route("/bookrack/recent_reading_record", this::recentReadingRecord);
        server.route("/bookrack/share_content", this::shareContent);
        server.open("/friendList/friend_book_list", this::friendBookList);
    }

    private Library library() {
        return server.area(Library.class);
    }

    private static final String NOT_ON_SHELF = "该书不在书架上";

    /** May the book be read now: 0, or 103 when it was read to the end. */
    private Object selectBook(Req req) {
        Library.Shelf shelf = library().shelf(req.user().id, req.param("bookId", ""));
        if (shelf == null) {
            return Reply.fail(NOT_ON_SHELF);
        }
        if (shelf.finished) {
            return Reply.fail(103, "该书已阅读完");
        }
        return Reply.ok(null);
    }

    /** Re-read a finished book: back to page 0, not finished (the old records stay). */
    private Object addBook(Req req) {
        Library.Shelf shelf = library().shelf(req.user().id, req.param("bookId", ""));
        if (shelf == null) {
            return Reply.fail(NOT_ON_SHELF);
        }
        if (!shelf.finished) {
            return Reply.fail("该书还没有读完");
        }
        shelf.finished = false;
        shelf.finishedAt = 0;
        shelf.currentPage = 0;
        shelf.lastReadAt = System.currentTimeMillis();
        return Reply.ok("可以重新阅读了", null);
    }

    /**
     * Opens the session on the book (or finds it open) and answers its page, its total and a page
     * of its notes; 102 with the other book when a session is open on another one.
     */
    private Object goReading(Req req) {
        Library library = library();
        String userId = req.user().id;
        Library.Shelf shelf = library.shelf(userId, req.param("bookId", ""));
        if (shelf == null) {
            return Reply.fail(NOT_ON_SHELF);
        }
        String open = library.activeBook(userId);
        if (open != null && !open.equals(shelf.bookId)) {
            return new Reply(102, "正在阅读其他书籍", Library.fields("bookId", open,
                    "bookName", library.book(open).title, "readingNotes", new ArrayList<>()));
        }
        if (open == null) {
            library.sessions.put(userId, new Library.Session(shelf.bookId, System.currentTimeMillis()));
        }
        shelf.lastReadAt = System.currentTimeMillis();
        return Reply.ok(bookNotesPage(library, userId, shelf, req.intParam("page", 0)));
    }

    /** The page reached, the book's pages and a page (10) of the user's notes on it: go_reading's result. */
    static Map<String, Object> bookNotesPage(Library library, String userId, Library.Shelf shelf, int page) {
        List<Map<String, Object>> notes = new ArrayList<>();
        List<Note> ofBook = new ArrayList<>();
        for (Note note : library.notesOf(userId)) {
            if (note.bookId.equals(shelf.bookId)) {
                ofBook.add(note);
            }
        }
        for (Note note : Library.page(ofBook, page, 10)) {
            notes.add(library.noteFields(note));
        }
        return Library.fields("bookpage", shelf.currentPage, "thispage", library.book(shelf.bookId).page,
                "readingNotes", notes);
    }

    /** Ends the session with the page reached: a reading record, today's check-in; bookId when the book got finished. */
    private Object endReading(Req req) {
        Library library = library();
        String userId = req.user().id;
        Library.Shelf shelf = library.shelf(userId, req.param("bookId", ""));
        if (shelf == null) {
            return Reply.fail(NOT_ON_SHELF);
        }
        return recordReading(library, userId, shelf, req, req.param("thoughts", "").trim(), "clock", 240);
    }

    /**
     * What /bookrack/end_reading and /clearing/end_reading share: minute and thispage (the new page)
     * from the request, at most maxMinutes (0 = no bound), then the record; the session on this book
     * ends (only a timed one has a session). Answers bookId when the book was just finished.
     */
    static Object recordReading(Library library, String userId, Library.Shelf shelf, Req req, String thoughts,
                                String source, int maxMinutes) {
        int total = library.book(shelf.bookId).page;
        int minutes = req.intParam("minute", -1);
        int toPage = req.intParam("thispage", -1);
        if (minutes < 0 || (maxMinutes > 0 && minutes > maxMinutes)) {
            return Reply.fail("阅读时长不对");
        }
        if (toPage < 0) {
            return Reply.fail("请输入已经看了多少页");
        }
        if (toPage > total) {
            return Reply.fail("阅读页数不能大于本书总页数");
        }
        if (shelf.bookId.equals(library.activeBook(userId)) && "clock".equals(source)) {
            library.sessions.remove(userId);
        }
        library.notePlace(userId, req);
        Library.Record record = library.read(userId, shelf, minutes, toPage, thoughts, source);
        return Reply.ok("打卡成功", record.finishedBook ? Library.fields("bookId", shelf.bookId) : null);
    }

    /** Ends the session without reading: today still counts as checked in. */
    private Object notRead(Req req) {
        Library library = library();
        String userId = req.user().id;
        Library.Shelf shelf = library.shelf(userId, req.param("bookId", ""));
        if (shelf == null) {
            return Reply.fail(NOT_ON_SHELF);
        }
        if (shelf.bookId.equals(library.activeBook(userId))) {
            library.sessions.remove(userId);
        }
        library.notePlace(userId, req);
        library.checkIn(userId, LocalDate.now(), Library.CheckIn.NOT_READ);
        return Reply.ok("已结束", null);
    }

    /** A text note of 2 to 200 characters on a book. */
    private Object addNotes(Req req) {
        Library library = library();
        String bookId = req.param("bookId", "");
        String text = req.param("note", "").trim();
        if (library.book(bookId) == null) {
            return Reply.fail("没有这本书");
        }
        if (text.codePointCount(0, text.length()) < 2 || text.codePointCount(0, text.length()) > 200) {
            return Reply.fail("请输入笔记内容,最少两个字,最多200字");
        }
        server.notes.add(new Note(server.newId(), req.user().id, bookId, "1", text));
        return Reply.ok("添加成功", null);
    }

    private Object deleteNotes(Req req) {
        Note note = library().note(req.user().id, req.param("noteId", ""));
        if (note == null) {
            return Reply.fail("笔记不存在");
        }
        server.notes.remove(note);
        return Reply.ok("删除成功", null);
    }

    /** Keeps the text read from a voice or picture note (its content stays the file). */
    private Object saveWord(Req req) {
        Note note = library().note(req.user().id, req.param("notesId", ""));
        if (note == null) {
            return Reply.fail("笔记不存在");
        }
        String text = req.param("content", "").trim();
        if (text.isEmpty()) {
            return Reply.fail("请输入您的笔记");
        }
        note.textWord = text;
        return Reply.ok("保存成功", null);
    }

    /** Streak, whole hours read, days checked in. */
    private Object bookrackCount(Req req) {
        Library library = library();
        String userId = req.user().id;
        return Reply.ok(Library.fields("continuousDay", library.streak(userId),
                "bookHour", library.minutes(userId) / 60,
                "punchCardQuantity", library.checkInDays(userId).size()));
    }

    /** The whole shelf, last read or added first, 20 a page; type 1 = finished. */
    private Object recentReadingRecord(Req req) {
        return Reply.ok(Library.fields("bookList", shelfPage(req.user().id, req.intParam("page", 0), 20),
                "readingBook", new ArrayList<>()));
    }

    /** Another reader's shelf (also for guests, from the ranking), 24 a page, under readingBook. */
    private Object friendBookList(Req req) {
        User reader = server.users.byId(req.param("userId", ""));
        if (reader == null) {
            return Reply.fail("没有这位读者");
        }
        return Reply.ok(Library.fields("readingBook", shelfPage(reader.id, req.intParam("page", 0), 24),
                "bookList", new ArrayList<>()));
    }

    private List<Map<String, Object>> shelfPage(String userId, int page, int size) {
        Library library = library();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Library.Shelf shelf : Library.page(library.shelfOf(userId), page, size)) {
            Map<String, Object> row = HomeArea.shelfRow(library, shelf);
            row.put("type", shelf.finished ? 1 : 0);
            list.add(row);
        }
        return list;
    }

    /**
     * The share card of a book: the reader, the book, the time spent on it, its place among the
     * books finished, the last thoughts written on it and the invitation link.
     */
    private Object shareContent(Req req) {
        Library library = library();
        User user = req.user();
        Library.Book book = library.book(req.param("bookId", ""));
        if (book == null) {
            return Reply.fail("没有这本书");
        }
        int minutes = library.minutes(user.id, book.id);
        List<String> finished = library.finishedBooks(user.id);
        int ordinal = finished.contains(book.id) ? finished.indexOf(book.id) + 1 : finished.size() + 1;
        String thoughts = "";
        for (Library.Record record : library.recordsOf(user.id)) {
            if (record.bookId.equals(book.id) && !record.thoughts.isEmpty()) {
                thoughts = record.thoughts;
            }
        }
        String author = book.author.isEmpty() ? "" : book.author + "《" + book.title + "》";
        return Reply.ok(Library.fields("bookId", book.id, "userName", user.nickname, "userPic", user.pic,
                "bookPic", book.pic, "bookTitle", book.title, "bookHour", minutes / 60, "minut", minutes % 60,
                "notesQuantity", ordinal,
                "content1", thoughts.isEmpty() ? "读完了《" + book.title + "》，共" + book.page + "页。" : thoughts,
                "content2", author.isEmpty() ? "一起来读书吧" : "推荐好书：" + author,
                "url", server.url() + "/WxShare/index_msg?userId=" + user.id));
    }
}
