package Galvilio.Dext5.Servlet.Multipart;

import java.io.File;

/**
 * Implementations return the File an upload should be written to in place of the original file.
 */
public interface FileRenamePolicy {
 /**
  * Override this method to return a renamed file object.
  */
  public File rename(File originalFile);
}
