/*
 * Declares one callback, onJsFunctionCalled, that receives a string tag.
 */
package com.briverix.reading.x5webView;

/** 自定义的接口
 * 
 */
public interface WebViewJavaScriptFunction {
	
	public void onJsFunctionCalled(String tag);

}
