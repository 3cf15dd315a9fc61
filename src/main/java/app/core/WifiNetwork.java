/*
 * Describes a Wi-Fi network by id, SSID, encryption mode and an optional password. Equality and
 * hashing use only id, SSID and encryption, so two entries that differ only in password are
 * treated as the same network.
 */
package app.core;

public class WifiNetwork {
	private final int networkId;
	private final String ssid;
	private final WifiConfigField.EncryptionMode encryption;
	private final String password;
	
	public WifiNetwork(int networkId, String ssid, WifiConfigField.EncryptionMode encryption) {
		// The three-argument form leaves the password null.
		this(networkId, ssid, encryption, null);
	}

	public WifiNetwork(int networkId, String ssid, WifiConfigField.EncryptionMode encryption, String password) {
		this.networkId = networkId;
		this.ssid = ssid;
		this.encryption = encryption;
		this.password = password;
	}

	public final int getNetworkId() {
		return networkId;
	}

	public final String getSsid() {
		return ssid;
	}

	public final WifiConfigField.EncryptionMode getEncryption() {
		return encryption;
	}
	
	public final String getPassword() {
	    return password;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof WifiNetwork)) return false;
		final WifiNetwork that = (WifiNetwork)obj;
		if (this.networkId != that.networkId) return false;
		// The SSID comparison handles null, so two null SSIDs count as equal.
		if (this.ssid == null && that.ssid != null) return false;
		if (this.ssid != null && !this.ssid.equals(that.ssid)) return false;
		return this.encryption == that.encryption;
	}

	@Override
	public int hashCode() {
		// For example, id 3 with a null SSID gives (3+17)*31 = 620, then 620*31 plus the
		// encryption hash.
		int hashCode = networkId + 17;
		hashCode = hashCode * 31 + (ssid != null ? ssid.hashCode() : 0);
		hashCode = hashCode * 31 + encryption.hashCode();
		return hashCode;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(64);
		sb.append('(');
		sb.append("id=");
		sb.append(networkId);
		sb.append(", ssid=");
		sb.append(ssid);
		sb.append(", encryption=");
		sb.append(encryption);
		if (password != null) {
		    sb.append(", pwd=");
		    sb.append(password);
		} else {
		    // A null password is printed as two single quotes.
		    sb.append(", pwd=''");
		}
		sb.append(')');
		return sb.toString();
	}
}
