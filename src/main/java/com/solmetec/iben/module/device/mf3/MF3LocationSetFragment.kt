/*
 * Shows the watch's last known position on an AMap map and lets the user set how often it reports
 * its location, then passes that interval to MF3NetworkService.setLocationInterval. The values
 * come from the hosting UserWatchInfoActivity's mf3Setting. initialize fills the label, ruler and
 * switch from it, and bindEvent sends every edit into intervalSecond. Save sends intervalSecond,
 * or 0 when the switch is off. The map view's lifecycle is forwarded by hand, with onCreate in
 * onLazyInitView and resume, pause and destroy in the matching fragment callbacks.
 */
package com.solmetec.iben.module.device.mf3

import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.ListDialogFragment
import com.solmetec.iben.module.device.UserWatchInfoActivity
import com.solmetec.iben.network.execute
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import com.solmetec.iben.view.RulerView
import kotlinx.android.synthetic.main.fragment_mf3_location_set.*

class MF3LocationSetFragment : CommonFragment() {

    // The cast runs on first use, so the fragment must be hosted by UserWatchInfoActivity or that
    // access throws ClassCastException.
    private val watchActivity by lazy { supportActivity as UserWatchInfoActivity }

    private lateinit var aMap: AMap
    private var circle: Circle? = null
    private var tMarker: Marker? = null

    // Interval in seconds that save sends. The ruler (minutes × 60) and the list dialog (3600 or
    // 7200) both write it, so whichever changed last wins.
    private var intervalSecond = 0

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // The map view has to get onCreate with the saved state before mapView.map is used.
        mapView.onCreate(savedInstanceState)
        super.onLazyInitView(savedInstanceState)
    }

    override fun initialize() {
        setAppBarTitle(R.string.locate_setting)

        aMap = mapView.map

        val location = watchActivity.mf3Setting?.location ?: 0
        intervalSecond = location
        // Any stored value other than 3600 or 7200 is shown as one hour, including 0 or a missing
        // setting. For example, 1800 leaves the label at one hour and intervalSecond at 3600.
        if (intervalSecond != 3600 && intervalSecond != 7200) {
            intervalSecond = 3600
        }
        if (intervalSecond == 3600) {
            locationInterval.setText(R.string.one_hour)
        }
        if (intervalSecond == 7200) {
            locationInterval.setText(R.string.two_hour)
        }
        // The ruler works in minutes; out-of-range values fall back to 30
        val minuteValue = location / 60
        // This uses the raw stored value, not intervalSecond. For example, 1800 gives 30 minutes
        // and is kept, and 0 gives 0, which becomes null and then shows 30.
        val minute: Int? = if (minuteValue < 15 || minuteValue > 480) null else minuteValue
        intervalRulerView.setValue(15f, 480f, (minute ?: 30).toFloat(), 15f, 4)
        this.minute.text = (minute ?: 30).toString()

        // The switch is on only when the stored interval is greater than zero.
        locationSwitch.isChecked = (watchActivity.mf3Setting?.location ?: 0) > 0

        // Applies the initial enabled state directly instead of relying on the switch listener.
        setFunctionState(locationSwitch.isChecked)
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        locationSwitch.setOnCheckedChangeListener { _, isChecked ->
            setFunctionState(isChecked)
        }

        intervalRulerView.setOnValueChangedListener {
            this.minute.text = it.toInt().toString()
            // A ruler value of 45 minutes sets intervalSecond to 2700.
            intervalSecond = it.toInt() * 60
        }
        locateIntervalLayout.setOnClickListener {
            val list = mutableListOf(R.string.one_hour, R.string.two_hour)
            val fragment = ListDialogFragment(
                list,
                {
                    locationInterval.setText(list[it])
                    // Index 0 is one hour (3600 s), and any other index is two hours (7200 s).
                    this.intervalSecond = if (it == 0) 3600 else 7200
                },
                { forString(it) }
            )
            fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            fragment.show(parentFragmentManager, javaClass.simpleName)
        }


        saveSetting.setOnClickListener {
            rxLifeScope.execute(
                {
                    // With the switch off, 0 is sent in place of any chosen interval.
                    val locate = if (locationSwitch.isChecked) intervalSecond else 0
                    val isSuccess = MF3NetworkService.setLocationInterval(locate)
                    if (isSuccess == false) {
                        showErrorToast(R.string.operate_failure)
                    } else {
                        showSuccessToast(R.string.save_successful)
                        // After a successful save the fragment pops itself off the stack.
                        pop()
                    }
                },
                null,
                { showProgressDialog(R.string.loading) },
                { dismissProgressDialog() }
            )
        }

    }

    override fun doExtra() {
        // With no setting or no coordinate, the map is left without a marker.
        val lat = watchActivity.mf3Setting?.lat ?: return
        val lon = watchActivity.mf3Setting?.lon ?: return
        // A position is drawn only when both latitude and longitude are greater than zero.
        if (lat > 0.0 && lon > 0.0) {
            initMap(lat, lon)
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_mf3_location_set
    }

    // Disabled rows are also drawn at half opacity so the state is visible.
    private fun setFunctionState(isEnable: Boolean) {
        remindIntervalLayout.isEnabled = isEnable
        remindIntervalLayout.alpha = if (isEnable) 1f else 0.5f
        intervalRulerView.isEnabled = isEnable
        locateIntervalLayout.isEnabled = isEnable
        locateIntervalLayout.alpha = if (isEnable) 1f else 0.5f
    }


    private fun initMap(lat: Double, lon: Double) {
        val position = LatLng(lat, lon)
        aMap.moveCamera(CameraUpdateFactory.newLatLng(position))
        // Zoom is applied as a second camera update after centering on the position.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f))
        aMap.uiSettings.isScrollGesturesEnabled = true
        aMap.uiSettings.isZoomGesturesEnabled = true
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false

        // An anchor of 0.5, 0.5 centers the icon on the position.
        tMarker = aMap.addMarker(
            MarkerOptions().anchor(0.5f, 0.5f).position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_real_location_point))
        )

        // A borderless filled circle with a 150 m radius is drawn around the position.
        circle = aMap.addCircle(
            CircleOptions().center(position).fillColor(Color.parseColor("#4803A9F4"))
                .strokeWidth(0f).radius(150.0)
        )

    }

    override fun onResume() {
        mapView.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The map view is destroyed together with the fragment's view.
        mapView.onDestroy()
        super.onDestroyView()
    }

}
