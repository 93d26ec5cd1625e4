/*
 * Hooks a platform handler needs: setup on an activity, teardown, configuration changes.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.res.Configuration;

public interface PfHandler {

	void init(Activity activity);

	void destroy();

	void onConfigurationChanged(Configuration newConfig);
}
