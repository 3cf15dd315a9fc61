package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One file, directory or drive of a file listing, local or on the partner. On the wire an entry is
 * the 592-byte find-data record that SessionFiletransfer.parseFileList reads: attribute word, ten
 * more ints (creation, access and write times as low/high pairs, size high, size low, two reserved),
 * 260 UTF-16 name chars and 14 alternate name chars.
 */
public class RemoteFileEntry
{
    public static final int ATTRIBUTE_DIRECTORY = 0x10;
    public static final int ATTRIBUTE_NORMAL = 0x80;
    public static final int ATTRIBUTE_DRIVE = 0x2000000;
    private static final int RECORD_SIZE = 592;
    private static final int NAME_CHARS = 260;
    private static final int ALTERNATE_NAME_CHARS = 14;
    /** Milliseconds from 1601-01-01 to 1970-01-01. */
    private static final long FILETIME_EPOCH_OFFSET_MS = 11644473600000L;

    public enum EntryType implements Parcelable
    {
        File, Directory, Drive;

        public static final Parcelable.Creator CREATOR = new EntryTypeCreator();

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(ordinal());
        }
    }

    public enum Origin implements Parcelable
    {
        Local, Remote;

        public static final Parcelable.Creator CREATOR = new OriginCreator();

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(ordinal());
        }
    }

    private String name;
    private final String path;
    private EntryType type;
    private Origin origin = Origin.Local;
    private int attributes;
    private long size;
    /** Last write time in milliseconds since 1970, 0 if unknown. */
    private long lastModified;

    public RemoteFileEntry(File file)
    {
        this(file.getName(), file.getAbsolutePath(), file.isDirectory() ? EntryType.Directory : EntryType.File);
        size = file.isFile() ? file.length() : 0;
        lastModified = file.lastModified();
    }

    /**
     * A local entry whose type, size and time are read from the file at path.
     */
    public RemoteFileEntry(String name, String path)
    {
        this(new File(path));
        this.name = name;
    }

    public RemoteFileEntry(String name, String path, EntryType type)
    {
        this(name, path, type, Origin.Local, attributesFor(type));
    }

    public RemoteFileEntry(String name, String path, EntryType type, Origin origin, int attributes)
    {
        this.name = name;
        this.path = path;
        this.type = type;
        this.origin = origin;
        this.attributes = attributes;
    }

    private static int attributesFor(EntryType type)
    {
        switch (type)
        {
            case Directory:
                return ATTRIBUTE_DIRECTORY;
            case Drive:
                return ATTRIBUTE_DRIVE;
            default:
                return ATTRIBUTE_NORMAL;
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public EntryType getType()
    {
        return type;
    }

    public void setType(EntryType type)
    {
        this.type = type;
        this.attributes = attributesFor(type);
    }

    public Origin getSource()
    {
        return origin;
    }

    public void setSource(Origin origin)
    {
        this.origin = origin;
    }

    public long getSize()
    {
        return size;
    }

    /**
     * Last write time as a Windows FILETIME (100 ns units since 1601), 0 if unknown.
     */
    public long getLastWriteTime()
    {
        return lastModified > 0 ? (lastModified + FILETIME_EPOCH_OFFSET_MS) * 10000L : 0L;
    }

    public long getTimestamp()
    {
        return getLastWriteTime();
    }

    /**
     * The attribute word, 4 bytes little-endian.
     */
    public byte[] getAttributes()
    {
        return ByteEncoder.intToBytes(attributes);
    }

    public byte[] toBytes()
    {
        ByteBuffer buf = ByteBuffer.allocate(RECORD_SIZE);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        long time = getLastWriteTime();
        buf.putInt(attributes);
        for (int i = 0; i < 3; i++)
        {
            // creation, last access and last write time
            buf.putInt((int) time);
            buf.putInt((int) (time >>> 32));
        }
        buf.putInt((int) (size >>> 32));
        buf.putInt((int) size);
        buf.putInt(0);
        buf.putInt(0);
        String n = name != null ? name : "";
        int count = Math.min(n.length(), NAME_CHARS - 1);
        for (int i = 0; i < NAME_CHARS; i++)
        {
            buf.putChar(i < count ? n.charAt(i) : '\0');
        }
        for (int i = 0; i < ALTERNATE_NAME_CHARS; i++)
        {
            buf.putChar('\0');
        }
        return buf.array();
    }

    @Override
    public String toString()
    {
        return "RemoteFileEntry[" + type + " " + path + "]";
    }
}
