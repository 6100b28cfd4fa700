// Stand-in for the mPaaS APMap adapter's AdapterAMap: the map's camera, markers and settings.
// AdapterMapView draws them and reports its drags here; the camera listener hears each move.
package com.alipay.mobile.apmap;

import com.alipay.mobile.apmap.model.AdapterCameraPosition;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.apmap.model.AdapterMarkerOptions;
import com.alipay.mobile.apmap.model.AdapterMyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AdapterAMap {
    public interface OnAdapterCameraChangeListener {
        void onCameraChange(AdapterCameraPosition position);

        void onCameraChangeFinish(AdapterCameraPosition position);
    }

    /** The map's switches; the plain map view draws no zoom controls. */
    public static class UiSettings {
        public boolean zoomControlsEnabled = true;

        public void setZoomControlsEnabled(boolean enabled) {
            zoomControlsEnabled = enabled;
        }
    }

    public final List<AdapterMarker> markers = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public AdapterMyLocationStyle myLocationStyle;
    public boolean myLocationEnabled;
    public AdapterCameraPosition camera = new AdapterCameraPosition(new AdapterLatLng(0, 0), 10, 0, 0);
    private OnAdapterCameraChangeListener listener;
    private final AdapterMapView view;

    AdapterAMap(AdapterMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(AdapterMyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnAdapterCameraChangeListener listener) {
        this.listener = listener;
    }

    public AdapterMarker addMarker(AdapterMarkerOptions options) {
        AdapterMarker marker = new AdapterMarker(view, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Jumps there; like a real map, the move is reported finished once the map has settled. */
    public void moveCamera(AdapterCameraPosition position) {
        camera = position;
        view.invalidate();
        view.post(new Runnable() {
            @Override
            public void run() {
                report(true);
            }
        });
    }

    void report(boolean finished) {
        if (listener == null) {
            return;
        }
        if (finished) {
            listener.onCameraChangeFinish(camera);
        } else {
            listener.onCameraChange(camera);
        }
    }
}
