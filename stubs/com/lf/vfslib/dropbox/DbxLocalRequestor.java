// A local stand-in for the Dropbox API v2 server, serving a local folder: answers the SDK's
// files/get_metadata, files/list_folder(/continue) (pages of 2) and files/download from it.
package com.lf.vfslib.dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DbxLocalRequestor extends HttpRequestor {

  private final Path root;

  public DbxLocalRequestor(Path root) {
    this.root = root;
  }

  /**
   * Unlike the SDK's own requestors, which send the request, GET and PUT only throw here; only
   * POST is answered.
   */
  @Override
  public Response doGet(String url, Iterable<Header> headers) {
    throw new UnsupportedOperationException(url);
  }

  @Override
  public Uploader startPut(String url, Iterable<Header> headers) {
    throw new UnsupportedOperationException(url);
  }

  /**
   * No access token is checked, so any token in the URL is accepted, unlike the Dropbox API, which
   * rejects an invalid one with 401.
   */
  @Override
  public Uploader startPost(String url, Iterable<Header> headers) {
    String arg = null;
    for (Header h : headers)
      if (h.getKey().equals("Dropbox-API-Arg")) arg = h.getValue();
    String header = arg;
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    return new Uploader() {
      public OutputStream getBody() {
        return body;
      }
      public void close() {
      }
      public void abort() {
      }
      public Response finish() throws IOException {
        return answer(url.substring(url.indexOf("/2/files/") + 9), (header != null) ? header : body.toString("UTF-8"));
      }
    };
  }

  private Response answer(String route, String arg) throws IOException {
    String path = field(arg, "path");
    int from = 0;
    if (route.equals("list_folder/continue")) {
      String cursor = field(arg, "cursor");
      from = Integer.parseInt(cursor.substring(0, cursor.indexOf(':')));
      path = cursor.substring(cursor.indexOf(':') + 1);
    }
    Path file = root.resolve("." + path);
    if (!Files.exists(file))
      return reply(409, "{\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}},\"error_summary\":\"path/not_found/\"}");
    if (route.equals("get_metadata")) return reply(200, metadata(path, file));
    if (route.equals("download"))
      return new Response(200, Files.newInputStream(file), Map.of("Dropbox-API-Result", List.of(metadata(path, file))));
    List<Path> children;
    try (Stream<Path> s = Files.list(file)) {
      children = s.sorted().collect(Collectors.toList());
    }
    int to = Math.min(from + 2, children.size());
    StringBuilder json = new StringBuilder("{\"entries\":[");
    for (int i = from; i < to; i++)
      json.append((i > from) ? "," : "").append(metadata(path + "/" + children.get(i).getFileName(), children.get(i)));
    json.append("],\"cursor\":").append(quote(to + ":" + path)).append(",\"has_more\":").append(to < children.size()).append('}');
    return reply(200, json.toString());
  }

  private static Response reply(int status, String json) {
    return new Response(status, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), Map.of());
  }

  private static String metadata(String path, Path file) throws IOException {
    String common = "\"name\":" + quote(file.getFileName().toString()) + ",\"id\":" + quote("id:" + path) + ",\"path_lower\":" + quote(path.toLowerCase()) + ",\"path_display\":" + quote(path);
    if (Files.isDirectory(file)) return "{\".tag\":\"folder\"," + common + "}";
    long modified = Files.getLastModifiedTime(file).toMillis();
    String time = quote(Files.getLastModifiedTime(file).toInstant().truncatedTo(ChronoUnit.SECONDS).toString());
    return "{\".tag\":\"file\"," + common + ",\"client_modified\":" + time + ",\"server_modified\":" + time + ",\"rev\":\"" + String.format("%012x", modified) + "\",\"size\":" + Files.size(file) + "}";
  }

  private static String quote(String s) {
    return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(s)) + "\"";
  }

  private static String field(String json, String name) throws IOException {
    JsonParser p = new JsonFactory().createParser(json);
    for (JsonToken t = p.nextToken(); t != null; t = p.nextToken())
      if (t == JsonToken.FIELD_NAME && p.getCurrentName().equals(name)) return p.nextTextValue();
    return null;
  }
}
