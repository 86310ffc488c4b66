// Part of the replacement of the app's backend server (see DuShuServer).
package dushu.server;

/** The reply shape of every endpoint: {"code":int,"msg":String,"result":...}; code 0 = success. */
public class Reply {

    public final int code;
    public final String msg;
    public final Object result;

    public Reply(int code, String msg, Object result) {
        this.code = code;
        this.msg = msg;
        this.result = result;
    }

    public static Reply ok(Object result) {
        return new Reply(0, "成功", result);
    }

    public static Reply ok(String msg, Object result) {
        return new Reply(0, msg, result);
    }

    public static Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    /** code 1 with msg: the usual refusal. */
    public static Reply fail(String msg) {
        return new Reply(1, msg, null);
    }
}
