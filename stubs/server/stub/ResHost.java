package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Stand-in for the resource host res.example (not part of the app): res_version.json with the six
 * keys LaunchActivity reads, and res.&lt;v&gt;.zip packed from the game folder stubs/game. A run
 * chooses the version (-Dstub.resVersion or {@link #version}) and may make fetches fail.
 */
public final class ResHost {

    public static volatile String version = System.getProperty("stub.resVersion", "1");
    public static volatile String clearCacheVersion = "";
    public static volatile String enabledClearCache = "0";
    public static volatile String remoteResource = "";
    public static volatile String storageSubPath = "";
    public static volatile String useHideBottomUiMenuOld = "0";
    /** The next this many version fetches answer 500. */
    public static volatile int failures = 0;
    /** The path of every request, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private static final File GAME = new File(System.getProperty("stub.game", "stubs/game"));

    private ResHost() {
    }

    static void install() {
        StubServer.site("res.example", ResHost::serve);
    }

    private static void serve(HttpExchange exchange, String path) throws IOException {
        requests.add(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("res_version.json")) {
            if (failures > 0) {
                failures--;
                StubServer.log("res.example " + path + " -> 500 (failure asked for)");
                StubServer.send(exchange, 500, "text/plain", new byte[0]);
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("res_version", version);
                json.put("version_clear_cache", clearCacheVersion);
                json.put("enabled_clear_cache", enabledClearCache);
                json.put("remote_resource", remoteResource);
                json.put("storage_sub_path", storageSubPath);
                json.put("use_hide_bottom_uimenu_old", useHideBottomUiMenuOld);
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
            StubServer.log("res.example " + path + " -> version " + version);
            StubServer.send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("res." + version + ".zip")) {
            StubServer.log("res.example " + path + " -> zip of " + GAME);
            StubServer.send(exchange, 200, "application/zip", zip());
        } else if (new File(GAME, name).isFile()) {
            StubServer.send(exchange, 200, name.endsWith(".html") ? "text/html" : "application/octet-stream",
                    Files.readAllBytes(new File(GAME, name).toPath()));
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : GAME.listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
