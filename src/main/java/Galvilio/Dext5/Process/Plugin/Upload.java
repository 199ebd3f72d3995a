package Galvilio.Dext5.Process.Plugin;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;
import java.util.HashMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Upload extends Base {
	private String sFileWhiteList = "";
	private String sFileBlackList = "";
	private String[] sFileBlackWordList  = null;
	private String sPhysicalPath = "";
	private String sVirtualPath = "";
	private String sContextPath = "";
	private boolean bStartPhysicalPathSlashAllowed = false;
	private String sAllowExtensionSpecialSymbol = "";
	private String[] arrAllowUploadDirectoryPath = null;
	private boolean bChangeModifiedDataOfUploadFile = false;
	private boolean bUseShareValue = false;
	private boolean bUseUploadOsPath = false;


	public Upload(HttpServletRequest request,
			HttpServletResponse response,
			HashMap parameter,
			UploadCompleteEventClass event,
			String sTempPath,
			boolean bIsDebugMode,
			String strLogType,
			String strLogLevel,
			String sFileWhiteList,
			String sFileBlackList,
			String[] sFileBlackWordList,
			String sPhysicalPath,
			String sVirtualPath, 
			String sContextPath,
			boolean bNtlmUse,
			String	sNtlmDomain,
			String	sNtlmUsername,
			String	sNtlmPassword,
			boolean bStartPhysicalPathSlashAllowed,
			String  sAllowExtensionSpecialSymbol,
			String pResponseStringMode,
			boolean bServerErrorMessageFlag,
			String[] arrAllowUploadDirectoryPath,
			boolean bChangeModifiedDataOfUploadFile,
			boolean bUseShareValue,
			boolean bUseUploadOsPath) {
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);

		this.sFileWhiteList = sFileWhiteList;
		this.sFileBlackList = sFileBlackList;
		this.sFileBlackWordList = sFileBlackWordList;
		this.sPhysicalPath = sPhysicalPath;
		this.sVirtualPath = sVirtualPath;
		this.sContextPath = sContextPath;
		this.bStartPhysicalPathSlashAllowed = bStartPhysicalPathSlashAllowed;
		this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
		this.arrAllowUploadDirectoryPath = arrAllowUploadDirectoryPath;
		this.bChangeModifiedDataOfUploadFile = bChangeModifiedDataOfUploadFile;
		this.bUseShareValue = bUseShareValue;
		this.bUseUploadOsPath = bUseUploadOsPath;
	}

	public String Run() throws Exception
	{
		// Plugin을 통한 호출인 경우에만 처리함.
		if(!CheckCaller("ieplugin", event))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn)Bad Request Type - CheckCaller(\"ieplugin\") : " + CheckCaller("ieplugin", event), event);
			return "[FAIL]" + Base.getResponseString("error|013|" + (bServerErrorMessageFlag ? "Bad Request Type" : ""), strResponseStringMode);
		}

		String sResultValue = "";

		// 1. kcmd가 존재할 때 kcmd 값에 따라서 업로드를 처리한다
		String kcmd = (String)parameter.get("kcmd");

		if(kcmd != null && !kcmd.equals("")) {
			if(kcmd.equals("kc01")) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc01) : HS_CreateDummyFile Start" , event);
				// 빈 파일을 생성
				sResultValue = HS_CreateDummyFile();	
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc01) : HS_CreateDummyFile End" , event);

			} else if(kcmd.equals("kc02")) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc02) : HS_WriteChunkedFile Start" , event);
				// 빈 파일에 내용을 채움
				sResultValue = HS_WriteChunkedFile();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc02) : HS_WriteChunkedFile End" , event);

			} else if(kcmd.equals("kc03")) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc03) : HS_Fininshed Start" , event);
				// 파일 업로드가 다 된 후 마무리
				sResultValue = HS_Fininshed();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc03) : HS_Fininshed End" , event);
			}
		} 
		// 2. kcmd가 존재하지 않을 때
		else {
			
			// 2-1 RESUMEUP 데이터가 있는지 판단
			if( (String)parameter.get("RESUMEUP") != null && !((String)parameter.get("RESUMEUP")).equals("") )
			{
				sResultValue = PluginFileResumeSave();	
			}
			// 2-2 RESUMEUP 데이터가 없다면 PluginFileSave로 업로드 한다
			else 
			{
				sResultValue = PluginFileSave();
			}
		}

		return sResultValue;
	}

}
