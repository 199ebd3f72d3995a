package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Common.Dext5Cipher;
import Galvilio.Dext5.PhotoHandler;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Html4.Html4ProgressListener;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;
import Galvilio.Dext5.UploadCompleteEventClass;
import Galvilio.Dext5.UploadHandler;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class Parameter  extends Base
{
    private UploadHandler uploadHandler = new UploadHandler();
    private PhotoHandler photoHandler = new PhotoHandler();
    private HashMap parameterMap = new HashMap();
    private HashMap parameterKey = new HashMap();

    boolean bMultipartDirectUpload = false;
    String sFileWhiteList = "";
    String sFileBlackList = "";
    String[] sFileBlackWordList = null;
    String sPhysicalPath = "";
    String sVirtualPath = "";
    String sContextPath = "";

    boolean bStartPhysicalPathSlashAllowed = false;

    boolean bEnforceEncryptParameter = false;
    String sMultipartTempPath = "";

    public Parameter(HttpServletRequest request, HttpServletResponse response, boolean bIsDebugMode, String strLogType,String strLogLevel, UploadHandler uploadHandler, UploadCompleteEventClass event, String sTempPath, String sMultipartTempPath, String pResponseStringMode, boolean bServerErrorMessageFlag, boolean bEnforceEncryptParameter) throws Exception{
        super(request, response, null, null, event, sTempPath,  bIsDebugMode, strLogType, strLogLevel, false, "", "", "", pResponseStringMode, bServerErrorMessageFlag);
        this.uploadHandler = uploadHandler;
        this.sMultipartTempPath = sMultipartTempPath;
        this.bEnforceEncryptParameter = bEnforceEncryptParameter;
    }   

    public Parameter(HttpServletRequest request, HttpServletResponse response, boolean bIsDebugMode, String strLogType, String strLogLevel, PhotoHandler photoHandler, UploadCompleteEventClass event, String sTempPath, String pResponseStringMode, boolean bServerErrorMessageFlag) throws Exception{
        super(request, response, null, null, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, false, "", "", "", pResponseStringMode, bServerErrorMessageFlag);
        this.photoHandler = photoHandler;
    }

    public Parameter(HttpServletRequest request, HttpServletResponse response, boolean bIsDebugMode, String strLogType, String strLogLevel, UploadHandler uploadHandler, UploadCompleteEventClass event, String sTempPath, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, String sMultipartTempPath, String pResponseStringMode, boolean bServerErrorMessageFlag, boolean bEnforceEncryptParameter) throws Exception{
        super(request, response, null, null, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
        this.uploadHandler = uploadHandler;
        this.bMultipartDirectUpload = true;
        this.sMultipartTempPath = sMultipartTempPath;
        this.bEnforceEncryptParameter = bEnforceEncryptParameter;
    }

    private String GetParameter(String strParam) throws Exception{
        String strSecureMode = (String)this.parameterMap.get("secureMode");

        strParam = strParam.replaceAll(" ", "");
        strParam = strParam.replaceAll("\\r", "");
        strParam = strParam.replaceAll("\\n", "");
        strParam = strParam.replaceAll("\\%2B", "+");
       
        String param_encrypt = "";
        if(strSecureMode.equals("1")){
            param_encrypt = new String(new Base64().decode(strParam.getBytes("UTF-8")), "UTF-8");
            param_encrypt = param_encrypt.substring(1);
            param_encrypt = new String(new Base64().decode(param_encrypt.getBytes("UTF-8")), "UTF-8");
        }
        else if(strSecureMode.equals("2")){
            StringBuilder strDecryptString = new StringBuilder(strParam); 
           
            if(strDecryptString.length() >= 15){
                strDecryptString.deleteCharAt(Parameter.aryEdsk1[2]);
                strDecryptString.deleteCharAt(Parameter.aryEdsk1[1]);
                strDecryptString.deleteCharAt(Parameter.aryEdsk1[0]);

                strDecryptString.deleteCharAt(Parameter.aryEdsk1[3]);
                strDecryptString.deleteCharAt(Parameter.aryEdsk1[2]);
                strDecryptString.deleteCharAt(Parameter.aryEdsk1[1]);
                strDecryptString.deleteCharAt(Parameter.aryEdsk1[0]);
            }
            else{
                strDecryptString = new StringBuilder(strDecryptString.toString().replaceAll("\\#", ""));
                strDecryptString = new StringBuilder(strDecryptString.toString().replaceAll("\\$", ""));
            }

            param_encrypt = new String(new Base64().decode(strDecryptString.toString().getBytes("UTF-8")),"UTF-8");
        }
        else if(strSecureMode.equals("3")){
            param_encrypt = new String(Dext5Cipher.decode(strParam), "UTF-8");
        }
        else if(strSecureMode.equals("4")){
            // the first 15 characters carry the key, the rest is the encrypted payload
            String strKey = strParam.substring(0, 15);
            param_encrypt = strParam.substring(15);

            Cipher cipher = Cipher.getInstance(this.cipherTransformation);

            byte[] keyBytes = getKeyBytes(strKey);
            SecretKeySpec secretKeySpecyEncrypt = new SecretKeySpec(keyBytes, this.aesEncryptionAlgorithm);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpecyEncrypt, ivParameterSpec);

            byte[] decrypted = cipher.doFinal(Dext5Cipher.decode(param_encrypt));

            param_encrypt = new String(decrypted, "UTF-8");
        }

        return param_encrypt ;
    }


    public static String trans_unitDelimiter = "\u000b";
    public static String trans_unitAttributeDelimiter = "\u000c";

    public static String MakeParameter(String strPlain) throws Exception{
        String param_encrypt = new String(new Base64().encode(strPlain.getBytes("UTF-8")),"UTF-8");
        param_encrypt = "R" + param_encrypt ;
        param_encrypt = new String(new Base64().encode(param_encrypt.getBytes("UTF-8")),"UTF-8");
        param_encrypt = param_encrypt.replaceAll("\\+", "%2B");
        return param_encrypt ;
    }

    private static int[] aryEdsk1 = new int[]{8,6,9,7};   
    private static char[] aryEdsk2 = new char[]{'K', 'E', 'Y', 'C', 'H', 'A', 'R'};

    public static String MakeParameterEx(String strPlain) throws Exception{
        StringBuilder strEncryptString = new StringBuilder(new String(new Base64().encode(strPlain.getBytes("UTF-8")),"UTF-8"));

        if(strEncryptString.length() >= 10){
            strEncryptString.insert(Parameter.aryEdsk1[0], Parameter.aryEdsk2[0]);
            strEncryptString.insert(Parameter.aryEdsk1[1], Parameter.aryEdsk2[1]);
            strEncryptString.insert(Parameter.aryEdsk1[2], Parameter.aryEdsk2[2]);
            strEncryptString.insert(Parameter.aryEdsk1[3], Parameter.aryEdsk2[3]);
            strEncryptString.insert(Parameter.aryEdsk1[0], Parameter.aryEdsk2[4]);
            strEncryptString.insert(Parameter.aryEdsk1[1], Parameter.aryEdsk2[5]);
            strEncryptString.insert(Parameter.aryEdsk1[2], Parameter.aryEdsk2[6]);
        }
        else{
            strEncryptString.insert(strEncryptString.length() - 1, "$");
            strEncryptString.insert(0, "#");
        }    

        return strEncryptString.toString().replaceAll("\\+", "%2B");
    }


    public static String MakeParameterEx2(String strPlain) throws Exception{
        String strKey = UUID.randomUUID().toString().replaceAll("-", "");
        strKey = strKey.substring(0, 14);

        Cipher cipher = Cipher.getInstance(Parameter.sCipherTransformation);

        byte[] keyBytes = sGetKeyBytes(strKey);
        SecretKeySpec secretKeySpecyEncrypt = new SecretKeySpec(keyBytes, Parameter.sAesEncryptionAlgorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecyEncrypt, ivParameterSpec);

        byte[] encrypted = cipher.doFinal(strPlain.getBytes("UTF-8"));

        String strEncryptString = Dext5Cipher.encode(encrypted);
        strEncryptString = strEncryptString.replaceAll("\\+", "%2B");

        strEncryptString = "<DEXT5>" + strKey + strEncryptString + "</DEXT5>";     

        return strEncryptString;
    }

    public HashMap Run() throws Exception{ 

        boolean isMultipart = ServletFileUpload.isMultipartContent(this.request);

        if(isMultipart){
            this.setQueryStringForMultipartRequest();

            if(parameterMap != null){
                String sliceCheck = (String)this.parameterMap.get("dext");
                if(sliceCheck != null){
                    if(sliceCheck.equals("slice")){
                        this.bMultipartDirectUpload = false;
                    }
                }
            }

            // uh4fc : Html4/FileCheck reads the multipart body itself
            if("uh4fc".equals(this.parameterMap.get("dext5CMD"))){
                this.bMultipartDirectUpload = false;
            }
            else{
                this.InitMultipart();
            }
        }
        else{
            this.bMultipartDirectUpload = false;
            this.InitNoneMultipart();
        }

        if(bMultipartDirectUpload == false){
            this.ParameterSetting();
        }

        return parameterMap;
    }

    private void setQueryStringForMultipartRequest()
    {  
        String strQueryString = request.getQueryString();

        if(strQueryString != null && strQueryString.equals("") == false){
           String[] arrParams = strQueryString.split("&");
           int iArrParamsLength = arrParams.length;

           for(int i=0; i<iArrParamsLength; i++){
               String[] spParam = arrParams[i].split("\\=",-1);
               int iSpParamLength = spParam.length;

               String paramKey = spParam[0]; 
               String paramValue = iSpParamLength > 1 ? spParam[1] : "";

               if(iSpParamLength > 2){
                  for(int j=2; j<iSpParamLength; j++){
                      paramValue = paramValue + "=" + spParam[j];
                  }
               }

               if(parameterMap != null && parameterMap.get(paramKey) != null){
                  if(parameterMap.get(paramKey) instanceof String == false){
                      String[] value = (String[])parameterMap.get(paramKey); 
                      int valueLen = value.length;

                      String[] newValue =new String[valueLen + 1];

                      for(int j=0; j<valueLen; j++){
                          newValue[j] = value[j];
                      }
                      newValue[valueLen] = paramValue;
                      parameterMap.put(paramKey, newValue);
                  }
                  else{
                      String[] value = new String[]{(String)parameterMap.get(paramKey)}; 
                      String[] newValue =new String[2];
                      newValue[0] = value[0];
                      newValue[1] = paramValue;
                      parameterMap.put(paramKey, newValue);
                  }                    
               }
               else{
                  parameterMap.put(paramKey, paramValue);
               }
           }
        } 
        else{
            return;
        }
    }

    private void ParameterSetting() throws Exception{    
        String param_encrypt = "";

        String paramStr1 = (String)this.parameterMap.get("d00");
        String paramStr2 = (String)this.parameterMap.get("d01");
        String paramStr3 = (String)this.parameterMap.get("d02");
        String paramStr4 = (String)this.parameterMap.get("d03");

        if(bEnforceEncryptParameter == true && (paramStr1 == null || paramStr1.equals(""))  && (paramStr2 == null || paramStr2.equals("")) && (paramStr3 == null || paramStr3.equals("")) && (paramStr4 == null || paramStr4.equals(""))){
            if(request.getParameter("dext5CMD") == null || !request.getParameter("dext5CMD").equals("configRequest")){
                parameterMap.put("parameterError", "1");
                return;
            }
        }
            
        if(paramStr1 != null && paramStr1.equals("") == false){ //base64
            param_encrypt = paramStr1;
            this.parameterMap.put("secureMode","1");
            this.parameterMap.remove("d00");
        }
        else if(paramStr2 != null && paramStr2.equals("") == false){
            param_encrypt = paramStr2;
            this.parameterMap.put("secureMode","2");
            this.parameterMap.remove("d01");
        }
        else if(paramStr3 != null && paramStr3.equals("") == false){
            param_encrypt = paramStr3;
            this.parameterMap.put("secureMode","3");
            this.parameterMap.remove("d02");
        }
        else if(paramStr4 != null && paramStr4.equals("") == false){
            param_encrypt = paramStr4;
            this.parameterMap.put("secureMode","4");
            this.parameterMap.remove("d03");
        }

        if(param_encrypt != null && param_encrypt.equals("") == false){
            this.parameterMap.put("mode", "secure");

            this.ParameterKeySetting();

            param_encrypt = this.GetParameter(param_encrypt);

            String[] spParam = param_encrypt.split(trans_unitDelimiter); 
            int spParamLen = spParam.length;

            for(int i=0; i<spParamLen; i++){
                if(spParam[i] != null && spParam[i].equals("") == false){
                    String[] spParamKeyValue = spParam[i].split(trans_unitAttributeDelimiter,-1);

                    if(spParamKeyValue != null && spParamKeyValue.length >= 2){
                        String paramKey = (String)this.parameterKey.get(spParamKeyValue[0]);
                        String paramValue = spParamKeyValue[1];

                        if(paramKey.equals("fileVirtualPath") || paramKey.equals("fileOrgName") || paramKey.equals("urlAddress")){//multi file info
                            if(paramValue.equals("") == false){
                                if(paramValue.substring(paramValue.length() - 1).equals("|")){
                                    paramValue = paramValue.substring(0, paramValue.length() - 1);
                                }

                                String[] spParamValue = paramValue.split("\\|",-1); 
                                int spValueLen = spParamValue.length;

                                if(parameterMap != null && parameterMap.get(paramKey) != null){
                                    if(parameterMap.get(paramKey) instanceof String){
                                        String[] value = new String[]{(String)parameterMap.get(paramKey)}; 
                                        String[] newValue =new String[1 + spValueLen];

                                        newValue[0] = value[0];
                                        for(int j=1; j<=spValueLen; j++){
                                            newValue[j] = spParamValue[j - 1];
                                        }

                                        parameterMap.put(paramKey, newValue);
                                    }
                                    else{
                                        String[] value = (String[])parameterMap.get(paramKey); 
                                        int valueLen = value.length;

                                        String[] newValue =new String[valueLen + spValueLen];

                                        for(int j=0; j<valueLen; j++){
                                            newValue[j] = value[j];
                                        }

                                        for(int j=0; j<spValueLen; j++){
                                            newValue[valueLen + j] = spParamValue[j];
                                        }

                                        parameterMap.put(paramKey, newValue);
                                    }                    
                                }
                                else{
                                    if(spValueLen == 1){
                                        parameterMap.put(paramKey, spParamValue[0]);
                                    }
                                    else{
                                        parameterMap.put(paramKey, spParamValue);
                                    }                                    
                                }
                            }   
                            else{
                                parameterMap.put(paramKey, "");
                            }
                        }
                        else{
                            if(parameterMap != null && parameterMap.get(paramKey) != null){
                                if(parameterMap.get(paramKey) instanceof String){
                                    String[] value = new String[]{(String)parameterMap.get(paramKey)}; 
                                    String[] newValue =new String[2];
                                    newValue[0] = value[0];
                                    newValue[1] = paramValue;
                                    parameterMap.put(paramKey, newValue);
                                }
                                else{
                                    String[] value = (String[])parameterMap.get(paramKey); 
                                    int valueLen = value.length;

                                    String[] newValue =new String[valueLen + 1];

                                    for(int j=0; j<valueLen; j++){
                                        newValue[j] = value[j];
                                    }
                                    newValue[valueLen] = paramValue;
                                    parameterMap.put(paramKey, newValue);
                                } 
                            }
                            else{
                                parameterMap.put(paramKey, paramValue);  
                            }                            
                        }
                    }
                }
            }

            if(parameterMap.get("d5_prefix") != null){
               this.parameterMap.put("filePrefix", this.parameterMap.get("d5_prefix"));
               this.parameterMap.remove("d5_prefix");
            }
            if(parameterMap.get("d5_subfix") != null){
               this.parameterMap.put("fileSubfix", this.parameterMap.get("d5_subfix"));
               this.parameterMap.remove("d5_subfix");
            }
        }
        else{
            this.parameterMap.put("mode", "normal");

            if(parameterMap != null){
                if(parameterMap.get("cd") != null){
                    this.parameterMap.put("crossDomain", this.parameterMap.get("cd"));
                    this.parameterMap.remove("cd");
                }
                if(parameterMap.get("Se") != null){
                    this.parameterMap.put("licenseBase64", this.parameterMap.get("Se"));
                    this.parameterMap.remove("Se");
                }
                if(parameterMap.get("pn") != null){
                    this.parameterMap.put("productName", this.parameterMap.get("pn"));
                    this.parameterMap.remove("pn");
                }                
        
                if(parameterMap.get("gpid") != null){
                    this.parameterMap.put("fileGroupID", this.parameterMap.get("gpid"));
                    this.parameterMap.remove("gpid");
                }

                if(parameterMap.get("d5_prefix") != null){
                   this.parameterMap.put("filePrefix", this.parameterMap.get("d5_prefix"));
                   this.parameterMap.remove("d5_prefix");
                }
                if(parameterMap.get("d5_subfix") != null){
                   this.parameterMap.put("fileSubfix", this.parameterMap.get("d5_subfix"));
                   this.parameterMap.remove("d5_subfix");
                }
                if(parameterMap.get("fed") != null){
                   this.parameterMap.put("fileExtensionDetector", this.parameterMap.get("fed"));
                   this.parameterMap.remove("fed");
                }
                if(parameterMap.get("fde") != null){
                   this.parameterMap.put("fileDataEncrypt", this.parameterMap.get("fde"));
                   this.parameterMap.remove("fde");
                }

                if(parameterMap.get("zfn") != null){
                   this.parameterMap.put("zipFileName", this.parameterMap.get("zfn"));
                   this.parameterMap.remove("zfn");
                }
                if(parameterMap.get("c2") != null){
                   this.parameterMap.put("crossDomainZipFileName", this.parameterMap.get("c2"));
                   this.parameterMap.remove("c2");
                }
                if(parameterMap.get("viewerguid") != null){
                   this.parameterMap.put("viewerGUID", this.parameterMap.get("viewerguid"));
                   this.parameterMap.remove("viewerguid");
                }
                                
                if(parameterMap.get("f") != null){
                   this.parameterMap.put("configFileName", this.parameterMap.get("f"));
                   this.parameterMap.remove("f");
                }
                if(parameterMap.get("cfe") != null){
                   this.parameterMap.put("checkFileExtension", this.parameterMap.get("cfe"));
                   this.parameterMap.remove("cfe");
                }

                if(parameterMap.get("fidx") != null){
                   this.parameterMap.put("fileIndex", this.parameterMap.get("fidx"));
                   this.parameterMap.remove("fidx");
                }
                if(parameterMap.get("ds") != null){
                   this.parameterMap.put("displayFileSize", this.parameterMap.get("ds"));
                   this.parameterMap.remove("ds");
                }
                if(parameterMap.get("PopupInit") != null){
                   this.parameterMap.put("viewerPopupInit", this.parameterMap.get("PopupInit"));
                   this.parameterMap.remove("PopupInit");
                }
                if(parameterMap.get("cs") != null){
                   this.parameterMap.put("chunkSize", this.parameterMap.get("cs"));
                   this.parameterMap.remove("cs");
                }
                
                if(parameterMap.get("fs") != null){
                   this.parameterMap.put("fileSize", this.parameterMap.get("fs"));
                   this.parameterMap.remove("fs");
                }                
                                
                if(parameterMap.get("fileNameEx") != null){
                   this.parameterMap.put("fileName", this.parameterMap.get("fileNameEx"));
                   this.parameterMap.remove("fileNameEx");
                   if(parameterMap.get("Filename") != null){
                      this.parameterMap.remove("Filename");
                   }
                }

                if(parameterMap.get("dzfn") != null){
                   this.parameterMap.put("downloadZipFileName", this.parameterMap.get("dzfn"));
                   this.parameterMap.remove("dzfn");
                }
                if(parameterMap.get("lofs") != null){
                   this.parameterMap.put("limitOneFileSize", this.parameterMap.get("lofs"));
                   this.parameterMap.remove("lofs");
                }

                if(parameterMap.get("k71") != null){
                   this.parameterMap.put("kFileStartPos", this.parameterMap.get("k71"));
                   this.parameterMap.remove("k71");
                }
                if(parameterMap.get("vu") != null){
                   this.parameterMap.put("viewerUrl", this.parameterMap.get("vu"));
                   this.parameterMap.remove("vu");
                }
                if(parameterMap.get("dsc") != null){
                   this.parameterMap.put("downloadSizeCheck", this.parameterMap.get("dsc"));
                   this.parameterMap.remove("dsc");
                }
                if(parameterMap.get("dd") != null){
                   this.parameterMap.put("directDownload", this.parameterMap.get("dd"));
                   this.parameterMap.remove("dd");
                }
                if(parameterMap.get("h") != null){
                   this.parameterMap.put("responseEncrypt", this.parameterMap.get("h"));
                   this.parameterMap.remove("h");
                }
            }
        }    

        boolean bIsHtml5 = this.CheckCaller("html5", event); 
        if(bIsHtml5){   
            String strUserAgent = request.getHeader("User-Agent"); 
            if(strUserAgent != null && (strUserAgent.toLowerCase().indexOf("mac os") > -1 || strUserAgent.toLowerCase().indexOf("macos") > -1)){
                try{                        
                    Class normalizerClass = Class.forName("java.text.Normalizer");          
                    if(normalizerClass != null){       
                       String fileName = (String)parameterMap.get("fileName");
                       if(fileName != null && fileName.equals("") == false){
                          fileName = Normalizer.normalize(fileName, Normalizer.Form.NFC); 
                          parameterMap.put("fileName", fileName);         
                       }                                          
                    }                                 
                }
                catch (Exception e){                         
                                          
                }
            }
        }
    }

    private void ParameterKeySetting(){
        this.parameterKey.put("mode", "secure");
        this.parameterKey.put("d01", "dext5CMD");
        this.parameterKey.put("d02", "productKey");
        this.parameterKey.put("d03", "licenseKey");

        this.parameterKey.put("d04", "crossDomain");
        this.parameterKey.put("d05", "licenseBase64");
        this.parameterKey.put("d06", "productName");
        this.parameterKey.put("d07",  "GUID");
        this.parameterKey.put("d08", "fileName");
        this.parameterKey.put("d09", "fileNameRule");
        this.parameterKey.put("d10", "fileNameRuleEx");
        this.parameterKey.put("d11", "folderNameRule");
        this.parameterKey.put("d12", "fileGroupID");
        this.parameterKey.put("d13", "filePrefix");
        this.parameterKey.put("d14", "fileSubfix");
        this.parameterKey.put("d15", "fileExtensionDetector");
        this.parameterKey.put("d17", "fileDataEncrypt");
        this.parameterKey.put("d18", "chunkNumber");
        this.parameterKey.put("d19", "numberOfChunks");        
        this.parameterKey.put("d20", "RESUMEUP");
        this.parameterKey.put("d21", "RESUMEGUID");
        this.parameterKey.put("d22", "p");
        this.parameterKey.put("d23", "fi");
        this.parameterKey.put("d24", "zipFileName");        
        this.parameterKey.put("d25", "fileVirtualPath");
        this.parameterKey.put("d26", "fileOrgName");       
        this.parameterKey.put("d27", "resumeMode");
        this.parameterKey.put("d28", "crossDomainZipFileName");
        this.parameterKey.put("d29", "viewerGUID");
        this.parameterKey.put("d30", "documentDomain");
        this.parameterKey.put("d31", "skinName");
        this.parameterKey.put("d32", "urlAddress");      
        this.parameterKey.put("d33", "configFileName");
        this.parameterKey.put("d34", "h5pbeInfo");
        this.parameterKey.put("d35", "checkFileExtension");
        this.parameterKey.put("d36", "allowedZeroFileSize");                
        this.parameterKey.put("d37", "chunkSize");
        this.parameterKey.put("d38", "fileIndex");
        this.parameterKey.put("d39", "displayFileSize");
        this.parameterKey.put("d40", "domain");
        this.parameterKey.put("d41", "dext5Release");
        this.parameterKey.put("d42", "downloadUrl");
        this.parameterKey.put("d43", "fileExt");
        this.parameterKey.put("d44", "viewerPopupInit");
        this.parameterKey.put("d45", "g");
        this.parameterKey.put("d46", "folderPath");
        this.parameterKey.put("d47", "fileSize");
        this.parameterKey.put("d48", "limitOneFileSize");
        this.parameterKey.put("d49", "viewerUrl");
        this.parameterKey.put("d50", "downloadZipFileName");
        this.parameterKey.put("d51", "downloadSizeCheck");
        this.parameterKey.put("d52", "directDownload");     
        this.parameterKey.put("d53", "responseEncrypt");
        this.parameterKey.put("d70", "kcmd");
        this.parameterKey.put("d71", "kFileStartPos");     
    }

    private void InitMultipart() throws Exception{
        if (bMultipartDirectUpload) {
            if (this.request == null) {
               throw new IllegalArgumentException("request cannot be null");
            }           
                 
            MultipartParser parser = new MultipartParser(this.request, Integer.MAX_VALUE, true, false, "UTF-8"); 
            Part part;
            boolean bIsFile = false;
            while ((part = parser.readNextPart()) != null) {
                     
                String sKeyName = part.getName();

                if (sKeyName == null){ 
                    throw new IOException("Malformed input: parameter name missing (known Opera 7 bug)");
                }

                if (part.isParam()) {
                    // It's a parameter part, add it to the parameter map
                    ParamPart paramPart = (ParamPart) part;
                    String sValue = paramPart.getStringValue();
                    
                    if(this.parameterMap != null && this.parameterMap.get(sKeyName) != null){
                        if(this.parameterMap.get(sKeyName) instanceof String == false){
                            String[] value = (String[])this.parameterMap.get(sKeyName); 
                            int valueLen = value.length;

                            String[] newValue =new String[valueLen + 1];

                            for(int i=0; i<valueLen; i++){
                                newValue[i] = value[i];
                            }
                            newValue[valueLen] = sValue;
                            this.parameterMap.put(sKeyName, newValue);
                        }
                        else{
                            String[] value = new String[]{(String)this.parameterMap.get(sKeyName)}; 
                            String[] newValue =new String[2];
                            newValue[0] = value[0];
                            newValue[1] = sValue;
                            this.parameterMap.put(sKeyName, newValue);
                        }                    
                    }
                    else{
                        this.parameterMap.put(sKeyName, sValue);
                    }                    
                } 
                else if (part.isFile()) {
                    // It's a file part
                    bIsFile = true;
                    this.ParameterSetting();

                    this.parameter = parameterMap;
                    if(uploadHandler != null){
                        uploadHandler.parameter = this.parameter;
                        this.request.setAttribute("upload", uploadHandler);
                    }
                    
                    if(((FilePart) part).getInputStream() == null){
                        this.ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "Error", "(InitMultipart)Error : Multipart file stream is null", this.event);
                        throw new Exception("Multipart file stream is null");
                    }

                    this.parameterMap.put("filePart", part);
                    this.parameterMap.put("fileParser", parser);
                    this.parameterMap.put("bMultipartDirectUpload","1");
                    break;
                }                
            } 

            if(bIsFile == false){
                this.ParameterSetting();
            }
        }
        else{
            DiskFileItemFactory factory = new DiskFileItemFactory();
            
            factory.setSizeThreshold(4096 * 256);
            if(sMultipartTempPath == null || sMultipartTempPath.equals("")){
                factory.setRepository(new File(this.sTempPath));
            }
            else{
               factory.setRepository(new File(sMultipartTempPath));
            }

            ServletFileUpload upload = new ServletFileUpload(factory);

            // uh4s: progress of this request, kept in the session under the GUID "g" of the query string
            if(this.parameterMap.get("g") instanceof String && ((String)this.parameterMap.get("g")).equals("") == false){
                Html4ProgressListener html4ProgressListener = new Html4ProgressListener();
                upload.setProgressListener(html4ProgressListener);
                this.request.getSession(true).setAttribute((String)this.parameterMap.get("g"), html4ProgressListener);
            }

            List items = null;
            try{
               items = upload.parseRequest(this.request);            
            }
            catch(Exception e){
                this.ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "Error", "(InitMultipart)Error : " + e.getMessage(), this.event);
               throw new Exception(e.getMessage());           
            }
            
            Iterator iter = items.iterator();
            while (iter.hasNext()) {            
                FileItem fileItem = (FileItem)iter.next();
                
                if (fileItem.isFormField()) {
                    String sKeyName = fileItem.getFieldName();

                    if(this.parameterMap != null && this.parameterMap.get(sKeyName) != null){
                        if(this.parameterMap.get(sKeyName) instanceof String == false){
                            String[] value = (String[])this.parameterMap.get(sKeyName); 
                            int valueLen = value.length;

                            String[] newValue =new String[valueLen + 1];

                            for(int i=0; i<valueLen; i++){
                                newValue[i] = value[i];
                            }
                            newValue[valueLen] = fileItem.getString("utf-8");
                            this.parameterMap.put(sKeyName, newValue);
                        }
                        else{
                            String[] value = new String[]{(String)this.parameterMap.get(sKeyName)}; 
                            String[] newValue =new String[2];
                            newValue[0] = value[0];
                            newValue[1] = fileItem.getString("utf-8");
                            this.parameterMap.put(sKeyName, newValue);
                        }                    
                    }                
                    else{
                       this.parameterMap.put(sKeyName, fileItem.getString("utf-8"));
                    }                    
                } 
                else {
                   if(fileItem.getSize() > 0){
                       this.parameterMap.put("fiInputStream", fileItem);
                       this.parameterMap.put("bMultipartDirectUpload", "0");
                   }                
                }
            } 

        }

        if(uploadHandler != null){
           this.request.setAttribute("upload", uploadHandler);
        }
        if(this.photoHandler != null){
           this.request.setAttribute("photo", photoHandler);
        }
    }

    private void InitNoneMultipart() throws Exception{ 
        Map mMap = this.request.getParameterMap();
            
        Set sSet = mMap.entrySet();
        Iterator iIter = sSet.iterator();

        while (iIter.hasNext()) {
            Map.Entry me = (Map.Entry)iIter.next();

            String key = me.getKey().toString();
            String[] value = (String[]) me.getValue();
            if (value.length > 1) {
               parameterMap.put(key, value);
            } 
            else {
               parameterMap.put(key, value[0]);
            }    
        }

        if(uploadHandler != null){
           this.request.setAttribute("upload", uploadHandler);
        }
        if(this.photoHandler != null){
           this.request.setAttribute("photo", photoHandler);
        }
    }

}
