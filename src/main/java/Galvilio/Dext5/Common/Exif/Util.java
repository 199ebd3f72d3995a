/*
 * Empty class; its constructor and main method do nothing.
 */
package Galvilio.Dext5.Common.Exif;

public class Util {
	public Util() {
	}

	public static void main(String[] args) {
	}

}
