package app.core;

import android.content.res.Resources;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class LicenseManager {
	/** 
	 * Helper function to decode licenses.
	 * @param licenseNumber license number
	 * @param statusByte additional channels
	 * @return description of license
	 */
	public static final String describeLicense(int licenseNumber, int statusByte) {
		Resources res = TVApplication.getInstance().getResources();
		int group = licenseNumber > 0 ? licenseNumber / 1000 : 0;
		switch (group) {
		case 10:
			return res.getString(AppResources.Strings.license_Free);
			
		case 31:
			return formatLicense(licenseNumber, statusByte, licenseNumber == 31204 ? AppResources.Strings.license_Corporate : AppResources.Strings.license_Premium);
		
		case 32:
			int sub = licenseNumber / 100;
			if (sub == 321 || sub == 322) {
				return formatLicense(licenseNumber, statusByte, AppResources.Strings.license_Business);
			} else if (sub == 320) {
				return res.getString(AppResources.Strings.license_SB);	
			}
			break;
			
		case 33:
			return formatLicense(licenseNumber, statusByte, AppResources.Strings.license_Enterprise);
			
		case 34:
			return res.getString(AppResources.Strings.license_Trial);
		
		case 36:
			return formatLicense(licenseNumber, statusByte, AppResources.Strings.license_server_Enterprise);

		case 40:
			return res.getString(AppResources.Strings.license_FreeReg);
		
		case 41:
			return res.getString(AppResources.Strings.license_Host);
		
		case 45:
			return res.getString(AppResources.Strings.license_server_trial);
			
		default:
			break;
		}
	
		return "License unknown";
	}
	
	/**
	 * Determine number of supported concurrent channels.
	 * @param licenseNumber basic license
	 * @return channel count
	 */
	private static final int getChannelCount(final int licenseNumber) {
		if (isBusinessCode(licenseNumber)) {
			return 1 + (licenseNumber / 10) % 10;
		} else if (isEnterpriseCode(licenseNumber)) {
			return 1 + (licenseNumber / 100) % 10 + ((licenseNumber / 10) % 10) * 10;
		} else if (isServerCode(licenseNumber)) {
			return ((licenseNumber / 100) % 10) + ((licenseNumber / 10) % 10) * 10;
		} else {
			return 1;
		}
	}
	
	/**
	 * Create string representation of license.
	 * @param licenseNumber basic license
	 * @param channelCount additional channels
	 * @param name base product name
	 * @return string representation
	 */
	private static final String formatLicense(int licenseNumber, int channelCount, int name) {
		channelCount = channelCount + getChannelCount(licenseNumber);
		
		Resources res = TVApplication.getInstance().getResources();
		String postfix = res.getString(channelCount == 1 ? AppResources.Strings.license_Channel_String_S : AppResources.Strings.license_Channel_String_P);
		return res.getString(name) + " (" + channelCount + " " + postfix + ")";
	}

	/** 
	 * Determine whether the given license is based on an Enterprise base code (31xxx or 33xxx).
	 * @param licenseNumber the original license
	 * @return do we have an Enterprise license?
	 */			
	private static final boolean isEnterpriseCode(final int licenseNumber) {		
		return licenseNumber / 1000 == 33 || licenseNumber / 1000 == 31;  		
	}
	
	/** 
	 * Determine whether the given license is based on a Business base code (321xx to 323xx).
	 * @param licenseNumber the original license
	 * @return do we have a Business license?
	 */			
	private static final boolean isBusinessCode(final int licenseNumber) {		
		return licenseNumber / 100 == 321 || licenseNumber / 100 == 322 || licenseNumber / 100 == 323;		
	}

	/** 
	 * Determine whether the given license is based on a Server base code (36xxx).
	 * @param licenseNumber the original license
	 * @return do we have a Server license?
	 */			
	private static final boolean isServerCode(final int licenseNumber) {		
		return (licenseNumber / 1000 == 36);		
	}
	
	public static boolean isSpecialLicense(int licenseNum) {
		if (licenseNum > 10) 
			licenseNum = licenseNum / 10 / 1000;
		return (licenseNum == 2 || licenseNum == 3 || licenseNum == 9); 
	}
	
	private int machineFeatures = 0;
	private int machineVersion = 0;
	private boolean featureOverride = false;

	private int partnerFeatures = 0;
	private int partnerVersion = 0;
	
	private int extraFeatures = 0;
	private int extraVersion = 0;
	private int extraCount = 0;
	
	private static LicenseManager instance;
	
	public static LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager();
		}
		
		return instance;
	}
	
	public void setMachineLicense(int version, int features) {
		if (machineFeatures != 0) {
			Logging.warning("License", "overriding machine license features");
		}
		if (machineVersion != 0) {
			Logging.warning("License", "overriding machine license version");
		}
		machineFeatures = features;
		machineVersion = version;
	}
	
	public void setFeatureEnabled(boolean enabled) {
		featureOverride = enabled;
	}
	
	public void setPartnerLicense(int version, int features) {
		if (partnerFeatures != 0) {
			Logging.warning("License", "overriding PartnerList license features");
		}
		if (partnerVersion != 0) {
			Logging.warning("License", "overriding PartnerList license version");
		}
		partnerFeatures = features;
		partnerVersion = version;
	}
	
	public void setExtraFeatures(int extraFeatures) {
		this.extraFeatures = extraFeatures;
	}

	public int getExtraFeatures() {
		return extraFeatures;
	}

	public void setExtraVersion(int extraVersion) {
		this.extraVersion = extraVersion;
	}
	
	public int getExtraVersion() {
		return extraVersion;
	}

	public void setExtraCount(int extraCount) {
		this.extraCount = extraCount;
	}

	public int getExtraCount() {
		return extraCount;
	}

	/**
	 * A licence key is made by the licence server alone: this client makes none, so a key is never
	 * built here and the caller gets an error instead.
	 */
	public static String buildKey(int licenseId, String hardwareId) {
		throw new IllegalStateException("licence keys are made by the licence server only");
	}

	public void reset() {
		Logging.info("License", "reset license features");
		setExtraVersion(0);
		setExtraFeatures(0);
		setExtraCount(0);
	}
}
