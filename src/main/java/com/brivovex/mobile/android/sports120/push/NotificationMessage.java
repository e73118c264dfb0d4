/*
 * Pulls a segment id and a message body out of a push Intent's extras; the body comes from the
 * JSON string in the aps extra, at alert.body.
 */
package com.brivovex.mobile.android.sports120.push;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import org.json.JSONObject;

public class NotificationMessage
{
    public static final String SEGMENT_ID_EXTRA = "segment_id";
    public static final String APNS_PAYLOAD_KEY = "apnsPayload";
    public static final String APS_KEY = "aps";
    public static final String ALERT_KEY = "alert";
    public static final String BODY_KEY = "body";

    private static final String TAG = "NotificationMessage";
    private String segmentId;
    private String body;

    /**
     * A missing or malformed aps extra, or a payload with no alert object, lands in the catch and
     * leaves body null. An alert without a body key gives an empty string instead.
     */
    public NotificationMessage(Intent intent)
    {
        String aps = intent.getStringExtra(APS_KEY);
        // Read apart from the JSON, so it keeps its value even when parsing fails, and is null
        // only if the extra is absent.
        this.segmentId = intent.getStringExtra(NotificationMessage.SEGMENT_ID_EXTRA);

        LogHelper.debug(TAG, "aps:" + aps);
        LogHelper.debug(TAG, "segmentId:" + segmentId);

        try {
            JSONObject apsPayload = new JSONObject(aps);
            JSONObject alert = apsPayload.optJSONObject(ALERT_KEY);
            body = alert.optString(BODY_KEY);
        } catch (Exception e) {
        	LogHelper.error(TAG, "no body hiearachy found.. should be aps->alert->body",e);
            body = null;
        }
    }

    public String getSegmentId()
    {
        return segmentId;
    }

    public void setSegmentId(String segmentId)
    {
        this.segmentId = segmentId;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }
}
