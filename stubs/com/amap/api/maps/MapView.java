// Stand-in for AMap's map view (com.amap.api.maps.MapView), whose map engine is native code this host can't
// load: a plain view that draws its map's circles, lines and markers on a blank ground around the camera's
// centre, and reports taps as map clicks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Overlay;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private static final double METRES_PER_DEGREE = 111320.0;
    private final AMap map = new AMap(this::invalidate);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() { return map; }

    /**
     * Does nothing, so the map works even if this is never called. AMap's MapView needs onCreate
     * before its map is usable.
     */
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    /**
     * Only removes the overlays, and the map stays usable afterwards, unlike AMap, whose onDestroy
     * destroys the map.
     */
    public void onDestroy() { map.clear(); }

    public void onSaveInstanceState(Bundle outState) {}

    /** Metres a pixel spans at the camera's zoom, as on a web map. */
    private double metresPerPixel() {
        return 156543.03 * Math.cos(Math.toRadians(map.getTarget().latitude)) / Math.pow(2, map.getZoom())
                / getResources().getDisplayMetrics().density;
    }

    private float x(LatLng p) {
        double dx = (p.longitude - map.getTarget().longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(map.getTarget().latitude));
        return (float) (getWidth() / 2.0 + dx / metresPerPixel());
    }

    private float y(LatLng p) {
        double dy = (p.latitude - map.getTarget().latitude) * METRES_PER_DEGREE;
        return (float) (getHeight() / 2.0 - dy / metresPerPixel());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that ends counts as a map click, even after a drag, and the camera never
        // moves. AMap's MapView pans and zooms on gestures.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double lat = map.getTarget().latitude - (event.getY() - getHeight() / 2.0) * metresPerPixel() / METRES_PER_DEGREE;
            double lon = map.getTarget().longitude + (event.getX() - getWidth() / 2.0) * metresPerPixel()
                    / (METRES_PER_DEGREE * Math.cos(Math.toRadians(map.getTarget().latitude)));
            map.click(new LatLng(lat, lon));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        List<Overlay> overlays = map.getOverlays();
        for (Overlay o : overlays) {
            if (!(o instanceof Circle)) continue;
            Circle c = (Circle) o;
            if (c.getCenter() == null) continue;
            float r = (float) (c.getRadius() / metresPerPixel());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.getFillColor());
            canvas.drawCircle(x(c.getCenter()), y(c.getCenter()), r, paint);
            if (c.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(c.getStrokeWidth());
                paint.setColor(c.getStrokeColor());
                canvas.drawCircle(x(c.getCenter()), y(c.getCenter()), r, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Overlay o : overlays) {
            if (!(o instanceof Polyline)) continue;
            Polyline l = (Polyline) o;
            paint.setColor(l.getColor());
            paint.setStrokeWidth(l.getWidth());
            for (int i = 1; i < l.getPoints().size(); i++) {
                LatLng a = l.getPoints().get(i - 1), b = l.getPoints().get(i);
                canvas.drawLine(x(a), y(a), x(b), y(b), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Overlay o : overlays) {
            if (!(o instanceof Marker)) continue;
            Marker m = (Marker) o;
            if (m.getPosition() == null) continue;
            Bitmap icon = m.getIcon() == null ? null : BitmapFactory.decodeResource(getResources(), m.getIcon().getResId());
            if (icon == null) {
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                canvas.drawCircle(x(m.getPosition()), y(m.getPosition()), 12f, paint);
            } else {
                canvas.drawBitmap(icon, x(m.getPosition()) - icon.getWidth() * m.getAnchorU(),
                        y(m.getPosition()) - icon.getHeight() * m.getAnchorV(), paint);
            }
        }
    }
}
