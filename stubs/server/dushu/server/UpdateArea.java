// Part of the replacement of the app's backend server (see DuShuServer): app updates
// (/home_page/check_for_updates). The server knows the newest release of each platform ("terrace",
// "1" = Android) and serves its installation file; an app whose version code is lower is offered
// it. The release comes from a setting, -Ddushu.release=<a .properties file> with versionCode,
// versionName, content (the text of the offer), enforcement ("1" = must update), apk (the file,
// relative to the properties file) and terrace (default 1); or from publish, at run time.
package dushu.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateArea implements Area {

    /** A release of the app, its file served by this server. */
    public static class Release {
        public final int versionCode;
        public final String versionName;
        public final String content;
        public final boolean enforced;
        /** Absolute URL of the installation file. */
        public final String apkUrl;

        Release(int versionCode, String versionName, String content, boolean enforced, String apkUrl) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.content = content;
            this.enforced = enforced;
            this.apkUrl = apkUrl;
        }
    }

    /** terrace → its newest release. */
    private final Map<String, Release> newest = new ConcurrentHashMap<>();
    /** The release of the setting, read at start, published once the server has its address. */
    private Runnable settingRelease;
    private DuShuServer server;

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.open("/home_page/check_for_updates", this::checkForUpdates);
        String setting = System.getProperty("dushu.release");
        if (setting != null && !setting.isEmpty()) {
            settingRelease = readRelease(new File(setting));
        }
    }

    /** Makes this the newest release of the terrace and serves its file. */
    public Release publish(String terrace, int versionCode, String versionName, String content, boolean enforced,
                           String fileName, byte[] apk) {
        String url = server.files.store(fileName, "application/vnd.android.package-archive", apk);
        Release release = new Release(versionCode, versionName, content, enforced, url);
        newest.put(terrace, release);
        return release;
    }

    /** The terrace has no release any more: every app of it is up to date. */
    public void withdraw(String terrace) {
        newest.remove(terrace);
    }

    /** pop_up "1" with the release when it is newer than the app's code_value, else pop_up "0". */
    private Object checkForUpdates(Req req) {
        if (settingRelease != null) {
            settingRelease.run();
            settingRelease = null;
        }
        int code = req.intParam("code_value", -1);
        if (code < 0) {
            return Reply.fail("版本号不对");
        }
        Release release = newest.get(req.param("terrace", "1"));
        if (release == null || release.versionCode <= code) {
            return Reply.ok(Library.fields("pop_up", "0", "versions_value", release == null ? "" : release.versionName,
                    "enforcement", "0", "content", "", "apk_url", ""));
        }
        return Reply.ok(Library.fields("pop_up", "1", "versions_value", release.versionName,
                "enforcement", release.enforced ? "1" : "0", "content", release.content, "apk_url", release.apkUrl));
    }

    private Runnable readRelease(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            File apk = new File(file.getAbsoluteFile().getParentFile(), properties.getProperty("apk"));
            String terrace = properties.getProperty("terrace", "1");
            int versionCode = Integer.parseInt(properties.getProperty("versionCode").trim());
            String versionName = properties.getProperty("versionName", "");
            String content = properties.getProperty("content", "");
            boolean enforced = "1".equals(properties.getProperty("enforcement"));
            byte[] bytes = Files.readAllBytes(apk.toPath());
            return () -> publish(terrace, versionCode, versionName, content, enforced, apk.getName(), bytes);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("dushu.release " + file + ": " + e, e);
        }
    }
}
