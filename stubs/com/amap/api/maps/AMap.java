// Stand-in for AMap's map SDK (com.amap.api.maps), whose map engine is native code this host can't load: the
// map of a MapView keeps its camera, markers, circles and lines; the view draws them on a blank ground.
package com.amap.api.maps;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Overlay;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public interface OnMapClickListener { void onMapClick(LatLng point); }

    private final Runnable redraw;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private LatLng target = new LatLng(39.909, 116.397);
    private float zoom = 10f;
    private OnMapClickListener onMapClickListener;

    AMap(Runnable redraw) { this.redraw = redraw; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = Math.max(3f, Math.min(20f, update.zoom));
        redraw.run();
    }

    /**
     * Moves the camera at once, unlike AMap, whose animateCamera animates the move over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public LatLng getTarget() { return target; }

    public float getZoom() { return zoom; }

    public Marker addMarker(MarkerOptions options) { return add(new Marker(options, redraw)); }

    public Circle addCircle(CircleOptions options) { return add(new Circle(options, redraw)); }

    public Polyline addPolyline(PolylineOptions options) { return add(new Polyline(options, redraw)); }

    private <T extends Overlay> T add(T overlay) {
        overlays.add(overlay);
        redraw.run();
        return overlay;
    }

    /** The markers, circles and lines on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        overlays.removeIf(Overlay::isRemoved);
        return new ArrayList<>(overlays);
    }

    public void clear() {
        overlays.clear();
        redraw.run();
    }

    public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }

    void click(LatLng point) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }
}
