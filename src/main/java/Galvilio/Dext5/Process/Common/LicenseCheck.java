/*
 * Answers a client's license-initialisation request: it reads the domain, product key and license
 * key from the request parameters, works out which of three product codes applies, and asks the
 * AES library's LicenseAuthorization to validate the key. Run builds a single text result in
 * stages: a missing-field error first, then a failed-validation error, then the success greeting,
 * with each later stage running only while sResultValue is still empty. The result can then be
 * wrapped by Parameter.MakeParameterEx, and it is always returned through the inherited
 * getResultMessage. The choice of constructor only decides whether the upload greeting carries the
 * multipart direct-upload marker.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.License.Library.General.Security.AES;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

public class LicenseCheck extends Base{	
	// 멀티파트 다이렉트업로드 여부
	protected boolean _b_multipartDirectUpload= true;

	public LicenseCheck(HttpServletRequest request,HttpServletResponse response,HashMap parameter, UploadCompleteEventClass event,boolean bIsDebugMode,String strLogType,String strLogLevel, String pResponseStringMode,boolean bServerErrorMessageFlag){
		// No servlet context, an empty temp path and NTLM turned off are passed to Base, so this
		// check never touches files or shares.
		super(request,response,null,parameter,event,"",bIsDebugMode,strLogType,strLogLevel,false,"","","",pResponseStringMode,bServerErrorMessageFlag);
	}

	public LicenseCheck(HttpServletRequest request,HttpServletResponse response,HashMap parameter, UploadCompleteEventClass event,boolean bIsDebugMode,String strLogType,String strLogLevel, boolean multipartDirectUpload, String pResponseStringMode,boolean bServerErrorMessageFlag){
		super(request,response,null,parameter,event,"",bIsDebugMode,strLogType,strLogLevel,false,"","","",pResponseStringMode,bServerErrorMessageFlag);
		this._b_multipartDirectUpload= multipartDirectUpload;
	}
	
	@SuppressWarnings({ "unused", "static-access" })
	public String Run() throws Exception{
		String sResultValue = "";
		String sDomain = (String) this.parameter.get("domain");
		String sProductKey =(String)this.parameter.get("productKey");
		String sLicenseKey =(String)this.parameter.get("licenseKey");
		
		String sSe = (String)this.parameter.get("licenseBase64");
		// When licenseBase64 is "Y", the license key arrives Base64-encoded and is decoded to
		// UTF-8 text before any check. Any other value leaves the key as sent.
		if(sSe != null && !sSe.equals("") && sSe.equals("Y") && sLicenseKey != null) {
			Base64 decode = new Base64();
			byte[] temp = decode.decode(sLicenseKey.getBytes("UTF-8"));
			sLicenseKey = new String(temp, "UTF-8");
		}
		
		String sProductName = this.request.getHeader("User-Agent");
		// When the User-Agent contains the marker, the whole header value becomes the product
		// name. After lowercasing below, it matches one of the three codes only if the header is
		// exactly that code.
		if(sProductName == null || sProductName.indexOf("DEXT5") < 0)// Product Name Check
		{
			sProductName = (String)this.parameter.get("productName");
		}
		
		String sCheckProductName = "";
		// A missing or empty name, or plain "dext5" in any case, falls back to the upload code.
		// Any other value is only lowercased, so "DEXT5P" becomes "dext5p".
		if(sProductName == null || sProductName.equals("") || sProductName.toLowerCase().equals("dext5")) {
			sCheckProductName = "dext5u";
		}
		else {
			sCheckProductName = sProductName.toLowerCase();
		}
		
		ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-initRequest)domain : '" + sDomain + "'", this.event);
		if(sDomain == null || sDomain.equals(""))
		{
			sDomain = (new URL(this.request.getRequestURL().toString())).getHost();
			if(sDomain == null || sDomain.equals(""))
			{
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-initRequest)Get Request URL : " + this.request.getRequestURL().toString(), this.event);
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-initRequest)Get Request HOST : " + (new URL(this.request.getRequestURL().toString())).getHost(), this.event);	
			}
			else
			{
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-initRequest)Get Request URL,HOST - OK : " + (new URL(this.request.getRequestURL().toString())).getHost(), this.event);	
			}
		}
		
		ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(Upload Server Version) : " + this.sUploadServerVersion, this.event);
		
		// Any empty or missing domain, product key or license key skips validation. The error text
		// is "Invalid licensekey." followed by (char)11 and the server version of the matching
		// product.
		if(sDomain == null || sDomain.equals("") || sProductKey == null || sProductKey.equals("") || sLicenseKey == null || sLicenseKey.equals(""))
		{
			if(sCheckProductName.equals("dext5e")) {
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Invalid licensekey. - Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey , this.event);
				sResultValue = ("Invalid licensekey." + (char)11 + this.sEditorServerVersion);
			}
			else if(sCheckProductName.equals("dext5u")) {
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Invalid licensekey. - Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey , this.event);
				sResultValue = ("Invalid licensekey." + (char)11 + this.sUploadServerVersion);
			}
			else if(sCheckProductName.equals("dext5p")) {
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Invalid licensekey. - Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey , this.event);
				sResultValue = ("Invalid licensekey." + (char)11 + this.sPhotoServerVersion);
			}
		}
		
		Galvilio.Dext5.License.Library.General.Security.AES.LicenseInfo sCheckLicense = null;
		String strLicenseInfomation = "";
		if(sResultValue.equals(""))
		{			
			AES aes = new AES();
			// LicenseAuthorization is an inner class, so it is created through an AES instance. It
			// receives the lowercased product code, the keys and the resolved domain.
			sCheckLicense = aes.new LicenseAuthorization().CheckCommonLicense(sCheckProductName,sProductKey,sLicenseKey,sDomain);
			String strExpireData = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			
			// An expiry year of 9999 is reported as "0". Any other expiry date is sent in
			// Date.toString() form.
			if (sdf.format(sCheckLicense.getExpireDate()).equals("9999"))
			{
				strExpireData = "0";
			}
			else
			{
				strExpireData = sCheckLicense.getExpireDate().toString();
			}
			
			// The five license fields are joined with "|" in a fixed order (custom name, system
			// name, domain list, expiry, user count). This string is reused in both the failure
			// text and the success text.
			strLicenseInfomation = Parameter.MakeParameter(sCheckLicense.getCustomName() + "|" + sCheckLicense.getSystemName() + "|" + sCheckLicense.getDomainList() + "|" + strExpireData + "|" + sCheckLicense.getUserCount());
			
			if(!sCheckLicense.Validate.equals("ok"))
			{
				
				// When CheckCaller reports an "ieplugin" caller, the failure text ends after the
				// server version. Otherwise the license information is added as a third
				// (char)11-separated segment.
				if(!CheckCaller("ieplugin", this.event))
				{
					if(sCheckProductName.equals("dext5e")) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Licensekey is incorrect. Please contact us. - " + sCheckLicense.Validate + ", Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey, this.event);
						sResultValue = "Licensekey is incorrect. Please contact us. " + sCheckLicense.Validate + (char)11 + this.sEditorServerVersion + (char)11 + strLicenseInfomation;
					}
					else if(sCheckProductName.equals("dext5u")) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Licensekey is incorrect. Please contact us. - " + sCheckLicense.Validate + ", Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey, this.event);						
						sResultValue = "Licensekey is incorrect. Please contact us. " + sCheckLicense.Validate + (char)11 + this.sUploadServerVersion + (char)11 + strLicenseInfomation;
					}
					else if(sCheckProductName.equals("dext5p")) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Licensekey is incorrect. Please contact us. - " + sCheckLicense.Validate + ", Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey, this.event);						
						sResultValue = "Licensekey is incorrect. Please contact us. " + sCheckLicense.Validate + (char)11 + this.sPhotoServerVersion + (char)11 + strLicenseInfomation;
					}			
				}
				else
				{
					if(sCheckProductName.equals("dext5e")) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Licensekey is incorrect. Please contact us. - " + sCheckLicense.Validate + ", Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey, this.event);
						sResultValue = "Licensekey is incorrect. Please contact us. " + sCheckLicense.Validate + (char)11 + this.sEditorServerVersion;
					}
					else if(sCheckProductName.equals("dext5u")) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Licensekey is incorrect. Please contact us.-  " + sCheckLicense.Validate + ", Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey, this.event);						
						sResultValue = "Licensekey is incorrect. Please contact us. " + sCheckLicense.Validate + (char)11 + this.sUploadServerVersion;
						
					}
					else if(sCheckProductName.equals("dext5p")) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-initRequest)Licensekey is incorrect. Please contact us. - " + sCheckLicense.Validate + ", Domain : " + sDomain + " , Product Key : " + sProductKey + " , License Key : " + sLicenseKey, this.event);						
						sResultValue = "Licensekey is incorrect. Please contact us. " + sCheckLicense.Validate + (char)11 + this.sPhotoServerVersion;
						
					}			
				}
			}
		}
		
		// Reached with an empty result only when the keys were present and Validate equals "ok".
		// The success text joins the greeting, server version, check type, product name,
		// interworking module and license information with "-".
		if(sResultValue.equals(""))
		{
			
			if(sCheckProductName.equals("dext5e")) {
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-initRequest)Licensekey is correct.", this.event);
				sResultValue = "Hi, DEXT5 Editor !!!-" + this.sEditorServerVersion + "-" + sCheckLicense.LicenseCheckType + "-" + sCheckLicense.ProductName + "-" +
								sCheckLicense.InterworkingModule + "-" + strLicenseInfomation;
			}
			else if(sCheckProductName.equals("dext5u")) {
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-initRequest)Licensekey is correct.", this.event);
				// 멀티파트 다이렉트업로드 - 멀티파트로 업로드시 ??? 붙임
				String hidext = "Hi, DEXT5 Upload !!!";
				// The greeting becomes "Hi, DEXT5 Upload !!!???" while the flag is true.
				if(_b_multipartDirectUpload) hidext += "???";
				
				
				sResultValue = hidext + "-" + this.sUploadServerVersion + "-" + sCheckLicense.LicenseCheckType + "-" + sCheckLicense.ProductName + "-" +
						sCheckLicense.InterworkingModule +  "-" + strLicenseInfomation;
			}
			else if(sCheckProductName.equals("dext5p")) {
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-initRequest)Licensekey is correct.", this.event);
				sResultValue = "Hi, DEXT5 Photo !!!-" + this.sPhotoServerVersion + "-" + sCheckLicense.LicenseCheckType + "-" + sCheckLicense.ProductName + "-" +
					sCheckLicense.InterworkingModule + "-" + strLicenseInfomation;
			}			
		}
		String sResponseEncrypt = ((String) this.parameter.get("responseEncrypt"));
		// When responseEncrypt is "1", the final text becomes "_" followed by the MakeParameterEx
		// output. This applies to error and success texts alike.
		if(sResponseEncrypt != null && sResponseEncrypt.equals("1")){
			sResultValue = "_" + Galvilio.Dext5.Process.Common.Parameter.MakeParameterEx(sResultValue);
		}
		String sIsCrossDomain = (String) this.parameter.get("crossDomain");
		// The cross-domain flag is true only when the crossDomain parameter is exactly "1".
		return this.getResultMessage(sResultValue, (sIsCrossDomain != null && sIsCrossDomain.equals("1")));
	}	

}
