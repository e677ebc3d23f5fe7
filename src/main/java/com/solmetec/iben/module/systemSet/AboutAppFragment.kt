/*
 * Shows the about screen: it sets the app bar title, prints the installed version name, and wires
 * taps on the back button, the two document links and the service phone entry. initialize fills in
 * the text and bindEvent attaches the listeners; both read views through requireView, which throws
 * if the fragment's view does not exist yet.
 */
package com.solmetec.iben.module.systemSet

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.jstudio.jkit.PackageKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.tools.forString

class AboutAppFragment : CommonFragment() {

    override fun setViewLayout(): Int {
        return R.layout.fragment_about_app
    }

    override fun initialize() {
        setAppBarTitle(R.string.about_app)
        val versionName = PackageKit.versionName(CommonApp.obtain())
        // substringBefore keeps only the text ahead of the first space, or the whole name if there
        // is none, so "2.0.1 beta" is shown as "V2.0.1".
        requireView().findViewById<TextView>(R.id.appVersion).text =
            "V${versionName?.substringBefore(" ")}"
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.serviceProtocol).setOnClickListener {
            ShowWebActivity.showUserProtocol(supportActivity)
        }
        requireView().findViewById<View>(R.id.privacyPolicy).setOnClickListener {
            ShowWebActivity.showPrivacyStatement(supportActivity)
        }
        requireView().findViewById<View>(R.id.companyPhone).setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:${R.string.service_phone.forString()}")
                )
            )
        }

    }

}
