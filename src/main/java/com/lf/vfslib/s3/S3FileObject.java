/*
 * Maps a VFS path onto S3: the first segment is the bucket and the rest is the object key, so
 * /photos/trips/a.jpg gives bucket photos and key trips/a.jpg. Type is probed live on each call.
 * The root is a folder, a bucket is checked with headBucket, and a key is tried first as an
 * object, then as a prefix with at least one object below it. Metadata found as an object is kept
 * for size and time until detach.
 */
package com.lf.vfslib.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.HeadBucketRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;

/**
 * The root (buckets), a bucket, a key prefix (folder) or an object (file).
 */
public class S3FileObject extends AbstractFileObject<S3FileSystem> {

  private final AmazonS3 client;
  private final String bucket;
  private final String key;
  private ObjectMetadata meta;

  protected S3FileObject(AbstractFileName name, S3FileSystem fs) {
    super(name, fs);
    client = fs.client;
    // Dropping the leading '/' makes the root path "/" give an empty bucket and key; for /photos,
    // i is -1, so the key is empty.
    String path = name.getPath().substring(1);
    int i = path.indexOf('/');
    bucket = (i < 0) ? path : path.substring(0, i);
    key = (i < 0) ? "" : path.substring(i + 1);
  }

  @Override
  protected void doDetach() {
    meta = null;
  }

  @Override
  protected FileType doGetType() {
    if (bucket.isEmpty())
      return FileType.FOLDER;
    try {
      if (key.isEmpty()) {
        client.headBucket(new HeadBucketRequest(bucket));
        return FileType.FOLDER;
      }
      meta = client.getObjectMetadata(bucket, key);
      return FileType.FILE;
    } catch (AmazonS3Exception e) {
      // Only a 404 falls through to the prefix check; other S3 errors propagate.
      if (e.getStatusCode() != 404)
        throw e;
    }
    if (key.isEmpty())
      return FileType.IMAGINARY;
    // A maxKeys of 1 is enough, because one object under key + "/" already makes the path a
    // folder.
    ObjectListing l = client.listObjects(new ListObjectsRequest(bucket, key + "/", null, null, 1));
    return l.getObjectSummaries().isEmpty() ? FileType.IMAGINARY : FileType.FOLDER;
  }

  @Override
  protected String[] doListChildren() {
    List<String> names = new ArrayList<>();
    if (bucket.isEmpty()) {
      for (Bucket b : client.listBuckets())
        names.add(b.getName());
      return encode(names);
    }
    String prefix = key.isEmpty() ? "" : key + "/";
    // The '/' delimiter groups deeper keys into common prefixes, so only direct children come
    // back.
    ObjectListing l = client.listObjects(new ListObjectsRequest(bucket, prefix, null, "/", null));
    while (true) {
      for (String p : l.getCommonPrefixes())
        names.add(p.substring(prefix.length(), p.length() - 1));
      for (S3ObjectSummary s : l.getObjectSummaries())
        if (s.getKey().length() > prefix.length())
          names.add(s.getKey().substring(prefix.length()));
      if (!l.isTruncated())
        return encode(names);
      l = client.listNextBatchOfObjects(l);
    }
  }

  private static String[] encode(List<String> names) {
    return UriParser.encode(names.toArray(new String[0]));
  }

  @Override
  protected long doGetContentSize() {
    return meta.getContentLength();
  }

  @Override
  protected long doGetLastModifiedTime() {
    return (meta == null || meta.getLastModified() == null) ? 0 : meta.getLastModified().getTime();
  }

  @Override
  protected InputStream doGetInputStream(int bufferSize) {
    return client.getObject(bucket, key).getObjectContent();
  }

}
