/*
 * Static hashing helpers built on MessageDigest: MD5Hash and SHA1 return lowercase hex text, while
 * SHA256 and MD5 return raw digest bytes. SHA1 and convertToHex match the ones in
 * DeviceInformation, so both classes give the same SHA-1 text for the same input.
 */
package tw.com.beltetia.libraries;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Libraries {
	
	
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
	 * Encodes with the platform default charset and hex-formats each byte, left-padding to two
	 * digits so 0x0F becomes "0f" and the result is 32 characters.
	 */
	public static String MD5Hash(String text){
		
		
		MessageDigest md;
		byte[] md5hash = null;
		StringBuffer hexString = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes()); 
		
			md5hash = md.digest();
			hexString = new StringBuffer();

			for(int i=0; i<md5hash.length; i++)
			{
				// Masking with 0xFF stops negative bytes from being sign-extended into eight hex
				// digits.
				String toAppend = Integer.toHexString(0xFF & md5hash[i]);
				
				while(toAppend.length() < 2){
										
					toAppend = "0" + toAppend;
				}
			
				hexString.append(toAppend);
				
			}
						
			 
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}				
		
		return (hexString + "");	
	}
	
	/**
	 * ISO-8859-1 gives one byte per character, so text.length() is the full byte count.
	 */
	public  static String SHA1(String text) throws NoSuchAlgorithmException,  UnsupportedEncodingException  { 
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1"); 
		md.update(text.getBytes("iso-8859-1"), 0, text.length()); 
		byte[] sha1hash = md.digest(); 
		return convertToHex(sha1hash);  
	}
	
	
	/**
	 * Returns the 32-byte digest, or null if SHA-256 is not available; text is encoded with the
	 * default charset.
	 */
	public static byte[] SHA256(String text){
		
		MessageDigest md;		
		byte[] sha256hash = null;
		
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(text.getBytes()); 
			sha256hash = md.digest();
			
		} catch (NoSuchAlgorithmException e) {		
			e.printStackTrace();
		}
	
		return sha256hash;		
	}
	
	
	/**
	 * Same steps as MD5Hash up to the digest, but returns its 16 raw bytes, or null when MD5 is
	 * not available.
	 */
	public static final byte[] MD5(String string) {
	    MessageDigest messageDigest = null;

		byte[] digest = null;
		
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(string.getBytes());
			digest = messageDigest.digest();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	    
	    return digest;
	   
	}
	
	
	
}
