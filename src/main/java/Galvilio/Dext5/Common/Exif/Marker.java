package Galvilio.Dext5.Common.Exif;

/**
 * This is an internal class used to store information on a marker.
 */
class Marker {
    /*
     * Variables
     */

    private int nextOffset;
    private int offset;
    private int dataOffset;
    private int dataLength;
    private int marker;
    private byte[] data;

    /**
     * Constructor.
     *
     * @param dataTiff image data
     * @param offsetMarker offset of the marker in the data
     */
    public Marker(final byte[] dataTiff, final int offsetMarker) {
        // Variables
        setData(dataTiff);
        // Marker and length are read big-endian whatever the image's own byte order.
        setOffset(offsetMarker);

        // Marker
        setMarker(ImageMetadata.getSHORT(dataTiff, offsetMarker, false));

        // Marker length
        setDataLength(ImageMetadata.getSHORT(dataTiff, offsetMarker + 2, false) - 2);
        setDataOffset(offsetMarker + 4);
        setNextOffset(offsetMarker + 4 + getDataLength());
    }

    /**
     * ToString.
     *
     * @return description of the marker
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("OFFSET = 0x%1$x\n", getOffset()));
        sb.append(String.format("MARKER = 0x%1$x\n", getMarker()));
        sb.append(String.format("LENGTH = %1$d\n", getDataLength()));
        sb.append(String.format("DATA = %1$s\n", getDataString()));

        return sb.toString();
    }

    /**
     * Get string of meta data.
     *
     * @return marker data as ASCII text
     */
    public String getDataString() {
        // Reads dataLength bytes starting right after the length field.
        return ImageMetadata.getASCII(getData(), getDataOffset(), getDataLength());
    }

    public byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    public int getOffset() {
        return offset;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }

    public int getDataLength() {
        return dataLength;
    }

    void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getMarker() {
        return marker;
    }

    void setMarker(int marker) {
        this.marker = marker;
    }

    public int getNextOffset() {
        return nextOffset;
    }

    void setNextOffset(int nextOffset) {
        this.nextOffset = nextOffset;
    }
}
