// Part of the replacement of the app's backend server (see DuShuServer): the six multipart uploads
// of the app's MyApi. Each stores the "file" part, answers its absolute URL as
// result.absolutelyFilePath and, by path, sets the avatar or adds a picture or voice note.
package dushu.server;

import java.util.Collections;

public class UploadArea implements Area {

    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/upload/user_pic", req -> store(req, (user, url) -> user.pic = url));
        server.route("/upload/book_pic", req -> store(req, (user, url) -> {
        }));
        server.route("/bookrack/add_pic_notes", req -> bookNote(req, "3"));
        server.route("/bookrack/add_audio_notes", req -> bookNote(req, "2"));
        server.route("/notepad/add_pic_notepad", req -> store(req, (user, url) ->
                server.notepad.add(new Note(server.newId(), user.id, null, "2", url))));
        server.route("/notepad/add_audio_notepad", req -> store(req, (user, url) -> {
            Note note = new Note(server.newId(), user.id, null, "3", url);
            note.burningTime = req.intParam("burningTime", 0);
            server.notepad.add(note);
        }));
    }

    private interface Then {
        void stored(User user, String url);
    }

    private Object bookNote(Req req, String type) {
        String bookId = req.param("bookId", "");
        if (bookId.isEmpty()) {
            return Reply.fail("缺少bookId");
        }
        return store(req, (user, url) -> {
            Note note = new Note(server.newId(), user.id, bookId, type, url);
            note.burningTime = req.intParam("burningTime", 0);
            server.notes.add(note);
        });
    }

    private Object store(Req req, Then then) {
        Req.Upload file = req.file("file");
        if (file == null) {
            return Reply.fail("请选择文件");
        }
        String url = server.files.store(file);
        then.stored(req.user(), url);
        return Reply.ok("上传成功", Collections.singletonMap("absolutelyFilePath", url));
    }
}
