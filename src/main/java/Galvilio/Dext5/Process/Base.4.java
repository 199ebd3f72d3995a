package Galvilio.Dext5.Process;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

public class Base {

	protected boolean bNtlmUse = false;
	
	protected String getMimeType(String fileUrl, String sFileExt)
	throws IOException, MalformedURLException, ClassNotFoundException  {
		String type = null;
		try {

			java.net.FileNameMap fileNameMap = java.net.URLConnection.getFileNameMap();
			type = fileNameMap.getContentTypeFor(fileUrl);

			if ( type == null ) {
				Class normalizerClass = null;
				normalizerClass = Class.forName("javax.activation.MimetypesFileTypeMap");
				if ( normalizerClass != null && !bNtlmUse ) {
					type = null;
					File fFile = new File(fileUrl);
					try {
						type = new javax.activation.MimetypesFileTypeMap().getContentType(fFile);
					}
					catch(Exception e1) {
						type = null;
					}
				}

				// fall back to a fixed table keyed by the file extension
				if ( type == null || type.equals("application/octet-stream") ) {
					if ( sFileExt.equals("323") ) {
						type = "text/h323";
					}
					else if ( sFileExt.equals("3g2") ) {
						type = "video/3gpp2";
					}
					else if ( sFileExt.equals("3gp") ) {
						type = "video/3gpp";
					}
					else if ( sFileExt.equals("3gp2") ) {
						type = "video/3gpp2";
					}
					else if ( sFileExt.equals("3gpp") ) {
						type = "video/3gpp";
					}
					else if ( sFileExt.equals("7z") ) {
						type = "application/x-7z-compressed";
					}
					else if ( sFileExt.equals("aa") ) {
						type = "audio/audible";
					}
					else if ( sFileExt.equals("AAC") ) {
						type = "audio/aac";
					}
					else if ( sFileExt.equals("aaf") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("aax") ) {
						type = "audio/vnd.audible.aax";
					}
					else if ( sFileExt.equals("ac3") ) {
						type = "audio/ac3";
					}
					else if ( sFileExt.equals("aca") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("accda") ) {
						type = "application/msaccess.addin";
					}
					else if ( sFileExt.equals("accdb") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("accdc") ) {
						type = "application/msaccess.cab";
					}
					else if ( sFileExt.equals("accde") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("accdr") ) {
						type = "application/msaccess.runtime";
					}
					else if ( sFileExt.equals("accdt") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("accdw") ) {
						type = "application/msaccess.webapplication";
					}
					else if ( sFileExt.equals("accft") ) {
						type = "application/msaccess.ftemplate";
					}
					else if ( sFileExt.equals("acx") ) {
						type = "application/internet-property-stream";
					}
					else if ( sFileExt.equals("AddIn") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("ade") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("adobebridge") ) {
						type = "application/x-bridge-url";
					}
					else if ( sFileExt.equals("adp") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("ADT") ) {
						type = "audio/vnd.dlna.adts";
					}
					else if ( sFileExt.equals("ADTS") ) {
						type = "audio/aac";
					}
					else if ( sFileExt.equals("afm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("ai") ) {
						type = "application/postscript";
					}
					else if ( sFileExt.equals("aif") ) {
						type = "audio/x-aiff";
					}
					else if ( sFileExt.equals("aifc") ) {
						type = "audio/aiff";
					}
					else if ( sFileExt.equals("aiff") ) {
						type = "audio/aiff";
					}
					else if ( sFileExt.equals("air") ) {
						type = "application/vnd.adobe.air-application-installer-package+zip";
					}
					else if ( sFileExt.equals("amc") ) {
						type = "application/x-mpeg";
					}
					else if ( sFileExt.equals("application") ) {
						type = "application/x-ms-application";
					}
					else if ( sFileExt.equals("art") ) {
						type = "image/x-jg";
					}
					else if ( sFileExt.equals("asa") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("asax") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("ascx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("asd") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("asf") ) {
						type = "video/x-ms-asf";
					}
					else if ( sFileExt.equals("ashx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("asi") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("asm") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("asmx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("aspx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("asr") ) {
						type = "video/x-ms-asf";
					}
					else if ( sFileExt.equals("asx") ) {
						type = "video/x-ms-asf";
					}
					else if ( sFileExt.equals("atom") ) {
						type = "application/atom+xml";
					}
					else if ( sFileExt.equals("au") ) {
						type = "audio/basic";
					}
					else if ( sFileExt.equals("avi") ) {
						type = "video/x-msvideo";
					}
					else if ( sFileExt.equals("axs") ) {
						type = "application/olescript";
					}
					else if ( sFileExt.equals("bas") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("bcpio") ) {
						type = "application/x-bcpio";
					}
					else if ( sFileExt.equals("bin") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("bmp") ) {
						type = "image/bmp";
					}
					else if ( sFileExt.equals("c") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("cab") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("caf") ) {
						type = "audio/x-caf";
					}
					else if ( sFileExt.equals("calx") ) {
						type = "application/vnd.ms-office.calx";
					}
					else if ( sFileExt.equals("cat") ) {
						type = "application/vnd.ms-pki.seccat";
					}
					else if ( sFileExt.equals("cc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("cd") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("cdda") ) {
						type = "audio/aiff";
					}
					else if ( sFileExt.equals("cdf") ) {
						type = "application/x-cdf";
					}
					else if ( sFileExt.equals("cer") ) {
						type = "application/x-x509-ca-cert";
					}
					else if ( sFileExt.equals("chm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("class") ) {
						type = "application/x-java-applet";
					}
					else if ( sFileExt.equals("clp") ) {
						type = "application/x-msclip";
					}
					else if ( sFileExt.equals("cmx") ) {
						type = "image/x-cmx";
					}
					else if ( sFileExt.equals("cnf") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("cod") ) {
						type = "image/cis-cod";
					}
					else if ( sFileExt.equals("config") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("contact") ) {
						type = "text/x-ms-contact";
					}
					else if ( sFileExt.equals("coverage") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("cpio") ) {
						type = "application/x-cpio";
					}
					else if ( sFileExt.equals("cpp") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("crd") ) {
						type = "application/x-mscardfile";
					}
					else if ( sFileExt.equals("crl") ) {
						type = "application/pkix-crl";
					}
					else if ( sFileExt.equals("crt") ) {
						type = "application/x-x509-ca-cert";
					}
					else if ( sFileExt.equals("cs") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("csdproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("csh") ) {
						type = "application/x-csh";
					}
					else if ( sFileExt.equals("csproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("css") ) {
						type = "text/css";
					}
					else if ( sFileExt.equals("csv") ) {
						type = "text/csv";
					}
					else if ( sFileExt.equals("cur") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("cxx") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("dat") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("datasource") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("dbproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("dcr") ) {
						type = "application/x-director";
					}
					else if ( sFileExt.equals("def") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("deploy") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("der") ) {
						type = "application/x-x509-ca-cert";
					}
					else if ( sFileExt.equals("dgml") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("dib") ) {
						type = "image/bmp";
					}
					else if ( sFileExt.equals("dif") ) {
						type = "video/x-dv";
					}
					else if ( sFileExt.equals("dir") ) {
						type = "application/x-director";
					}
					else if ( sFileExt.equals("disco") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("dll") ) {
						type = "application/x-msdownload";
					}
					else if ( sFileExt.equals("dll.config") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("dlm") ) {
						type = "text/dlm";
					}
					else if ( sFileExt.equals("doc") ) {
						type = "application/msword";
					}
					else if ( sFileExt.equals("docm") ) {
						type = "application/vnd.ms-word.document.macroEnabled.12";
					}
					else if ( sFileExt.equals("docx") ) {
						type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					}
					else if ( sFileExt.equals("dot") ) {
						type = "application/msword";
					}
					else if ( sFileExt.equals("dotm") ) {
						type = "application/vnd.ms-word.template.macroEnabled.12";
					}
					else if ( sFileExt.equals("dotx") ) {
						type = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
					}
					else if ( sFileExt.equals("dsp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("dsw") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("dtd") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("dtsConfig") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("dv") ) {
						type = "video/x-dv";
					}
					else if ( sFileExt.equals("dvi") ) {
						type = "application/x-dvi";
					}
					else if ( sFileExt.equals("dwf") ) {
						type = "drawing/x-dwf";
					}
					else if ( sFileExt.equals("dwp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("dxr") ) {
						type = "application/x-director";
					}
					else if ( sFileExt.equals("eml") ) {
						type = "message/rfc822";
					}
					else if ( sFileExt.equals("emz") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("eot") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("eps") ) {
						type = "application/postscript";
					}
					else if ( sFileExt.equals("etl") ) {
						type = "application/etl";
					}
					else if ( sFileExt.equals("etx") ) {
						type = "text/x-setext";
					}
					else if ( sFileExt.equals("evy") ) {
						type = "application/envoy";
					}
					else if ( sFileExt.equals("exe") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("exe.config") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("fdf") ) {
						type = "application/vnd.fdf";
					}
					else if ( sFileExt.equals("fif") ) {
						type = "application/fractals";
					}
					else if ( sFileExt.equals("filters") ) {
						type = "Application/xml";
					}
					else if ( sFileExt.equals("fla") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("flr") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("flv") ) {
						type = "video/x-flv";
					}
					else if ( sFileExt.equals("fsscript") ) {
						type = "application/fsharp-script";
					}
					else if ( sFileExt.equals("fsx") ) {
						type = "application/fsharp-script";
					}
					else if ( sFileExt.equals("generictest") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("gif") ) {
						type = "image/gif";
					}
					else if ( sFileExt.equals("group") ) {
						type = "text/x-ms-group";
					}
					else if ( sFileExt.equals("gsm") ) {
						type = "audio/x-gsm";
					}
					else if ( sFileExt.equals("gtar") ) {
						type = "application/x-gtar";
					}
					else if ( sFileExt.equals("gz") ) {
						type = "application/x-gzip";
					}
					else if ( sFileExt.equals("h") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("hdf") ) {
						type = "application/x-hdf";
					}
					else if ( sFileExt.equals("hdml") ) {
						type = "text/x-hdml";
					}
					else if ( sFileExt.equals("hhc") ) {
						type = "application/x-oleobject";
					}
					else if ( sFileExt.equals("hhk") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hhp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hlp") ) {
						type = "application/winhlp";
					}
					else if ( sFileExt.equals("hpp") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("hqx") ) {
						type = "application/mac-binhex40";
					}
					else if ( sFileExt.equals("hta") ) {
						type = "application/hta";
					}
					else if ( sFileExt.equals("htc") ) {
						type = "text/x-component";
					}
					else if ( sFileExt.equals("htm") ) {
						type = "text/html";
					}
					else if ( sFileExt.equals("html") ) {
						type = "text/html";
					}
					else if ( sFileExt.equals("htt") ) {
						type = "text/webviewhtml";
					}
					else if ( sFileExt.equals("hxa") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxc") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxd") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxe") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxf") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxh") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxi") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxk") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxq") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxr") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxs") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxt") ) {
						type = "text/html";
					}
					else if ( sFileExt.equals("hxv") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxw") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxx") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("i") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ico") ) {
						type = "image/x-icon";
					}
					else if ( sFileExt.equals("ics") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("idl") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ief") ) {
						type = "image/ief";
					}
					else if ( sFileExt.equals("iii") ) {
						type = "application/x-iphone";
					}
					else if ( sFileExt.equals("inc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("inf") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("inl") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ins") ) {
						type = "application/x-internet-signup";
					}
					else if ( sFileExt.equals("ipa") ) {
						type = "application/x-itunes-ipa";
					}
					else if ( sFileExt.equals("ipg") ) {
						type = "application/x-itunes-ipg";
					}
					else if ( sFileExt.equals("ipproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ipsw") ) {
						type = "application/x-itunes-ipsw";
					}
					else if ( sFileExt.equals("iqy") ) {
						type = "text/x-ms-iqy";
					}
					else if ( sFileExt.equals("isp") ) {
						type = "application/x-internet-signup";
					}
					else if ( sFileExt.equals("ite") ) {
						type = "application/x-itunes-ite";
					}
					else if ( sFileExt.equals("itlp") ) {
						type = "application/x-itunes-itlp";
					}
					else if ( sFileExt.equals("itms") ) {
						type = "application/x-itunes-itms";
					}
					else if ( sFileExt.equals("itpc") ) {
						type = "application/x-itunes-itpc";
					}
					else if ( sFileExt.equals("IVF") ) {
						type = "video/x-ivf";
					}
					else if ( sFileExt.equals("jar") ) {
						type = "application/java-archive";
					}
					else if ( sFileExt.equals("java") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("jck") ) {
						type = "application/liquidmotion";
					}
					else if ( sFileExt.equals("jcz") ) {
						type = "application/liquidmotion";
					}
					else if ( sFileExt.equals("jfif") ) {
						type = "image/pjpeg";
					}
					else if ( sFileExt.equals("jnlp") ) {
						type = "application/x-java-jnlp-file";
					}
					else if ( sFileExt.equals("jpb") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("jpe") ) {
						type = "image/jpeg";
					}
					else if ( sFileExt.equals("jpeg") ) {
						type = "image/jpeg";
					}
					else if ( sFileExt.equals("jpg") ) {
						type = "image/jpeg";
					}
					else if ( sFileExt.equals("js") ) {
						type = "application/x-javascript";
					}
					else if ( sFileExt.equals("jsx") ) {
						type = "text/jscript";
					}
					else if ( sFileExt.equals("jsxbin") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("latex") ) {
						type = "application/x-latex";
					}
					else if ( sFileExt.equals("library-ms") ) {
						type = "application/windows-library+xml";
					}
					else if ( sFileExt.equals("lit") ) {
						type = "application/x-ms-reader";
					}
					else if ( sFileExt.equals("loadtest") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("lpk") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("lsf") ) {
						type = "video/x-la-asf";
					}
					else if ( sFileExt.equals("lst") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("lsx") ) {
						type = "video/x-la-asf";
					}
					else if ( sFileExt.equals("lzh") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("m13") ) {
						type = "application/x-msmediaview";
					}
					else if ( sFileExt.equals("m14") ) {
						type = "application/x-msmediaview";
					}
					else if ( sFileExt.equals("m1v") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("m2t") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("m2ts") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("m2v") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("m3u") ) {
						type = "audio/x-mpegurl";
					}
					else if ( sFileExt.equals("m3u8") ) {
						type = "audio/x-mpegurl";
					}
					else if ( sFileExt.equals("m4a") ) {
						type = "audio/m4a";
					}
					else if ( sFileExt.equals("m4b") ) {
						type = "audio/m4b";
					}
					else if ( sFileExt.equals("m4p") ) {
						type = "audio/m4p";
					}
					else if ( sFileExt.equals("m4r") ) {
						type = "audio/x-m4r";
					}
					else if ( sFileExt.equals("m4v") ) {
						type = "video/x-m4v";
					}
					else if ( sFileExt.equals("mac") ) {
						type = "image/x-macpaint";
					}
					else if ( sFileExt.equals("mak") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("man") ) {
						type = "application/x-troff-man";
					}
					else if ( sFileExt.equals("manifest") ) {
						type = "application/x-ms-manifest";
					}
					else if ( sFileExt.equals("map") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("master") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("mda") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("mdb") ) {
						type = "application/x-msaccess";
					}
					else if ( sFileExt.equals("mde") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("mdp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("me") ) {
						type = "application/x-troff-me";
					}
					else if ( sFileExt.equals("mfp") ) {
						type = "application/x-shockwave-flash";
					}
					else if ( sFileExt.equals("mht") ) {
						type = "message/rfc822";
					}
					else if ( sFileExt.equals("mhtml") ) {
						type = "message/rfc822";
					}
					else if ( sFileExt.equals("mid") ) {
						type = "audio/mid";
					}
					else if ( sFileExt.equals("midi") ) {
						type = "audio/mid";
					}
					else if ( sFileExt.equals("mix") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("mk") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("mmf") ) {
						type = "application/x-smaf";
					}
					else if ( sFileExt.equals("mno") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("mny") ) {
						type = "application/x-msmoney";
					}
					else if ( sFileExt.equals("mod") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mov") ) {
						type = "video/quicktime";
					}
					else if ( sFileExt.equals("movie") ) {
						type = "video/x-sgi-movie";
					}
					else if ( sFileExt.equals("mp2") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mp2v") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mp3") ) {
						type = "audio/mpeg";
					}
					else if ( sFileExt.equals("mp4") ) {
						type = "video/mp4";
					}
					else if ( sFileExt.equals("mp4v") ) {
						type = "video/mp4";
					}
					else if ( sFileExt.equals("mpa") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mpe") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mpeg") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mpf") ) {
						type = "application/vnd.ms-mediapackage";
					}
					else if ( sFileExt.equals("mpg") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mpp") ) {
						type = "application/vnd.ms-project";
					}
					else if ( sFileExt.equals("mpv2") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mqv") ) {
						type = "video/quicktime";
					}
					else if ( sFileExt.equals("ms") ) {
						type = "application/x-troff-ms";
					}
					else if ( sFileExt.equals("msi") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("mso") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("mts") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("mtx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("mvb") ) {
						type = "application/x-msmediaview";
					}
					else if ( sFileExt.equals("mvc") ) {
						type = "application/x-miva-compiled";
					}
					else if ( sFileExt.equals("mxp") ) {
						type = "application/x-mmxp";
					}
					else if ( sFileExt.equals("nc") ) {
						type = "application/x-netcdf";
					}
					else if ( sFileExt.equals("nsc") ) {
						type = "video/x-ms-asf";
					}
					else if ( sFileExt.equals("nws") ) {
						type = "message/rfc822";
					}
					else if ( sFileExt.equals("ocx") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("oda") ) {
						type = "application/oda";
					}
					else if ( sFileExt.equals("odc") ) {
						type = "text/x-ms-odc";
					}
					else if ( sFileExt.equals("odh") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("odl") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("odp") ) {
						type = "application/vnd.oasis.opendocument.presentation";
					}
					else if ( sFileExt.equals("ods") ) {
						type = "application/oleobject";
					}
					else if ( sFileExt.equals("odt") ) {
						type = "application/vnd.oasis.opendocument.text";
					}
					else if ( sFileExt.equals("one") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onea") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onepkg") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onetmp") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onetoc") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onetoc2") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("orderedtest") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("osdx") ) {
						type = "application/opensearchdescription+xml";
					}
					else if ( sFileExt.equals("p10") ) {
						type = "application/pkcs10";
					}
					else if ( sFileExt.equals("p12") ) {
						type = "application/x-pkcs12";
					}
					else if ( sFileExt.equals("p7b") ) {
						type = "application/x-pkcs7-certificates";
					}
					else if ( sFileExt.equals("p7c") ) {
						type = "application/pkcs7-mime";
					}
					else if ( sFileExt.equals("p7m") ) {
						type = "application/pkcs7-mime";
					}
					else if ( sFileExt.equals("p7r") ) {
						type = "application/x-pkcs7-certreqresp";
					}
					else if ( sFileExt.equals("p7s") ) {
						type = "application/pkcs7-signature";
					}
					else if ( sFileExt.equals("pbm") ) {
						type = "image/x-portable-bitmap";
					}
					else if ( sFileExt.equals("pcast") ) {
						type = "application/x-podcast";
					}
					else if ( sFileExt.equals("pct") ) {
						type = "image/pict";
					}
					else if ( sFileExt.equals("pcx") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pcz") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pdf") ) {
						type = "application/pdf";
					}
					else if ( sFileExt.equals("pfb") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pfm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pfx") ) {
						type = "application/x-pkcs12";
					}
					else if ( sFileExt.equals("pgm") ) {
						type = "image/x-portable-graymap";
					}
					else if ( sFileExt.equals("pic") ) {
						type = "image/pict";
					}
					else if ( sFileExt.equals("pict") ) {
						type = "image/pict";
					}
					else if ( sFileExt.equals("pkgdef") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("pkgundef") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("pko") ) {
						type = "application/vnd.ms-pki.pko";
					}
					else if ( sFileExt.equals("pls") ) {
						type = "audio/scpls";
					}
					else if ( sFileExt.equals("pma") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("pmc") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("pml") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("pmr") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("pmw") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("png") ) {
						type = "image/png";
					}
					else if ( sFileExt.equals("pnm") ) {
						type = "image/x-portable-anymap";
					}
					else if ( sFileExt.equals("pnt") ) {
						type = "image/x-macpaint";
					}
					else if ( sFileExt.equals("pntg") ) {
						type = "image/x-macpaint";
					}
					else if ( sFileExt.equals("pnz") ) {
						type = "image/png";
					}
					else if ( sFileExt.equals("pot") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("potm") ) {
						type = "application/vnd.ms-powerpoint.template.macroEnabled.12";
					}
					else if ( sFileExt.equals("potx") ) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.template";
					}
					else if ( sFileExt.equals("ppa") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("ppam") ) {
						type = "application/vnd.ms-powerpoint.addin.macroEnabled.12";
					}
					else if ( sFileExt.equals("ppm") ) {
						type = "image/x-portable-pixmap";
					}
					else if ( sFileExt.equals("pps") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("ppsm") ) {
						type = "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
					}
					else if ( sFileExt.equals("ppsx") ) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
					}
					else if ( sFileExt.equals("ppt") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("pptm") ) {
						type = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
					}
					else if ( sFileExt.equals("pptx") ) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					}
					else if ( sFileExt.equals("prf") ) {
						type = "application/pics-rules";
					}
					else if ( sFileExt.equals("prm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("prx") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("ps") ) {
						type = "application/postscript";
					}
					else if ( sFileExt.equals("psc1") ) {
						type = "application/PowerShell";
					}
					else if ( sFileExt.equals("psd") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("psess") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("psm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("psp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pub") ) {
						type = "application/x-mspublisher";
					}
					else if ( sFileExt.equals("pwz") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("qht") ) {
						type = "text/x-html-insertion";
					}
					else if ( sFileExt.equals("qhtm") ) {
						type = "text/x-html-insertion";
					}
					else if ( sFileExt.equals("qt") ) {
						type = "video/quicktime";
					}
					else if ( sFileExt.equals("qti") ) {
						type = "image/x-quicktime";
					}
					else if ( sFileExt.equals("qtif") ) {
						type = "image/x-quicktime";
					}
					else if ( sFileExt.equals("qtl") ) {
						type = "application/x-quicktimeplayer";
					}
					else if ( sFileExt.equals("qxd") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("ra") ) {
						type = "audio/x-pn-realaudio";
					}
					else if ( sFileExt.equals("ram") ) {
						type = "audio/x-pn-realaudio";
					}
					else if ( sFileExt.equals("rar") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("ras") ) {
						type = "image/x-cmu-raster";
					}
					else if ( sFileExt.equals("rat") ) {
						type = "application/rat-file";
					}
					else if ( sFileExt.equals("rc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("rc2") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("rct") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("rdlc") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("resx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("rf") ) {
						type = "image/vnd.rn-realflash";
					}
					else if ( sFileExt.equals("rgb") ) {
						type = "image/x-rgb";
					}
					else if ( sFileExt.equals("rgs") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("rm") ) {
						type = "application/vnd.rn-realmedia";
					}
					else if ( sFileExt.equals("rmi") ) {
						type = "audio/mid";
					}
					else if ( sFileExt.equals("rmp") ) {
						type = "application/vnd.rn-rn_music_package";
					}
					else if ( sFileExt.equals("roff") ) {
						type = "application/x-troff";
					}
					else if ( sFileExt.equals("rpm") ) {
						type = "audio/x-pn-realaudio-plugin";
					}
					else if ( sFileExt.equals("rqy") ) {
						type = "text/x-ms-rqy";
					}
					else if ( sFileExt.equals("rtf") ) {
						type = "application/rtf";
					}
					else if ( sFileExt.equals("rtx") ) {
						type = "text/richtext";
					}
					else if ( sFileExt.equals("ruleset") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("s") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("safariextz") ) {
						type = "application/x-safari-safariextz";
					}
					else if ( sFileExt.equals("scd") ) {
						type = "application/x-msschedule";
					}
					else if ( sFileExt.equals("sct") ) {
						type = "text/scriptlet";
					}
					else if ( sFileExt.equals("sd2") ) {
						type = "audio/x-sd2";
					}
					else if ( sFileExt.equals("sdp") ) {
						type = "application/sdp";
					}
					else if ( sFileExt.equals("sea") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("searchConnector-ms") ) {
						type = "application/windows-search-connector+xml";
					}
					else if ( sFileExt.equals("setpay") ) {
						type = "application/set-payment-initiation";
					}
					else if ( sFileExt.equals("setreg") ) {
						type = "application/set-registration-initiation";
					}
					else if ( sFileExt.equals("settings") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("sgimb") ) {
						type = "application/x-sgimb";
					}
					else if ( sFileExt.equals("sgml") ) {
						type = "text/sgml";
					}
					else if ( sFileExt.equals("sh") ) {
						type = "application/x-sh";
					}
					else if ( sFileExt.equals("shar") ) {
						type = "application/x-shar";
					}
					else if ( sFileExt.equals("shtml") ) {
						type = "text/html";
					}
					else if ( sFileExt.equals("sit") ) {
						type = "application/x-stuffit";
					}
					else if ( sFileExt.equals("sitemap") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("skin") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("sldm") ) {
						type = "application/vnd.ms-powerpoint.slide.macroEnabled.12";
					}
					else if ( sFileExt.equals("sldx") ) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.slide";
					}
					else if ( sFileExt.equals("slk") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("sln") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("slupkg-ms") ) {
						type = "application/x-ms-license";
					}
					else if ( sFileExt.equals("smd") ) {
						type = "audio/x-smd";
					}
					else if ( sFileExt.equals("smi") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("smx") ) {
						type = "audio/x-smd";
					}
					else if ( sFileExt.equals("smz") ) {
						type = "audio/x-smd";
					}
					else if ( sFileExt.equals("snd") ) {
						type = "audio/basic";
					}
					else if ( sFileExt.equals("snippet") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("snp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("sol") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("sor") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("spc") ) {
						type = "application/x-pkcs7-certificates";
					}
					else if ( sFileExt.equals("spl") ) {
						type = "application/futuresplash";
					}
					else if ( sFileExt.equals("src") ) {
						type = "application/x-wais-source";
					}
					else if ( sFileExt.equals("srf") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("SSISDeploymentManifest") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("ssm") ) {
						type = "application/streamingmedia";
					}
					else if ( sFileExt.equals("sst") ) {
						type = "application/vnd.ms-pki.certstore";
					}
					else if ( sFileExt.equals("stl") ) {
						type = "application/vnd.ms-pki.stl";
					}
					else if ( sFileExt.equals("sv4cpio") ) {
						type = "application/x-sv4cpio";
					}
					else if ( sFileExt.equals("sv4crc") ) {
						type = "application/x-sv4crc";
					}
					else if ( sFileExt.equals("svc") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("swf") ) {
						type = "application/x-shockwave-flash";
					}
					else if ( sFileExt.equals("t") ) {
						type = "application/x-troff";
					}
					else if ( sFileExt.equals("tar") ) {
						type = "application/x-tar";
					}
					else if ( sFileExt.equals("tcl") ) {
						type = "application/x-tcl";
					}
					else if ( sFileExt.equals("testrunconfig") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("testsettings") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("tex") ) {
						type = "application/x-tex";
					}
					else if ( sFileExt.equals("texi") ) {
						type = "application/x-texinfo";
					}
					else if ( sFileExt.equals("texinfo") ) {
						type = "application/x-texinfo";
					}
					else if ( sFileExt.equals("tgz") ) {
						type = "application/x-compressed";
					}
					else if ( sFileExt.equals("thmx") ) {
						type = "application/vnd.ms-officetheme";
					}
					else if ( sFileExt.equals("thn") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("tif") ) {
						type = "image/tiff";
					}
					else if ( sFileExt.equals("tiff") ) {
						type = "image/tiff";
					}
					else if ( sFileExt.equals("tlh") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("tli") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("toc") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("tr") ) {
						type = "application/x-troff";
					}
					else if ( sFileExt.equals("trm") ) {
						type = "application/x-msterminal";
					}
					else if ( sFileExt.equals("trx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("ts") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("tsv") ) {
						type = "text/tab-separated-values";
					}
					else if ( sFileExt.equals("ttf") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("tts") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("txt") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("u32") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("uls") ) {
						type = "text/iuls";
					}
					else if ( sFileExt.equals("user") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ustar") ) {
						type = "application/x-ustar";
					}
					else if ( sFileExt.equals("vb") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vbdproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vbk") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("vbproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vbs") ) {
						type = "text/vbscript";
					}
					else if ( sFileExt.equals("vcf") ) {
						type = "text/x-vcard";
					}
					else if ( sFileExt.equals("vcproj") ) {
						type = "Application/xml";
					}
					else if ( sFileExt.equals("vcs") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vcxproj") ) {
						type = "Application/xml";
					}
					else if ( sFileExt.equals("vddproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vdp") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vdproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vdx") ) {
						type = "application/vnd.ms-visio.viewer";
					}
					else if ( sFileExt.equals("vml") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vscontent") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("vsct") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vsd") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vsi") ) {
						type = "application/ms-vsi";
					}
					else if ( sFileExt.equals("vsix") ) {
						type = "application/vsix";
					}
					else if ( sFileExt.equals("vsixlangpack") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vsixmanifest") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vsmdi") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("vspscc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vss") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vsscc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vssettings") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vssscc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vst") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vstemplate") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vsto") ) {
						type = "application/x-ms-vsto";
					}
					else if ( sFileExt.equals("vsw") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vsx") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vtx") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("wav") ) {
						type = "audio/wav";
					}
					else if ( sFileExt.equals("wave") ) {
						type = "audio/wav";
					}
					else if ( sFileExt.equals("wax") ) {
						type = "audio/x-ms-wax";
					}
					else if ( sFileExt.equals("wbk") ) {
						type = "application/msword";
					}
					else if ( sFileExt.equals("wbmp") ) {
						type = "image/vnd.wap.wbmp";
					}
					else if ( sFileExt.equals("wcm") ) {
						type = "application/vnd.ms-works";
					}
					else if ( sFileExt.equals("wdb") ) {
						type = "application/vnd.ms-works";
					}
					else if ( sFileExt.equals("wdp") ) {
						type = "image/vnd.ms-photo";
					}
					else if ( sFileExt.equals("webarchive") ) {
						type = "application/x-safari-webarchive";
					}
					else if ( sFileExt.equals("webtest") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("wiq") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("wiz") ) {
						type = "application/msword";
					}
					else if ( sFileExt.equals("wks") ) {
						type = "application/vnd.ms-works";
					}
					else if ( sFileExt.equals("WLMP") ) {
						type = "application/wlmoviemaker";
					}
					else if ( sFileExt.equals("wlpginstall") ) {
						type = "application/x-wlpg-detect";
					}
					else if ( sFileExt.equals("wlpginstall3") ) {
						type = "application/x-wlpg3-detect";
					}
					else if ( sFileExt.equals("wm") ) {
						type = "video/x-ms-wm";
					}
					else if ( sFileExt.equals("wma") ) {
						type = "audio/x-ms-wma";
					}
					else if ( sFileExt.equals("wmd") ) {
						type = "application/x-ms-wmd";
					}
					else if ( sFileExt.equals("wmf") ) {
						type = "application/x-msmetafile";
					}
					else if ( sFileExt.equals("wml") ) {
						type = "text/vnd.wap.wml";
					}
					else if ( sFileExt.equals("wmlc") ) {
						type = "application/vnd.wap.wmlc";
					}
					else if ( sFileExt.equals("wmls") ) {
						type = "text/vnd.wap.wmlscript";
					}
					else if ( sFileExt.equals("wmlsc") ) {
						type = "application/vnd.wap.wmlscriptc";
					}
					else if ( sFileExt.equals("wmp") ) {
						type = "video/x-ms-wmp";
					}
					else if ( sFileExt.equals("wmv") ) {
						type = "video/x-ms-wmv";
					}
					else if ( sFileExt.equals("wmx") ) {
						type = "video/x-ms-wmx";
					}
					else if ( sFileExt.equals("wmz") ) {
						type = "application/x-ms-wmz";
					}
					else if ( sFileExt.equals("wpl") ) {
						type = "application/vnd.ms-wpl";
					}
					else if ( sFileExt.equals("wps") ) {
						type = "application/vnd.ms-works";
					}
					else if ( sFileExt.equals("wri") ) {
						type = "application/x-mswrite";
					}
					else if ( sFileExt.equals("wrl") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("wrz") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("wsc") ) {
						type = "text/scriptlet";
					}
					else if ( sFileExt.equals("wsdl") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("wvx") ) {
						type = "video/x-ms-wvx";
					}
					else if ( sFileExt.equals("x") ) {
						type = "application/directx";
					}
					else if ( sFileExt.equals("xaf") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("xaml") ) {
						type = "application/xaml+xml";
					}
					else if ( sFileExt.equals("xap") ) {
						type = "application/x-silverlight-app";
					}
					else if ( sFileExt.equals("xbap") ) {
						type = "application/x-ms-xbap";
					}
					else if ( sFileExt.equals("xbm") ) {
						type = "image/x-xbitmap";
					}
					else if ( sFileExt.equals("xdr") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("xht") ) {
						type = "application/xhtml+xml";
					}
					else if ( sFileExt.equals("xhtml") ) {
						type = "application/xhtml+xml";
					}
					else if ( sFileExt.equals("xla") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xlam") ) {
						type = "application/vnd.ms-excel.addin.macroEnabled.12";
					}
					else if ( sFileExt.equals("xlc") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xld") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xlk") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xll") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xlm") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xls") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xlsb") ) {
						type = "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
					}
					else if ( sFileExt.equals("xlsm") ) {
						type = "application/vnd.ms-excel.sheet.macroEnabled.12";
					}
					else if ( sFileExt.equals("xlsx") ) {
						type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					}
					else if ( sFileExt.equals("xlt") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xltm") ) {
						type = "application/vnd.ms-excel.template.macroEnabled.12";
					}
					else if ( sFileExt.equals("xltx") ) {
						type = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
					}
					else if ( sFileExt.equals("xlw") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xml") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xmta") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("xof") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("XOML") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("xpm") ) {
						type = "image/x-xpixmap";
					}
					else if ( sFileExt.equals("xps") ) {
						type = "application/vnd.ms-xpsdocument";
					}
					else if ( sFileExt.equals("xrm-ms") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xsc") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("xsd") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xsf") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xsl") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xslt") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xsn") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("xss") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("xtp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("xwd") ) {
						type = "image/x-xwindowdump";
					}
					else if ( sFileExt.equals("z") ) {
						type = "application/x-compress";
					}
					else if ( sFileExt.equals("zip") ) {
						type = "application/x-zip-compressed";
					}
					else {
						type = "application/octet-stream";
					}
				}
			}
		} catch (Exception e2) {
		}

		return type;

	}

}
