/*
 * Stand-in for the newsfeeds service (iNews): POST <url>sections answers the sections of
 * stubs/data/news/news.json with their tile packages; POST <url>articles/<section> answers the
 * section's articles, dated from today by the days the data gives, each with the address of its
 * package; GET <url>zip/articles/<id>.zip and zip/tiles/<section>.zip zip the folder of
 * stubs/data/news asked for. A request whose body is not the device's JSON is refused.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsHandler implements StubServer.Service {

    private static final File NEWS = new File(StubServer.DATA, "news");
    private static final String URL = "http://qa.services.example/newsfeeds/";

    public void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/newsfeeds/".length());
        JSONObject data = new JSONObject(StubServer.read(new File(NEWS, "news.json")));
        if (path.startsWith("zip/")) {
            File folder = new File(NEWS, path.substring(4).replaceAll("\\.zip$", ""));
            if (!folder.isDirectory() || path.contains("..")) {
                StubServer.send(exchange, 404, "text/plain", "no package " + path);
            } else {
                StubServer.send(exchange, 200, "application/zip", zip(folder));
            }
            return;
        }
        InputStream body = new ByteArrayInputStream(StubServer.body(exchange));
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        try {
            new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("device");
        } catch (Exception e) {
            StubServer.send(exchange, 400, "text/plain", "not a device's request: " + e.getMessage());
            return;
        }
        JSONObject sections = data.getJSONObject("sections");
        if (path.equals("sections")) {
            JSONObject reply = new JSONObject();
            for (java.util.Iterator<String> names = sections.keys(); names.hasNext();) {
                String name = names.next();
                JSONObject section = sections.getJSONObject(name);
                JSONObject out = new JSONObject().put("title", section.getString("title")).put("tab_color", section.getString("tab_color"))
                        .put("sort_order", section.getInt("sort_order")).put("max_articles", section.getInt("max_articles"));
                if (section.optBoolean("tiles")) {
                    out.put("default_tile_images_url", URL + "zip/tiles/" + name + ".zip");
                }
                reply.put(name, out);
            }
            StubServer.send(exchange, 200, "application/json",
                    new JSONObject().put("success", 1).put("sections", reply).put("control", data.getJSONObject("control")).toString());
        } else if (path.startsWith("articles/") && sections.has(path.substring(9))) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getDefault());
            JSONArray articles = new JSONArray();
            JSONArray listed = sections.getJSONObject(path.substring(9)).getJSONArray("articles");
            long day = 24L * 60 * 60 * 1000;
            for (int i = 0; i < listed.length(); i++) {
                JSONObject article = listed.getJSONObject(i);
                String id = article.getString("identifier");
                byte[] md5 = MessageDigest.getInstance("MD5").digest(zip(new File(NEWS, "articles/" + id)));
                StringBuilder hex = new StringBuilder();
                for (byte b : md5) {
                    hex.append(String.format("%02x", b));
                }
                articles.put(new JSONObject().put("identifier", id).put("title", article.getString("title")).put("md5sum", hex)
                        .put("download_url", URL + "zip/articles/" + id + ".zip")
                        .put("effective_on", iso.format(System.currentTimeMillis() + article.getInt("effective") * day))
                        .put("expires_on", iso.format(System.currentTimeMillis() + article.getInt("expires") * day)));
            }
            StubServer.send(exchange, 200, "application/json", new JSONObject().put("articles", articles).toString());
        } else {
            StubServer.send(exchange, 404, "text/plain", "no news service " + path);
        }
    }

    /** The folder's files, zipped (in name order, so the same folder always gives the same bytes). */
    private static byte[] zip(File folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            ZipEntry entry = new ZipEntry(file.getName());
            entry.setTime(file.lastModified());
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }
}
