/*
 * Shows one day's recorded places for a member, as time-stamped rows and as a line with markers on
 * an AMap map. day starts as today. The previous and next buttons move it by one day and reload
 * through getLocationWithPermissionCheck, and a refusal ends in the location_refused tip.
 * getLocation sets the date label and the next button, fetches the places, then rebuilds the list,
 * the map and the tip together.
 */
package com.solmetec.iben.module.home.mine

import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.jstudio.jkit.TimeKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.entity.FootPrint
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import java.util.Calendar
import rxhttp.toParser

/**
 * Where a member ("arg1", else the user) was on a day: the places their watch recorded, in time order, listed and
 * joined on the map. Shown once location may be used.
 */
class MyFootPrintActivity : CommonActivity() {

    /**
     * Null when neither arg1 nor a signed-in user is present.
     */
    private val uid by lazy { intent.getStringExtra("arg1") ?: UserConfigMMKV.user?.uid }

    /**
     * Keeps the time of day from when the screen was created; only its date part goes to the
     * server.
     */
    private val day = Calendar.getInstance()

    private val adapter by lazy { FunctionItemAdapter(this) }

    override fun setViewLayout(): Int = R.layout.activity_my_foot_print

    override fun initialize() {
        setAppBarTitle(R.string.my_foot_print)
        findViewById<RecyclerView>(R.id.footPrintList).adapter = adapter
        findViewById<RecyclerView>(R.id.footPrintList).addPaddingItemDecoration()
        // The map view needs onCreate before its map is used; no saved state is passed in.
        findViewById<MapView>(R.id.mapView).onCreate(null)
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<View>(R.id.previousDate).setOnClickListener {
            // Calendar.add rolls months and years as needed, e.g. from the 1st back to the last
            // day of the previous month.
            day.add(Calendar.DATE, -1)
            getLocationWithPermissionCheck()
        }
        findViewById<View>(R.id.nextDate).setOnClickListener {
            day.add(Calendar.DATE, 1)
            getLocationWithPermissionCheck()
        }
    }

    override fun doExtra() = getLocationWithPermissionCheck()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the grant results to the two-argument handler that the permission check relies on.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /** Loads and lists the day's places. */
    fun getLocation() {
        val date = TimeKit.toPatternString(day, "yyyy-MM-dd")
        findViewById<TextView>(R.id.footPrintDate).text = date
        // day still carries its creation time of day, so when showing yesterday it is before this
        // moment minus one day and next stays on. Once it moves to today the test fails, so the
        // view can't go past today.
        findViewById<View>(R.id.nextDate).isEnabled = day.before(Calendar.getInstance().apply { add(Calendar.DATE, -1) })
        execute(rxLifeScope, {
            val places = getRequest("/geography/location/list", hashMapOf("uid" to uid, "date" to date))
                .toParser(object : ResultBodyArrayParser<FootPrint>() {}).await()
            // Each row shows the text after the first space of time, or "--" when time is null; a
            // time with no space is shown whole.
            adapter.setData(places.map { FunctionItem(0, it.time?.substringAfter(' ') ?: "--", "${it.lat}, ${it.lon}") })
            val map = findViewById<MapView>(R.id.mapView).map
            // Clearing first drops the previous day's line and markers.
            map.clear()
            val line = places.map { LatLng(it.lat, it.lon) }
            if (line.isNotEmpty()) {
                // The line joins the places in the order the server returned them.
                map.addPolyline(PolylineOptions().addAll(line).color(forColor(R.color.theme)).width(6f))
                line.forEach { map.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(it)) }
                // The camera centres on the last place at zoom 15.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(line.last(), 15f))
            }
            // A null tip hides the tip view, so a day with places also clears an earlier empty or
            // refusal message.
            showTip(if (places.isEmpty()) forString(R.string.no_foot_print) else null)
        }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }

    /**
     * Both refusal outcomes show the same tip and load nothing.
     */
    fun onShowRationale() = showTip(forString(R.string.location_refused))

    fun onPermissionDenied() = showTip(forString(R.string.location_refused))

    private fun showTip(tip: String?) {
        findViewById<TextView>(R.id.footPrintTip).run {
            text = tip
            visibility = if (tip == null) View.GONE else View.VISIBLE
        }
    }
}
