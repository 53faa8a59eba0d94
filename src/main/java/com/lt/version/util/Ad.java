/*
 * Serializable bean describing one downloadable app entry: title, description, picture and
 * download addresses, file name, size and status values. Every accessor reads or writes its field
 * directly, with no validation or conversion, so values come through exactly as set, nulls
 * included.
 */
package com.lt.version.util;

import java.io.Serializable;

public class Ad implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable only while the field layout is compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String needJoyCoin;
	private int appStatus;
	private int ident;
	private String title;
	private String desc;
	private String detail; // 版本
	private String picAddr;
	private String downloadAddress;
	private String appIdent;
	private String fileName;
	/**
	 * Kept as text, so no numeric size is parsed or checked here.
	 */
	private String size;

	public String getNeedJoyCoin() {
		return needJoyCoin;
	}

	public void setNeedJoyCoin(String needJoyCoin) {
		this.needJoyCoin = needJoyCoin;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public int getIdent() {
		return ident;
	}

	public void setIdent(int ident) {
		this.ident = ident;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The version accessors read and write the field named detail; there is no field called
	 * version.
	 */
	public String getVersion() {
		return detail;
	}

	public void setVersion(String detail) {
		this.detail = detail;
	}

	public String getPicAddr() {
		return picAddr;
	}

	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}

	public String getDownloadAddress() {
		return downloadAddress;
	}

	public void setDownloadAddress(String downloadAddress) {
		this.downloadAddress = downloadAddress;
	}

	public String getAppIdent() {
		return appIdent;
	}

	public void setAppIdent(String appIdent) {
		this.appIdent = appIdent;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
