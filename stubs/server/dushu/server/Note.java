// Part of the replacement of the app's backend server (see DuShuServer).
package dushu.server;

/**
 * A reading note on a book (DuShuServer.notes; type "1" text, "2" voice, "3" picture) or a notepad
 * memo (DuShuServer.notepad; bookId null; type "1" text, "2" picture, "3" voice).
 */
public class Note {

    public final String id;
    public final String userId;
    public final String bookId;
    public final String type;
    /** The text, or the absolute URL of the picture or recording. */
    public String content;
    /** Text recognised from a picture or recording, "" until saved. */
    public String textWord = "";
    /** Length of a recording in seconds. */
    public int burningTime;
    public final long createdAt = System.currentTimeMillis();

    public Note(String id, String userId, String bookId, String type, String content) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.type = type;
        this.content = content;
    }
}
