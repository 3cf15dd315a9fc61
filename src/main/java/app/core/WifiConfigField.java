/*
 * Wi-Fi configuration fields, each carrying an int code: Unknown uses 0 and the others use
 * FeatureFlags values. Static blocks fill SparseArray tables from code to constant. The nested
 * EncryptionMode enum exposes getCode and a reverse lookup, fromCode.
 */
package app.core;

import android.util.SparseArray;

public enum WifiConfigField
{
  Unknown(0),
  SSID(FeatureFlags.MWC_SSID),
  EncryptionType(FeatureFlags.MWC_ENCRYPTION_TYPE),
  Password(FeatureFlags.MWC_PASSWORD),
  ID(FeatureFlags.MWC_IDENTIFIER);
  
  /**
   * Enum constants are created before this field and the static block, so values() already holds
   * all five.
   */
  private static final SparseArray<WifiConfigField> BY_CODE = new SparseArray<>(values().length);
  private final int code;
  
  static
  {
    for (WifiConfigField localWifiConfigField : values()) {
      // If two constants share a code, the later one overwrites the earlier one in the table.
      BY_CODE.put(localWifiConfigField.code, localWifiConfigField);
    }
  }
  
  private WifiConfigField(int paramInt)
  {
    this.code = paramInt;
  }
  
  private WifiConfigField(FeatureFlags paramFeatureFlags)
  {
    this.code = paramFeatureFlags.getValue();
  }

  public enum EncryptionMode
  {
    Any(FeatureFlags.MWC_ANY),
    Open(FeatureFlags.MWC_OPEN),
    WEP(FeatureFlags.MWC_WEP),
    WPA_WPA2_PSK(FeatureFlags.MWC_WPA_WPA2_PSK);
    
    private static final SparseArray<EncryptionMode> BY_CODE = new SparseArray<>(values().length);
    private final int code;
    
    static
    {
      for (EncryptionMode localEncryptionMode : values()) {
        BY_CODE.put(localEncryptionMode.code, localEncryptionMode);
      }
    }
    
    private EncryptionMode(FeatureFlags paramFeatureFlags)
    {
      this.code = paramFeatureFlags.getValue();
    }
    
    public final int getCode()
    {
      return this.code;
    }
    
    public static final EncryptionMode fromCode(int paramInt)
    {
      // Returns null for any code not registered above, because SparseArray.get returns null when
      // a key is missing.
      return BY_CODE.get(paramInt);
    }
  }
}
