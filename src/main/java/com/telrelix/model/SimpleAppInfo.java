package com.telrelix.model;

import android.graphics.drawable.Drawable;

/**
 * 应用信息
 */
public class SimpleAppInfo {
	/* 包名 */
	public String pkgName = null;
	/* 应用名称 */
	public String appName = null;
	/* 版本名 */
	public String appVer = null;
	/* 数据大小 */
	public String size = null;
	/* 安装包大小 */
	public String pkgSize = null;
	/* 安装包路径 */
	public String apkPath = null;
	/* 应用图标 */
	public Drawable appIcon = null;
}
