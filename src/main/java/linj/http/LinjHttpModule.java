/*
 * Exposes a React Native method that performs one HTTP request per call through OkHttp and settles
 * the caller's promise with the result. Each call derives a fresh client from the shared bootstrap
 * client and adds the per-call options: DNS-over-HTTPS resolver, SOCKS proxy, certificate
 * handling, timeouts and redirect policy. It then builds the request from the method, headers and
 * string body and enqueues it asynchronously. The callback rejects the promise or resolves it with
 * status, final URL, both header lists and a blob descriptor, with the body bytes held by React
 * Native's BlobModule.
 */
package linj.http;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.blob.BlobModule;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.dnsoverhttps.DnsOverHttps;

@ReactModule(name = LinjHttpModule.NAME)
public class LinjHttpModule extends ReactContextBaseJavaModule {
  public static final String NAME = "LinjHttp";

  private final ReactApplicationContext reactContext;

  /**
   * Built once per module instance; every request derives its client from it with newBuilder, and
   * it also carries the DNS-over-HTTPS lookups, so those lookups never use a per-request proxy or
   * resolver.
   */
  private OkHttpClient bootstrapClient; // Used for creating other clients

  public LinjHttpModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
    this.bootstrapClient = new OkHttpClient.Builder().build();
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod()
  public void request(final String method, final String url, final ReadableMap headers, final String data, final double timeout, final boolean followRedirect, final String dnsOverHttpsUrl, final ReadableMap proxy, final boolean trustAllCerts, final Promise promise) {
    // 创建新的 OkHttpClient 实例，复用内部资源如连接池和线程池：
    OkHttpClient.Builder builder = bootstrapClient.newBuilder();

    Request.Builder requestBuilder = new Request.Builder().url(url);
    // Without a Content-Type header the body goes without a media type.
    String contentType = headers.getString("Content-Type");
    MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
    // Method names are matched case-sensitively, so "get" falls to the default branch. POST, PUT
    // and PATCH always carry a body, with null data sent as an empty string; DELETE carries one
    // only when data is non-null.
    switch (method) {
      case "GET":
        requestBuilder.get();
        break;
      case "HEAD":
        requestBuilder.head();
        break;
      case "POST":
        requestBuilder.post(RequestBody.create(mediaType, data == null ? "" : data));
        break;
      case "PUT":
        requestBuilder.put(RequestBody.create(mediaType, data == null ? "" : data));
        break;
      case "PATCH":
        requestBuilder.patch(RequestBody.create(mediaType, data == null ? "" : data));
        break;
      case "DELETE":
        if (data != null) {
          requestBuilder.delete(RequestBody.create(mediaType, data));
        } else {
          requestBuilder.delete();
        }
        break;
      default:
        // Rejecting here returns before any client is built or any call enqueued.
        promise.reject("error", "Unsupported method " + method);
        return;
    }

    // Only string-valued header entries are sent; entries of other types are skipped. The
    // Content-Type entry read above is also sent from this loop.
    ReadableMapKeySetIterator it = headers.keySetIterator();
    while (it.hasNextKey()) {
      String key = it.nextKey();
      ReadableType type = headers.getType(key);
      switch (type) {
        case String:
          requestBuilder.addHeader(key, headers.getString(key));
          break;
      }
    }

    if (dnsOverHttpsUrl != null) {
      builder.dns(new DnsOverHttps.Builder().client(bootstrapClient).url(HttpUrl.get(dnsOverHttpsUrl)).build());
    }

    if (proxy != null) {
      InetSocketAddress addr = new InetSocketAddress(proxy.getString("host"), proxy.getInt("port"));
      // The proxy type is always SOCKS, and the map must supply both host and port.
      builder.proxy(new Proxy(Proxy.Type.SOCKS, addr));
    }

    // When requested, both the certificate chain check and the hostname check accept everything.
    // If building the SSL context throws, the exception is swallowed and the client keeps the
    // default checks from the bootstrap builder.
    if (trustAllCerts) {
      try {
        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustManagers = new TrustManager[]{
            new X509TrustManager() {
              public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
              }

              public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
              }

              public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{};
              }
            }
        };

        // Install the all-trusting trust manager
        final SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustManagers, new SecureRandom());

        // Create an ssl socket factory with our all-trusting manager
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);
        builder.hostnameVerifier(new HostnameVerifier() {
          @Override
          public boolean verify(String hostname, SSLSession session) {
            return true;
          }
        });
      } catch (Exception e) {

      }
    }

    // Values below 1000 are taken as seconds and larger ones as milliseconds, for connect, read
    // and write alike: 30 gives 30 s, 5000 gives 5000 ms. The fraction is truncated, so 0.5
    // becomes 0, which OkHttp treats as no timeout; zero or negative keeps the defaults.
    if (timeout > 0) {
      int t = (int)timeout;
      if (t < 1000) {
        builder.connectTimeout(t, TimeUnit.SECONDS).readTimeout(t, TimeUnit.SECONDS).writeTimeout(t, TimeUnit.SECONDS);
      } else {
        builder.connectTimeout(t, TimeUnit.MILLISECONDS).readTimeout(t, TimeUnit.MILLISECONDS).writeTimeout(t, TimeUnit.MILLISECONDS);
      }
    }

    // OkHttp follows redirects by default, so only the false case needs setting.
    if (!followRedirect) {
      builder.followRedirects(false);
    }

    builder.build().newCall(requestBuilder.build()).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // HTTP error statuses do not arrive here; they resolve through onResponse with their
        // status code.
        promise.reject("error", e.getMessage());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putInt("status", response.code());
        // response.request() is the last request of any redirect chain, so this is the URL finally
        // fetched.
        resultMap.putString("responseURL", response.request().url().toString());
        WritableArray responseHeaderList = Arguments.createArray();
        Headers responseHeaders = response.headers();
        // Headers go out as [name, value] pairs in order, so repeated names stay separate entries
        // instead of being merged.
        for (int i = 0; i < responseHeaders.size(); i++) {
          WritableArray header = Arguments.createArray();
          header.pushString(responseHeaders.name(i));
          header.pushString(responseHeaders.value(i));
          responseHeaderList.pushArray(header);
        }
        resultMap.putArray("responseHeaders", responseHeaderList);
        WritableArray requestHeaderList = Arguments.createArray();
        Headers requestHeaders = response.request().headers();
        for (int i = 0; i < requestHeaders.size(); i++) {
          WritableArray header = Arguments.createArray();
          header.pushString(requestHeaders.name(i));
          header.pushString(requestHeaders.value(i));
          requestHeaderList.pushArray(header);
        }
        resultMap.putArray("requestHeaders", requestHeaderList);
        try {
          // The whole body is read into memory before resolving; a read failure rejects instead.
          resultMap.putMap("responseBlobData", convertBytesToBlobData(response.body().bytes()));
        } catch (IOException e) {
          promise.reject("error", e.getMessage());
          return;
        }

        promise.resolve(resultMap);
      }
    });
  }

  /**
   * Stores the bytes in BlobModule and returns the descriptor its JavaScript side turns into a
   * Blob: offset 0 and size equal to the byte count, so a 1024-byte body gives size 1024, typed as
   * generic binary whatever the response Content-Type was.
   */
  private WritableMap convertBytesToBlobData(byte[] bytes) {
    BlobModule blob = this.reactContext.getNativeModule(BlobModule.class);
    WritableMap data = Arguments.createMap();
    data.putString("blobId", blob.store(bytes));
    data.putInt("offset", 0);
    data.putInt("size", bytes.length);
    data.putString("type", "application/octet-stream");
    data.putDouble("lastModified", System.currentTimeMillis());
    return data;
  }
}
