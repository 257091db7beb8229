package com.galrodex.thirdPlatform;

/** @category 登录接口
 * 	@category 登录选择界面按钮的回调
 */
public interface DodYSDKCallback {
	
	/** @category 微信登录 */
	void dodWXLogin();
	
	/** @category QQ登录 */
	void dodQQLogin();
}
