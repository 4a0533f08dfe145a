/*
 * Collects telephony and build identifiers once, in the constructor, and keeps them in
 * package-private fields. The device identifier used later is the IMEI when TelephonyManager
 * returns one, otherwise a 15-digit string derived from build field lengths; getDeviceID and
 * getSHA1Hash both choose between them through hasIMEI. getSHA1Hash joins a transaction id, that
 * identifier and a product name, then hashes them with the static SHA1 helper, which relies on
 * convertToHex for the lowercase hex text. isValidIMEI_15 is a standalone check-digit test that
 * reads no fields.
 */
package tw.com.beltetia.libraries;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInformation{

	/**
	 * Set once in the constructor; selects IMEI over TabletLogin in getSHA1Hash and getDeviceID.
	 */
	Boolean hasIMEI = false;
	/**
	 * When true, the constructor prints every collected value to standard output.
	 */
	boolean showComments = false;
	
	String IMEI;
	String DeviceSoftwareVersion;
	String CountryCode;
	
	String NetworkOperator;
	String SimSerial;
	
	int BuildVersionSDK;
	String Manufacturer;
	String Brand;
	String Model;
	
	/**
	 * Fallback identifier: "36" followed by 13 single digits, so it is always 15 characters long.
	 */
	String TabletLogin;
	
	public DeviceInformation(Context mContext){
		
		TelephonyManager telephonyManager = ((TelephonyManager)mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));

		IMEI = telephonyManager.getDeviceId();
		
		// A null device id leaves hasIMEI false, so TabletLogin becomes the identifier.
		if(IMEI != null)
			hasIMEI = true;
		
		DeviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();
		CountryCode = telephonyManager.getNetworkCountryIso();
		
		NetworkOperator = telephonyManager.getNetworkOperator();
		SimSerial = telephonyManager.getSimSerialNumber();
		
		BuildVersionSDK = android.os.Build.VERSION.SDK_INT;
		Manufacturer = android.os.Build.MANUFACTURER;
		Brand = android.os.Build.BRAND;
		Model = android.os.Build.MODEL;
		
		// Pseudo device id for devices without an IMEI, built from the lengths of the build fields
		TabletLogin = "36";
		// Each step appends the last decimal digit of a field's length: a 12-character BOARD adds
		// '2', a 10-character one adds '0'.
		TabletLogin += android.os.Build.BOARD.length() % 10;
		TabletLogin += android.os.Build.BRAND.length() % 10;
		TabletLogin += android.os.Build.CPU_ABI.length() % 10;
		TabletLogin += android.os.Build.DEVICE.length() % 10;	
		TabletLogin += android.os.Build.DISPLAY.length() % 10;
		TabletLogin += android.os.Build.HOST.length() % 10;
		TabletLogin += android.os.Build.ID.length() % 10;		
		TabletLogin += android.os.Build.MANUFACTURER.length() % 10;
		TabletLogin += android.os.Build.MODEL.length() % 10;		
		TabletLogin += android.os.Build.PRODUCT.length() % 10;
		TabletLogin += android.os.Build.TAGS.length() % 10;		
		TabletLogin += android.os.Build.TYPE.length() % 10;
		TabletLogin += android.os.Build.USER.length() % 10;		
		
		if(showComments){
			
			System.out.println("IMEI #: " + IMEI);
			System.out.println("Device Software Version: " + DeviceSoftwareVersion);
			System.out.println("Device Network Country Code: " + CountryCode);
			
			System.out.println("Get Network Operator #: " + NetworkOperator);
			System.out.println("Get Sim Serial Number: " + SimSerial);
			
			
			System.out.println("Build Version SDK: " + BuildVersionSDK);
			System.out.println("Manufacturer: " + Manufacturer);
			System.out.println("Brand: " + Brand);
			System.out.println("Model: " + Model);
			System.out.println("Tablet Login: " + TabletLogin);
		}
	}
	

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first: the do-while runs exactly
	 * twice, first with the high nibble, then with the low one after reassignment. Masking with
	 * 0x0F after >>> 4 keeps negative bytes correct, so (byte)0xA3 gives "a3".
	 */
	private static String convertToHex(byte[] data) { 
		StringBuilder buf = new StringBuilder();
		for (byte b : data) { 
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		} 
		return buf.toString();
	} 

	/**
	 * ISO-8859-1 maps each character to one byte, so text.length() equals the byte count passed to
	 * update; the 20-byte SHA-1 digest becomes 40 hex characters.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException,  UnsupportedEncodingException  { 
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1"); 
		md.update(text.getBytes("iso-8859-1"), 0, text.length()); 
		byte[] sha1hash = md.digest(); 
		return convertToHex(sha1hash);  
	}
	
	
	/**
	 * Hashes "CpTxID|id|Product_Name", where id is the IMEI or TabletLogin; a null CpTxID becomes
	 * the text "null" through String.valueOf. Returns an empty string if either checked exception
	 * is raised.
	 */
	public String getSHA1Hash(String CpTxID, String Product_Name){
		
		StringBuilder deviceID = new StringBuilder(String.valueOf(CpTxID));
		deviceID.append("|");
		
		if(hasIMEI){
			deviceID.append(IMEI);
		}else{
			
			deviceID.append(TabletLogin);
		}
		
		deviceID.append("|");
		deviceID.append(Product_Name);
			
		String deviceIDHash = deviceID.toString();
		
		
		try {
			return SHA1(deviceIDHash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	
	/**
	 * Luhn check: digits at odd indices are doubled and their two digits summed, the others added
	 * as they are, and the input is valid when that sum plus the digit at index 14 is a multiple
	 * of 10. For 490154203237518 the sum is 52, plus 8 gives 60, so it passes. Throws if the
	 * string is shorter than 15 characters or holds a non-digit.
	 */
	public Boolean isValidIMEI_15(String IMEI_15){
		
		int checkNumber = Integer.parseInt(IMEI_15.substring(14, 15));
		int base = 0;
		
		for(int i=0;i<IMEI_15.length()-1;i++){
			
			int n = Integer.parseInt(IMEI_15.substring(i, i+1));
			
			if(i%2 != 0){
				n *= 2;
				// A doubled digit is at most 18, so 14 adds 1 here and 4 below.
				if(n>=10){		
					
					base += ((n / 10)% 10);
					n = n%10;
				}
			}
			
			base += n;
		}
		
		if((base+checkNumber)%10==0){			
			return true;
		}else
			return false;		
	}
	
	/**
	 * Same choice as getSHA1Hash, but returns the identifier unhashed.
	 */
	public String getDeviceID(){
		
		if(hasIMEI){
			return IMEI;
		}else{
			
			return TabletLogin;
		}
	}
}
