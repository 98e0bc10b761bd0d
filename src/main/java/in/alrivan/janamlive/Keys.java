/*
 * Short key names shared by the update JSON and the preference entries, plus two sentinel strings
 * that mark a missing value and a failed request.
 */
package in.alrivan.janamlive;

public class Keys
{
	public final static String APP_VERSION 		= "v";
	public final static String VERSON_NAME 		= "v_n";
	public final static String UPDATE_LEVEL 	= "ut_l";
	public final static String UPDATE_DETAILS 	= "ut_dt";

	public static String NULL				= "~null~";
	public final static String EXCEPTION 	= "~EXCEPTION~";
}
