/*
 * Stand-in for the update server, which commands the device: POST <updater>/hello answers a new
 * update id; updates with sequence-id N answers the N-th phase that stubs/data/updates.json lists
 * (downloads of a package's files under stubs/data/updates, sized from them; RPCs that set a
 * component's flag; deletes), and an empty reply after the last; download?uuid sends the file of
 * that download, files/<path> its icon. Goodbye and the device's reports (processed, completed,
 * failed, rpc-result, upload, enumerate-databases) are taken and answered with an empty reply.
 * It issues no licence.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class UpdateHandler implements StubServer.Service {

    private static final File FILES = new File(StubServer.DATA, "updates");
    private static final String DEVICE_TARGET = "00000000-0000-0000-0000-000000000000";

    public void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.indexOf("/updater/") + "/updater/".length());
        String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        if (action.equals("hello")) {
            if (!body.contains("<hello")) {
                StubServer.send(exchange, 400, "text/plain", "no <hello>");
                return;
            }
            xml(exchange, "<hello update-id=\"" + UUID.randomUUID() + "\"/>");
        } else if (action.equals("updates")) {
            Matcher sequence = Pattern.compile("sequence-id=\"(\\d+)\"").matcher(body);
            JSONArray phases = new JSONObject(StubServer.read(new File(StubServer.DATA, "updates.json"))).getJSONArray("phases");
            int step = sequence.find() ? Integer.parseInt(sequence.group(1)) : 0;
            xml(exchange, "<updates>" + (step >= 1 && step <= phases.length() ? phase(phases.getJSONObject(step - 1)) : "") + "</updates>");
        } else if (action.equals("download")) {
            File file = download(StubServer.fields(exchange.getRequestURI().getRawQuery().replace(';', '&')).get("uuid"));
            if (file == null) {
                StubServer.send(exchange, 404, "text/plain", "no such download");
            } else {
                StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        } else if (action.startsWith("files/") && new File(FILES, action.substring(6)).isFile()) {
            StubServer.send(exchange, 200, "image/png", Files.readAllBytes(new File(FILES, action.substring(6)).toPath()));
        } else {
            xml(exchange, "<" + action.replaceAll("[^a-z-]", "") + "/>");
        }
    }

    private static void xml(HttpExchange exchange, String element) throws Exception {
        StubServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + element);
    }

    private static String uuid(String kind, String path) {
        return UUID.nameUUIDFromBytes((kind + ":" + path).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String attribute(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** The phase's actions, as the device reads them. */
    private static String phase(JSONObject phase) throws Exception {
        StringBuilder xml = new StringBuilder("<phase name=\"" + attribute(phase.getString("name")) + "\">");
        JSONArray packages = phase.optJSONArray("packages");
        for (int i = 0; packages != null && i < packages.length(); i++) {
            JSONObject pack = packages.getJSONObject(i);
            String folder = "Components/" + pack.getString("package-name");
            for (File file : new File(FILES, folder).listFiles()) {
                String path = folder + "/" + file.getName();
                xml.append("<download uuid=\"").append(uuid("download", path)).append("\" path=\"").append(attribute(path))
                        .append("\" size=\"").append(file.length()).append("\" package-name=\"").append(attribute(pack.getString("package-name")))
                        .append("\" display-name=\"").append(attribute(pack.getString("display-name")))
                        .append("\" icon-url=\"http://qa.services.example/updater/files/").append(folder).append("/icon.png\"/>");
            }
        }
        JSONArray rpcs = phase.optJSONArray("rpcs");
        for (int i = 0; rpcs != null && i < rpcs.length(); i++) {
            JSONObject rpc = rpcs.getJSONObject(i);
            String call = rpc.getString("component") + " " + rpc.getInt("flag") + " " + rpc.getInt("value");
            xml.append("<perform-rpc uuid=\"").append(uuid("perform-rpc", call)).append("\" description=\"").append(attribute(rpc.getString("description")))
                    .append("\"><rpc uuid=\"").append(uuid("rpc", call)).append("\" target=\"").append(DEVICE_TARGET)
                    .append("\" action=\"1\" report-result=\"yes\">").append(call).append("</rpc></perform-rpc>");
        }
        JSONArray deletes = phase.optJSONArray("deletes");
        for (int i = 0; deletes != null && i < deletes.length(); i++) {
            JSONObject delete = deletes.getJSONObject(i);
            xml.append("<delete uuid=\"").append(uuid("delete", delete.getString("path"))).append("\" path=\"").append(attribute(delete.getString("path")))
                    .append("\" description=\"").append(attribute(delete.getString("description"))).append("\"/>");
        }
        return xml.append("</phase>").toString();
    }

    /** The file of the download with this uuid, or null. */
    private static File download(String uuid) {
        File components = new File(FILES, "Components");
        for (File folder : components.listFiles()) {
            for (File file : folder.listFiles()) {
                if (uuid("download", "Components/" + folder.getName() + "/" + file.getName()).equals(uuid)) {
                    return file;
                }
            }
        }
        return null;
    }
}
