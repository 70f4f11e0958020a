package com.zenmenix.investor.tv.frame.json;

/**
 * 数值类型转换器接口
 */
public interface ValueConvertor {

    /**
     * 转换
     * 
     * 
     * @param fieldValue ： 字段值
     * @param fieldFormat : 日期格式
     */
    public Object convert(String fieldValue, String fieldFormat);

}
