/*
 * Shares content to WeChat in three ways. shareToWxFriend sends a file through an explicit
 * ACTION_SEND intent to a component in the com.tencent.mm package. shareFileToWxFriend builds a
 * file message for a caller-supplied IWXAPI. shareText creates and registers its own API with
 * APP_ID to send a fixed text. inputStreamToByte reads a whole file into memory for the file
 * message and returns null on any error, which makes shareFileToWxFriend return without sending.
 */
package com.briverix.reading.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class WXShareUtil {
	
	/**
	 * Used both to create and to register the API in shareText.
	 */
	private static final String APP_ID = "YOUR_WX_APP_ID";//微信开放平台的AppID
	
	public static void shareToWxFriend(Activity act, File imagePath) {
		
		try {
			Intent wechatIntent = new Intent();
			ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
			wechatIntent.setComponent(comp);
			wechatIntent.setAction(Intent.ACTION_SEND);
			wechatIntent.setType("file/*");
			wechatIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
			// Any exception, including the ActivityNotFoundException thrown when that component is
			// absent, is reported with a toast instead of propagating.
			act.startActivity(wechatIntent);
		} catch(Exception e) {
			Toast.makeText(act.getApplicationContext(), "没有安装微信",Toast.LENGTH_SHORT).show();
			return;
		}
		
	}
	

	public static void shareFileToWxFriend(IWXAPI api, File filePath) {
		// 初始化一个WXFileObject对象,填写文件的本地地址
		WXFileObject file = new WXFileObject();
		file.fileData = inputStreamToByte(filePath.getPath());
		// A read failure stops here; an empty file gives a zero-length array and is still sent.
		if (file.fileData == null) {
			return;
		}
		file.filePath = filePath.getPath();

		// 用WXFileObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(file);
		msg.title = "title";

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Sends to a chat session.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		api.sendReq(req);

	}
	
	/**
	 * 分享文本内容
	 *
	 */
	public static void shareText(Context context) {
		boolean result = false;
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
		
		//初始化WXTextObject对象
		
		WXTextObject textObj = new WXTextObject();
		textObj.text = "微信文本分享测试";
		
		//用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		
		msg.title = "Will be ignored";
		msg.description = "微信文本分享测试";
		
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;  //微信好友
		//调用api接口发送数据到微信
		result = api.sendReq(req);
		System.out.println("shareText-----" + result);
		
	}
	
    public static byte[] inputStreamToByte(String filePath) {  
    	byte data[] = null;  
        try {  
             InputStream in = new FileInputStream(filePath);  
             ByteArrayOutputStream bops = new ByteArrayOutputStream();  
             // Reads one byte per call until read returns -1 at the end of the file.
             for (int ch; (ch = in.read()) != -1;) {  
                bops.write(ch);  
             }  
             data = bops.toByteArray();
             bops.close();  
             in.close();
        } catch (Exception e) {  
            e.printStackTrace(); 
            // Any failure, such as a missing file, returns null instead of partial data.
            return null;
       }   
       return data;  
   }  


}
