package app.core;

import android.os.MemoryFile;

import java.io.FileDescriptor;

/**
 * Holds a shared memory region with its descriptors and an image header, which starts as a new
 * ScreenshotInfo. hasSameHeader compares width, height, offset, pixel format and size;
 * hasSameBlockHeader applies the same check to another block's header. Any null header or argument
 * gives false.
 */
public class SharedMemoryBlock
{
  public ImageInfo header;
  
  public FileDescriptor fileDescriptor;
  
  public MemoryFile memoryFile;
  
  public int fd;

  public SharedMemoryBlock()
  {
    header = new ScreenshotInfo();
  }
  
  public boolean hasSameHeader(ImageInfo info)
  {
    boolean result = false;

    if (info != null && header != null)
    {
      result = (header.getWidth() == info.getWidth() &&
          header.getHeight() == info.getHeight() &&
          header.getOffset() == info.getOffset() &&
          header.getPixelFormat() == info.getPixelFormat() &&
          header.getSize() == info.getSize());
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
