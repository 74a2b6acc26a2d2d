/*
 * Encrypts and decrypts strings with DES or triple DES in ECB mode with PKCS5 padding, passing
 * cipher bytes through Base64.toString and reading them back with Base64.toByte. An instance holds
 * the algorithm, mode, padding and a fixed-size key buffer set by VexDesInit, which both
 * constructors call. SetKey must then fill that buffer before Encrypt or Decrypt, which rebuild
 * the key through getKey on every call. The static Triple methods do the same for triple DES
 * without instance state, deriving the key from the given string each time. Failures are printed
 * and yield an empty string or null rather than an exception.
 */
package com.midanor.api.client;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * <p>
 * Description: DES and 3DES Support 	
 * </p>
 */
public class VexDES{

	private static final String	ALG_DES		= "DES";
	private static final String	ALG_DES3	= "DESede";

	private static final String CRYPT_MODE_ECB = "ECB";
    
	private static final String CRYPT_PADDING_PKCS5Padding = "PKCS5Padding";
    
	private static final int DES3_KEYSIZE = 24;

	private byte[] g_bKey;
	private int g_KeySize;
	private String g_ALG;
	private String g_MODE;
	private String g_PADDING;

	public VexDES()
	{
		VexDesInit(VexDES.ALG_DES3, VexDES.CRYPT_MODE_ECB);
	}

	/**
	 * @param Alg : VexDES.ALG_DES / VexDES.ALG_DES3 
	 */
	public VexDES(String Alg)
	{
		VexDesInit(Alg, VexDES.CRYPT_MODE_ECB);
	}

	/**
	 * @param Alg
	 * @param Mode
	 */
	public void VexDesInit(String Alg, String Mode)
	{
		if(Alg.equals(VexDES.ALG_DES3)){
			g_ALG = VexDES.ALG_DES3;
			g_KeySize = VexDES.DES3_KEYSIZE;
		}
		else{
			g_ALG = VexDES.ALG_DES;
			// Plain DES gets a 16-byte buffer, but DESKeySpec reads only its first 8 bytes, so key
			// bytes after the eighth have no effect.
			g_KeySize = 16;
		}

		// Any earlier key is replaced by a fresh zero-filled buffer, so SetKey has to be called
		// after this.
		g_bKey = new byte[g_KeySize];
		g_MODE = Mode;
		g_PADDING = VexDES.CRYPT_PADDING_PKCS5Padding;
	}

	/**
	 * @param strKey
	 */
	public boolean SetKey(String strKey)
	{
		// The length limit counts chars, while the copied bytes come from the default charset.
		// Shorter keys stay zero-padded and longer ones are cut: a 30-char key for 3DES keeps only
		// its first 24 bytes. An empty key returns false and leaves the current buffer unchanged.
		int nMaxKey = strKey.length();
		if(nMaxKey == 0){
			return false;
		}
		
		if(nMaxKey > g_KeySize){
			nMaxKey = g_KeySize;
		}

		byte[] bTmpKey = strKey.getBytes();
		g_bKey = new byte[g_KeySize];
		for(int i=0;i < nMaxKey;i++){
			g_bKey[i] = bTmpKey[i];
		}
		return true;
	}

	/**
	 * @throws Exception 
	 */
	public Key getKey() throws Exception
	{
		Key key = null;

		// The key spec is chosen by buffer size, not by g_ALG; the two agree because VexDesInit
		// always sets them together.
		if(g_KeySize == DES3_KEYSIZE){
			DESedeKeySpec desKeySpec = new DESedeKeySpec(g_bKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(VexDES.ALG_DES3);
			key = keyFactory.generateSecret(desKeySpec);
		}
		else{
			DESKeySpec desKeySpec = new DESKeySpec(g_bKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(VexDES.ALG_DES);
			key = keyFactory.generateSecret(desKeySpec);
		}
		return key;
	}

    /**
     * DES 암호화 수행
     * @param DATA
     * @return
     */
    public String  Encrypt(String DATA) {
    	String strResult = "";
    	try {
			if(DATA == null || DATA.length() == 0){
				return "";
			}

			String transformation = g_ALG + "/" + g_MODE + "/" + g_PADDING;			
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			// Plaintext is encoded as UTF-8 here, and Decrypt decodes with the same charset, so
			// the two round-trip.
			strResult = Base64.toString(cipher.doFinal(DATA.getBytes("UTF8")));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
    }
    
    /**
     * DES 복호화 수행
     * 
     * @param DATA
     * @return
     */
    public String Decrypt(String DATA) {
    	String strResult = "";
    	if(DATA == null || DATA.length() == 0){
    		return "";
    	}
    	try {
			Cipher cipher = Cipher.getInstance(g_ALG+"/"+g_MODE+"/"+g_PADDING);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			byte[] bData = Base64.toByte(DATA);
			// A null from Base64.toByte ends the call with an empty string before doFinal is
			// reached.
			if(bData == null){
				return strResult;
			}
			// If doFinal throws, for example on bad padding after a wrong key, the catch leaves
			// the empty result.
			strResult = new String(cipher.doFinal(bData),"UTF8");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
    }    
    
    /**
     * 3DES Key 설정 
     */
    public static Key setTripleKey(String sKey) {
    	Key key = null;
    	try {
			int nMaxKey = sKey.length();
			if(nMaxKey == 0){
				// A null key makes TripleEncrypt and TripleDecrypt return an empty string.
				return null;
			}
			
			if(nMaxKey > DES3_KEYSIZE){
				nMaxKey = DES3_KEYSIZE;
			}
			
			// The key is truncated or zero-padded exactly as in SetKey, but always to 24 bytes.
			byte[] bKey = new byte[DES3_KEYSIZE];
			byte[] bTmpKey = sKey.getBytes();
			for(int i=0;i < nMaxKey;i++){
				bKey[i] = bTmpKey[i];
			}
			
			DESedeKeySpec desKeySpec = new DESedeKeySpec(bKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(VexDES.ALG_DES3);
			key = keyFactory.generateSecret(desKeySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return key;
    }
    
    /**
     * 3DES 암호화 수행
     * @param sKey
     * @param sData
     * @return
     */
    public static String TripleEncrypt(String sKey, String sData) {
    	String strResult = "";
    	try {
    		Key key  = setTripleKey(sKey);
    		if(key == null){
    			return strResult;
    		}
    		Cipher cipher = Cipher.getInstance(VexDES.ALG_DES3+"/"+CRYPT_MODE_ECB+"/"+CRYPT_PADDING_PKCS5Padding);
    		cipher.init(Cipher.ENCRYPT_MODE, key);
    		// Unlike Encrypt, an empty sData is still encrypted, producing one 8-byte padding
    		// block. A null sData throws inside the try, so the method returns an empty string.
    		strResult = Base64.toString(cipher.doFinal(sData.getBytes("UTF8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return strResult;
    }
    
    /**
     * 3DES 복호화 수행
     * 
     * @param sKey
     * @param sData
     * @return
     */
    public static String TripleDecrypt(String sKey, String sData) {
    	String strResult = "";
    	try {
    		Key key  = setTripleKey(sKey);
    		if(key == null){
    			return strResult;
    		}
    		Cipher cipher = Cipher.getInstance(VexDES.ALG_DES3+"/"+CRYPT_MODE_ECB+"/"+CRYPT_PADDING_PKCS5Padding);
    		cipher.init(Cipher.DECRYPT_MODE, key);
    		byte[] bData = Base64.toByte(sData);
    		if(bData == null){
    			return strResult;
    		}
    		strResult = new String(cipher.doFinal(bData),"UTF8");
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return strResult;
    }

}
