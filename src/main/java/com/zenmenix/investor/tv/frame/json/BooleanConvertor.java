/*
 * Turns a numeric string into a Boolean; only the integer 1 gives true, so "0" or "2" give false.
 */
package com.zenmenix.investor.tv.frame.json;

/**
 * 将带转换的字符串装换为boolean类型的对象
 */
public class BooleanConvertor implements ValueConvertor {

    public Object convert(String fieldValue, String fieldFormat) {

        // A non-integer string throws NumberFormatException here, and fieldFormat is never read.
        int value = Integer.parseInt(fieldValue);
        if (value == 1) {
            return true;
        } else {
            return false;
        }
    }

}
