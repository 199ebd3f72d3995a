package Galvilio.Dext5.License.Library.General.Security;

import java.util.Date;

/*
 * Stand-in for the maker's licence checker, which is not part of this tree.
 * It has only the members Process/Common/LicenseCheck uses and always refuses:
 * Validate is never "ok", whatever it is given, so initRequest answers "Licensekey is incorrect".
 */
public class AES
{
	public AES()
	{
	}

	public class LicenseAuthorization
	{
		public LicenseAuthorization()
		{
		}

		public LicenseInfo CheckCommonLicense(String productName, String productKey, String licenseKey, String domain)
		{
			return new LicenseInfo();
		}
	}

	public static class LicenseInfo
	{
		public String Validate = "not licensed";
		public String LicenseCheckType = "";
		public String ProductName = "";
		public String InterworkingModule = "";

		private Date expireDate = new Date(0);

		public Date getExpireDate()
		{
			return expireDate;
		}

		public String getCustomName()
		{
			return "";
		}

		public String getSystemName()
		{
			return "";
		}

		public String getDomainList()
		{
			return "";
		}

		public String getUserCount()
		{
			return "";
		}
	}
}
