package Galvilio.Dext5.Common;

// An error that an event listener sets to stop the upload or download: answered as error|code|message.
public class Dext5CustomError
{
	/**
	 * This code is used when only a message is given.
	 */
	private String errorCode = "900";
	private String errorMessage = "";

	/**
	 * Keeps the default code 900.
	 */
	public Dext5CustomError(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public Dext5CustomError(String errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
