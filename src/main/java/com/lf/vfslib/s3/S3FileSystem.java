/*
 * Builds one S3 client per root from the root name. It uses https on the name's host and port,
 * path-style addressing so the bucket goes in the path instead of the hostname, and static
 * credentials from the user name and password. The client lasts as long as the file system and is
 * shut down when VFS closes the communication link.
 */
package com.lf.vfslib.s3;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import java.util.Collection;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
 * One S3 endpoint and account, with its own client.
 */
public class S3FileSystem extends AbstractFileSystem {

  final AmazonS3 client;

  protected S3FileSystem(GenericFileName rootName, FileSystemOptions options) {
    super(rootName, null, options);
    // When the URL gives no port, getPort returns the parser's default of 443.
    String endpoint = "https://" + rootName.getHostName() + ":" + rootName.getPort();
    // The signing region is fixed at us-east-1 whatever the endpoint.
    client = AmazonS3ClientBuilder.standard()
        .withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1"))
        .withPathStyleAccessEnabled(true)
        .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(rootName.getUserName(), rootName.getPassword())))
        .build();
  }

  @Override
  protected void addCapabilities(Collection<Capability> caps) {
    caps.addAll(S3FileProvider.CAPS);
  }

  @Override
  protected FileObject createFile(AbstractFileName name) {
    return new S3FileObject(name, this);
  }

  @Override
  protected void doCloseCommunicationLink() {
    client.shutdown();
  }

}
