/*
 * Runs the getCities and setLocatedCity bridge actions for an H5 page. getCities opens
 * CitySelectActivity for a result, keeps the calling bridge context in bridge, and answers it once
 * mResultListener receives the chosen City. While a call is pending, locationChangeReceiver
 * forwards location-complete broadcasts to the page as locatedComplete events and records the city
 * id. setLocatedCity accepts only that recorded id and rebroadcasts the located city locally. The
 * first getCities registers the result listener and the receiver; onRelease unregisters them, with
 * isRegistered tracking that state.
 */
package com.mpaas.nebula.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.nebula.view.City;
import com.mpaas.nebula.view.CitySelectActivity;

import java.util.UUID;

/**
 * Handles the getCities and setLocatedCity calls from the H5 page.
 */
public class MPChooseCityPlugin extends H5SimplePlugin {
    /**
     * Action names added to the filter in onPrepare; SET_LOCATED_CITY also serves as an optional
     * boolean parameter of getCities.
     */
    public static final String GET_CITIES = "getCities";
    public static final String SET_LOCATED_CITY = "setLocatedCity";
    public static final String LOCATED_CITY_AD_CODE = "locatedCityAdCode";
    public static final String LOCATED_CITY_ID = "locatedCityId";
    public static final String LOCATED_CITY_NAME = "locatedCityName";
    /**
     * The only action locationChangeReceiver reacts to; it is delivered through
     * LocalBroadcastManager, not system-wide.
     */
    public static final String ACTION_LOCATION_COMPLETE = "com.mpaas.internal.location.complete";

    public static final String TAG = "MPChooseCityPlugin";

    /**
     * True from the first getCities until onRelease; it keeps the listener and the receiver from
     * being registered twice.
     */
    public boolean isRegistered = false;

    /**
     * An eight-character random id, fixed for the life of this plugin instance and passed to the
     * select activity as "serviceId".
     */
    public String serviceId = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Holds the context of the pending getCities call, which a later getCities replaces; it is
     * cleared after a result is delivered and on release.
     */
    public H5BridgeContext bridge;
    /**
     * The id from the latest location-complete broadcast that arrived during a pending call;
     * setLocatedCity rejects any other id.
     */
    public String lastSavedCityId;
    /**
     * The listener never checks requestCode, so any activity result it receives while bridge is
     * set answers the pending call.
     */
    public OnH5ActivityResult mResultListener = new OnH5ActivityResult() {
        @Override
        public void onGetResult(int requestCode, int resultCode, Intent data) {
            if (bridge == null) {
                MPLogger.warn(TAG, "bridge is null.");
                return;
            }
            // Any non-OK result, including RESULT_CANCELED when the user backs out, is reported as
            // UNKNOWN_ERROR with an empty message.
            if (resultCode != Activity.RESULT_OK)
                bridge.sendError(H5Event.Error.UNKNOWN_ERROR.ordinal(), "");
            else {
                // The selected City comes back as a Serializable extra under "data"; coordinates
                // are added only when they are present.
                City city = (City) data.getSerializableExtra("data");
                JSONObject result = new JSONObject();
                result.put("city", city.name);
                result.put("adCode", city.adcode);
                if (city.longitude != null) {
                    result.put("longitude", city.longitude);
                }
                if (city.latitude != null) {
                    result.put("latitude", city.latitude);
                }
                bridge.sendBridgeResult(result);
            }
            // Clearing it means a late result is only logged, and it also stops the receiver from
            // forwarding events to a call that has been answered.
            bridge = null;
        }
    };
    public LocalBroadcastManager broadcastManager;

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        String action = event.getAction();
        if (GET_CITIES.equals(action)) {
            Activity activity = bridgeContext.getActivity();
            if (activity == null) {
                return false;
            }
            // Registration uses the calling activity as context, so it happens here on first use
            // and not in onPrepare.
            if (!isRegistered) {
                H5ActivityResultManager.getInstance().put(mResultListener);
                broadcastManager = LocalBroadcastManager.getInstance(activity);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_LOCATION_COMPLETE);
                broadcastManager.registerReceiver(locationChangeReceiver, filter);
                isRegistered = true;
            }
            // Stored so that both the result listener and the location receiver can reply to this
            // call later.
            bridge = bridgeContext;
            JSONObject params = event.getParam();
            Intent intent = new Intent(activity, CitySelectActivity.class);
            intent.putExtra("serviceId", serviceId);
            // A missing needHotCity shows hot cities; only an explicit false hides them.
            Boolean needHotCity = params.getBoolean("needHotCity");
            intent.putExtra("showHotCities", needHotCity != null ? needHotCity : true);
            // The located-city row depends only on the presence of the key, not on its value.
            intent.putExtra("showLocatedCity", params.containsKey("currentCity"));
            if (params.containsKey("customHotCities"))
                intent.putExtra("hotCities", params.getString("customHotCities"));
            if (params.containsKey("customCities"))
                intent.putExtra("cities", params.getString("customCities"));
            // getBooleanValue turns a null value into false.
            if (params.containsKey(SET_LOCATED_CITY))
                intent.putExtra("setLocatedCity", params.getBooleanValue(SET_LOCATED_CITY));
            // Request code 0 is not used by the listener.
            activity.startActivityForResult(intent, 0);
            return true;
        } else if (SET_LOCATED_CITY.equals(action)) {
            JSONObject params = event.getParam();
            Intent intent = new Intent();
            intent.setAction(CitySelectActivity.ACTION_SET_LOCATED_CITY);
            // Error 12 covers a missing or empty id or name. Error 13 covers an id that differs
            // from lastSavedCityId, including the case where no broadcast has arrived yet and it
            // is still null.
            String locatedCityId = params.getString(LOCATED_CITY_ID);
            String locatedCityName = params.getString(LOCATED_CITY_NAME);
            if (TextUtils.isEmpty(locatedCityId) || TextUtils.isEmpty(locatedCityName)) {
                bridgeContext.sendError(12, "");
                return true;
            }
            if (!locatedCityId.equals(lastSavedCityId)) {
                bridgeContext.sendError(13, "");
                return true;
            }
            intent.putExtra(LOCATED_CITY_ID, locatedCityId);
            intent.putExtra(LOCATED_CITY_NAME, locatedCityName);
            // The ad code is optional and may be put as a null extra.
            intent.putExtra(LOCATED_CITY_AD_CODE, params.getString(LOCATED_CITY_AD_CODE));
            // Uses the event's activity as context, not the activity that was stored during
            // getCities.
            LocalBroadcastManager.getInstance(event.getActivity()).sendBroadcast(intent);
            JSONObject result = new JSONObject();
            // Only the name is echoed back to the page.
            result.put(LOCATED_CITY_NAME, params.getString(LOCATED_CITY_NAME));
            bridgeContext.sendBridgeResult(result);
            return true;
        }
        return false;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction(GET_CITIES);
        filter.addAction(SET_LOCATED_CITY);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        bridge = null;
        // broadcastManager is non-null exactly while isRegistered is true, so skipping this block
        // when unregistered avoids unregistering a receiver that was never added.
        if (isRegistered) {
            H5ActivityResultManager.getInstance().remove(mResultListener);
            broadcastManager.unregisterReceiver(locationChangeReceiver);
            broadcastManager = null;
            isRegistered = false;
        }
    }

    public BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LOCATION_COMPLETE.equals(intent.getAction())) {
                // Broadcasts with no pending call are dropped, and lastSavedCityId is not updated
                // by them.
                if (bridge != null) {
                    JSONObject params = new JSONObject();
                    JSONObject data = new JSONObject();
                    lastSavedCityId = intent.getStringExtra("id");
                    data.put(LOCATED_CITY_ID, lastSavedCityId);
                    // Missing coordinates are sent as 0.
                    data.put("longitude", intent.getDoubleExtra("longitude", 0));
                    data.put("latitude", intent.getDoubleExtra("latitude", 0));
                    params.put("data", data);
                    bridge.sendToWeb("locatedComplete", params, null);
                }
            }
        }
    };


}
