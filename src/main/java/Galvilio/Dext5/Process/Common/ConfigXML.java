/*
 * Returns the text of a config file named by the request's configFileName parameter, read from the
 * directory given to the constructor. Run checks the name, joins it to that directory and confirms
 * the file exists. It then reads the file as UTF-8 and flattens it to one line. Every result
 * carries an [OK-NE] or [FAIL-NE] prefix ahead of the Parameter.MakeParameter output.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigXML extends Base {
	/**
	 * Directory the file name is joined to; an empty value makes Run fail with error 009.
	 */
	String _configPhysicalPath = "";
	String _configFIleName = "";
	
	public ConfigXML(HttpServletRequest request, HttpServletResponse response, HashMap parameter,
			boolean bIsDebugMode, String configPhysicalPath) {
		// No servlet context, event, temp path or NTLM credentials are passed, since Run only
		// reads a local file.
		super(request, response, null, parameter, null, "", bIsDebugMode, false, "", "", "");
		
		this._configPhysicalPath = configPhysicalPath;
	}// end constructor

	// PhotoHandler's form: its log type and level
	public ConfigXML(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event,
			boolean bIsDebugMode, String strLogType, String strLogLevel, String configPhysicalPath, String pResponseStringMode, boolean bServerErrorMessageFlag) {
		super(request, response, null, parameter, event, "", bIsDebugMode, strLogType, strLogLevel, false, "", "", "", pResponseStringMode, bServerErrorMessageFlag);

		this._configPhysicalPath = configPhysicalPath;
	}
	
	public String Run() throws Exception {
		String sResultValue = "";
		// take config filename from request
		String _configFIleName = (String) parameter.get("configFileName");
		ConsoleWrite("DEXT5 Upload - (CMD-ConfigXML) _configFIleName : " + _configFIleName);
		// reject names that could leave the config directory
		if (_configPhysicalPath.equals("") || _configFIleName == null || _configFIleName.equals("")
				|| _configFIleName.indexOf("..") != -1) {
			ConsoleWrite("DEXT5 Upload - (CMD-ConfigXML)Invalid parameter on server");
			
			return "[FAIL-NE]" + Parameter.MakeParameter("error|009|Invalid parameter on server");
		}

		// For example, directory /cfg and name upload.xml give /cfg/upload.xml.
		String configXmlFullPath = _configPhysicalPath + "/" + _configFIleName;
		ConsoleWrite("DEXT5 Upload - (CMD-ConfigXML) configXmlFullPath : " + configXmlFullPath);
		File configXml = new File(configXmlFullPath);
		if (!configXml.exists()) {
			ConsoleWrite("DEXT5 Upload - (CMD-ConfigXML)Invalid parameter on server");

			return "[FAIL-NE]" + Parameter.MakeParameter("error|009|Invalid parameter on server");
		}

		StringBuilder xmlContents = new StringBuilder();
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(configXmlFullPath),"UTF-8"));
			try {
				String line = null;
				while ((line = input.readLine()) != null) {
					// Trimming each line also drops indentation, so '  <a>' followed by '  <b/>'
					// becomes '<a><b/>'.
					xmlContents.append(line.trim()); // do not append newline
				}
			} finally {
				input.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		sResultValue = "[OK-NE]" + Parameter.MakeParameter(xmlContents.toString());
		
		return sResultValue;
	}
}
