/*
 * Stand-in for the web sites the app links to: serves the files of stubs/data/web, with their
 * content type (HTML or PDF).
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;

class WebHandler implements StubServer.Service {

    public void handle(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/web/", "");
        File file = new File(new File(StubServer.DATA, "web"), name);
        if (name.contains("..") || !file.isFile()) {
            StubServer.send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        } else {
            String type = name.endsWith(".pdf") ? "application/pdf" : "text/html; charset=UTF-8";
            StubServer.send(exchange, 200, type, "HEAD".equals(exchange.getRequestMethod()) ? new byte[0]
                    : Files.readAllBytes(file.toPath()));
        }
    }
}
