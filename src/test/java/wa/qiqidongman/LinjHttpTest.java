/*
 * Robolectric tests for the HTTP module, run against a com.sun HttpServer on an ephemeral port on
 * 127.0.0.1. The handler logs each request into received as "METHOD path Content-Type body" and
 * then replies according to the path. /redirect sends a 302 to /, /slow waits two seconds, /cut
 * announces six bytes but sends three, and every other path sends "served". The request helper
 * fixes the URL, the headers and the trailing arguments, so each test varies only the method,
 * path, body, timeout and redirect following.
 */
package wa.qiqidongman;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wa.qiqidongman.TestHost.call;
import static wa.qiqidongman.TestHost.map;
import static wa.qiqidongman.TestHost.rejection;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;

import linj.http.LinjHttpModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class LinjHttpTest {
  private final LinjHttpModule http = TestHost.module(LinjHttpModule.class);
  /**
   * The server's handler thread writes this list while the test thread reads it, hence the
   * copy-on-write list.
   */
  private final List<String> received = new CopyOnWriteArrayList<>();
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the OS pick a free port, which the tests then read back from getAddress.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      received.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Content-Type")
          + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
      // The Location is relative, so following it lands on / of the same server.
      if (path.equals("/redirect")) exchange.getResponseHeaders().add("Location", "/");
      exchange.getResponseHeaders().add("X-Served", "yes");
      try {
        if (path.equals("/slow")) Thread.sleep(2000);
      } catch (InterruptedException e) {
        // An interrupted sleep abandons the exchange without sending a response.
        return;
      }
      // Redirects and HEAD replies carry no body; a length of -1 tells HttpServer that none
      // follows.
      boolean empty = path.equals("/redirect") || exchange.getRequestMethod().equals("HEAD");
      exchange.sendResponseHeaders(path.equals("/redirect") ? 302 : 200, empty ? -1 : 6);
      // /cut writes 3 of the 6 announced bytes, so the client sees a body that ends early.
      if (!empty) exchange.getResponseBody().write((path.equals("/cut") ? "ser" : "served").getBytes(UTF_8));
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private Consumer<Promise> request(String method, String path, String data, double timeout, boolean followRedirect) {
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
    // Every request sends Content-Type text/plain and X-Test 1, with the same trailing null, null
    // and false arguments.
    return p -> http.request(method, url, map("Content-Type", "text/plain", "X-Test", "1"), data, timeout, followRedirect, null, null, false, p);
  }

  /**
   * Headers arrive as [name, value] pairs. The name match ignores case, and the first matching
   * value is returned, or null if there is none.
   */
  private static String header(ReadableArray headers, String name) {
    for (int i = 0; i < headers.size(); i++) {
      if (headers.getArray(i).getString(0).equalsIgnoreCase(name)) return headers.getArray(i).getString(1);
    }
    return null;
  }

  @Test
  public void getWithHeaderResolvesStatusHeadersAndBodyAsBlob() throws Exception {
    ReadableMap response = (ReadableMap) call(request("GET", "/path", null, 0, true));
    assertEquals(200, response.getInt("status"));
    assertTrue(response.getString("responseURL").endsWith("/path"));
    assertEquals("yes", header(response.getArray("responseHeaders"), "X-Served"));
    // requestHeaders echo what was sent, so X-Test is visible here.
    assertEquals("1", header(response.getArray("requestHeaders"), "X-Test"));
    // The body is delivered as a blob map, not as a string.
    assertArrayEquals("served".getBytes(UTF_8), TestHost.bytes(response.getMap("responseBlobData")));
  }

  @Test
  public void methodsWithBodyAndHead() throws Exception {
    for (String method : List.of("POST", "PUT", "PATCH", "DELETE")) {
      assertEquals(200, ((ReadableMap) call(request(method, "/m", "body " + method, 0, true))).getInt("status"));
      // The server logged Content-Type with "; charset=utf-8" appended, so the module's outgoing
      // header differs from the text/plain that was passed in.
      assertTrue(received.get(received.size() - 1), received.contains(method + " /m text/plain; charset=utf-8 body " + method));
    }
    ReadableMap head = (ReadableMap) call(request("HEAD", "/h", null, 0, true));
    // A HEAD request still resolves with a blob, of size 0.
    assertEquals(0, head.getMap("responseBlobData").getInt("size"));
    assertTrue(received.get(received.size() - 1).startsWith("HEAD /h"));
  }

  @Test
  public void redirectFollowedByDefaultNotWhenOff() throws Exception {
    ReadableMap followed = (ReadableMap) call(request("GET", "/redirect", null, 0, true));
    assertEquals(200, followed.getInt("status"));
    // responseURL gives the final URL after the redirect, ending in "/".
    assertTrue(followed.getString("responseURL").endsWith(":" + server.getAddress().getPort() + "/"));
    // With following turned off, the 302 itself resolves instead of rejecting.
    assertEquals(302, ((ReadableMap) call(request("GET", "/redirect", null, 0, false))).getInt("status"));
  }

  @Test
  public void timeoutUnsupportedMethodAndClosedPortReject() throws Exception {
    // A timeout of 1 against a reply delayed two seconds must reject; the 0 used elsewhere never
    // times out.
    rejection(request("GET", "/slow", null, 1, true));
    // Unknown methods reject with a fixed message naming the method.
    assertEquals("Unsupported method TRACE", rejection(request("TRACE", "/", null, 0, true)));
    // Nothing is expected to listen on port 1, so the connection fails and the promise rejects.
    rejection(p -> http.request("POST", "http://127.0.0.1:1/", map(), null, 0, true, null, null, false, p));
    // A truncated body rejects rather than resolving with partial data.
    rejection(request("GET", "/cut", null, 0, true));
  }
}
