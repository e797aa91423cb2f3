/*
 * Resolves Drive paths to file records by walking names from the "root" alias one folder at a
 * time, listing each folder's children with a files.list query. Each listing reads every page and
 * asks only for the fields GDriveFileObject uses, so a path of n segments costs n listings.
 */
package com.lf.vfslib.gdrive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;

/**
 * A Google Drive seen through one access token; paths are resolved name by name from root.
 */
public class GDriveFileSystem extends AbstractFileSystem {

  /**
   * The MIME type Drive gives to folders; both find and GDriveFileObject test against it.
   */
  static final String FOLDER = "application/vnd.google-apps.folder";
  final Drive drive;

  GDriveFileSystem(FileName root, Drive drive, FileSystemOptions options) {
    super(root, null, options);
    this.drive = drive;
  }

  @Override
  protected void addCapabilities(Collection<Capability> caps) {
    caps.addAll(GDriveFileProvider.CAPS);
  }

  @Override
  protected FileObject createFile(AbstractFileName name) {
    return new GDriveFileObject(name, this);
  }

  /** The children of a folder, every page. */
  List<File> list(String id) throws IOException {
    List<File> out = new ArrayList<>();
    String page = null;
    do {
      // Trashed files are left out. The fields mask must name nextPageToken, or the response lacks
      // it and paging stops after the first page.
      FileList l = drive.files().list().setQ("'" + id + "' in parents and trashed = false").setFields("nextPageToken,files(id,name,mimeType,size,modifiedTime)").setPageToken(page).execute();
      out.addAll(l.getFiles());
      page = l.getNextPageToken();
    } while (page != null);
    return out;
  }

  /** The file at a path, or null if missing. */
  File find(String path) throws IOException {
    // A made-up folder record with the root alias starts the walk, so an empty path or "/" returns
    // it without any API call.
    File f = new File().setId("root").setMimeType(FOLDER);
    for (String n : path.split("/")) {
      if (n.isEmpty()) continue;
      // Nothing can lie below a file, so the walk stops with null.
      if (!FOLDER.equals(f.getMimeType())) return null;
      File next = null;
      for (File c : list(f.getId()))
        if (n.equals(c.getName())) next = c;
      if (next == null) return null;
      f = next;
    }
    return f;
  }

}
