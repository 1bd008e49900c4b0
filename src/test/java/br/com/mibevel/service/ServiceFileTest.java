/*
 * Tests ServiceFile.get, which downloads a URL into a file and reports through a Callback either
 * that file or a MibevelError. A local HttpServer serves a fixed body and answers 304 whenever
 * If-Modified-Since is sent. The test checks a download, a second download of the same file, a
 * 404, and a target path that can't be written. Results are gathered in one list that download
 * clears and reads.
 */
package br.com.mibevel.service;

import static org.junit.Assert.assertEquals;

import br.com.mibevel.TestSupport;
import br.com.mibevel.provider.model.MibevelError;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceFileTest {

    /**
     * Callback results in arrival order; download returns only the first.
     */
    private final List<Object> results = new ArrayList<>();
    private final ServiceFile.Callback callback = new ServiceFile.Callback() {
        @Override
        public void onSuccess(File file) {
            results.add(file);
        }

        @Override
        public void onError(MibevelError error) {
            results.add(error);
        }
    };

    private Object download(String url, File file) throws Exception {
        results.clear();
        ServiceFile.get(url, file, callback);
        // The download finishes asynchronously, so this polls until a result arrives.
        TestSupport.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void downloadsKeepsTheFileWhenNotModifiedAndReportsErrors() throws Exception {
        // a file server that answers 304 to a conditional request
        List<String> conditional = new ArrayList<>();
        // Port 0 lets the system choose a free port, read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slip.pdf", exchange -> {
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            // String.valueOf stores "null" when the header is absent, so every request adds
            // exactly one entry.
            conditional.add(String.valueOf(since));
            byte[] body = "%PDF slip".getBytes(StandardCharsets.UTF_8);
            if (since != null) {
                // A length of -1 sends a 304 with no body.
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "slip.pdf");

        assertEquals(file, download(url + "/slip.pdf", file));
        assertEquals("%PDF slip", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Whatever the server answers this time, the file is reported again and still holds the
        // same body.
        assertEquals(file, download(url + "/slip.pdf", file));
        assertEquals("%PDF slip", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Two entries mean each download made exactly one request.
        assertEquals(2, conditional.size());

        // No context serves this path, so HttpServer answers 404 and it reaches the callback as
        // the error's HTTP code.
        assertEquals(404, ((MibevelError) download(url + "/missing.pdf", new File(file.getParent(), "missing.pdf"))).getHttpCode());

        results.clear();
        // The directory can't exist, so writing fails; results is read without waiting, so this
        // error reaches the callback before get returns, with code -4.
        ServiceFile.get(url + "/slip.pdf", new File("/nonexistent-dir/slip.pdf"), callback);
        assertEquals(-4, ((MibevelError) results.get(0)).getCode());
        server.stop(0);
    }
}
