/*
 * Module kinds with numeric ids and optional flag values; a static SparseArray maps each id to its
 * constant, so fromId can turn a received id back into a type. Constants built with only an id get
 * flags -1.
 */
package app.core;

import android.util.SparseArray;

public enum ModuleType implements ListenerHolder.Listener
{
    All(-1),
    Undefined(0),
    
    Screen(1, 524544),
    Filetransfer(2, 512),
    Chat(3),
    Clipboard(4),
    Monitoring(5),
    WifiConfiguration(6, 1024),
    MailConfiguration(7, 2048),
    ExchangeConfiguration(8, 2048),
    Apps(9, 8192),
    Processes(10, 16384),
    SystemLogs(11, 32768),
    Screenshot(12, 4096),
    Nudge(13),
    OpenUri(14),
    MobileConfiguration(15, 131072);

    public static final int COUNT = ModuleType.values().length;

    private static final SparseArray<ModuleType> BY_ID = new SparseArray<ModuleType>();
    static 
    {
        for (ModuleType t : ModuleType.values())
        {
            BY_ID.put(t.id, t);
        }
    }

    private final int id;
    private final int flags;
    
    private ModuleType(int id)
    {
        this(id, -1);
    }

    private ModuleType(int id, int flags)
    {
        this.id = id;
        this.flags = flags;
    }
    
    public int getId()
    {
        return id;
    }
    
    public int getFlags()
    {
        return flags;
    }
    
    public static final ModuleType fromId(int i)
    {
        // The range test keeps ids within -1..COUNT-1, and unmapped ids fall back to Undefined:
        // fromId(3) gives Chat, and fromId(20) gives Undefined.
        return (i>=-1 && i<COUNT) ? BY_ID.get(i, Undefined) : Undefined;
    }
}
