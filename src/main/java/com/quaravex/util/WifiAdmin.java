package com.quaravex.util;

import android.content.Context;

/**
 * The Wi-Fi wrapper that com.quaravex.util.WifiHelper drives; all its work is done by
 * fentavex.android.common.WifiHelper, the same wrapper HomeActivity uses.
 */
public class WifiAdmin extends fentavex.android.common.WifiHelper {
	public WifiAdmin(Context context) {
		super(context);
	}
}
