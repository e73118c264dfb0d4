/*
 * Callback base for a request's outcome: subclasses must handle success and error, may override
 * onStart, and can carry a Handler.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data;

import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.Map;

public abstract class OnResponse {
	private SoftReference<Handler> handler;
	private boolean runOnUi = false;
	
	public Handler getHandler() {
		return handler == null ? null : handler.get();
	}

	/**
	 * Setting a handler also turns runOnUi on; it is held softly, so getHandler can return null
	 * once it is collected.
	 */
	public void setHandler(Handler handler) {
		this.handler = new SoftReference<Handler>(handler);
		this.setRunOnUi(true);
	}

	public void setRunOnUi(boolean runOnUi) {
		this.runOnUi = runOnUi;
	}

	public boolean getRunOnUi() {
		return this.runOnUi;
	}
	
	public void onStart() {
	}

	public abstract void onSuccess(Object obj, Map<?,?> params);

	public abstract void onError(Exception error, Map<?,?> params);
}
