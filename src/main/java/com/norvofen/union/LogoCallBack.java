package com.norvofen.union;

/**
 * 启动LOGO封面的回调，由Norvofen.startLogo在主线程调用
 */
public interface LogoCallBack {

	/**
	 * 展示封面
	 * @param imgId 封面图片的drawable资源ID
	 * @param bgColor 背景颜色(ARGB)
	 */
	public void showLogo(int imgId, int bgColor);

	/**
	 * 封面结束（或无需展示封面）
	 */
	public void endLogo();
}
