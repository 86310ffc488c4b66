// Part of the replacement of the app's backend server (see DuShuServer): back-filling reading
// (补录, /clearing): the book's page and notes without opening a session, and a reading record of
// the minutes and page the reader enters, like a timed session's. State: Library.
package dushu.server;

public class ClearingArea implements Area {

    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/clearing/go_reading_book", this::goReadingBook);
        server.route("/clearing/end_reading", this::endReading);
    }

    /** The page reached, the book's pages and a page of its notes; no session, whatever is open. */
    private Object goReadingBook(Req req) {
        Library library = server.area(Library.class);
        String userId = req.user().id;
        Library.Shelf shelf = library.shelf(userId, req.param("bookId", ""));
        if (shelf == null) {
            return Reply.fail("该书不在书架上");
        }
        return Reply.ok(BookrackArea.bookNotesPage(library, userId, shelf, req.intParam("page", 0)));
    }

    /** A reading record of today with the minutes and new page entered; bookId when the book got finished. */
    private Object endReading(Req req) {
        Library library = server.area(Library.class);
        String userId = req.user().id;
        Library.Shelf shelf = library.shelf(userId, req.param("bookId", ""));
        if (shelf == null) {
            return Reply.fail("该书不在书架上");
        }
        return BookrackArea.recordReading(library, userId, shelf, req, "", "clearing", 0);
    }
}
