// Part of the replacement of the app's backend server (see DuShuServer): feedback (意见反馈,
// /myaction/feedback): the server keeps what each user sends, for the people who run it to read
// (the log prints it too).
package dushu.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackArea implements Area {

    /** What one user sent. */
    public static class Feedback {
        public final String userId;
        public final String content;
        public final long at = System.currentTimeMillis();

        Feedback(String userId, String content) {
            this.userId = userId;
            this.content = content;
        }
    }

    /** Oldest first. */
    public final List<Feedback> received = new CopyOnWriteArrayList<>();

    @Override
    public void register(DuShuServer server) {
        server.route("/myaction/feedback", this::feedback);
    }

    private Object feedback(Req req) {
        String text = req.param("content", "").trim();
        if (text.isEmpty()) {
            return Reply.fail("请输入反馈内容");
        }
        received.add(new Feedback(req.user().id, text));
        DuShuServer.log("feedback from user " + req.user().id + ": " + text);
        return Reply.ok("提交成功", null);
    }
}
