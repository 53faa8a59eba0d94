/*
 * Plain holder of a list of image files and a has-image flag, both public for callers to fill.
 */
package com.telrelix.model;

import java.io.File;
import java.util.ArrayList;

/**
 * 一个文件夹及其中的图片文件
 */
public class ImageFileInfo {
	/* 图片文件 */
	public ArrayList<File> imgs = new ArrayList<File>();
	/* 是否为图片 */
	public boolean hasImage = false;

	public ImageFileInfo(File file) {
	}
}
