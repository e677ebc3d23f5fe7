/*
 * Base for the footprint maps. A day cursor starts at today, and the previous and next buttons
 * move it by one day and reload. Each load asks the backend for the viewed user's points on that
 * date. It clears the map, then draws a blue line through the points, a marker on each, and
 * centres on the last one. The MapView's lifecycle is forwarded from the fragment's creation and
 * view teardown.
 */
package com.solmetec.iben.module.device

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.jstudio.jkit.toPatternString
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.FootPrint
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getList
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import java.util.Calendar

/**
 * The places the viewed user's watch recorded on a day, joined by a line on the map; the days are paged.
 */
abstract class WatchFootPrintMapFragment : CommonFragment() {
    private val watchActivity by lazy { supportActivity as UserWatchInfoActivity }
    /**
     * The cursor is shared by the paging buttons and doExtra, and it is changed in place.
     */
    private val day = Calendar.getInstance()
    /**
     * The view is looked up again on each access, so it is only usable while the fragment's view
     * exists.
     */
    private val mapView get() = requireView().findViewById<MapView>(R.id.mapView)

    override fun setViewLayout(): Int = R.layout.fragment_watch_foot_print

    /**
     * The map view gets its onCreate, with the saved state, before the base class's lazy init
     * runs.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        super.onLazyInitView(savedInstanceState)
    }

    override fun initialize() {
        setAppBarTitle(R.string.check_foot_print)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.previousDay).setOnClickListener {
            // The cursor has no limit in either direction, and every step triggers a new load.
            day.add(Calendar.DAY_OF_MONTH, -1)
            doExtra()
        }
        requireView().findViewById<View>(R.id.nextDay).setOnClickListener {
            day.add(Calendar.DAY_OF_MONTH, 1)
            doExtra()
        }
    }

    override fun doExtra() {
        // The same yyyy-MM-dd string is shown in the label and sent as the query date.
        val date = day.toPatternString("yyyy-MM-dd")
        requireView().findViewById<TextView>(R.id.footPrintDate).text = date
        rxLifeScope.execute({
            val points = getList<FootPrint>("/geography/location/list", hashMapOf("uid" to watchActivity.userId, "date" to date)).await()
            val map = mapView.map
            // The map is cleared before the empty check, so a day without points does not keep the
            // previous day's line and markers.
            map.clear()
            if (points.isEmpty()) {
                showCenterToast(R.string.no_foot_print)
                return@execute
            }
            // Points are joined in the order the backend returns them, and the camera goes to the
            // last one at zoom 15.
            val line = points.map { LatLng(it.lat, it.lon) }
            map.addPolyline(PolylineOptions().addAll(line).color(Color.parseColor("#FF1E88E5")).width(6f))
            line.forEach {
                // Every point gets a marker anchored at its centre, so the icon sits on the line.
                map.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(it).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_real_location_point)))
            }
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(line.last(), 15f))
        }, { showErrorToast(R.string.operate_failure) }, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }

    override fun onDestroyView() {
        // The map view is destroyed before the base class tears the view down.
        mapView.onDestroy()
        super.onDestroyView()
    }
}
