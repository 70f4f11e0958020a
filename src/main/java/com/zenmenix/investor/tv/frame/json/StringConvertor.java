/*
 * Passes the field text through unchanged; fieldFormat is ignored.
 */
package com.zenmenix.investor.tv.frame.json;

/**
 * 将待转换类型转换为字符串对象
 */
public class StringConvertor implements ValueConvertor
{
    public Object convert(String fieldValue, String fieldFormat)
    {
        return fieldValue;
    }

}
