package com.peltalor.stas;

/**
 * This class will hold function metadata of a given feature. Please look at the
 * {@link LicencedFunctions} for more metadata
 * 
 * 
 * 
 */
public class ClientFunction
{

	private int functionId;
	private boolean licensed;
	private boolean licenceOk;

	public enum LicencedFunctions
	{

		/**
		 * These IDs are the numbers expected in the "FnId" field. The 1000 range is a separate
		 * group from 1 to 6.
		 */
		BROKERINTERVENTION(1), CHARTING(2), EXCELINTEGRATION(3), OPTIONS(4), PRISM(5), BROKERDESKFIELDS(
				6),

		BUYINGPOWER(1000), ORM(1001), DOM(1002), POSTTRADEAMEND(1003), COREINACTIVEORDERS(
				1004),

		;
		private int functionId;

		private LicencedFunctions(int functionId)
		{
			this.functionId = functionId;
		}

		public int getFunctionId()
		{
			return functionId;
		}

	}

	public ClientFunction(IndexedConnection sub)
	{
		StasMessage message = sub.getConnection();
		setFunctionId(message.getField("FnId"));
		setLicensed(message.getField("IsLic"));
		setLicenceOk(message.getField("LicOK"));
	}

	public boolean isLicensed()
	{
		return licensed;
	}

	public boolean isLicenceOk()
	{
		return licenceOk;
	}

	public int getFunctionId()
	{
		return functionId;
	}

	public void setFunctionId(String value)
	{
		try
		{
			// A missing or non-numeric "FnId" gives -1, including null, because Integer.parseInt
			// throws NumberFormatException for null.
			functionId = Integer.parseInt(value);
		} catch (NumberFormatException e)
		{
			functionId = -1;
		}
	}

	public void setLicensed(String value)
	{
		licensed = parseFlag(value);
	}

	public void setLicenceOk(String value)
	{
		licenceOk = parseFlag(value);
	}

	private boolean parseFlag(String value)
	{
		// Only "Y" counts as true, ignoring case and surrounding spaces. Null or any other value
		// is false.
		return value != null && value.trim().equalsIgnoreCase("Y");
	}

	/**
	 * Evaluates if the user has allowed to get this server feature.
	 * 
	 * @return true if allowed for accessing server feature and false only if
	 *         the feature is licensed and licence is not OK
	 * 
	 */
	public boolean isAllowed()
	{
		// Equivalent to !licensed || licenceOk. An unlicensed function is always allowed.
		return !isLicensed() || (isLicensed() && isLicenceOk()) ? true : false;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ClientFunction function = (ClientFunction) o;

        if (functionId != function.functionId) return false;
        if (licenceOk != function.licenceOk) return false;
        if (licensed != function.licensed) return false;

        return true;
	}

    private static final int HASH_CONSTANT = 31;

	@Override
	public int hashCode()
	{
        int result = functionId;
        result = HASH_CONSTANT * result + (licensed ? 1 : 0);
        result = HASH_CONSTANT * result + (licenceOk ? 1 : 0);
		return result;
	}

}
