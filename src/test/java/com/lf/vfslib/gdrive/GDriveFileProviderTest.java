package com.lf.vfslib.gdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.json.gson.GsonFactory;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDriveFileProviderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsDriveThroughManager() throws Exception {
    Path dir = tmp.getRoot().toPath();
    Files.writeString(dir.resolve("a.txt"), "hello");
    Files.writeString(dir.resolve("b.txt"), "bb");
    Files.createDirectory(dir.resolve("sub"));
    Files.writeString(dir.resolve("sub/c.txt"), "inside sub");
    // The flow's transport is GDriveLocalTransport, which answers 401 to any request without an
    // Authorization header, so the reads below also show that the provider sends one.
    Object flow = new GoogleAuthorizationCodeFlow.Builder(new GDriveLocalTransport(dir), GsonFactory.getDefaultInstance(), "id", "secret", List.of("https://www.googleapis.com/auth/drive")).build();
    VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
    assertNotNull(VFSLib.getSharedInstance().addProviderGoogleDrive(manager, flow, "app", "urn:ietf:wg:oauth:2.0:oob"));
    FileObject root = manager.resolveFile("gdrive://TOKEN@drive.google.com/");
    Set<String> names = new TreeSet<>();
    for (FileObject f : root.getChildren()) names.add(f.getName().getBaseName());
    assertEquals(Set.of("a.txt", "b.txt", "sub"), names);
    // Size 5 is the byte length of "hello", and resolving from the root object shows that names
    // resolve relative to it.
    assertEquals(5, root.resolveFile("a.txt").getContent().getSize());
    assertEquals("inside sub", manager.resolveFile("gdrive://TOKEN@drive.google.com/sub/c.txt").getContent().getString(StandardCharsets.UTF_8));
    assertEquals(FileType.IMAGINARY, manager.resolveFile("gdrive://TOKEN@drive.google.com/sub/missing.txt").getType());
    assertNotNull(VFSLib.getSharedInstance().addProviderGoogleDrive(new VFSFileSystemManager(), "id", "secret", "app", "urn:ietf:wg:oauth:2.0:oob"));
  }

}
