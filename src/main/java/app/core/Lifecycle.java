package app.core;

import java.io.FileDescriptor;

/**
 * Pairs getInfo with writing to a raw FileDescriptor.
 */
public abstract interface Lifecycle
{
  public abstract ImageInfo getInfo();
  
  public abstract boolean writeTo(FileDescriptor fd, int size);
}
