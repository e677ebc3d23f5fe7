/*
 * Builds a new circular fence over the host FenceSettingActivity. A map tap sets center and
 * redraws the circle at the typed radius; the save button checks the name, point and radius before
 * posting them with the activity's userId. On success it reloads the activity's list and pops
 * itself. The activity's progress dialog wraps the request. The map is set up only through
 * initMapWithPermissionCheck, and a rationale or a denial shows the location toast instead.
 */
package com.solmetec.iben.module.fence

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.solmetec.iben.R
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import me.yokeyword.fragmentation.SupportFragment
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/**
 * A new geofence: its centre tapped on the map, its name and radius typed; saved for the fence screen's user.
 */
class FenceCreateFragment : SupportFragment() {
    /**
     * Lazy cast: the fragment must sit in a FenceSettingActivity, or its first use throws
     * ClassCastException.
     */
    private val fenceActivity by lazy { requireActivity() as FenceSettingActivity }
    /**
     * Null until the first map tap; saveFence refuses to post while it is null.
     */
    private var center: LatLng? = null
    /**
     * The circle drawn for the last tap, kept so the next tap can remove it and only one circle
     * shows.
     */
    private var circle: Circle? = null

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_fence_create, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Popping returns to the list because FenceSettingActivity added this fragment with
        // addToBackStack.
        view.findViewById<View>(R.id.appBarLeftButton).setOnClickListener { parentFragmentManager.popBackStack() }
        view.findViewById<View>(R.id.saveFence).setOnClickListener { saveFence() }
        initMapWithPermissionCheck()
    }

    /**
     * The radius is read when the tap happens, so editing the field later does not resize the
     * circle already drawn; saveFence reads the field again.
     */
    fun initMap() {
        val map = requireView().findViewById<MapView>(R.id.mapView).map
        map.moveCamera(CameraUpdateFactory.zoomTo(15f))
        map.setOnMapClickListener {
            center = it
            circle?.remove()
            // With the radius field empty or not a number, radius() gives 0 and the circle marks
            // only the point.
            circle = map.addCircle(CircleOptions().center(it).radius(radius().toDouble()).fillColor(Color.parseColor("#4803A9F4")).strokeWidth(2f))
        }
    }

    fun onShowRationale() = showCenterToast(R.string.desc_per_request_location)

    fun onPermissionDenied() = showCenterToast(R.string.desc_per_request_location)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results to the two-argument onRequestPermissionsResult, the counterpart
        // of initMapWithPermissionCheck.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * "120" gives 120, while "12.5" and "" give 0; "-5" gives -5, which saveFence rejects.
     */
    private fun radius() = requireView().findViewById<EditText>(R.id.radiusInput).text.toString().toIntOrNull() ?: 0

    /**
     * The name is trimmed, so a name of spaces only counts as empty. The checks run in order, so a
     * missing name is reported before a missing point or radius.
     */
    private fun saveFence() {
        val name = requireView().findViewById<EditText>(R.id.fenceName).text.toString().trim()
        val point = center
        when {
            name.isEmpty() -> return showCenterToast(R.string.plz_input_fence_name)
            // A zero or negative radius fails here with the same tip as an untapped map.
            point == null || radius() <= 0 -> return showCenterToast(R.string.fence_tip)
        }
        // point!! cannot fail, because the when returned unless point was set, and point is a
        // local copy that later taps cannot change.
        rxLifeScope.execute({
            postRequest(
                Api.Device.F_SET_FENCE,
                hashMapOf("uid" to fenceActivity.userId, "name" to name, "lat" to point!!.latitude, "lon" to point.longitude, "radius" to radius()),
                false, false, CacheMode.ONLY_NETWORK
            ).toParser(object : ResultBodyParser<Any>() {}).await()
            // Runs only after the post succeeds. The list reloads before the pop, so the new fence
            // shows once this screen closes; a failure in either step shows the failure toast and
            // leaves the screen open.
            showSuccessToast(R.string.save_successful)
            fenceActivity.loadFences()
            parentFragmentManager.popBackStack()
        }, { showErrorToast(R.string.operate_failure) }, { fenceActivity.showProgressDialog(R.string.operating) }, { fenceActivity.dismissProgressDialog() })
    }
}
