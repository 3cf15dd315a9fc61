package app.core;

public class MeetingDataPacket extends ConnectionRequest {

    private byte[] keyData;
    private byte[] extraData;

    private String name2;
    private int flags;


    public String getName() {
        return name2;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Tests bit 0 only. Other flag bits do not affect the result.
     */
    public boolean isFlagged() {
        return (flags & 1) == 1;
    }

    /**
     * Title is the inherited name, while getName() returns name2.
     */
    public String getTitle() {
        return name;
    }


    public byte[] getKeyData() {
        return keyData;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    protected MeetingDataPacket() {
        super(null, null);
    }

    @Override
    public boolean isValid()
    {
        // name2 must be non-empty. The superclass check only runs when it is.
        return !ByteEncoder.isNullOrEmpty(name2) && super.isValid();
    }

}
