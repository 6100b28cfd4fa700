// Stand-in for the mPaaS APMap adapter's map view: a plain view without tiles. It draws the markers
// around the camera (Web Mercator scale, 256 px tiles) and moves the camera when dragged.
package com.alipay.mobile.apmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.mobile.apmap.model.AdapterCameraPosition;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.apmap.model.AdapterMarker;

public class AdapterMapView extends View {
    private static final String CAMERA = "apmap.camera";
    private final AdapterAMap map = new AdapterAMap(this);
    private float lastX;
    private float lastY;
    private boolean dragged;

    public AdapterMapView(Context context) {
        super(context);
    }

    public AdapterAMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedState) {
        double[] camera = savedState == null ? null : savedState.getDoubleArray(CAMERA);
        if (camera != null) {
            map.camera = new AdapterCameraPosition(new AdapterLatLng(camera[0], camera[1]), (float) camera[2], 0, 0);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        AdapterCameraPosition camera = map.camera;
        outState.putDoubleArray(CAMERA, new double[]{camera.target.getLatitude(), camera.target.getLongitude(), camera.zoom});
    }

    // Without tiles there is nothing to load, pause or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Pixels per degree of longitude at the camera's zoom. */
    private double scale() {
        return 256 * Math.pow(2, map.camera.zoom) * getResources().getDisplayMetrics().density / 360;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            // The map has loaded at its camera.
            map.report(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 237, 227));
        AdapterLatLng target = map.camera.target;
        double scale = scale();
        double cos = Math.cos(Math.toRadians(target.getLatitude()));
        for (AdapterMarker marker : map.markers) {
            if (marker.icon == null || marker.getPosition() == null) {
                continue;
            }
            Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.icon.resourceId);
            float x = (float) (getWidth() / 2 + (marker.getPosition().getLongitude() - target.getLongitude()) * scale);
            // Latitude is drawn linearly, scaled by 1/cos of the camera's latitude, which matches
            // Web Mercator only near that latitude; a real map projects every latitude exactly, so
            // markers far from the camera sit elsewhere than they would there.
            float y = (float) (getHeight() / 2 - (marker.getPosition().getLatitude() - target.getLatitude()) * scale / cos);
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                AdapterLatLng target = map.camera.target;
                double scale = scale();
                double cos = Math.cos(Math.toRadians(target.getLatitude()));
                // Only a one-finger drag moves this stub's camera, and the drag resets tilt and
                // bearing to 0, unlike a real map, which also zooms by pinch and keeps tilt and
                // bearing.
                map.camera = new AdapterCameraPosition(new AdapterLatLng(
                        target.getLatitude() + (event.getY() - lastY) * cos / scale,
                        target.getLongitude() - (event.getX() - lastX) / scale), map.camera.zoom, 0, 0);
                dragged = true;
                invalidate();
                map.report(false);
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.report(true);
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
