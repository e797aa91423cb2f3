/*
 * Backs one Google Drive path. Attaching resolves the decoded path through GDriveFileSystem.find
 * and keeps the resulting Drive file record for type, size and date until detach. A null record
 * makes the path imaginary. Listing and download use the record's id.
 */
package com.lf.vfslib.gdrive;

import com.google.api.services.drive.model.File;

import java.io.InputStream;

import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;

/**
 * A Google Drive file or folder; its metadata is looked up when attached.
 */
public class GDriveFileObject extends AbstractFileObject<GDriveFileSystem> {

  private File file;

  GDriveFileObject(AbstractFileName name, GDriveFileSystem fs) {
    super(name, fs);
  }

  @Override
  protected void doAttach() throws Exception {
    // The decoded path is used because Drive names are compared unencoded; doListChildren encodes
    // the names it lists.
    file = getAbstractFileSystem().find(getName().getPathDecoded());
  }

  @Override
  protected void doDetach() {
    file = null;
  }

  @Override
  protected FileType doGetType() {
    if (file == null) return FileType.IMAGINARY;
    return GDriveFileSystem.FOLDER.equals(file.getMimeType()) ? FileType.FOLDER : FileType.FILE;
  }

  @Override
  protected String[] doListChildren() throws Exception {
    return UriParser.encode(getAbstractFileSystem().list(file.getId()).stream().map(File::getName).toArray(String[]::new));
  }

  @Override
  protected long doGetContentSize() {
    // An unset size, as Drive gives for folders, reads as 0, and so does an unset time below.
    return file.getSize() == null ? 0 : file.getSize();
  }

  @Override
  protected long doGetLastModifiedTime() {
    return file.getModifiedTime() == null ? 0 : file.getModifiedTime().getValue();
  }

  @Override
  protected InputStream doGetInputStream(int bufferSize) throws Exception {
    return getAbstractFileSystem().drive.files().get(file.getId()).executeMediaAsInputStream();
  }

}
