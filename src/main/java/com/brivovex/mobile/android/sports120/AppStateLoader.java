/*
 * Loads a single on/off application state flag in the background and caches the last result across
 * loader restarts. loadInBackground fetches the "state" document and reduces the value under
 * stateKey to a Boolean wrapped in an AsyncResult, with any failure stored as its exception
 * instead of being thrown. deliverResult and onCanceled receive raw Objects from the untyped
 * AsyncTaskLoader and cast them back to AsyncResult<Boolean>. The cached lastResult lets
 * onStartLoading hand back the previous answer at once and fetch again only when content changed
 * or nothing is cached; onReset cancels any load and clears the cache.
 */
package com.brivovex.mobile.android.sports120;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import org.json.JSONObject;

public class AppStateLoader extends AsyncTaskLoader {

    /**
     * Log tag used by every debug and error line in this loader.
     */
    static final String TAG= "AppStateLoader";
    /**
     * Returned by getId as well, so callers using the loader manager should register it under this
     * same id.
     */
    public static final int LOADER_ID = 9;
    public static final String STATE_ON = "on";
    public static final String STATE_OFF = "off";
    private AsyncResult<Boolean> lastResult;

    /**
     * Key read from the state JSON, taken from the AppStateTag string resource in both
     * constructors.
     */
    public final String stateKey;

    @SuppressWarnings("unchecked")
    @Override
    public void deliverResult(Object data) {
        deliverAppState((AsyncResult<Boolean>)data);
    }

    @Override
    public Object loadInBackground() {
        return loadAppState();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCanceled(Object data) {
        cancelResult((AsyncResult<Boolean>)data);
    }

    public AppStateLoader(Context context) {
        super(context);
        stateKey=Sports120Application.getInstance().getString(R.string.AppStateTag);
        LogHelper.debug(TAG, "App State loader constructor...");
    }

    public AppStateLoader(Context context, Bundle args) {
        super(context);
        stateKey=Sports120Application.getInstance().getString(R.string.AppStateTag);
        LogHelper.debug(TAG, "App State loader constructor...with params");
    }


    @Override
    public int getId() {
        return LOADER_ID;
    }

    public AsyncResult<Boolean> loadAppState() {
        LogHelper.debug(TAG, "load in background...");

        AsyncResult<Boolean> appStateResult = new AsyncResult<>();

        try {
            JSONObject AppStateJSON = (JSONObject) DataRequestBuilder.build("state")
                    .execute();

            // A missing key falls back to "off", so the flag is false unless the server says
            // otherwise.
            String state = AppStateJSON.optString(stateKey, STATE_OFF);
            // Case is ignored, so "ON" or "On" give true; any other value, such as "yes", gives
            // false.
            if (STATE_ON.equalsIgnoreCase(state)) {
                appStateResult.setData(true);
            }  else {
                appStateResult.setData(false);
            }
        } catch (Exception e) {
            LogHelper.error(TAG, "Failed to fetch app state", e);
            appStateResult.setException(e);
        }
        return appStateResult;
    }

    public void deliverAppState(AsyncResult<Boolean> data) {
        LogHelper.debug(TAG, "delivery...");

        // After a reset the result is dropped and the cache cleared; while stopped but not reset
        // the result is neither cached nor delivered.
        if (isReset()) {
            LogHelper.debug(TAG, "isReset...");

            lastResult = null;
        } else if (isStarted()) {
            LogHelper.debug(TAG, "isStarted...");
            // Cached so the next onStartLoading can deliver it without a new request.
            lastResult = data;
            super.deliverResult(data);
        }
    }

    public void cancelResult(AsyncResult<Boolean> data) {
        // currently do not need to release data.
    }

    @Override
    protected void onReset() {
        super.onReset();

        // should stop loading
        onStopLoading();

        // Clearing the cache makes the next start force a fresh load.
        lastResult = null;

    }

    @Override
    protected void onStartLoading() {
        // Hands back the cached state first so the caller gets an answer before any new request.
        if (lastResult != null) {
            deliverAppState(lastResult);
        }

        // Reloads when content was marked changed or when there is nothing cached yet.
        if (takeContentChanged() || lastResult == null) {
            forceLoad();
        }
    }


    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
