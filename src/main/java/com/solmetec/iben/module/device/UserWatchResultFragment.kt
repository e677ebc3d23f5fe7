/*
 * Shows a result screen whose title and subtitle come from fragment arguments set by one of four
 * companion factories. initialize copies both strings into the layout. bindEvent sends the app-bar
 * left button and the finish button through onBackPressedSupport. That method reads the optional
 * third argument: only bindFamilySuccess sets it, so that screen pops back while the others finish
 * the host activity.
 */
package com.solmetec.iben.module.device

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.tools.forString
import me.yokeyword.fragmentation.SupportActivity

class UserWatchResultFragment : CommonFragment() {

    companion object {
        fun changeSuccess(): UserWatchResultFragment {
            // Each factory stores a title under arg1 and a subtitle under arg2, calling forString
            // when the factory runs, so the bundle holds finished strings.
            return UserWatchResultFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                    "arg1" to forString(R.string.change_success),
                    "arg2" to forString(R.string.tip_congratulate_change_watch_success)
                )
            }
        }

        fun bindSuccess(): UserWatchResultFragment {
            return UserWatchResultFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                    "arg1" to forString(R.string.bind_success),
                    "arg2" to forString(R.string.tip_congratulate_bind_watch_success)
                )
            }
        }

        fun unbindSuccess(): UserWatchResultFragment {
            return UserWatchResultFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                    "arg1" to forString(R.string.unbind_success),
                    "arg2" to forString(R.string.tip_congratulate_unbind_watch_success)
                )
            }
        }

        fun bindFamilySuccess(): UserWatchResultFragment {
            // Only this factory sets arg3, so only its screen pops instead of finishing the
            // activity.
            return UserWatchResultFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                    "arg1" to forString(R.string.bind_family_success),
                    "arg2" to forString(R.string.tip_congratulate_bind_family_success),
                    "arg3" to 1
                )
            }
        }
    }

    /**
     * This is resolved on first use, which happens only on the finishing branch of
     * onBackPressedSupport.
     */
    private val hostActivity: SupportActivity by lazy { getSupportActivity() }

    /**
     * Missing arguments give an empty title or subtitle rather than null.
     */
    private val title: String by lazy { arguments?.getString("arg1") ?: "" }

    private val subtitle: String by lazy { arguments?.getString("arg2") ?: "" }

    // Non-zero pops back to the previous fragment instead of finishing the activity
    private val backAction: Int by lazy { arguments?.getInt("arg3") ?: 0 }

    override fun setViewLayout() = R.layout.fragment_user_watch_change_success

    override fun initialize() {
        requireView().findViewById<TextView>(R.id.resultTitle).text = title
        requireView().findViewById<TextView>(R.id.resultSubtitle).text = subtitle
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton)
            .setOnClickListener {
                onBackPressedSupport()
            }
        requireView().findViewById<View>(R.id.finish)
            .setOnClickListener {
                onBackPressedSupport()
            }
    }

    override fun onBackPressedSupport(): Boolean {
        // backAction is 0 when arg3 was never set, because getInt returns 0 for an absent key and
        // a null bundle also falls back to 0.
        if (backAction != 0) {
            pop()
        } else {
            hostActivity.finish()
        }
        // Both branches return true, so the back press counts as handled and the default back
        // handling does not also run.
        return true
    }
}
