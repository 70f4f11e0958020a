/*
 * Reads a string of whole seconds since the epoch and returns the matching java.util.Date,
 * ignoring fieldFormat.
 */
package com.zenmenix.investor.tv.frame.json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将待转换的字符串转换为日期类型的对象
 */
public class DateConvertor implements ValueConvertor
{
    public Object convert(String fieldValue, String fieldFormat)
    {
    	Date date = null;
        try
        {
        	// Seconds become milliseconds, so "5" gives 5000; a non-numeric string throws
        	// NumberFormatException, which is not caught here.
        	long timeL = Long.parseLong(fieldValue)*1000;
        	Date   dt   =   new   Date(timeL);
        	String strDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt);
        	// The value is formatted and re-parsed with the same seconds-precision pattern in the
        	// default time zone; on ParseException the method returns null.
        	date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDateFormat);  
        }
        catch(ParseException pe)
        {
        }
        return date;
    }

}
