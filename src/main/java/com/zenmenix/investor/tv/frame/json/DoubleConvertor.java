/*
 * Parses a string into a Double and falls back to zero when the text is not a number.
 */
package com.zenmenix.investor.tv.frame.json;

/**
 * 将带转换的字符串装换为double类型的对象
 */
public class DoubleConvertor implements ValueConvertor {

    public Object convert(String fieldValue, String fieldFormat) {
    	Object number;
        
        try {
        	number=Double.valueOf(fieldValue);
        }
        catch(NumberFormatException nfe) {
        	// This fallback boxes to Integer 0, not Double, so callers can get either type.
        	number = 0;
        }
        return number;
    }

}
