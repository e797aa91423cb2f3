/*
 * Runs the S3 provider against S3Proxy, an S3-compatible HTTPS server backed by an in-memory
 * jclouds blob store on the loopback address. The one-time setup creates a key pair for TLS, fills
 * a bucket with three objects, starts the proxy on a free port and registers the provider. The
 * tests share the static proxy, manager and base URL that this setup leaves behind. Listing,
 * reading, a missing key and a wrong secret are each checked through Commons VFS.
 */
package com.lf.vfslib.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.SDKGlobalConfiguration;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S3FileProviderTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static S3Proxy proxy;
  private static DefaultFileSystemManager manager;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    // The proxy's certificate is self-signed, so the AWS SDK's certificate checking is turned off
    // for this JVM; without this the TLS handshake would fail.
    System.setProperty(SDKGlobalConfiguration.DISABLE_CERT_CHECKING_SYSTEM_PROPERTY, "true");
    String ks = new File(tmp.getRoot(), "s3.jks").getPath();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s3",
        "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-storepass", "secret", "-keypass", "secret", "-keystore", ks)
        .inheritIO().start();
    assertEquals(0, p.waitFor());
    BlobStore store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
    store.createContainerInLocation(null, "bucket");
    // The key dir/c.txt makes dir appear as a folder, so the bucket shows two files and one
    // folder; each body is "text of " plus the key, so dir/c.txt holds 8 + 9 = 17 bytes.
    for (String k : new String[] {"a.txt", "b.txt", "dir/c.txt"})
      store.putBlob("bucket", store.blobBuilder(k).payload("text of " + k).build());
    // Port 0 lets the system pick a free port, which is read back through getSecurePort.
    proxy = S3Proxy.builder().blobStore(store).secureEndpoint(URI.create("https://127.0.0.1:0"))
        .keyStore(ks, "secret").awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "KEY", "SECRET").build();
    proxy.start();
    while (!proxy.getState().equals("STARTED"))
      Thread.sleep(10);
    manager = VFSLibSettings.getManagerNetwork();
    VFSLib.getSharedInstance().addProviderAmazonS3(manager);
    base = "s3://KEY:SECRET@127.0.0.1:" + proxy.getSecurePort() + "/bucket/";
  }

  @AfterClass
  public static void stop() throws Exception {
    proxy.stop();
  }

  @Test
  public void listsBucket() throws Exception {
    FileObject bucket = manager.resolveFile(base);
    assertEquals(FileType.FOLDER, bucket.getType());
    int files = 0, folders = 0;
    for (FileObject f : bucket.getChildren())
      if (f.getType() == FileType.FILE) files++;
      else if (f.getType() == FileType.FOLDER) folders++;
    assertEquals(2, files);
    assertEquals(1, folders);
    assertEquals(1, manager.resolveFile(base + "dir").getChildren().length);
  }

  @Test
  public void readsFile() throws Exception {
    FileObject f = manager.resolveFile(base + "dir/c.txt");
    assertEquals(FileType.FILE, f.getType());
    assertEquals(17, f.getContent().getSize());
    assertTrue(f.getContent().getLastModifiedTime() > 0);
    assertEquals("text of dir/c.txt", f.getContent().getString(StandardCharsets.UTF_8));
  }

  @Test
  public void missingIsImaginary() throws Exception {
    assertEquals(FileType.IMAGINARY, manager.resolveFile(base + "nothing.txt").getType());
  }

  @Test(expected = FileSystemException.class)
  public void wrongSecretFails() throws Exception {
    manager.resolveFile(base.replace(":SECRET@", ":WRONG@")).getChildren();
  }

}
