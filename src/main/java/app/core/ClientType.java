package app.core;

public enum ClientType
{
    Undefined(0), RegularTV(1), Browser(2);
    private final int code;
    public final int getCode() { return code; }
    ClientType(int code) { this.code = (byte)code; }

    /**
     * Sized one past the number of constants, so slots 0 to 3 exist.
     */
    static ClientType[] valuesByCode = new ClientType[ClientType.values().length + 1];
    static
    {
        for (ClientType e : ClientType.values())
        {
            valuesByCode[e.getCode()] = e;
        }
    }

    /**
     * Negative or too-large codes throw inside the array access and are mapped to Undefined.
     */
    public static final ClientType fromCode(int code)
    {
        try
        {
            return valuesByCode[code] != null ? valuesByCode[code] : ClientType.Undefined;
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            return ClientType.Undefined;
        }
    }
}
