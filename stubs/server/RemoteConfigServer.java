// Stand-in for the app's remote-config server (it cannot be had): a small HTTP server on this
// machine's loopback that serves the documents of a folder (config.json, preferences.json,
// offers.json, resources/...; a "dev" subfolder for the dev config) and answers a promo-code
// lookup, "<dir>/promo_code?code=X", with the tier name the table <dir>/promo_codes.json gives
// for the code (any case), or 404. stubs/server/remote_config holds the plain documents.
// Run it with: java -cp target/classes server.RemoteConfigServer stubs/server/remote_config 8080
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class RemoteConfigServer {
    private final File _folder;
    private final HttpServer _server;

    /**
     * Starts serving folder on the loopback address; port 0 takes a free one.
     */
    public RemoteConfigServer(File folder, int port) throws IOException {
        _folder = folder.getCanonicalFile();
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    /**
     * The address to give as "sync4dji.server.url".
     */
    public String getUrl() {
        InetSocketAddress address = _server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.endsWith("/promo_code")) {
            String query = exchange.getRequestURI().getRawQuery();
            String code = query != null && query.startsWith("code=") ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
            File table = file(path.substring(0, path.length() - 10) + "promo_codes.json");
            if (table != null) {
                Map<String, String> codes = new Gson().fromJson(new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() {}.getType());
                for (Map.Entry<String, String> entry : codes.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(code)) {
                        body = entry.getValue().getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } else {
            File file = file(path);
            body = file == null ? null : Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(body);
            }
        }
        exchange.close();
    }

    /**
     * The file at path inside the folder, or null.
     */
    private File file(String path) throws IOException {
        File file = new File(_folder, path).getCanonicalFile();
        return file.isFile() && file.getPath().startsWith(_folder.getPath() + File.separator) ? file : null;
    }

    public static void main(String[] args) throws IOException {
        RemoteConfigServer server = new RemoteConfigServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("-Dsync4dji.server.url=" + server.getUrl());
    }
}
