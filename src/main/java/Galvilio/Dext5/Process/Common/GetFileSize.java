/*
 * Computes the size of each requested file address and returns the sizes as one string separated
 * by form-feed characters. Run reads the urlAddress values, URL-decodes them in normal mode, and
 * lets the optional upload event rewrite the paths and supply extra HTTP headers. For each address
 * it tries a physical path first: an SMB file when NTLM is on, otherwise a local File, and either
 * one only if allowDirectoryPathCheck accepts it. Failing that, it maps the URL path through the
 * servlet context, and last it asks the web server for the Content-Length.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;

/**
 * 파일 사이즈를 반환하는 명령을 처리하는 클래스
 */
public class GetFileSize extends Base {

	/**
	 * Context path removed from the URL path before getRealPath maps it; a leading slash is added
	 * and a trailing slash dropped, so "ctx/" and "/ctx" both become "/ctx".
	 */
	private String sContextPath = "";
	
	/**
	 * When true, each outgoing HTTP size request carries the cookie string built by getCookieValue
	 * from the current request.
	 */
	private boolean bExternalFileBasicCookieSetting = true;
	
	/**
	 * Passed to allowDirectoryPathCheck; a physical path is used only when that check returns an
	 * empty string.
	 */
	private String[] arrAllowDownloadDirectoryPath = null;	// 다운로드 허용 경로

	/**
	 * Passes null as the third Base argument and keeps the three settings the size lookup needs
	 * beyond Base.
	 */
	public GetFileSize(HttpServletRequest request, HttpServletResponse response, HashMap parameter,UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType, String strLogLevel, String sContextPath, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword,String strResponseStringMode,boolean bServerErrorMessageFlag,boolean bExternalFileBasicCookieSetting,String[] arrAllowDownloadDirectoryPath){
        super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel,bNtlmUse,sNtlmDomain,sNtlmUsername,sNtlmPassword,strResponseStringMode,bServerErrorMessageFlag);
        
        this.sContextPath = sContextPath;
        
        this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
        
        this.arrAllowDownloadDirectoryPath = arrAllowDownloadDirectoryPath;
    }

	/**
	 * Each address yields its size or nothing, followed by "\f" unless it is the last index. For
	 * sizes 100 and 250 with a missing middle file, the result is "100\f\f250". Null or empty
	 * entries are skipped without a separator, so ["a","","b"] gives "100\f250". If the last entry
	 * is skipped, a trailing "\f" is left.
	 */
	public String Run() throws Exception {
		String[] sUrlAddress = GetRequestValue("urlAddress");
		
		// The "mode" parameter must be present; if it is missing, the cast-and-equals throws a
		// NullPointerException.
		if(((String)parameter.get("mode")).equals("normal")){
			for(int idx=0;idx < sUrlAddress.length;idx++){	
				if((String)parameter.get("crossDomain") != null && ((String)parameter.get("crossDomain")).equals("1")){
					// Cross-domain requests are decoded twice, so "%2520" becomes "%20" and then a
					// space.
					sUrlAddress[idx] = URLDecoder.decode(URLDecoder.decode(sUrlAddress[idx],"UTF-8"),"UTF-8");
				}else{
					sUrlAddress[idx] = URLDecoder.decode(sUrlAddress[idx],"UTF-8");
				}
			}
		}
		
		HashMap hmAddHttpHeader = null;
		// The event may replace the whole path array and add headers. If it throws, the error is
		// only logged and the addresses decoded above are used unchanged.
		if(event != null){
			try{
				UploadEventEntity parameterEntity = new UploadEventEntity();
				parameterEntity.setRequest(request);
				parameterEntity.setResponse(response);
				parameterEntity.setDownloadFilePath(sUrlAddress);
				
				event.OpenDownloadPathChangeEventExExec(parameterEntity);
				sUrlAddress = parameterEntity.getDownloadFilePath();
				hmAddHttpHeader = parameterEntity.getAddHttpHeader();
			}catch(Exception ex){
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-gfs-GetFileSize)Event Exception : " + ex.toString(),event);
			}
		}
		
		
		String sFileSize = "";
		
		// The event may have set the array to null, in which case the loop is skipped and an empty
		// result is returned.
		if(sUrlAddress != null){
			int iUrlAddressLength = sUrlAddress.length;
			for(int i=0;i < iUrlAddressLength;i++){
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize)sUrlAddress : " + sUrlAddress[i],event);
				if(sUrlAddress[i] == null || sUrlAddress[i].equals("")){
					continue;
				}
				if (bNtlmUse) {
					// ntlmAuth comes from Base and is used for SMB access to the path.
					SmbFile smbFile = new SmbFile(sUrlAddress[i],ntlmAuth);
					// The file must both exist and pass the allowed-directory check. An existing
					// but disallowed file still falls through to the context and HTTP lookups
					// below.
					if(smbFile.exists() && allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, sUrlAddress[i], false, bServerErrorMessageFlag, "D", false, strResponseStringMode).equals("")){
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-physicalpath)sUrlAddress(After) : " + sUrlAddress[i], event);
						
						sFileSize = sFileSize + Long.toString(smbFile.length());
						
					    if(i != iUrlAddressLength-1){
					    	sFileSize += "\f";
					    }
					}else{
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(After) : " + sUrlAddress[i], event);
						
						String strFilePath = sUrlAddress[i].replaceFirst("http://", "");
						strFilePath = strFilePath.replaceFirst("https://", "");
						
						if((strFilePath).indexOf("/") > -1){
							strFilePath = strFilePath.substring(strFilePath.indexOf("/"));
						}
						
						String sMakeContextpath = "";
						if(!sContextPath.equals("")){
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(Context Path-Y-Pre) : " + strFilePath,event);
							
							if(sContextPath.indexOf("/") == 0){
								sMakeContextpath = sContextPath;
							}else{
								sMakeContextpath = "/" + sContextPath;
							}
							if(sContextPath.lastIndexOf("/") == sContextPath.length() - 1){
								sMakeContextpath = sMakeContextpath.substring(0,sMakeContextpath.length()-1);
							}
							
							// replaceFirst treats sMakeContextpath as a regular expression and
							// removes its first match, so "/ctx/files/a.txt" becomes
							// "/files/a.txt".
							strFilePath = strFilePath.replaceFirst(sMakeContextpath, "");
							
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(Context Path-Y-After) : " + strFilePath,event);
							
						}else{
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(After) : " + strFilePath, event);
						}
						
						// getRealPath can return null when the path cannot be mapped, which the
						// null test on the next line handles.
						strFilePath = request.getSession().getServletContext().getRealPath(strFilePath);
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(Final) : " + strFilePath,event);
						        		
						File tempFile = strFilePath != null ? new File(strFilePath) : null;
				        if(tempFile != null && tempFile.exists()){
				          sFileSize = sFileSize + Long.toString(tempFile.length());
				          
				          if(i != iUrlAddressLength-1){
					        	sFileSize += "\f";
					      }
				        }else{
				        	ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-outsidepath)sUrlAddress(Before) : " + sUrlAddress[i], event);
							
					        // Rebuilds the server origin from the current request, so that
					        // addresses without a host point back at this server.
					        String sScheme =  request.getScheme();
					        String sServerName = request.getServerName();
					        String sServerPort = Integer.toString(request.getServerPort());
					        
					        String strDomain = sScheme + "://" + sServerName;
					        //포트가 80 또는 443일 경우는 포트 정보 제거(서버 경로에 8080같은 포트가 강제로 들어가는 경우에 대한 방어코드)
					        if((!sScheme.equals("http") || sServerPort.equals("") || !sServerPort.equals("80")) && (!sScheme.equals("https") || sServerPort.equals("") || !sServerPort.equals("443"))){
					        	strDomain += ":" + sServerPort;
					        }
					      
					        //sUrlAddress[i]값에 도메인값이 없는 경우 붙여준다.
					        if(sUrlAddress[i].indexOf("http://") == -1 && sUrlAddress[i].indexOf("https://") == -1)
					        	sUrlAddress[i] = strDomain + sUrlAddress[i].substring(sUrlAddress[i].indexOf("/"));
					        
					        // Passes the address through getUrlEncoding before building the URL.
					        URL url = new URL(getUrlEncoding(sUrlAddress[i]));
							
							// ignoreSsl is called only for https addresses, before the connection
							// is opened.
							if(url.getProtocol().equals("https")) {
								ignoreSsl();
							}
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize)sUrlAddress : " + sUrlAddress[i],event);
							
							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							
							if(bExternalFileBasicCookieSetting){
								String strCookieValue = getCookieValue(request);
								con.addRequestProperty("Cookie",strCookieValue);
							}
							
							// Headers supplied by the event are added after the cookie, one
							// request property per map entry.
							if(hmAddHttpHeader != null){
								Iterator key = hmAddHttpHeader.keySet().iterator();
								
								while(key.hasNext()){
									String strAddHttpHeaderKey = (String)key.next();
									String strAddHttpHeaderValue = (String)hmAddHttpHeader.get(strAddHttpHeaderKey);
									con.addRequestProperty(strAddHttpHeaderKey,strAddHttpHeaderValue);
								}
							}
							
							// getContentLength returns -1 when the server sends no length, so a
							// 200 reply without that header records "-1".
							if (con.getResponseCode() == HttpURLConnection.HTTP_OK){
								sFileSize += Long.toString(con.getContentLength());
								
								if(i != iUrlAddressLength-1){
									sFileSize += "\f";
								}
							}else{
								// A non-200 reply records no size but still adds the separator, so
								// later sizes keep their position.
								if(i != iUrlAddressLength-1){
									sFileSize += "\f";
								}
							}
							
							// Each connection is closed before the next address is tried.
							con.disconnect();
				        }
			        }
				}else{
					// Without NTLM, the address is treated as a local file system path; the
					// fallback steps below repeat those of the SMB branch.
					File tempFile = new File(sUrlAddress[i]);
					// As in the SMB branch, existence alone is not enough; the allowed-directory
					// check must also return "".
					if(tempFile.exists() && allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, sUrlAddress[i], false, bServerErrorMessageFlag, "D", false, strResponseStringMode).equals("")){
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-physicalpath)sUrlAddress(After) : " + sUrlAddress[i], event);
						
						sFileSize = sFileSize + Long.toString(tempFile.length());
						
					    if(i != iUrlAddressLength-1){
					    	sFileSize += "\f";
					    }
						
					}else{
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(After) : " + sUrlAddress[i], event);
						
						String strFilePath = sUrlAddress[i].replaceFirst("http://", "");
						strFilePath = strFilePath.replaceFirst("https://", "");
						
						if((strFilePath).indexOf("/") > -1){
							strFilePath = strFilePath.substring(strFilePath.indexOf("/"));
						}
						
						String sMakeContextpath = "";
						if(!sContextPath.equals("")){
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(Context Path-Y-Pre) : " + strFilePath,event);
							
							if(sContextPath.indexOf("/") == 0){
								sMakeContextpath = sContextPath;
							}else{
								sMakeContextpath = "/" + sContextPath;
							}
							if(sContextPath.lastIndexOf("/") == sContextPath.length() - 1){
								sMakeContextpath = sMakeContextpath.substring(0,sMakeContextpath.length()-1);
							}
							
							strFilePath = strFilePath.replaceFirst(sMakeContextpath, "");
							
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(Context Path-Y-After) : " + strFilePath,event);
							
						}else{
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(After) : " + strFilePath, event);
						}
						
						strFilePath = request.getSession().getServletContext().getRealPath(strFilePath);
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-virtualpath)sUrlAddress(Final) : " + strFilePath,event);
						
				        // Unlike the SMB branch, strFilePath is used here without a null test.
				        tempFile = new File(strFilePath);
				        if(tempFile.exists()){
				          sFileSize = sFileSize + Long.toString(tempFile.length());
				          
				          if(i != iUrlAddressLength-1){
					        	sFileSize += "\f";
					      }
				        }else{
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize-outsidepath)sUrlAddress(Before) : " + sUrlAddress[i], event);
							
					        String sScheme =  request.getScheme();
					        String sServerName = request.getServerName();
					        String sServerPort = Integer.toString(request.getServerPort());
					        
					        String strDomain = sScheme + "://" + sServerName;
					        //포트가 80 또는 443일 경우는 포트 정보 제거(서버 경로에 8080같은 포트가 강제로 들어가는 경우에 대한 방어코드)
					        if((!sScheme.equals("http") || sServerPort.equals("") || !sServerPort.equals("80")) && (!sScheme.equals("https") || sServerPort.equals("") || !sServerPort.equals("443"))){
					        	strDomain += ":" + sServerPort;
					        }
					      
					        //sUrlAddress[i] 값에 http://가 없으면 도메인이 제거된 것이므로 붙여줌
					        if(sUrlAddress[i].indexOf("http://") == -1 && sUrlAddress[i].indexOf("https://") == -1)
					        	sUrlAddress[i] = strDomain + sUrlAddress[i].substring(sUrlAddress[i].indexOf("/"));
					        
					        URL url = new URL(getUrlEncoding(sUrlAddress[i]));
							
							if(url.getProtocol().equals("https")) {
								ignoreSsl();
							}
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize)sUrlAddress : " + sUrlAddress[i],event);
							
							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							
							if(bExternalFileBasicCookieSetting){
								String strCookieValue = getCookieValue(request);
								con.addRequestProperty("Cookie",strCookieValue);
							}
							
							if(hmAddHttpHeader != null){
								Iterator key = hmAddHttpHeader.keySet().iterator();
								
								while(key.hasNext()){
									String strAddHttpHeaderKey = (String)key.next();
									String strAddHttpHeaderValue = (String)hmAddHttpHeader.get(strAddHttpHeaderKey);
									con.addRequestProperty(strAddHttpHeaderKey,strAddHttpHeaderValue);
								}
							}
							
							// A 200 reply records the Content-Length, which is -1 if the header is
							// absent; a non-200 reply adds only the separator.
							if (con.getResponseCode() == HttpURLConnection.HTTP_OK){
								sFileSize += Long.toString(con.getContentLength());
								
								if(i != iUrlAddressLength-1){
									sFileSize += "\f";
								}
							}else{
								if(i != iUrlAddressLength-1){
									sFileSize += "\f";
								}
							}
						        
							con.disconnect();
				        }
					}
				}
			}
		}
		
		// sFileSize is the complete "\f"-separated list at this point.
		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-gfs-GetFileSize)sFileSize(final) : " + sFileSize,event);
		
		// getResponseString wraps the list according to strResponseStringMode before the result
		// message is built.
		String sReturnValue = Base.getResponseString(sFileSize, strResponseStringMode);
		
		// The crossDomain flag is tested again here and passed to getResultMessage, matching the
		// double-decode choice made at the start of Run.
		return getResultMessage(sReturnValue,(String)parameter.get("crossDomain") != null && ((String)parameter.get("crossDomain")).equals("1"));
	}

}
