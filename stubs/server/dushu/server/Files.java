// Part of the replacement of the app's backend server (see DuShuServer).
package dushu.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Files sent to the server, kept in memory and served back under /files/NAME. */
public class Files {

    static final String PREFIX = "/files/";

    static class Stored {
        final byte[] bytes;
        final String contentType;

        Stored(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final DuShuServer server;
    private final Map<String, Stored> files = new ConcurrentHashMap<>();

    Files(DuShuServer server) {
        this.server = server;
    }

    /** Stores the bytes under a new name with the file name's extension; returns its absolute URL. */
    public String store(String filename, String contentType, byte[] bytes) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String extension = dot < 0 ? "" : filename.substring(dot).toLowerCase();
        String name = UUID.randomUUID().toString().replace("-", "") + extension;
        files.put(name, new Stored(bytes, typeOf(extension, contentType)));
        return server.url() + PREFIX + name;
    }

    public String store(Req.Upload upload) {
        return store(upload.filename, upload.contentType, upload.bytes);
    }

    Stored get(String name) {
        return files.get(name);
    }

    /** The app labels its WAV recordings audio/mpeg: the extension decides where it is known. */
    private static String typeOf(String extension, String sent) {
        switch (extension) {
            case ".png":
                return "image/png";
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".wav":
                return "audio/wav";
            case ".apk":
                return "application/vnd.android.package-archive";
            default:
                return sent != null ? sent : "application/octet-stream";
        }
    }
}
