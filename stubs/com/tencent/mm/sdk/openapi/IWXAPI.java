/* Stand-in for the old WeChat SDK (a share service, not rebuilt): the member this app calls. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
