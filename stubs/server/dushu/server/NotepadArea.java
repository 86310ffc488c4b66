// Part of the replacement of the app's backend server (see DuShuServer): the notepad (记事本,
// /notepad), memos not tied to a book: the list, text memos, editing, the text kept from a picture
// or recording, removal, and recordings to text through the speech recognition stand-in
// (VoiceRecognizer). Picture and voice memos are added by UploadArea. State: server.notepad.
package dushu.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotepadArea implements Area {

    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/notepad/notepad_list", this::notepadList);
        server.route("/notepad/add_notepad", this::addNotepad);
        server.route("/notepad/delete_notepad", this::deleteNotepad);
        server.route("/notepad/update_note", this::updateNote);
        server.route("/notepad/save_word", this::saveWord);
        server.route("/notepad/voice_recognition", this::voiceRecognition);
    }

    /** The user's memos, newest first. */
    private List<Note> memosOf(String userId) {
        List<Note> list = new ArrayList<>();
        for (Note note : server.notepad) {
            if (note.userId.equals(userId)) {
                list.add(0, note);
            }
        }
        return list;
    }

    /** The user's memo with this id, or null. */
    private Note memo(Req req) {
        String id = req.param("noteId", "");
        for (Note note : server.notepad) {
            if (note.userId.equals(req.user().id) && note.id.equals(id)) {
                return note;
            }
        }
        return null;
    }

    /** 10 a page, newest first; type is a number here (1 text, 2 picture, 3 voice). */
    private Object notepadList(Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Note note : Library.page(memosOf(req.user().id), req.intParam("page", 0), 10)) {
            rows.add(Library.fields("noteId", note.id, "type", Integer.parseInt(note.type), "content", note.content,
                    "textWord", note.textWord, "burning_time", note.burningTime, "date", Library.dateTime(note.createdAt)));
        }
        return Reply.ok(Library.fields("notepadList", rows));
    }

    private Object addNotepad(Req req) {
        String text = req.param("content", "").trim();
        if (text.isEmpty()) {
            return Reply.fail("请输入记事本内容");
        }
        server.notepad.add(new Note(server.newId(), req.user().id, null, "1", text));
        return Reply.ok("添加成功", null);
    }

    private Object deleteNotepad(Req req) {
        Note note = memo(req);
        if (note == null) {
            return Reply.fail("记事不存在");
        }
        server.notepad.remove(note);
        return Reply.ok("删除成功", null);
    }

    /** A text memo's new text (the content of a picture or voice memo is its file). */
    private Object updateNote(Req req) {
        Note note = memo(req);
        if (note == null) {
            return Reply.fail("记事不存在");
        }
        if (!note.type.equals("1")) {
            return Reply.fail("这不是文字记事");
        }
        String text = req.param("content", "").trim();
        if (text.isEmpty()) {
            return Reply.fail("请输入您的笔记");
        }
        note.content = text;
        return Reply.ok("保存成功", null);
    }

    /** Keeps the text read from a picture or voice memo. */
    private Object saveWord(Req req) {
        Note note = memo(req);
        if (note == null) {
            return Reply.fail("记事不存在");
        }
        String text = req.param("content", "").trim();
        if (text.isEmpty()) {
            return Reply.fail("请输入您的笔记");
        }
        note.textWord = text;
        return Reply.ok("保存成功", null);
    }

    /** result.result: the recognised pieces of the voice memo noteId, [] when nothing was recognised; not stored. */
    private Object voiceRecognition(Req req) {
        Note note = memo(req);
        if (note == null) {
            return Reply.fail("记事不存在");
        }
        if (!note.type.equals("3")) {
            return Reply.fail("这不是语音记事");
        }
        return Reply.ok(Library.fields("result", new VoiceRecognizer(server).recognize(note.content)));
    }
}
