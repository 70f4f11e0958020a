package com.fenlelix.investor.tv.frame.constant;

import android.os.Environment;

/**
 * 文件路径常量
 */
public class CXConstants {

	/**
	 * 语音文件目录，以"/"结尾，文件名直接拼在后面
	 */
	public static final String SOUND_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/investor/sound/";
	/**
	 * 更新包下载目录
	 */
	public static final String DOWNLOAD_APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/investor/download/";

}
