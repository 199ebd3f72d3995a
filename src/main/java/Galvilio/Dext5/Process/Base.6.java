package Galvilio.Dext5.Process;

import Galvilio.Dext5.Process.Common.ResumeDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class Base {

	public static String sUploadServerVersion = "2.7.1192996.1030.06";  //java 버전 정보

	protected String cipherTransformation = "AES/CBC/PKCS5Padding";
	protected String aesEncryptionAlgorithm = "AES";
	protected int iCipherRoanKeySize = 16;
	
	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;
	protected ServletContext application = null;
	
	protected HashMap parameter = null;
	
	protected String sTempPath = "";
	protected boolean bIsDebugMode = false;
	protected boolean bNtlmUse = false;
	protected jcifs.smb.NtlmPasswordAuthentication ntlmAuth = null;
	
	protected int iBufferSize = 8192;
	protected void SendFileToClient( String sContentDispositionType, String sFilePath, String sFileName, String sHeaderFileName, boolean sResumeMode, boolean bUseDownloadServerFileName ) throws Exception {
		
		String fde = request.getHeader("X-Raon-Fde");
		String strGuid = (String) parameter.get("GUID");
		
		if(sContentDispositionType == "attachment" && sResumeMode)
		{
			if( fde != null && fde.equals("securedAes") ){
				String sFileGuid = request.getHeader("X-Raon-Guid");
				getTempFileFolder(sTempPath, sFileGuid);
			}
			ResumeDownloader.DownloadFile(request, response, application, sFilePath, sFileName, sHeaderFileName, sTempPath, sUploadServerVersion, bNtlmUse, ntlmAuth, bIsDebugMode, iBufferSize, bUseDownloadServerFileName, CheckCaller("ieplugin"), strGuid );
			return;
		}

		String strRange = request.getHeader("Range");

		boolean bIsIEPlugin = CheckCaller("ieplugin");

		if( bNtlmUse )
		{
			jcifs.smb.SmbFile file = new jcifs.smb.SmbFile(sFilePath, ntlmAuth);
			jcifs.smb.SmbFileInputStream fis = null;
			try
			{	
				fis = new jcifs.smb.SmbFileInputStream(file);
				response.setContentType("charset=UTF-8");
				response.addHeader( "Content-Disposition", sContentDispositionType + "; filename=\"" + sHeaderFileName + "\";" );
				if(bUseDownloadServerFileName){
					response.addHeader("X-Raon-FName", URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20"));
				}
				String sMimiType = "";

				String sFilePathLower = sFilePath.toLowerCase();
				
				String sFileExt = "";
				if( sFilePathLower.lastIndexOf(".") > -1 ) {
					sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
				}

				if( sFileExt.equals("zip") ) {
					sMimiType = "application/zip";
				} else {
					sMimiType = getMimeType( sFilePath, sFileExt );
				}

				if( sContentDispositionType.equals("inline") && (sMimiType.equals("text/plain") || sMimiType.equals("text/html") ) ) {
					String encoding_type = getEncodingType(sFilePath);

					response.setCharacterEncoding(encoding_type);
					
					ConsoleWrite("DEXT5 Upload - (SendFileToClient)encodingType : " + encoding_type);
				}
				
				ConsoleWrite("DEXT5 Upload - (SendFileToClient)mimiType : " + sMimiType);

				response.setContentType(sMimiType);
				
				long startPosition = 0;
				long endPosition = -1L;
				
		        if(strRange != null && !strRange.equals(""))
		        {
		        	ConsoleWrite("DEXT5 Upload - (SendFileToClient)Range : " + strRange);
		        	
					String[] range = strRange.split("=|-");
					startPosition = Long.parseLong(range[1]);

					if(startPosition < 0 || startPosition >= file.length())
					{
						startPosition = 0;
					}

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)startPosition Before : " + startPosition);
					
					if(range.length == 3)
					{
						endPosition = Long.parseLong(range[2]);
						
						ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition Before: " + endPosition);
						
						if(endPosition <= 0 || endPosition >= file.length())
						{
							if(startPosition == 0)
							{
								endPosition = file.length()-1;
							}
							else
							{
								endPosition = -1L;
							}
						}
						
						ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition After: " + endPosition);
					}
		        }
		        
				ConsoleWrite("DEXT5 Upload - (SendFileToClient)startByte : " + startPosition);
		         
		        if(strRange != null && !strRange.equals("")) {
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				}
		        
		        if(strRange != null && !strRange.equals(""))
		        {
		        	if(endPosition == -1L)
		        	{
		    			response.addHeader("Accept-Ranges", "bytes");
		    			response.addHeader("Content-Range", "bytes " + Long.toString(startPosition) + "-" + Long.toString(file.length()-1) +"/" + Long.toString(file.length()));
		    			
		    			ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Range : bytes " + Long.toString(startPosition) + "-" + Long.toString(file.length()-1) +"/" + Long.toString(file.length()));
		    			
		        	}
		        	else
		        	{
		    			response.addHeader("Accept-Ranges", "bytes");
		    			response.addHeader("Content-Range", "bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) +"/" + Long.toString(file.length()));
		    			
		    			ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Range : bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) +"/" + Long.toString(file.length()));
		    		}
		    	}
	
				long contentLength = 0;
		        if(endPosition == -1L)
		        {
		        	contentLength = file.length() - startPosition;

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)file.length()=" + file.length() + " - startPosition=" + startPosition );
		        }
		        else
		        {
		        	contentLength = endPosition - startPosition + 1;

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition=" + endPosition + " - startPosition=" + startPosition + " + 1");
		        }

		        ConsoleWrite("DEXT5 Upload - (SendFileToClient)contentLength check: " + contentLength );
		        
		        String secret = sUploadServerVersion.substring(0, 11);

				String fdi = request.getHeader("X-Raon-Fdi");
		        if( fdi != null && fdi.equals("hmc-sha256") ) {
		        	BufferedInputStream bin = null;
		        	try {
						Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
						SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
						
						sha256_HMAC.init(secret_key);
						bin = new BufferedInputStream(new jcifs.smb.SmbFileInputStream(file));
	
						int bytesRead = 0;
						byte[] buffer = new byte[iBufferSize];
						while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
							sha256_HMAC.update(buffer, 0, bytesRead);
						}

						StringBuffer hashString = new StringBuffer();
						byte hashByte[] = sha256_HMAC.doFinal();
						for (int i = 0, hashLength = hashByte.length; i < hashLength; i++) {
							hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));
						}
		
						String sHashMac = hashString.toString();
						response.setHeader("X-Raon-Fdi", sHashMac);
		
					} catch(Exception ex) {
						throw new Exception(ex.toString());
					} finally {
						bin.close();
					}
		        }
	
				fis.skip(startPosition);
				
		        if( fde != null && fde.equals("securedAes") ) {
					// bytes added by the block padding of the cipher
					long nPaddLen = iCipherRoanKeySize - file.length() % iCipherRoanKeySize;
					
					response.addHeader("Content-Length", Long.toString(contentLength + nPaddLen));
					response.addHeader("X-Raon-Cl", Long.toString(contentLength + nPaddLen));

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Length : " + Long.toString(contentLength + nPaddLen));
					
					InputStream is = null;
					OutputStream os = null;
					try {
						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
		
						cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
						is = fis;
						os = response.getOutputStream();
		
						int bytesRead = 0;

	                    byte[] buffer = new byte[iBufferSize];
						byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
				        
						if(endPosition > -1L)
						{
							if(contentLength < cipher.getOutputSize(buffer.length))
							{
								cipherBlock = new byte[(int)contentLength];
							}
						}
						
						int cipherBytes = 0;
						int readTotalByte = 0;
	
						while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
							
	                        cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
	                        os.write(cipherBlock, 0, cipherBytes);
	
	                        if(endPosition > -1L)
	                        {
		                        readTotalByte += cipherBytes;

		                        if(readTotalByte == contentLength)
		                        {
			                        cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
		                        	break;
		                        }
		                        else if(contentLength - readTotalByte < iBufferSize)
		                        {
			                        cipherBlock = new byte[(int)(contentLength - readTotalByte)];
		                        }
	                        }
						}
	                    cipherBytes = cipher.doFinal(cipherBlock, 0);
	                    os.write(cipherBlock, 0, cipherBytes);        	                    
						os.flush();
						
	                }
	                finally {
						os.close();
						is.close();
	                }
		        } else {
					response.addHeader("Content-Length", Long.toString(contentLength));
					response.addHeader("X-Raon-Cl", Long.toString(contentLength));

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Length : " + Long.toString(contentLength));
					
		            byte[] bBuffer = new byte[iBufferSize];
		            
			        if(endPosition > -1L)
			        {
			        	if(contentLength < iBufferSize)
			        	{
				            bBuffer = new byte[(int)contentLength];
			        	}
			        }

			        InputStream in = null;
		            OutputStream outs = null;

		            boolean bCatchFlag = false;

	                try {
	                    in = fis;
	                    outs = response.getOutputStream();
	                    int read = 0;
	                    int readTotalByte = 0;
	                    long lDownloadSize = 0L;
	                    
	                    while ((read = in.read(bBuffer)) != -1) {
	                        outs.write(bBuffer, 0, read);
	                        
	                        if(endPosition > -1L)
	                        {
		                        readTotalByte += read;

		                        if(readTotalByte == contentLength)
		                        {
		                        	break;
		                        }
		                        else if(contentLength - readTotalByte < iBufferSize)
		                        {
		                            bBuffer = new byte[(int)(contentLength - readTotalByte)];
		                        }
	                        }
		                        
	            			if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					lDownloadSize += read;
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( application == null ) {
		      							HttpSession session = request.getSession(true);
		      							if( session == null ) {
			    							ConsoleWrite("DEXT5 Upload - (CMD-DownloadStatus)error : Session is null");
				      						new Exception("error : Session is null");
		      							} else {
			      							session.removeAttribute(strGuid);
			      							session.setAttribute(strGuid, file.length() + "|" + lDownloadSize);
		      							}
		      							
		      						} else {
		      							application.setAttribute(strGuid, file.length() + "|" + lDownloadSize);
		      						}
		      					}
	            			}
	                    }
	                } catch(Exception ex){
	                	bCatchFlag = true;
				        	
	           			if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( application == null ) {
		      							HttpSession session = request.getSession(true);
		      							if( session == null ) {
			    							ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
				      						new Exception("error : Session is null");
		      							} else {
			      							session.removeAttribute(strGuid);
			      							session.setAttribute(strGuid, "C|" + file.length());
		      							}
		      						} else {
		      							application.setAttribute(strGuid, "C|" + file.length());
		      						}
		      					}
	            			}
	                } finally {
	                    outs.close();
	                    in.close();

	           			if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
	      					if( strGuid != null && !strGuid.equals("") ) {
	      						if( bCatchFlag == false ) { 
	      							if( application == null ) {
	      								HttpSession session = request.getSession(true);
	      								if( session == null ) {
	    									ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
		      								new Exception("error : Session is null");
	      								} else {
		      								session.removeAttribute(strGuid);
		      								session.setAttribute(strGuid, "E|" + file.length());
	      								}
	      							} else {
	      								application.setAttribute(strGuid, "E|" + file.length());
	      							}
	      						}
	      					}
	            			}
	                }
		        }
			} finally {
				fis.close();
		    }
		}
		else
		{
			File file = new File(sFilePath);
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
				response.setContentType("charset=UTF-8");
				response.addHeader( "Content-Disposition", sContentDispositionType + "; filename=\"" + sHeaderFileName + "\";" );

				if(bUseDownloadServerFileName)
				{
					response.addHeader("X-Raon-FName", URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20"));
				}
				
				String sMimiType = "";

				String sFilePathLower = sFilePath.toLowerCase();
				
				String sFileExt = "";
				if( sFilePathLower.lastIndexOf(".") > -1 ) {
					sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
				}

				if( sFileExt.equals("zip") ) {
					sMimiType = "application/zip";
				} else {
					sMimiType = getMimeType( sFilePath, sFileExt );
				}

				if( sContentDispositionType.equals("inline") && (sMimiType.equals("text/plain") || sMimiType.equals("text/html") ) ) {
					String encoding_type = getEncodingType(sFilePath);
					response.setCharacterEncoding(encoding_type);

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)encodingType : " + encoding_type);
				}
				
				ConsoleWrite("DEXT5 Upload - (SendFileToClient)mimiType : " + sMimiType);

				response.setContentType(sMimiType);
				
		        long startPosition = 0;
		        long endPosition = -1L;

		        if(strRange != null && !strRange.equals(""))
		        {
		        	ConsoleWrite("DEXT5 Upload - (SendFileToClient)Range : " + strRange);
		        	        
					String[] range = strRange.split("=|-");
					startPosition = Long.parseLong(range[1]);
					
					ConsoleWrite("DEXT5 Upload - (SendFileToClient)startPosition Before : " + startPosition);
		        	
					if(startPosition < 0 || startPosition >= file.length())
					{
						startPosition = 0;
					}

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)startPosition After: " + startPosition);
					
					if(range.length == 3)
					{
						endPosition = Long.parseLong(range[2]);
						
						ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition Before: " + endPosition);
						
						if(endPosition <= 0 || endPosition >= file.length())
						{
							if(startPosition == 0)
							{
								endPosition = file.length()-1;
							}
							else
							{
								endPosition = -1L;
							}
						}

						ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition After: " + endPosition);
					}
		        }
		        
				ConsoleWrite("DEXT5 Upload - (SendFileToClient)startPosition : " + startPosition);
		        
		        if(strRange != null && !strRange.equals("")) {
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				}
		        
		        if(strRange != null && !strRange.equals(""))
		        {
		        	if(endPosition == -1L)
		        	{
		    			response.addHeader("Accept-Ranges", "bytes");
		    			response.addHeader("Content-Range", "bytes " + Long.toString(startPosition) + "-" + Long.toString(file.length()-1) +"/" + Long.toString(file.length()));

		    			ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Range : bytes " + Long.toString(startPosition) + "-" + Long.toString(file.length()-1) +"/" + Long.toString(file.length()));
		    			
		        	}
		        	else
		        	{
		    			response.addHeader("Accept-Ranges", "bytes");
		    			response.addHeader("Content-Range", "bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) +"/" + Long.toString(file.length()));
		    			
		    			ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Range : bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) +"/" + Long.toString(file.length()));
		    		}
		    	}

			    long contentLength = 0;
			        if(endPosition == -1L)
			        {
			        	contentLength = file.length() - startPosition;

				        ConsoleWrite("DEXT5 Upload - (SendFileToClient)file.length()=" + file.length() + " - startPosition=" + startPosition );
			        }
			        else
			        {
			        	contentLength = endPosition - startPosition + 1;

				        ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition=" + endPosition + " - startPosition=" + startPosition + " + 1");
			        }

			        ConsoleWrite("DEXT5 Upload - (SendFileToClient)contentLength check: " + contentLength );
			        
		        String secret = sUploadServerVersion.substring(0, 11);

				String fdi = request.getHeader("X-Raon-Fdi");
				if( fdi != null && fdi.equals("hmc-sha256") ) {
					BufferedInputStream bin = null;
		        	try {
						Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
						SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
						
						sha256_HMAC.init(secret_key);
						bin = new BufferedInputStream(new FileInputStream(file));
	
						int bytesRead = 0;
						byte[] buffer = new byte[iBufferSize];
						while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
							sha256_HMAC.update(buffer, 0, bytesRead);
						}
	
						StringBuffer hashString = new StringBuffer();
						byte hashByte[] = sha256_HMAC.doFinal();
						for (int i = 0, hashLength = hashByte.length; i < hashLength; i++) {
							hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));
						}
	
						String sHashMac = hashString.toString();
					
						response.setHeader("X-Raon-Fdi", sHashMac);
	
					} catch(Exception ex) {
						throw new Exception(ex.toString());
					} finally {
						bin.close();
					}
				}

				fis.skip(startPosition);
	
		        if( fde != null && fde.equals("securedAes") ) {
					// bytes added by the block padding of the cipher
					long nPaddLen = iCipherRoanKeySize - file.length() % iCipherRoanKeySize;

					response.addHeader("Content-Length", Long.toString(contentLength + nPaddLen));
					response.addHeader("X-Raon-Cl", Long.toString(contentLength + nPaddLen));
					
					ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Length : " + Long.toString(contentLength + nPaddLen));
					
					InputStream is = null;
					OutputStream os = null;
					try {
						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
		
						cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
						is = fis;
						os = response.getOutputStream();
		
						int bytesRead = 0;
						
						byte[] buffer = new byte[iBufferSize];
						byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
						
						if(endPosition > -1L)
						{
							if(contentLength < cipher.getOutputSize(buffer.length))
							{
								cipherBlock = new byte[(int)contentLength];
							}
						}
					
						int cipherBytes = 0;
						int readTotalByte = 0;
					
						while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
							cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
							os.write(cipherBlock, 0, cipherBytes);
					    
							if(endPosition > -1L)
							{
								readTotalByte += cipherBytes;
							
								if(readTotalByte == contentLength)
								{
									cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
									break;
								}
								else if(contentLength - readTotalByte < iBufferSize)
								{
									cipherBlock = new byte[(int)(contentLength - readTotalByte)];
								}
						     }
						}
						
			            cipherBytes = cipher.doFinal(cipherBlock, 0);
			            os.write(cipherBlock, 0, cipherBytes);                             
						os.flush();
		            }
		            finally {
						os.close();
						is.close();
		            }
		        } else {
					response.addHeader("Content-Length", Long.toString(contentLength));
					response.addHeader("X-Raon-Cl", Long.toString(contentLength));
					
					ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Length : " + Long.toString(contentLength));
					
		            byte[] bBuffer = new byte[iBufferSize];
		            
			        if(endPosition > -1L)
			        {
			        	if(contentLength < iBufferSize)
			        	{
				            bBuffer = new byte[(int)contentLength];
			        	}
			        }

			        InputStream in = null;
		            OutputStream outs = null;
		            
		            boolean bCatchFlag = false;
		            
		            try {
		                in = fis;
		                outs = response.getOutputStream();
		                
		                int read = 0;
		                int readTotalByte = 0;
		                long lDownloadSize = 0L;

		                while ((read = in.read(bBuffer)) != -1) {
		                    outs.write(bBuffer, 0, read);
	                        
	                        if(endPosition > -1L)
	                        {
		                        readTotalByte += read;

		                        if(readTotalByte == contentLength)
		                        {
		                        	break;
		                        }
		                        else if(contentLength - readTotalByte < iBufferSize)
		                        {
		                            bBuffer = new byte[(int)(contentLength - readTotalByte)];
		                        }
	                        }

	            			if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					lDownloadSize += (long)read;
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( application == null ) {
		      							HttpSession session = request.getSession(true);
		      							if( session == null ) {
			    							ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
				      						new Exception("error : Session is null");
		      							} else {
			      							session.removeAttribute(strGuid);
			      							session.setAttribute(strGuid, file.length() + "|" + lDownloadSize);
		      							}
		      						} else {
		      							application.setAttribute(strGuid, file.length() + "|" + lDownloadSize);
		      						}
		      					}
		            		}
		                }
		            } catch(Exception ex) {
		            	bCatchFlag = true;

	            		if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( application == null ) {
		      							HttpSession session = request.getSession(true);
		      							if( session == null ) {
			    							ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
				      						new Exception("error : Session is null");
		      							} else {
			      							session.removeAttribute(strGuid);
			      							session.setAttribute(strGuid, "C|" + file.length());
		      							}
		      						} else {
		      							application.setAttribute(strGuid, "C|" + file.length());
		      						}
		      					}
		            		}
		            } finally {
		                outs.close();
		                in.close();

		                if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( bCatchFlag == false ) { 
		      							if( application == null ) {
		      								HttpSession session = request.getSession(true);
		      								if( session == null ) {
		    									ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
			      								new Exception("error : Session is null");
		      								} else {
		      									session.removeAttribute(strGuid);
		      									session.setAttribute(strGuid, "E|" + file.length());
		      								}
		      							} else {
		      								application.setAttribute(strGuid, "E|" + file.length());
		      							}
		      						}
		      					}
		            		}
		            }
		        }
	        } finally {
	        	fis.close();
	        }
		}
    }//SendFileToClient	
}
