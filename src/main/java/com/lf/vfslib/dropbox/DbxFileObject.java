/*
 * Backs one Dropbox path for Commons VFS through the file system's shared API client. doAttach
 * caches the path's metadata, and type, size and time are read from it until doDetach clears it.
 * The root skips that call and is always a folder; a path that is not found keeps null metadata
 * and reads as imaginary. Listing and download go to the API on each call.
 */
package com.lf.vfslib.dropbox;

import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;

/**
 * A Dropbox file or folder; its metadata is fetched on attach (none for the root, always a folder).
 */
public class DbxFileObject extends AbstractFileObject<DbxFileSystem> {

  private Metadata meta;

  protected DbxFileObject(AbstractFileName name, DbxFileSystem fs) {
    super(name, fs);
  }

  private boolean isRoot() {
    return getName().getDepth() == 0;
  }

  private DbxUserFilesRequests files() {
    return getAbstractFileSystem().client.files();
  }

  @Override
  protected void doAttach() throws Exception {
    if (isRoot()) return;
    try {
      meta = files().getMetadata(getName().getPath());
    } catch (GetMetadataErrorException e) {
      // Only a path-not-found error is swallowed, which leaves meta null. Any other metadata error
      // propagates out of attach.
      if (!e.errorValue.isPath() || !e.errorValue.getPathValue().isNotFound()) throw e;
    }
  }

  @Override
  protected void doDetach() {
    meta = null;
  }

  @Override
  protected FileType doGetType() {
    if (isRoot() || meta instanceof FolderMetadata) return FileType.FOLDER;
    return (meta instanceof FileMetadata) ? FileType.FILE : FileType.IMAGINARY;
  }

  @Override
  protected String[] doListChildren() throws Exception {
    List<String> names = new ArrayList<>();
    // The root is listed by the empty path rather than by "/".
    ListFolderResult r = files().listFolder(isRoot() ? "" : getName().getPath());
    while (true) {
      for (Metadata m : r.getEntries())
        names.add(UriParser.encode(m.getName()));
      if (!r.getHasMore()) break;
      // Pages are followed by cursor until hasMore is false, so the whole folder is gathered.
      r = files().listFolderContinue(r.getCursor());
    }
    return names.toArray(new String[0]);
  }

  @Override
  protected long doGetContentSize() {
    return ((FileMetadata) meta).getSize();
  }

  @Override
  protected long doGetLastModifiedTime() {
    // Folders, the root and missing paths report 0.
    return (meta instanceof FileMetadata) ? ((FileMetadata) meta).getServerModified().getTime() : 0;
  }

  @Override
  protected InputStream doGetInputStream() throws Exception {
    return files().download(getName().getPath()).getInputStream();
  }
}
