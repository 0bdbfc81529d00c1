package com.briverix.reading.util;

/**
 * 打印日志工具类
 */

public class LogUtils {
	/**
	 * Defaults to false, so systemPrint prints nothing until setIsPrintLog(true) is called.
	 */
	private static boolean isPrintLog;

	/**
	 * 判断是否应该打印日志
	 * @return
     */
	private static boolean isPrint(){
		return isPrintLog;
	}

	/**
	 * 设置是否打印日志，默认为false
	 * @param isPrintLog true为打印，false为不打印
     */
	public static void setIsPrintLog(boolean isPrintLog){
		LogUtils.isPrintLog = isPrintLog;
	}

	/**
	 * 打印日志
	 * @param msg 要打印的内容
     */
	public static void systemPrint(String msg){
		if(isPrint()){
			System.out.println(msg);
		}
	}
}
