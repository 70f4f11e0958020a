package com.zenmenix.investor.tv.parser;

import com.zenmenix.investor.tv.frame.json.JSONConvertor;
import com.zenmenix.investor.tv.model.ForecastInfo;

import java.util.List;

/**
 * 解盘接口数据解析类
 * 
 */
public class ForecastParser {

	
	// total_forecasts总解盘数
		public static int parseTotalForecasts(String json) {
			// 解析json数据
			
			return JSONConvertor.convert(json);
		}
		
		// forecasts播出信息数据

		public static List<ForecastInfo> parseForecastList(String json) {

			// 解析json数据
			return JSONConvertor.convert(ForecastInfo.class, json);
		}
		
	

}
