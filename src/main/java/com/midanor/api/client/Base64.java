package com.midanor.api.client;

/**
 * <p>
 * Description: Base64 text for VexDES, handed on to java.util.Base64
 * </p>
 */
public class Base64
{
	public static String toString(byte[] bData)
	{
		return java.util.Base64.getEncoder().encodeToString(bData);
	}

	/**
	 * @return the bytes, or null where strData is not Base64
	 */
	public static byte[] toByte(String strData)
	{
		try
		{
			return java.util.Base64.getDecoder().decode(strData);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
