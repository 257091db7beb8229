package com.galrodex.thirdPlatform;

import com.galrodex.platform.IThirdPlatform;

/**
 * Creates the channel adapter that PlatformInterface drives; this build's channel is YSDK.
 */
public class ThirdPlatformFactory {
	public static IThirdPlatform create() {
		return new ThirdPlatform();
	}
}
