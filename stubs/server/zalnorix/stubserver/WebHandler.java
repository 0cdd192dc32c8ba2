/*
 * Stand-in for the web sites the app links to: serves the files of a folder of stubs/data (web
 * pages and PDFs of stubs/data/web; the lists of links of stubs/data/weblist, their index at the
 * bare path, and their icons; the issues of the journal library, stubs/data/jreader/<id>/document.pdf),
 * with their content type.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;

class WebHandler implements StubServer.Service {

    private final String path;
    private final String folder;
    private final String index;

    WebHandler(String path, String folder, String index) {
        this.path = path;
        this.folder = folder;
        this.index = index;
    }

    public void handle(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().replaceFirst("^" + path + "/?", "");
        name = name.isEmpty() ? index : name;
        File file = new File(new File(StubServer.DATA, folder), name);
        if (name.contains("..") || !file.isFile()) {
            StubServer.send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        } else {
            String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".json") ? "application/json"
                    : name.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8";
            StubServer.send(exchange, 200, type, "HEAD".equals(exchange.getRequestMethod()) ? new byte[0]
                    : Files.readAllBytes(file.toPath()));
        }
    }
}
