// Part of the replacement of the app's backend server (see DuShuServer): voice notes to text
// (/baidu/voice_recognition), through the speech recognition stand-in (VoiceRecognizer). The text
// is not stored: the app saves what the reader keeps with /bookrack/save_word.
package dushu.server;

public class BaiduArea implements Area {

    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/baidu/voice_recognition", this::voiceRecognition);
    }

    /** result.result: the recognised pieces of the voice note notesId, [] when nothing was recognised. */
    private Object voiceRecognition(Req req) {
        Note note = server.area(Library.class).note(req.user().id, req.param("notesId", ""));
        if (note == null) {
            return Reply.fail("笔记不存在");
        }
        if (!note.type.equals("2")) {
            return Reply.fail("这不是语音笔记");
        }
        return Reply.ok(Library.fields("result", new VoiceRecognizer(server).recognize(note.content)));
    }
}
