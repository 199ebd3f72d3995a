/*
 * Decodes one TIFF/Exif image-file-directory entry from a byte array, using the 12 bytes starting
 * at offsetEntry, and reads its value. The constructor reads the tag number at +0, the format code
 * at +2 and the component count at +4 in the chosen byte order. It then copies the four bytes at
 * +8 as the value-or-offset field. The typed getters then choose where the value lives. A value of
 * four bytes or fewer is decoded from that copied field at offset 0. A larger one is read from the
 * whole TIFF array at baseOffset plus that field read as a signed 32-bit offset.
 */
package Galvilio.Dext5.Common.Exif;

import java.util.Arrays;

/**
 * This is an internal class used to store information on an IFD entry.
 */
public class IFDEntry {

    /*
     * Variables
     */
    private int tagNumber;
    private ImageMetadata.Tag tag;
    private ImageMetadata.IFDDataFormat dataFormat;
    private int componentNumber;
    private int dataLength;
    private int offset;

    /**
     * Copy of the four bytes at entry offset +8. It holds the value itself when the value fits,
     * otherwise a relative offset.
     */
    private byte[] entry;
    /**
     * Same array the caller passed in, not a copy. Values longer than four bytes are read from it,
     * so changes the caller makes to the array show through.
     */
    private byte[] data;
    private boolean intelOrder;
    /**
     * Added to the offset stored in the entry before indexing data, so stored offsets count from
     * this base rather than from index zero of the array.
     */
    private int baseOffset;

    /**
     * Constructor.
     *
     * @param offsetTiff base offset added to data offsets
     * @param dataTiff TIFF data
     * @param offsetEntry offset of the entry in the data
     * @param isIntel true for Intel (little endian) byte order
     */
    public IFDEntry(int offsetTiff, byte[] dataTiff, int offsetEntry, boolean isIntel) {
        // Internal variables
        baseOffset = offsetTiff;
        intelOrder = isIntel;

        data = dataTiff;

        // Tag information
        setOffset(offsetEntry);
        setTagNumber(ImageMetadata.getSHORT(dataTiff, offsetEntry, isIntel));

        // Unrecognized tag numbers are silently ignored,
        // the user can only access known fields.
        if (ImageMetadata.Tag.valueOf(getTagNumber()) != null) {
            setTag(ImageMetadata.Tag.valueOf(getTagNumber()));
        }

        // Data format
        short numFmt = ImageMetadata.getSSHORT(dataTiff, offsetEntry + 2, isIntel);
        // The format code is read as a signed short and mapped through IFDDataFormat.valueOf; the
        // getters below pass the result to ImageMetadata as is.
        setDataFormat(ImageMetadata.IFDDataFormat.valueOf(numFmt));

        // Number of components
        setComponentNumber(ImageMetadata.getSLONG(dataTiff, offsetEntry + 4, isIntel));
        // The total byte size depends on both format and component count; every getter compares it
        // with 4 to decide between entry and data.
        setDataLength(ImageMetadata.getDataSize(getDataFormat(), getComponentNumber()));

        // Data / offset for data
        setEntry(Arrays.copyOfRange(dataTiff, offsetEntry + 8, offsetEntry + 12));
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("OFFSET = 0x%1$x\n", offset));
        sb.append(String.format("TAG = %1$s(0x%2$x)\n", getTag(), getTagNumber()));
        sb.append(String.format("FORMAT = %1$s\n", getDataFormat()));
        sb.append(String.format("LENGTH = %1$d\n", ImageMetadata.getDataSize(getDataFormat(), getComponentNumber())));

        // Prints the raw four-byte field as a signed int, whether it holds the value or an offset.
        sb.append(String.format("ENTRY(s32) = 0x%1$x\n", ImageMetadata.getSLONG(getEntry(), 0, intelOrder)));

        sb.append(String.format("DATA = %1$s\n", getDataString()));

        return sb.toString();
    }

    public int getDataInt() {
        int dataOffset = 0;
        // Example: a length of 2 reads from entry at 0. A length of 8 with a stored field of 0x20
        // and a baseOffset of 12 reads from data at index 44.
        if (getDataLength() <= 4) {
            dataOffset = 0;
        } else {
            dataOffset = baseOffset + ImageMetadata.getSLONG(getEntry(), 0, intelOrder);
        }

        byte[] targetData = (getDataLength() <= 4) ? entry : data;

        return ImageMetadata.getDataInt(targetData, dataOffset, getDataFormat(), intelOrder);
    }

    public double getDataDouble() {
        int dataOffset = 0;
        if (getDataLength() <= 4) {
            dataOffset = 0;
        } else {
            dataOffset = baseOffset + ImageMetadata.getSLONG(getEntry(), 0, intelOrder);
        }

        byte[] targetData = (getDataLength() <= 4) ? entry : data;

        return ImageMetadata.getDataDouble(targetData, dataOffset, getDataFormat(), intelOrder);
    }

    public String getDataString() {
        int dataOffset = 0;
        if (getDataLength() <= 4) {
            dataOffset = 0;
        } else {
            dataOffset = baseOffset + ImageMetadata.getSLONG(getEntry(), 0, intelOrder);
        }

        byte[] targetData = (getDataLength() <= 4) ? entry : data;

        // Unlike the int and double getters, this also passes the byte length, so the string
        // covers all components rather than the first one.
        return ImageMetadata.getDataString(targetData, dataOffset, getDataLength(), getDataFormat(), intelOrder);
    }
	
	public int getOffset()
	{
		return this.offset;
	}
	
	/**
	 * Setters are package-private, so only this package can change an entry after the constructor
	 * has filled it.
	 */
	void setOffset(int value)
	{
		this.offset = value;
	}
	
	public ImageMetadata.Tag getTag()
	{
		return this.tag;
	}
	
	void setTag(ImageMetadata.Tag value)
	{
		this.tag = value;
	}

	public ImageMetadata.IFDDataFormat getDataFormat()
	{
		return this.dataFormat;
	}

	void setDataFormat(ImageMetadata.IFDDataFormat value)
	{
		this.dataFormat = value;
	}

	public int getComponentNumber()
	{
		return this.componentNumber;
	}

	void setComponentNumber(int value)
	{
		this.componentNumber = value;
	}

	public byte[] getEntry()
	{
		return this.entry;
	}

	void setEntry(byte[] value)
	{
		this.entry = value;
	}

	public int getDataLength()
	{
		return this.dataLength;
	}

	void setDataLength(int value)
	{
		this.dataLength = value;
	}

	public int getTagNumber()
	{
		return this.tagNumber;
	}

	void setTagNumber(int value)
	{
		this.tagNumber = value;
	}
}
