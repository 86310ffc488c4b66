// Replaces the app's backend server (NovateUtils.Url, UrlApi.BasePath), which can't be reached
// from here: the JDK's HTTP server on loopback, with gson. This file is the frame: users and
// tokens, request parameters, uploaded files, the reply shape and the not-logged-in replies. The
// endpoints live in areas (see Area), one file each, listed in AREAS below. State is in memory and
// every reply is computed from what was sent.
//
// Standalone: mvn -q test-compile exec:java -Ddushu.port=9002 (then start the app with
// -Ddushu.server=http://127.0.0.1:9002).
package dushu.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class DuShuServer {

    /** Every area of endpoints; a new area adds itself here. */
    private static Area[] areas() {
        return new Area[]{
                new LoginArea(),
                new UploadArea(),
                new Library(),
                new HomeArea(),
                new BookrackArea(),
                new NotesArea(),
                new ClearingArea(),
                new BaiduArea(),
                new PagesArea(),
                new PlanArea(),
                new NotepadArea(),
                new FeedbackArea(),
                new UpdateArea(),
                new MyactionArea(),
                new FriendsArea(),
                new IdentityArea(),
                new WxShareArea(),
                new BookrepotArea(),
        };
    }

    /** What an endpoint does with a request: returns the Reply (or any object gson writes). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** What a handler returns for an HTML page made for the request (page(...) serves a fixed one). */
    public static class Page {
        public final String html;

        public Page(String html) {
            this.html = html;
        }
    }

    /** Reply to a request without a token on a route that needs one. */
    public static final Reply NOT_LOGGED_IN = Reply.fail(1, "请先登录");
    /** Reply to a token the server does not know (the app then shows its login screen). */
    public static final Reply TOKEN_INVALID = Reply.fail(401, "登录已失效，请重新登录");

    public final Users users = new Users();
    public final Files files = new Files(this);
    /** Reading notes on books, oldest first. */
    public final List<Note> notes = new CopyOnWriteArrayList<>();
    /** Notepad memos, oldest first. */
    public final List<Note> notepad = new CopyOnWriteArrayList<>();
    private final AtomicLong lastId = new AtomicLong();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final Map<String, byte[]> pages = new HashMap<>();
    private final Map<Class<?>, Area> areaByClass = new HashMap<>();
    private final Gson gson = new Gson();

    /** Starts a server on 127.0.0.1 at port (0 = any free port). */
    public DuShuServer(int port) throws IOException {
        for (Area area : areas()) {
            areaByClass.put(area.getClass(), area);
            area.register(this);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        // one request at a time: areas need no locks of their own
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "dushu-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.start();
        log("listening at " + url());
    }

    public static void main(String[] args) throws Exception {
        new DuShuServer(Integer.getInteger("dushu.port", 0));
        Thread.currentThread().join();
    }

    /** http://127.0.0.1:PORT, the value for the app's dushu.server setting. */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A new id, unique in this server, for anything an area stores. */
    public String newId() {
        return String.valueOf(lastId.incrementAndGet());
    }

    /** A route for signed-in users: req.user() is never null in handler. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
        needsLogin.put(path, true);
    }

    /** A route that also answers guests: req.user() is null without a known token. */
    public void open(String path, Handler handler) {
        routes.put(path, handler);
        needsLogin.put(path, false);
    }

    /** A web page (HTML) for the app's WebView: open to everyone, since a WebView sends no token. */
    public void page(String path, String html) {
        pages.put(path, html.getBytes(StandardCharsets.UTF_8));
    }

    /** The instance of another area, to reach its state. */
    public <A extends Area> A area(Class<A> type) {
        return type.cast(areaByClass.get(type));
    }

    public static void log(String message) {
        System.out.println("[dushu.server] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(Files.PREFIX)) {
                Files.Stored file = files.get(path.substring(Files.PREFIX.length()));
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.contentType, file.bytes);
                }
                return;
            }
            if (pages.containsKey(path)) {
                send(exchange, 200, "text/html; charset=utf-8", pages.get(path));
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(exchange);
            req.user = req.token.isEmpty() ? null : users.byToken(req.token);
            Object reply;
            if (needsLogin.get(path) && req.token.isEmpty()) {
                reply = NOT_LOGGED_IN;
            } else if (needsLogin.get(path) && req.user == null) {
                reply = TOKEN_INVALID;
            } else {
                reply = handler.handle(req);
            }
            if (reply instanceof Page) {
                log(path + " -> page");
                send(exchange, 200, "text/html; charset=utf-8", ((Page) reply).html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = gson.toJson(reply);
            log(path + " " + (req.user == null ? "guest" : "user " + req.user.id) + " -> " + json);
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
