package app.core;

import android.os.MemoryFile;

import java.io.FileDescriptor;

public class SharedMemoryBlock
{
  public ImageInfo header;
  
  public FileDescriptor fileDescriptor;
  
  public MemoryFile memoryFile;
  
  public int size;

  public SharedMemoryBlock()
  {
    header = new ScreenshotInfo();
  }
  
  public boolean hasSameHeader(ImageInfo info)
  {
    boolean result = false;

    if (info != null && header != null)
    {
      result = (header.getId() == info.getId() &&
          header.getType() == info.getType() &&
          header.getOffset() == info.getOffset() &&
          header.getFlags() == info.getFlags() &&
          header.getCount() == info.getCount());
    }
    return result;
  }
  
  public boolean hasSameBlockHeader(SharedMemoryBlock block)
  {
    boolean isEquals = false;
    
    if (block != null)
    {
      isEquals = hasSameHeader(block.header);
    }
    
    return isEquals;
  }
  
}
