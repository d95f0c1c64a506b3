// Stand-in for the content download server (outside code): serves a content package folder to the
// launcher over HTTP on 127.0.0.1.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /&lt;targetApp&gt; answers the package descriptor ("name=&lt;targetApp&gt;.zip", "version=" a
 * hash of the folder's files), GET /&lt;targetApp&gt;.zip the folder zipped; both are made from the
 * folder at each request. Usage: ContentServer &lt;content folder&gt; &lt;targetApp&gt; [port]
 * (0 or none: a free port).
 */
public class ContentServer {
  private final HttpServer server;

  public ContentServer(File content, String targetApp, int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      try {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/" + targetApp)) {
          String descriptor = "name=" + targetApp + ".zip\nversion=" + version(zip(content.toPath())) + "\n";
          send(exchange, 200, "text/plain", descriptor.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/" + targetApp + ".zip")) {
          send(exchange, 200, "application/zip", zip(content.toPath()));
        } else {
          send(exchange, 404, "text/plain", new byte[0]);
        }
      } catch (IOException | RuntimeException e) {
        send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
      }
    });
    server.start();
  }

  /** The base URL of the launcher: http://127.0.0.1:&lt;port&gt;/ */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** The files of the folder, in name order, with no dates: the same files give the same bytes. */
  private static byte[] zip(Path root) throws IOException {
    List<Path> files;
    try (Stream<Path> walk = Files.walk(root)) {
      files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (Path file : files) {
        ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/'));
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(Files.readAllBytes(file));
        zip.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  private static String version(byte[] zip) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(zip)) {
        hex.append(String.format("%02x", b));
      }
      return hex.substring(0, 12);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void main(String[] args) throws IOException {
    ContentServer server = new ContentServer(new File(args[0]), args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
    System.out.println(server.getBaseUrl());
  }
}
