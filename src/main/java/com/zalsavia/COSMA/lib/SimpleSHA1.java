package com.zalsavia.COSMA.lib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleSHA1 {
	   
	   /**
	     * Takes the raw bytes from the digest and formats them correct.
	     *
	     * @param bytes the raw bytes from the digest.
	     * @return the formatted bytes.
	     */
	    private static String convertToHex(byte[] bytes) {
	        StringBuilder sb = new StringBuilder();
	        for (byte b : bytes) {
	            // Masking after the shift discards sign extension of negative bytes. Each byte
	            // always yields two lowercase hex digits, so a SHA-1 digest becomes 40 characters.
	            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
	            sb.append(Character.forDigit((b & 0xF), 16));
	        }
	 
	        return sb.toString();
	    }
	 
	    /**
	     * Given a string, this method uses the SHA-1 algorithm to hash the value.
	     *
	     * @param toHash the value to hash.
	     * @return the hashed value.
	     * @throws NoSuchAlgorithmException
	     * @throws UnsupportedEncodingException
	     */
	    public static String SHA1(String toHash)
	            throws NoSuchAlgorithmException, UnsupportedEncodingException {
	        MessageDigest digest = MessageDigest.getInstance("SHA-1");
	 
	        // Characters outside ISO-8859-1 are replaced by '?' before hashing, so such strings
	        // can produce equal digests.
	        byte[] bytes = toHash.getBytes("iso-8859-1");
	        digest.update(bytes, 0, bytes.length);
	        bytes = digest.digest();
	 
	        return convertToHex(bytes);
	        
	    }
}
