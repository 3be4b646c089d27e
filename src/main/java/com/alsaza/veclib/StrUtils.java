/*
 * Strips only leading and trailing spaces, carriage returns, newlines and tabs.
 */
package com.alsaza.veclib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtils {
	public static String StrTrim(String str)
	{
		Pattern p = Pattern.compile("^[ \r\n\t]*|[ \r\n\t]*$");
		Matcher m = p.matcher(str);
		return m.replaceAll("");    	       
	}

}
