/*
 * Handles the viewer's "vdc" poll for a finished download. A viewer GUID is looked up as an
 * attribute, first in the servlet context and otherwise in the HTTP session. The value "ok" is
 * returned once and its attribute is removed, so the next poll gets "". Any other stored value, or
 * no value, gives "". A missing or empty GUID, or any other command, gives null.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* Viewer에서 다운로드 완료 시 분기 처리 됨.
*/
public class ViewerDownloadComplete extends Base {
	
	public ViewerDownloadComplete(HttpServletRequest request,HttpServletResponse response,ServletContext application,HashMap parameter, UploadCompleteEventClass event,String sTempPath,boolean bIsDebugMode,String strLogType,String strLogLevel,boolean bNtlmUse,String sNtlmDomain,String sNtlmUsername,String sNtlmPassword, String pResponseStringMode,boolean bServerErrorMessageFlag) {
		super(request,response,application,parameter,event,sTempPath,bIsDebugMode,strLogType,strLogLevel,bNtlmUse,sNtlmDomain,sNtlmUsername,sNtlmPassword,pResponseStringMode,bServerErrorMessageFlag);
	}
	
	@SuppressWarnings({ "static-access", "unused" })
	public String Run() throws Exception{ 
		String dext5CMD = (String)this.parameter.get("dext5CMD");
		
		if(dext5CMD != null && dext5CMD.equals("vdc")) {
			String viewerguid = (String)this.parameter.get("viewerGUID");
			
			if(viewerguid != null && !viewerguid.equals("")) {
				
				// The application-level lookup is used only when a servlet context was passed in
				// and it holds an attribute under the GUID. Otherwise the session is checked.
				if(this.application != null && (this.application == null || this.application.getAttribute(viewerguid) != null)) {
					String message = (String)this.application.getAttribute(viewerguid);
									
					if(message != null && message.equals("ok")) {						
						this.application.removeAttribute(viewerguid);
						return message;
					}
					else {
						return "";
					}				
				}
				else {
					// getSession(true) creates a session when none exists. A new session holds no
					// GUID attribute, so the poll answers "".
					HttpSession session =request.getSession(true);
					
					if (session == null) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-vdc)error : Session is null", this.event);
						return "";
					}
					else {
						String message = (String)session.getAttribute(viewerguid);
						
						if(message != null && message.equals("ok")) {
							session.removeAttribute(viewerguid);
							return message;
						}
						else {
							return "";
						}
					}
				}				
			}
		}
		return null; // Invalid Parameter
	}
}
