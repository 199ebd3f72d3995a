/*
 * Runs the inherited deleteFolderGarbage over the temp folder, either over SMB with NTLM
 * credentials or on the local file system. The upload location comes from the physical path, or
 * else from the virtual path mapped by the servlet context. Cleaning is skipped when that location
 * begins with the temp path. Run returns an empty string whenever it returns.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;

public class Garbage extends Base {

	/**
	 * Passed unchanged to deleteFolderGarbage.
	 */
	private int iGarbageCleanDay  = 0;
	private String sPhysicalPath  = "";
	private String sVirtualPath   = "";

	public Garbage(
			HttpServletRequest request,
			HttpServletResponse response,
			HashMap parameter,
			String sTempPath,
			boolean bIsDebugMode,
			int iGarbageCleanDay,
			boolean bNtlmUse,
			String sNtlmDomain,
			String sNtlmUsername,
			String sNtlmPassword,
			String sPhysicalPath,
			String sVirtualPath
	) {
		super(request, response, null, parameter, null, sTempPath, bIsDebugMode, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword);

		this.iGarbageCleanDay   = iGarbageCleanDay;
		this.sPhysicalPath      = sPhysicalPath;
		this.sVirtualPath       = sVirtualPath;
	}

	public String Run() throws Exception {

		String sNewprefilelocation = "";

		if(sPhysicalPath != null && !sPhysicalPath.equals("")) {
			sNewprefilelocation = sPhysicalPath;
		} else if(sVirtualPath != null && !sVirtualPath.equals("")) {
			sNewprefilelocation = request.getSession().getServletContext().getRealPath(sVirtualPath);
		}

		// For example, location /data/temp/files with temp path /data/temp matches at index 0, so
		// nothing is deleted.
		if(sNewprefilelocation.indexOf(sTempPath) == 0)
		{
			return "";
		}

		try {
			if (bNtlmUse) {
				SmbFile tf = new SmbFile(sTempPath + sPathChar, ntlmAuth);
				if (tf.exists()) {
					deleteFolderGarbage(sTempPath, iGarbageCleanDay, tf);
				}
			}
			else {
				File tf = new File(sTempPath);
				if (tf.exists()) {
					deleteFolderGarbage(sTempPath, iGarbageCleanDay, tf);
				}
			}
		} catch (Exception e) { }

		return "";
	}
}
