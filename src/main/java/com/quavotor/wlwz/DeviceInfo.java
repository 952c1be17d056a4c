/*
 * Plain data holder that getMobileInfo fills with device, screen and CPU details before
 * serializing it.
 */
package com.quavotor.wlwz;

public class DeviceInfo {
	public String MobileBrand;//手机品牌
	public String MobileModel;//手机型号
	public String OSVesion;//Android 系统版本
	public String UUID;//IMEI
	public String CpuType;//cpu型号
	public String CpuFrequency;//cpu频率
	public float ScreenDpi;
	public float ScreenW;//手机宽度
	public float ScreenH;//手机高度
	
}
