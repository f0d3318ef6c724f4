/*
 * Converts text to and from Base64 over its UTF-8 bytes (Const.CHARACTER_CODE). Config wraps the
 * stored user JSON with it.
 */
package com.syrovel.enny.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Cipher {
	public static String encode(String text) {
		try
		{
		    byte[] data = text.getBytes(Const.CHARACTER_CODE);
		    text = Base64.encodeToString(data, Base64.DEFAULT);
		} 
		catch (UnsupportedEncodingException e)
		{
		    // If the charset is rejected, the input is returned unchanged, in decode as well.
		    e.printStackTrace();
		}
		
		return text;
	}

	public static String decode(String encodedText) {
		try
		{
			byte[] data = Base64.decode(encodedText, Base64.DEFAULT);
			encodedText = new String(data, Const.CHARACTER_CODE);
		} 
		catch (UnsupportedEncodingException e)
		{
		    e.printStackTrace();
		}
		
		return encodedText;
	}
}
