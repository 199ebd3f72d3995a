/*
 * Reports the stored progress value for a download identified by the GUID request parameter. When
 * a servlet context is given and holds that key, Run reads the GUID as a context attribute;
 * otherwise it reads it as a session attribute. Once the value starts with C or E, Run removes the
 * entry, so such a value is handed out once. The value gets an [OKDS] prefix. When crossDomain is
 * 1, it is also wrapped in an HTML page that passes its body to another window by postMessage.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DownloadStatus extends Base {
	
	public DownloadStatus(
			HttpServletRequest request,
			HttpServletResponse response,
			ServletContext application,
			HashMap parameter,
			String sTempPath,
			boolean bIsDebugMode,
			boolean bNtlmUse,
			String sNtlmDomain,
			String sNtlmUsername,
			String sNtlmPassword
	) {
		// The event argument is null, and the temp path and NTLM settings go to Base unchanged.
		super(request, response, application, parameter, null, sTempPath, bIsDebugMode, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword);

	}
	
	public String Run() throws Exception {
		
		String result = "";
		
		String strGuid = (String) parameter.get("GUID");
		if (strGuid == null || strGuid.equals(""))
		{
			ConsoleWrite("DEXT5 Upload - (CMD-DownloadStatus)Invalid parameter ---DownloadStatus GUID : null");
			return "[FAIL]" + Parameter.MakeParameter("error|009|Invalid parameter");
		}


		String sResultValue = "";

		// This reduces to: a context exists and has an attribute under this GUID; if not, the
		// session is used instead.
		if (application != null && (application == null || application.getAttribute(strGuid) != null)) {
			sResultValue = (String) application.getAttribute(strGuid);

			if (sResultValue == null) {
				sResultValue = "";
			} else if (sResultValue != null && (sResultValue.substring(0, 1).equals("C") || sResultValue.substring(0, 1).equals("E"))) {
				application.removeAttribute(strGuid);
			}

			sResultValue = "[OKDS]" + Parameter.MakeParameter(sResultValue);

		} else {
			// getSession(true) creates a session when none exists, so a GUID that was never stored
			// yields an empty value rather than a failure.
			HttpSession session = request.getSession(true);
			if (session == null) {
				ConsoleWrite("DEXT5 Upload - (CMD-DownloadStatus)error : Session is null");
				new Exception("error : Session is null");

				return "";
			}

			sResultValue = (String) session.getAttribute(strGuid);
			if (sResultValue == null) {
				sResultValue = "";
			} else if (sResultValue != null && (sResultValue.substring(0, 1).equals("C") || sResultValue.substring(0, 1).equals("E"))) {
				session.removeAttribute(strGuid);
			}

			sResultValue = "[OKDS]" + Parameter.MakeParameter(sResultValue);
		}
		
		// A page from another origin cannot read this response directly, so the script replies to
		// any incoming message with the body text and sends it back to that message's origin.
		if ((String) parameter.get("crossDomain") != null && ((String) parameter.get("crossDomain")).equals("1")) {
			result += "<html><head>";
			result += "<script type=\"text/javascript\">";
			result += "if (window.postMessage) {";
			result += "if (window.addEventListener) {";
			result += "window.addEventListener('message', function (e) {";
			result += "var sendUrl = e.origin;";
			result += "var data = document.body.innerHTML;";
			result += "e.source.postMessage(data, sendUrl);";
			result += "}, false);";
			result += "}";
			result += "else if (window.attachEvent) {";
			result += "window.attachEvent('onmessage', function (e) {";
			result += "var sendUrl = e.origin;";
			result += "var data = document.body.innerHTML;";
			result += "e.source.postMessage(data, sendUrl);";
			result += "});";
			result += "}";
			result += "}";
			result += "</script>";
			result += "</head>";
			result += "<body>";
			result += sResultValue;
			result += "</body>";
			result += "</html>";
		} else {
			result = sResultValue;
		}
		
		ConsoleWrite("DEXT5 Upload - (CMD-DownloadStatus)Download Status OK");
		return result; 
	}
}
