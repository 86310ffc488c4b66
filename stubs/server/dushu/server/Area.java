// Part of the replacement of the app's backend server (see DuShuServer).
package dushu.server;

/**
 * One area of endpoints (login, uploads, home, bookrack, ...), in a file of its own. The frame
 * makes one instance per server and calls register once, before the server answers: the area
 * adds its routes there (server.route / server.open) and keeps its own state in its fields.
 */
public interface Area {

    void register(DuShuServer server);
}
