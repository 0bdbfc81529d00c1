package com.briverix.reading.util;

import android.app.Activity;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

/**
 * One-shot AMap location fixes for a screen: AMapLocation() starts a fix (high accuracy, with
 * the address), the listener gets the result, destroyLocation() stops and frees the client.
 */
public class LocationUtils {
	private Activity activity;
	private AMapLocationListener listener;
	private AMapLocationClient locationClient;

	public LocationUtils(Activity activity, AMapLocationListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** Starts a single location fix; the result goes to the listener. */
	public void AMapLocation() {
		if (locationClient == null) {
			locationClient = new AMapLocationClient(activity.getApplicationContext());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setOnceLocation(true);
			option.setNeedAddress(true);
			option.setHttpTimeOut(30000);
			locationClient.setLocationOption(option);
			locationClient.setLocationListener(listener);
		}
		locationClient.startLocation();
	}

	/** Stops locating and releases the client. */
	public void destroyLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(listener);
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/** A message for the user for an AMapLocation error code. */
	public String errorCodeInfo(int errorCode) {
		switch (errorCode) {
			case 0:
				return "定位成功";
			case 1:
				return "定位参数错误";
			case 2:
				return "定位失败，仅扫描到单个WiFi且没有基站信息，请重试";
			case 3:
				return "定位失败，请检查网络连接";
			case 4:
				return "定位失败，网络连接异常，请检查网络是否通畅";
			case 5:
				return "定位失败，定位结果解析失败，请稍后再试";
			case 6:
				return "定位失败，定位服务返回失败";
			case 7:
				return "定位失败，KEY鉴权失败";
			case 8:
				return "定位失败，系统异常";
			case 9:
				return "定位初始化异常，请重新定位";
			case 10:
				return "定位服务启动失败";
			case 11:
				return "定位失败，基站信息错误，请检查SIM卡";
			case 12:
				return "缺少定位权限，请在设置中开启应用的定位权限";
			case 13:
				return "定位失败，请打开GPS或WiFi后重试";
			case 14:
				return "GPS信号弱，请到开阔的地方重试";
			case 15:
				return "定位位置可能被模拟";
			case 18:
				return "定位失败，请关闭飞行模式并打开WiFi";
			case 19:
				return "定位失败，请插入SIM卡或打开WiFi";
			default:
				return "定位失败";
		}
	}

	/** The distance in metres between two points. */
	public static float calculateLineDistance(DPoint start, DPoint end) {
		return CoordinateConverter.calculateLineDistance(start, end);
	}
}
