package Galvilio.Dext5.Process;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public class Base {

	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;
	protected HashMap parameter = null;
	protected String sPathChar = File.separator;
	protected boolean bNtlmUse = false;
	protected NtlmPasswordAuthentication ntlmAuth = null;
	
	protected String GetFileLocationInfo(String sTempPath , String sPhysicalPath, String sVirtualPath, boolean bErrorWrite, boolean bStartPhysicalPathSlashAllowed) throws Exception {
		String sSetPathChar = this.sPathChar;
		if(this.bNtlmUse){
			sSetPathChar = "/";
		}
		int iIndex = -1;
		String sBaseFilename = "";
		String sExtension = "";
		String sNewfilelocation = "";
		String sNewprefilelocation = "";
		String sResponsefilename = "";
		SmbFile SmbFp = null;
		File Fp = null;
		String sRealVirtualPath = "";
		String[] aPathParameterNames = {"fileName", "folderNameRule", "folderPath", "filePrefix", "fileSubfix", "fileNameRuleEx", "GUID"};
		for (int i = 0; i < aPathParameterNames.length; i++) {
			if (hasParentPathSegment((String) this.parameter.get(aPathParameterNames[i]))) {
				if (bErrorWrite) {
					ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
					this.response.setStatus(500);
					return "error|006|Not found directory on server";
				}
				ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
				return "error|006|Not found directory on server";
			}
		}
		iIndex = ((String) this.parameter.get("fileName")).lastIndexOf(".");
		if (iIndex == -1) {
			sBaseFilename = (String) this.parameter.get("fileName");
			sExtension = "";
		} else {
			sBaseFilename = ((String) this.parameter.get("fileName")).substring(0, iIndex);
			sExtension = ((String) this.parameter.get("fileName")).substring(iIndex, ((String) this.parameter.get("fileName")).length());
		}
		sNewprefilelocation = getTempFileFolder(sTempPath, "");
		if ((this.parameter.get("folderNameRule") != null) &&
				(((String) this.parameter.get("folderNameRule")).equals("d5temp"))) {
		}else{
			if ((sPhysicalPath != null) && (!sPhysicalPath.equals(""))) {
				if ((sPhysicalPath.indexOf("http://") == 0) ||(sPhysicalPath.indexOf("https://") == 0)||((!bStartPhysicalPathSlashAllowed)&&(sPhysicalPath.substring(0, 1).equals("/"))&&(!sPhysicalPath.substring(0, 1).equals(this.sPathChar)))) {
					if (bErrorWrite) {
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						this.response.setStatus(500);
						return "error|006|Not found directory on server";
					}
					ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
					return "error|006|Not found directory on server";
				}
				if(this.bNtlmUse){
					SmbFp = new SmbFile(sPhysicalPath, this.ntlmAuth);
					if (!SmbFp.exists()) {
						try{
							CreateFolder(sPhysicalPath);
						}catch(Exception ex){
							if (bErrorWrite) {
								ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
								this.response.setStatus(500);
								return "error|006|Not found directory on server";
							}
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							return "error|006|Not found directory on server";
						}
					}
					SmbFp = new SmbFile(sPhysicalPath, this.ntlmAuth);
					if (!SmbFp.exists()) {
						if (bErrorWrite) {
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							this.response.setStatus(500);
							return "error|006|Not found directory on server";
						}
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						return "error|006|Not found directory on server";
					}
					sNewprefilelocation = new StringBuffer().append(sPhysicalPath).append(sSetPathChar).toString();
				}else{
					Fp = new File(sPhysicalPath);
					if (!Fp.exists()) {
						try{
							CreateFolder(sPhysicalPath);
						}catch(Exception ex){
							if (bErrorWrite) {
								ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
								this.response.setStatus(500);
								return "error|006|Not found directory on server";
							}
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							return "error|006|Not found directory on server";
						}
					}
					Fp = new File(sPhysicalPath);
					if (!Fp.exists()) {
						if (bErrorWrite) {
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							this.response.setStatus(500);
							return "error|006|Not found directory on server";
						}
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						return "error|006|Not found directory on server";
					}
					sNewprefilelocation = new StringBuffer().append(sPhysicalPath).append(sSetPathChar).toString();
				}
			} else if ((sVirtualPath != null) && (!sVirtualPath.equals(""))){
				sRealVirtualPath = this.request.getSession().getServletContext().getRealPath(sVirtualPath);
				if(this.bNtlmUse){
					SmbFp = new SmbFile(sRealVirtualPath, this.ntlmAuth);
					if (!SmbFp.exists()) {
						try{
							CreateFolder(sRealVirtualPath);
						}catch(Exception ex){
							if (bErrorWrite) {
								ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
								this.response.setStatus(500);
								return "error|006|Not found directory on server";
							}
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							return "error|006|Not found directory on server";
						}
					}
					SmbFp = new SmbFile(sRealVirtualPath, this.ntlmAuth);
					if (!SmbFp.exists()) {
						if (bErrorWrite) {
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							this.response.setStatus(500);
							return "error|006|Not found directory on server";
						}
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						return "error|006|Not found directory on server";
					}
					sNewprefilelocation = new StringBuffer().append(sRealVirtualPath).append(sSetPathChar).toString();
				}else{
					Fp = new File(sRealVirtualPath);
					if (!Fp.exists()) {
						try{
							CreateFolder(sRealVirtualPath);
						}catch(Exception ex){
							if (bErrorWrite) {
								ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
								this.response.setStatus(500);
								return "error|006|Not found directory on server";
							}
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							return "error|006|Not found directory on server";
						}
					}
					Fp = new File(sRealVirtualPath);
					if (!Fp.exists()) {
						if (bErrorWrite) {
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							this.response.setStatus(500);
							return "error|006|Not found directory on server";
						}
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						return "error|006|Not found directory on server";
					}
					sNewprefilelocation = new StringBuffer().append(sRealVirtualPath).append(sSetPathChar).toString();
				}
			}
			if ((this.parameter.get("folderNameRule") != null)&&(!((String) this.parameter.get("folderNameRule")).equals(""))) {
				String sSubPath = "";
				if ((sSubPath.indexOf(this.sPathChar) < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf(':') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('*') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('?') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('"') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('<') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('>') < 0) && 
						(((String) this.parameter.get("folderNameRule")).indexOf('|') < 0)){
					if (((String) this.parameter.get("folderNameRule")).indexOf("/") > -1) {
						String sCustomerule = "";
						String[] aTmp = ((String) this.parameter.get("folderNameRule")).split("/");
						for (int i = 0; i < aTmp.length; i++) {
							if ((aTmp[i] != null) && (!aTmp[i].equals(""))) {
								String sTmpLower = aTmp[i].toLowerCase();
								if ((sTmpLower.equals("yyyy")) ||
										(sTmpLower.equals("mm")) ||
										(sTmpLower.equals("dd")) ||
										(sTmpLower.equals("yyyymm")) ||
										(sTmpLower.equals("yyyymmdd"))) {
									Date currentDate = new Date();
									if (sTmpLower.equals("yyyy")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("yyyy", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}else if (sTmpLower.equals("mm")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("MM", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}else if (sTmpLower.equals("dd")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("dd", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}else if (sTmpLower.equals("yyyymm")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("yyyyMM", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}else if (sTmpLower.equals("yyyymmdd")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}
								}else{
									sCustomerule = new StringBuffer().append(sCustomerule).append(aTmp[i]).append(sSetPathChar).toString();
								}
							}
						}
						sSubPath = sCustomerule;
					} else {
						sSubPath = new StringBuffer().append((String) this.parameter.get("folderNameRule")).append(sSetPathChar).toString();
					}
				}
				sNewprefilelocation = new StringBuffer().append(sNewprefilelocation).append(sSubPath).toString();
			}
		}
		if ((this.parameter.get("folderPath") != null)&&(!((String) this.parameter.get("folderPath")).equals(""))) {
			String[] arrFolderPath = ((String) this.parameter.get("folderPath")).split("\\\\", -1);
			String folderPath = "";
			int arrFolderPathLen = arrFolderPath.length;
			boolean lastPathCharFlag = false;
			for(int i = 0; i < arrFolderPathLen; i++){
				if((i != 0) && (!folderPath.equals(""))){
					folderPath = new StringBuffer().append(folderPath).append(sSetPathChar).toString();
				}
				folderPath = new StringBuffer().append(folderPath).append(arrFolderPath[i]).toString();
			}
			if((arrFolderPath[(arrFolderPathLen-1)].equals(""))){
				lastPathCharFlag = true;
			}
			sNewprefilelocation = new StringBuffer().append(sNewprefilelocation).append(folderPath).toString();
			if(!lastPathCharFlag){
				sNewprefilelocation = new StringBuffer().append(sNewprefilelocation).append(sSetPathChar).toString();
			}
		}
		this.CreateFolder(sNewprefilelocation);
		if (((String) this.parameter.get("fileNameRule") != null ) &&
				(!((String) this.parameter.get("fileNameRule")).equals(""))){
			if (((String) this.parameter.get("fileNameRule")).equals("GUID")) {
				sBaseFilename = (String) this.parameter.get("GUID");
			} else if (((String) this.parameter.get("fileNameRule")).equals("REALFILENAME")) {
				int iTempIndex = -1;
				iTempIndex = ((String) this.parameter.get("fileName")).lastIndexOf(".");
				if (iTempIndex == -1) {
					String sTempFilename = (String)this.parameter.get("fileName");
					sBaseFilename = sTempFilename;
				} else {
					String sTempFilename = ((String) this.parameter.get("fileName")).substring(0, iTempIndex);
					sBaseFilename = sTempFilename;
				}
			}
		}
		if ((this.parameter.get("filePrefix") != null)&&(!((String) this.parameter.get("filePrefix")).equals(""))) {
			sBaseFilename = new StringBuffer().append((String) this.parameter.get("filePrefix")).append(sBaseFilename).toString();
		}
		if ((this.parameter.get("fileSubfix") != null)&&(!((String) this.parameter.get("fileSubfix")).equals(""))) {
			sBaseFilename = new StringBuffer().append(sBaseFilename).append((String) this.parameter.get("fileSubfix")).toString();
		}
		sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sExtension).toString();
		
		sResponsefilename = new StringBuffer().append(sBaseFilename).append(sExtension).toString();
		if(((this.bNtlmUse)&&(new SmbFile(sNewfilelocation, this.ntlmAuth).exists()))||((!this.bNtlmUse)&&(new File(sNewfilelocation).exists()))){
			if ((this.parameter.get("fileNameRuleEx") != null)&&(!((String) this.parameter.get("fileNameRuleEx")).equals(""))) {
				String sTempSubFix = (String) this.parameter.get("fileNameRuleEx");
				if (sTempSubFix.equals("i")) {
					sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sExtension).toString();
					int iTempSubFix = 0;
				    while(((this.bNtlmUse)&&(new SmbFile(sNewfilelocation, this.ntlmAuth).exists()))||
				    		    ((!this.bNtlmUse)&&(new File(sNewfilelocation).exists()))) {
				    	iTempSubFix++;
				    	sTempSubFix = new StringBuffer().append(" (").append(iTempSubFix).append(")").toString();
				    	sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sTempSubFix).append(sExtension).toString();
				    }
				} else {
				    sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sTempSubFix).append(sExtension).toString();
				    while(((this.bNtlmUse)&&(new SmbFile(sNewfilelocation, this.ntlmAuth).exists()))||
	    		    		((!this.bNtlmUse)&&(new File(sNewfilelocation).exists()))) {
				      sTempSubFix = new StringBuffer().append(sTempSubFix).append((String) this.parameter.get("fileNameRuleEx")).toString();
				      sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sTempSubFix).append(sExtension).toString();
				    }
				}
				sResponsefilename = new StringBuffer().append(sBaseFilename).append(sTempSubFix).append(sExtension).toString();
			} else {
				if(this.bNtlmUse){
					SmbFp = new SmbFile(sNewfilelocation, this.ntlmAuth);
	    			SmbFp.delete();
	    		}else{
					if(this.parameter.get("kcmd") == null){
						Fp = new File(sNewfilelocation);
						Fp.delete();
					}
	    		}
			}
		}
		return new StringBuffer().append(sNewfilelocation).append("|").append(sResponsefilename).toString();
	}

	private boolean hasParentPathSegment(String sValue) {
		if (sValue == null) {
			return false;
		}
		String[] aSegments = sValue.split("[\\\\/]");
		for (int i = 0; i < aSegments.length; i++) {
			if (aSegments[i].trim().matches("\\.{2,}[. ]*")) {
				return true;
			}
		}
		return false;
	}
}
