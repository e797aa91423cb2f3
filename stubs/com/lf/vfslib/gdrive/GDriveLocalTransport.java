// A local stand-in for the Google Drive v3 HTTP API, serving a local folder: it answers files.list
// (q = '<parentId>' in parents) and files.get (metadata and alt=media). A file id is its path
// relative to the folder; the folder itself is "root".
package com.lf.vfslib.gdrive;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class GDriveLocalTransport extends MockHttpTransport {

  private final Path dir;

  public GDriveLocalTransport(Path dir) {
    this.dir = dir;
  }

  @Override
  public LowLevelHttpRequest buildRequest(String method, String url) {
    return new MockLowLevelHttpRequest(url) {
      @Override
      public LowLevelHttpResponse execute() throws IOException {
        MockLowLevelHttpResponse r = new MockLowLevelHttpResponse();
        // Only the presence of an Authorization header is checked, not its token, unlike Google
        // Drive, which answers 401 to an invalid token.
        if (getFirstHeaderValue("Authorization") == null) return r.setStatusCode(401);
        GenericUrl u = new GenericUrl(url);
        List<String> parts = u.getPathParts();
        String id = parts.get(parts.size() - 1);
        if (id.equals("files")) {
          String q = (String) u.getFirst("q");
          List<File> files = new ArrayList<>();
          try (DirectoryStream<Path> s = Files.newDirectoryStream(path(q.substring(1, q.indexOf("' in parents"))))) {
            for (Path p : s) files.add(meta(p));
          }
          return json(r, new FileList().setFiles(files));
        }
        Path p = path(id);
        if (!Files.exists(p)) return r.setStatusCode(404);
        if ("media".equals(u.getFirst("alt"))) return r.setContent(Files.readAllBytes(p));
        return json(r, meta(p));
      }
    };
  }

  private Path path(String id) {
    return id.equals("root") ? dir : dir.resolve(id);
  }

  private File meta(Path p) throws IOException {
    boolean folder = Files.isDirectory(p);
    return new File().setId(dir.relativize(p).toString().replace('\\', '/')).setName(p.getFileName().toString())
        .setMimeType(folder ? "application/vnd.google-apps.folder" : "application/octet-stream")
        .setSize(folder ? null : Files.size(p)).setModifiedTime(new DateTime(Files.getLastModifiedTime(p).toMillis()));
  }

  private static LowLevelHttpResponse json(MockLowLevelHttpResponse r, GenericJson body) throws IOException {
    return r.setContentType("application/json; charset=UTF-8").setContent(GsonFactory.getDefaultInstance().toString(body));
  }

}
