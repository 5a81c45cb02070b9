/*
 * Checked exception with an optional message; License throws it when a key is malformed.
 */
package com.talretor.onyx.licensing;

public class LicenseException extends Exception
{
	private static final long serialVersionUID = 6058999124763859317L;

	public LicenseException()
	{
		super();
	}
	
	public LicenseException(String msg)
	{
		super(msg);
	}
}
