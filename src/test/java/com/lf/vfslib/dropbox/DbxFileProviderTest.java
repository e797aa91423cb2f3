package com.lf.vfslib.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DbxFileProviderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsLocalFolderThroughManager() throws Exception {
    Path dir = tmp.getRoot().toPath();
    Files.writeString(dir.resolve("a.txt"), "hello dropbox");
    Files.writeString(dir.resolve("b.txt"), "b");
    Files.createDirectory(dir.resolve("sub"));
    // Routing the SDK through DbxLocalRequestor keeps all traffic local; its listing pages hold
    // two entries, so the three sorted entries arrive as a.txt and b.txt, then sub after one
    // list_folder/continue call.
    DbxRequestConfig config = DbxRequestConfig.newBuilder("client").withHttpRequestor(new DbxLocalRequestor(dir)).build();
    VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
    assertNotNull(VFSLib.getSharedInstance().addProviderDropbox(manager, new DbxAppInfo("key", "secret"), config));

    FileObject root = manager.resolveFile("dropbox://TOKEN@dropbox.com/");
    Set<String> names = new TreeSet<>();
    for (FileObject child : root.getChildren())
      names.add(child.getName().getBaseName());
    assertEquals(Set.of("a.txt", "b.txt", "sub"), names);
    FileObject a = manager.resolveFile("dropbox://TOKEN@dropbox.com/a.txt");
    assertEquals(FileType.FILE, a.getType());
    // 13 is the UTF-8 byte count of the text written to a.txt: five letters, one space, seven
    // letters.
    assertEquals(13, a.getContent().getSize());
    assertEquals("hello dropbox", a.getContent().getString(StandardCharsets.UTF_8));
    assertEquals(FileType.FOLDER, manager.resolveFile("dropbox://TOKEN@dropbox.com/sub").getType());
    // The requestor answers 409 path/not_found here, and the test expects IMAGINARY rather than an
    // exception.
    assertEquals(FileType.IMAGINARY, manager.resolveFile("dropbox://TOKEN@dropbox.com/sub/missing.txt").getType());

    assertNotNull(VFSLib.getSharedInstance().addProviderDropbox(new VFSFileSystemManager(), "key", "secret", "client", "en"));
  }
}
