/*
 * Base activity that refuses search requests by reporting them unhandled.
 */
package com.quaravex.camera;

import android.app.Activity;

/**
 * Activity可设置无法呼叫SEARCH的CLASS
 */
public class NoSearchActivity  extends Activity {

	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
