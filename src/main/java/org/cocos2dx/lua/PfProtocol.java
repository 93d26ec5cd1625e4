/*
 * One entry that takes a script request as parsed JSON.
 */
package org.cocos2dx.lua;

import org.json.JSONObject;

public interface PfProtocol {

	void doSdkReq(JSONObject data);
}
