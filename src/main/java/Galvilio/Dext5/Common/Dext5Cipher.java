package Galvilio.Dext5.Common;

import java.util.Base64;

// The text form of Parameter's secure modes 3 and 4 (d02, d03) and MakeParameterEx2: plain RFC 4648 Base64, no line breaks.
public class Dext5Cipher
{
	public static String encode(byte[] data)
	{
		// The basic encoder never inserts line breaks, so the text stays on one line.
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text)
	{
		// Throws IllegalArgumentException on any character outside the Base64 alphabet, line
		// breaks included.
		return Base64.getDecoder().decode(text);
	}
}
