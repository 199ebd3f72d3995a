/*
 * Stores the values of HTTP response headers as plain strings, with one getter/setter pair per
 * header and no parsing or checking of what is set.
 */
package Galvilio.Dext5.Process;

/**
 * Package-private, so only classes in this package can create or read it.
 */
class HttpResponseHeader {
	/**
	 * Every field except ContentEncoding starts as an empty string, so its getter returns ""
	 * rather than null until the setter runs.
	 */
	private String AcceptRanges = "";
	private String Connection = "";
	private String ContentDisposition = "";
	/**
	 * Has no initializer, so it stays null until setContentEncoding is called.
	 */
	private String ContentEncoding;
	/**
	 * Kept as text, so callers must parse it to get a number.
	 */
	private String ContentLength = "";
	private String ContentRange = "";
	private String ContentType = "";
	private String Etag = "";
	private String LastModified = "";

	public String getAcceptRanges(){
		return AcceptRanges;
	}
	public void setAcceptRanges(String acceptRanges){
		AcceptRanges = acceptRanges;
	}
	public String getConnection() {
		return Connection;
	}
	public void setConnection(String connection) {
		Connection = connection;
	}
	public String getContentDisposition() {
		return ContentDisposition;
	}
	public void setContentDisposition(String contentDisposition) {
		ContentDisposition = contentDisposition;
	}
	public String getContentEncoding() {
		return ContentEncoding;
	}
	/**
	 * Setters store any value unchanged, including null or an empty string.
	 */
	public void setContentEncoding(String contentEncoding) {
		ContentEncoding = contentEncoding;
	}
	public String getContentLength() {
		return ContentLength;
	}
	public void setContentLength(String contentLength) {
		ContentLength = contentLength;
	}
	public String getContentRange() {
		return ContentRange;
	}
	public void setContentRange(String contentRange) {
		ContentRange = contentRange;
	}
	public String getContentType() {
		return ContentType;
	}
	public void setContentType(String contentType) {
		ContentType = contentType;
	}
	public String getEtag() {
		return Etag;
	}
	public void setEtag(String etag) {
		Etag = etag;
	}
	public String getLastModified() {
		return LastModified;
	}
	public void setLastModified(String lastModified) {
		LastModified = lastModified;
	}
}
