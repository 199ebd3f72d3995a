/*
 * Carries the state of one upload or download request between the processing code and event
 * handlers: the servlet request and response, the values sent back after an upload, arrays
 * describing files to download, extra HTTP headers, log settings and an error object. Each field
 * has a plain getter and setter that store and return the given reference as it is, with no checks
 * or copying. Whoever sets an array or map therefore keeps sharing it with this object. String
 * fields start empty, the arrays and header map start null, and the log write flag starts true.
 */
package Galvilio.Dext5.Process.Entity;

import Galvilio.Dext5.Common.Dext5CustomError;

import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadEventEntity
{	
    private HttpServletRequest request = null;
    private HttpServletResponse response = null;
    
    /**
     * Upload response values default to the empty string rather than null, so a getter called
     * before its setter returns empty text.
     */
    private String newFileLocation = "";
    private String responseFileServerPath = "";
    private String responseFileName = "";
    private String responseCustomValue = "";
    private String responseGroupId = "";
    private String fileIndex = "";
    /**
     * This field is public as well as reachable through getCustomError, so code may read or
     * replace it directly. It stays null until an error is set, so null means no custom error.
     */
    public Dext5CustomError customError = null;
    
    /**
     * Each download array stays null until its setter runs. Each is set separately, so no length
     * check links one array to another.
     */
    private String[] downloadFilePath = null;
    private String[] downloadFileName = null;
    private String[] downloadCustomValue = null;
    private InputStream[] downloadFileStream = null;
    private String[] downloadFileSize = null;
    private boolean useDownloadServerFileName = false;
    private String zipFilePassword = "";
    /**
     * The map is a raw HashMap with no type parameters, so keys and values are unchecked and
     * callers must cast what they read back.
     */
    private HashMap hmAddHttpHeader = null;
    
    private String ShareValue = "";
    
    private String strLogMode = "";
    private String strDatetime = "";
    private String strPathInfo = "";
    private String strLogText = "";
    /**
     * This is the only flag with a true default: writing stays on unless a caller turns it off.
     */
    private boolean bLogWriteFlag = true;

    public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public String getNewFileLocation() {
        return newFileLocation;
    }


    public void setNewFileLocation(String newFileLocation) {
        this.newFileLocation = newFileLocation;
    }


    public String getResponseFileServerPath() {
        return responseFileServerPath;
    }


    public void setResponseFileServerPath(String responseFileServerPath) {
        this.responseFileServerPath = responseFileServerPath;
    }


    public String getResponseFileName() {
        return responseFileName;
    }


    public void setResponseFileName(String responseFileName) {
        this.responseFileName = responseFileName;
    }


    public String getResponseCustomValue() {
        return responseCustomValue;
    }


    public void setResponseCustomValue(String responseCustomValue) {
        this.responseCustomValue = responseCustomValue;
    }


    public String getResponseGroupId() {
        return responseGroupId;
    }


    public void setResponseGroupId(String responseGroupId) {
        this.responseGroupId = responseGroupId;
    }


    public String getFileIndex() {
        return fileIndex;
    }


    public void setFileIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }


    public Dext5CustomError getCustomError() {
        return customError;
    }

    /**
     * Each overload builds a new Dext5CustomError and drops any earlier one. This overload passes
     * only a message; the next one also passes a code.
     */
    public void setCustomError(String errorMessage) {
        customError = new Dext5CustomError(errorMessage);
    }

    public void setCustomError(String code, String errorMessage) {
        customError = new Dext5CustomError(code, errorMessage);
    }

    public String[] getDownloadFilePath() {
        return downloadFilePath;
    }


    public void setDownloadFilePath(String[] downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }


    public String[] getDownloadFileName() {
        return downloadFileName;
    }


    public void setDownloadFileName(String[] downloadFileName) {
        this.downloadFileName = downloadFileName;
    }


    public String[] getDownloadCustomValue() {
        return downloadCustomValue;
    }


    public void setDownloadCustomValue(String[] downloadCustomValue) {
        this.downloadCustomValue = downloadCustomValue;
    }


    public InputStream[] getDownloadFileStream() {
        return downloadFileStream;
    }


    /**
     * Stores the stream array reference itself; the streams are neither opened nor closed here.
     */
    public void setDownloadFileStream(InputStream[] downloadFileStream) {
        this.downloadFileStream = downloadFileStream;
    }


    public String[] getDownloadFileSize() {
        return downloadFileSize;
    }


    public void setDownloadFileSize(String[] downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }


    public boolean getUseDownloadServerFileName() {
        return useDownloadServerFileName;
    }


    public void setUseDownloadServerFileName(boolean useDownloadServerFileName) {
        this.useDownloadServerFileName = useDownloadServerFileName;
    }


    public String getZipFilePassword() {
	return zipFilePassword;
    }
    

    public void setZipFilePassword(String zipFilePassword) {
	this.zipFilePassword = zipFilePassword;
    }


    public HashMap getAddHttpHeader() {
            return hmAddHttpHeader;
    }

    public void setAddHttpHeader(HashMap hmAddHttpHeader) {
            this.hmAddHttpHeader = hmAddHttpHeader;
    }


	public String getLogMode() {
		return strLogMode;
	}

	public void setLogMode(String strLogMode) {
		this.strLogMode = strLogMode;
	}

	public String getDatetime() {
		return strDatetime;
	}

	public void setDatetime(String strDatetime) {
		this.strDatetime = strDatetime;
	}

	public String getPathInfo() {
		return strPathInfo;
	}

	public void setPathInfo(String strPathInfo) {
		this.strPathInfo = strPathInfo;
	}

	public String getLogText() {
		return strLogText;
	}

	public void setLogText(String strLogText) {
		this.strLogText = strLogText;
	}

	public boolean getLogWriteFlag() {
		return bLogWriteFlag;
	}

	public void setLogWriteFlag(boolean bLogWriteFlag) {
		this.bLogWriteFlag = bLogWriteFlag;
	}

	public String getShareValue() {
		return ShareValue;
	}

	public void setShareValue(String ShareValue) {
		this.ShareValue = ShareValue;
	}
}
