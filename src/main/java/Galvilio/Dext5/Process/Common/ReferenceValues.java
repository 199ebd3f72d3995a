package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Common.Dext5CustomError;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Per-request holder of values passed to and from upload event handlers. String fields start as ""
 * rather than null; customError stays null until one of the setCustomError methods runs or it is
 * assigned directly.
 */
public class ReferenceValues{
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private String newFileLocation = "";
	private String responseFileServerPath ="";
	private String responseFileName ="";
	private String responseCustomValue ="";
	/**
	 * Public as well as reachable through the getter and setters, so handlers may read or replace
	 * it directly.
	 */
	public Dext5CustomError customError = null;
	private String responseGroupId = "";
	private String fileIndex = "";
	private String ShareValue = "";
	
	/**
	 * getRequest
	 * @return HttpServletRequest
	 */
	public HttpServletRequest getRequest() {
		return request;
	}
	/**
	 * setRequest
	 * @param request
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
	/**
	 * getResponse
	 * @return HttpServletResponse
	 */
	public HttpServletResponse getResponse() {
		return response;
	}
	/**
	 * setResponse
	 * @param response
	 */
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
	/**
	 * getNewFileLocation
	 * @return String(new File Location)
	 */
	public String getNewFileLocation() {
		return newFileLocation;
	}
	/**
	 * setNewFileLocation
	 * @param newFileLocation
	 */
	public void setNewFileLocation(String newFileLocation) {
		this.newFileLocation = newFileLocation;
	}
	/**
	 * getResponseFileServerPath
	 * @return String(response FilePath)
	 */
	public String getResponseFileServerPath() {
		return responseFileServerPath;
	}
	/**
	 * setResponseFileServerPath
	 * @param responseFileServerPath
	 */
	public void setResponseFileServerPath(String responseFileServerPath) {
		this.responseFileServerPath = responseFileServerPath;
	}
	/**
	 * getResponseFileName
	 * @return String (response File Name)
	 */
	public String getResponseFileName() {
		return responseFileName;
	}
	/**
	 * setResponseFileName
	 * @param responseFileName
	 */
	public void setResponseFileName(String responseFileName) {
		this.responseFileName = responseFileName;
	}
	/**
	 * getResponseCustomValue
	 * @return String(response CustomValue)
	 */
	public String getResponseCustomValue() {
		return responseCustomValue;
	}
	/**
	 * setResponseCustomValue
	 * @param responseCustomValue
	 */
	public void setResponseCustomValue(String responseCustomValue) {
		this.responseCustomValue = responseCustomValue;
	}
	/**
	 * getCustomError
	 * @return Dext5CustomError
	 */
	public Dext5CustomError getCustomError() {
		return customError;
	}
	/**
	 * setCustomError
	 * @param errorMessage
	 */
	public void setCustomError(String errorMessage) {
		// Replaces any earlier error; only the last error set is kept.
		this.customError = new Dext5CustomError(errorMessage);
	}
	/**
	 * setCustomError
	 * @param code
	 * @param errorMessage
	 */
	public void setCustomError(String code,String errorMessage) {
		// Same as the one-argument form, but also records an error code; any earlier error is
		// replaced.
		this.customError = new Dext5CustomError(code,errorMessage);
	}
	/**
	 * getResponseGroupId
	 * @return String(response GroupId)
	 */
	public String getResponseGroupId() {
		return responseGroupId;
	}
	/**
	 * setResponseGroupId
	 * @param responseGroupId
	 */
	public void setResponseGroupId(String responseGroupId) {
		this.responseGroupId = responseGroupId;
	}
	/**
	 * getFileIndex
	 * @return String(response FileIndex)
	 */
	public String getFileIndex() {
		return fileIndex;
	}
	/**
	 * setFileIndex
	 * @param fileIndex
	 */
	public void setFileIndex(String fileIndex) {
		this.fileIndex = fileIndex;
	}
	
	/**
	 * getShareValue
	 * @return String
	 */
	public String getShareValue() {
		return ShareValue;
	}
	/**
	 * setShareValue
	 * @param shareValue
	 */
	public void setShareValue(String shareValue) {
		// Stores to the capitalised field ShareValue; the parameter name differs only in case.
		ShareValue = shareValue;
	}
	
}
