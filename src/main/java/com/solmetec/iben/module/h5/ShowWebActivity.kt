/*
 * Hosts either a web page or a rich-text body under a title bar. Every way of opening it goes
 * through the companion launchers, which pack an operation code, the content and a title-bar style
 * into intent extras under operateAction and arg1 to arg6. On creation the lazy fields read those
 * extras back, setViewLayout picks a layout from the bar style, and initialize passes the content
 * to ShowWebFragment and sets up the bar buttons. bindEvent wires the share and speaker buttons;
 * both pull query values out of the loaded URL with getUrlParams and then call the backend.
 * onWebViewScroll switches the transparent bar between see-through and solid.
 */
package com.solmetec.iben.module.h5

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.SharePanelDialogFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.checkMemberEquity
import com.solmetec.iben.network.HttpKit
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.BaiduSpeaker
import com.solmetec.iben.tools.changeTimeToStamp
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.transparentStatusBar
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class ShowWebActivity : CommonActivity() {

    /**
     * These launchers write the extras keys that the lazy fields below read back, so the two sides
     * must use the same keys.
     */
    companion object {
        /**
         * Operation codes sent as operateAction and passed unchanged to ShowWebFragment, which
         * decides how arg1 is loaded.
         */
        const val OPERATE_LOAD_URL: Int = 0
        const val OPERATE_LOAD_RICH_CONTENT: Int = 1
        const val OPERATE_POST_URL: Int = 2

        /**
         * Title-bar styles sent as arg3. EXPAND, TRANSPARENT and VOICE_SHARE each have their own
         * layout. NORMAL, SHARE and any unknown value share the normal layout, and SHARE differs
         * from NORMAL only by showing the share button.
         */
        const val TITLE_BAR_NORMAL: Int = 0
        const val TITLE_BAR_EXPAND: Int = 1
        const val TITLE_BAR_TRANSPARENT: Int = 2
        const val TITLE_BAR_SHARE: Int = 3
        const val TITLE_BAR_VOICE_SHARE: Int = 4

        /**
         * General-purpose launcher. The title is nullable and is read back with orEmpty, so a null
         * title gives an empty bar title.
         */
        fun loadUrl(context: Context, url: String, title: String? = "", barStyle: Int = TITLE_BAR_NORMAL, enablePullToRefresh: Boolean = false) {
            // An empty url starts nothing and gives the caller no signal.
            if (url.isEmpty()) {
                return
            }

            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            intent.putExtra("arg1", url)
            intent.putExtra("arg2", title)
            intent.putExtra("arg3", barStyle)
            intent.putExtra("arg6", enablePullToRefresh)
            context.startActivity(intent)
        }

        /**
         * Sends the body itself in arg1 rather than a URL. No arg3 or arg6 is written, so the bar
         * falls back to TITLE_BAR_NORMAL and pull-to-refresh stays off.
         */
        fun loadRichText(context: Context, richTextContent: String, title: String? = "") {
            if (richTextContent.isEmpty()) {
                return
            }

            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_RICH_CONTENT)
            intent.putExtra("arg1", richTextContent)
            intent.putExtra("arg2", title)
            context.startActivity(intent)
        }

        /**
         * 打开 发现 主页
         */
        fun showDiscoverHome(context: Context) {
            // Writes the same extras that loadUrl would, with pull-to-refresh turned on, but
            // builds the intent directly.
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/health/wiki/index")
            intent.putExtra("arg2", forString(R.string.discover_tab))
            intent.putExtra("arg3", TITLE_BAR_NORMAL)
            intent.putExtra("arg6", true)
            context.startActivity(intent)
        }

        /**
         * 打开健康月报
         *
         * @param uId 需要查看月报的用户编号
         */
        fun showHealthMonthlyReport(context: Context, date: String, uId: String) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            // date and uId are inserted without encoding, so they must already be URL-safe.
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/healthReport/index?date=${date}&uid=${uId}")
            intent.putExtra("arg2", "")
            intent.putExtra("arg3", TITLE_BAR_NORMAL)
            context.startActivity(intent)
        }

        /**
         * 打开健康知识详情
         *
         * @param duid 需要查看的文章编号
         */
        fun showArticleByDuid(context: Context, duid: String) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/health/wiki/detail?duid=${duid}")
            intent.putExtra("arg2", forString(R.string.article_detail))
            intent.putExtra("arg3", TITLE_BAR_NORMAL)
            context.startActivity(intent)
        }

        fun showEvaluationDetail(context: Context, pid: Long) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            // The family member comes from the family id selected at launch time, not from a
            // parameter.
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/questionnaire/detail?pid=${pid}&familyUserId=${UserConfigMMKV.selectedFamilyId}")
            intent.putExtra("arg2", "")
            intent.putExtra("arg3", TITLE_BAR_NORMAL)
            context.startActivity(intent)
        }

        fun showEvaluationResult(context: Context, pid: Long, title: String) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            // The title is percent-encoded because it becomes a query value. Without encoding, an
            // ampersand in the title would split it into a second parameter.
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/questionnaireResult/questionnaireResult?questionnairePid=${pid}&title=${Uri.encode(title)}")

            intent.putExtra("arg2", "")
            intent.putExtra("arg3", TITLE_BAR_NORMAL)
            context.startActivity(intent)
        }

        fun showHealthPortrait(context: Context, pageType: Int, date: String = "", familyUserId: String) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/report/daily?pageType=${pageType}&date=${date}&familyUserId=${familyUserId}")
            // pageType 1 titles the page as the health portrait; any other value, such as 0,
            // titles it as the daily report. The VOICE_SHARE style turns on both the share and
            // speaker buttons, and their handlers later read familyUserId and date back out of
            // this URL.
            intent.putExtra("arg2", forString(if (pageType == 1) R.string.health_portrait else R.string.health_daily_report))
            intent.putExtra("arg3", TITLE_BAR_VOICE_SHARE)
            context.startActivity(intent)
        }

        fun showHealthChamberlain(context: Context) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            // Both this launcher and showFamilyHealth take familyUserId from the logged-in user's
            // uid, not from the selected family member.
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/doctor/index?familyUserId=${UserConfigMMKV.user?.uid}")
            intent.putExtra("arg2", forString(R.string.doctor_detail_info))
            context.startActivity(intent)
        }

        fun showFamilyHealth(context: Context) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/family/report?familyUserId=${UserConfigMMKV.user?.uid}")
            intent.putExtra("arg2", forString(R.string.family_report))
            context.startActivity(intent)
        }

        fun showOneKeyCheck(context: Context) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/medicalReport/index")
            intent.putExtra("arg2", forString(R.string.one_key_check))
            context.startActivity(intent)
        }

        fun showUseMedAlert(context: Context) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/medicationReminder/index")
            intent.putExtra("arg2", forString(R.string.remind_take_medicine))
            context.startActivity(intent)
        }

        fun showHelpCenter(context: Context) {
            val intent = Intent(context, ShowWebActivity::class.java)
            intent.putExtra("operateAction", OPERATE_LOAD_URL)
            intent.putExtra("arg1", "https://m.sample-portal.example/#/pages/system/help/index")
            intent.putExtra("arg2", forString(R.string.help_center))
            context.startActivity(intent)
        }

        /**
         * Goes through loadUrl, so the page language follows HttpKit's current language at the
         * moment of the call.
         */
        fun showUserProtocol(context: Context) {
            loadUrl(context, "https://m.sample-portal.example/#/pages/privacyAgreement/privacyAgreement?type=1&duid=14fb6a0743334a491230c8b00b034c87&lang=${HttpKit.getCurrentLanguage()}", forString(R.string.service_protocol))
        }

        fun showPrivacyStatement(context: Context) {
            loadUrl(context, "https://m.sample-portal.example/#/pages/privacyAgreement/privacyAgreement?type=2&duid=14fb6a0743334a491230c8b00b034c87&lang=${HttpKit.getCurrentLanguage()}", forString(R.string.privacy_policy))
        }

        fun showOnlineService(context: Context) {
            val uId: String? = UserConfigMMKV.user?.uid
            val imId: Long? = UserConfigMMKV.user?.imId
            val country: String = HttpKit.getCurrentCountry()
            val lang: String = HttpKit.getCurrentLanguage()
            val token: String? = UserConfigMMKV.user?.token

            // Only uid and token are required. If either is missing nothing opens, while imId,
            // country and lang are inserted as they are.
            if (uId == null || token == null) {
                return
            }

            loadUrl(context, "https://dl.sample-portal.example/#/intelligent/index_new?uid=${uId}&imId=${imId}&country=${country}&deviceFlag=e&lang=${lang}&appId=YOUR_APP_ID&appSecret=YOUR_APP_SECRET&token=${token}", forString(R.string.online_service))
        }

        fun showHealthSteward(context: Context, doctorUid: String?, doctorImId: Long?) {
            val sendUid: String? = UserConfigMMKV.selectedFamilyId
            val imId: Long? = UserConfigMMKV.user?.imId
            val token: String? = UserConfigMMKV.user?.token


            // Only the token is checked; sendUid, imId and the doctor values are inserted as they
            // are.
            if (token == null) {
                return
            }

            loadUrl(context, "https://medical.sample-portal.example/#/pages/message/chat_new?sendUid=${sendUid}&imId=${imId}&doctorImId=${doctorImId}&receiverUid=${doctorUid}&token=${token}", forString(R.string.health_steward))
        }

        fun showHowToFindImei(context: Context) {
            loadUrl(context, "https://m.sample-portal.example/#/pages/device/guide", forString(R.string.device_bind_guide))
        }

        fun showReportSample(context: Context) {
            loadUrl(context, "https://m.sample-portal.example/#/pages/sampleReport/index", forString(R.string.report_sample))
        }
    }

    /**
     * Each extra is read once, on first use, from the intent that started the activity. The
     * defaults apply when a launcher did not write the key.
     */
    private val action by lazy { intent.getIntExtra("operateAction", OPERATE_LOAD_URL) }
    private val loadContent by lazy { intent.getStringExtra("arg1") }
    private val pageTitle by lazy { intent.getStringExtra("arg2") }
    private val titleBarStyle by lazy { intent.getIntExtra("arg3", TITLE_BAR_NORMAL) }
    /**
     * None of the launchers above write arg4 or arg5, so when opened through them extraContent is
     * null and shouldOverrideUrl is false.
     */
    private val extraContent by lazy { intent.getStringExtra("arg4") }
    private val shouldOverrideUrl by lazy { intent.getBooleanExtra("arg5", false) }
    private val enableRefresh by lazy { intent.getBooleanExtra("arg6", false) }


    /**
     * The bar views are nullable because a layout variant may lack some of them. Every use goes
     * through ?., so a missing view is simply skipped.
     */
    private var appBar: View? = null
    private var appBarLeftButton: ImageView? = null
    private var appBarRightButton: ImageView? = null
    private var appBarRightButton2: ImageView? = null
    private var appBarTitle: TextView? = null

    /**
     * Records which look the transparent-style bar has now, so onWebViewScroll restyles only when
     * the scroll crosses the threshold, not on every scroll event.
     */
    private var isAppBarTransparent = false


    /**
     * Chooses the content layout from the bar style. For example, TITLE_BAR_SHARE (3) matches no
     * branch and gets the normal layout.
     */
    override fun setViewLayout(): Int {
        return when (titleBarStyle) {
            TITLE_BAR_EXPAND -> R.layout.activity_show_web_view_expand_title_bar
            TITLE_BAR_TRANSPARENT -> R.layout.activity_show_web_view_transparent_title_bar
            TITLE_BAR_VOICE_SHARE -> R.layout.activity_show_web_view_voice_share_title_bar
            else -> R.layout.activity_show_web_view_normal_title_bar
        }
    }

    /**
     * The bar views are looked up here and kept in fields so that bindEvent and onWebViewScroll
     * can reach them.
     */
    override fun initialize() {
        setAppBarTitle(pageTitle.orEmpty())

        appBar = findViewById(R.id.appBar)
        appBarLeftButton = findViewById(R.id.appBarLeftButton)
        appBarRightButton = findViewById(R.id.appBarRightButton)
        appBarRightButton2 = findViewById(R.id.appBarRightButton2)
        appBarTitle = findViewById(R.id.appBarTitle)

        // When the activity is opened by a link whose data carries a url query parameter, that
        // value replaces arg1. An absent or empty parameter keeps the launcher's content.
        val uri = intent.data
        val callBackUrl = uri?.getQueryParameter("url")
        val url = if (callBackUrl.isNullOrEmpty()) loadContent else callBackUrl

        // The fragment receives the resolved url, but the share and speaker handlers keep reading
        // loadContent, the original arg1.
        loadRootFragment(R.id.fragmentContainer, ShowWebFragment.getFragment(action, url, enableRefresh, shouldOverrideUrl, extraContent))

        // The transparent style starts see-through with a white title and back icon. This matches
        // isAppBarTransparent being true, which onWebViewScroll later flips.
        if (titleBarStyle == TITLE_BAR_TRANSPARENT) {
            transparentStatusBar(this, false)
            isAppBarTransparent = true
            appBar?.setBackgroundColor(forColor(R.color.transparent))
            appBarTitle?.setTextColor(forColor(R.color.white))
            appBarLeftButton?.setColorFilter(forColor(R.color.white))
        }

        // The speaker button shows only for VOICE_SHARE, and the share button for SHARE or
        // VOICE_SHARE. Hidden buttons use INVISIBLE, so they still take up their space in the bar.
        appBarRightButton2?.visibility = if (titleBarStyle == TITLE_BAR_VOICE_SHARE) View.VISIBLE else View.INVISIBLE
        appBarRightButton2?.setImageResource(R.drawable.ic_speaker)

        appBarRightButton?.visibility = if (titleBarStyle == TITLE_BAR_SHARE || titleBarStyle == TITLE_BAR_VOICE_SHARE) View.VISIBLE else View.INVISIBLE
        appBarRightButton?.setImageResource(R.drawable.ic_share)
    }

    /**
     * Both button handlers check the bar style again before doing any work, and run their requests
     * in rxLifeScope, which is tied to the activity's lifecycle.
     */
    override fun bindEvent() {
        appBarLeftButton?.setOnClickListener { onBackPressedSupport() }
        appBarRightButton?.setOnClickListener {
            if (titleBarStyle == TITLE_BAR_SHARE || titleBarStyle == TITLE_BAR_VOICE_SHARE) {
                this.rxLifeScope.launch {
                    // Switches the report path to its share form; for example, pages/report/daily
                    // becomes pages/share/report/daily. The query string is left unchanged.
                    val finalUrl = loadContent?.replace("pages/report", "pages/share/report") ?: return@launch
                    val familyUserId = finalUrl.getUrlParams("familyUserId")
                    // The member must be in the cached family list, because its fmNickName goes
                    // into the share title. If it is not found, no panel is shown.
                    val relative = UserConfigMMKV.liveFamilyList.value?.firstOrNull { it.familyUserId == familyUserId } ?: return@launch

                    // Fetches a session id for that member from the network, falling back to a
                    // cached response if the request fails. If the await throws, the panel is not
                    // shown.
                    val sessionId = getRequest("/share/getUserSessionId", hashMapOf("uid" to familyUserId), false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                        .toParser(object : ResultBodyDataParser<String>() {}).await()

                    SharePanelDialogFragment.show(supportFragmentManager) {
                        // The report kind is chosen by the first of daily, weekly or monthly found
                        // anywhere in the URL. A URL matching none of them still gets a share URL,
                        // but no title or description.
                        when {
                            finalUrl.contains("daily") -> {
                                // A missing parameter returns from the whole show block, so
                                // setShareUrl below is skipped as well.
                                val date = finalUrl.getUrlParams("date") ?: return@show
                                // The date is parsed with the yyyy-MM-dd pattern and formatted
                                // again with the localized pattern from resources.
                                val dateStr = TimeKit.toPatternString(changeTimeToStamp(date, "yyyy-MM-dd"), forString(R.string.yyyy_mm_dd))
                                val title = String.format(forString(R.string.share_title_daily_report), relative.fmNickName, dateStr)
                                setShareTitle(title)
                                setShareContent(forString(R.string.share_desc_daily_report))
                            }

                            finalUrl.contains("weekly") -> {
                                val startWeek = finalUrl.getUrlParams("startTime") ?: return@show
                                val startDate = TimeKit.toPatternString(changeTimeToStamp(startWeek, "yyyy-MM-dd"), forString(R.string.yyyy_mm_dd))
                                val endWeek = finalUrl.getUrlParams("endTime") ?: return@show
                                val endDate = TimeKit.toPatternString(changeTimeToStamp(endWeek, "yyyy-MM-dd"), forString(R.string.yyyy_mm_dd))
                                val title = String.format(forString(R.string.share_title_weekly_report), relative.fmNickName, "$startDate - $endDate")
                                setShareTitle(title)
                                setShareContent(forString(R.string.share_desc_weekly_report))
                            }

                            finalUrl.contains("monthly") -> {
                                val date = finalUrl.getUrlParams("date") ?: return@show
                                // Monthly reports carry only a year and month, so both the parse
                                // pattern and the display pattern leave out the day.
                                val dateStr = TimeKit.toPatternString(changeTimeToStamp(date, "yyyy-MM"), forString(R.string.yyyy_mm))
                                val title = String.format(forString(R.string.share_title_monthly_report), relative.fmNickName, dateStr)
                                setShareTitle(title)
                                setShareContent(forString(R.string.share_desc_monthly_report))
                            }
                        }
                        // Appends with an ampersand, which relies on the URL already having a
                        // query string. sessionId is inserted without encoding.
                        setShareUrl("${finalUrl}&sessionId=${sessionId}")
                    }
                }
            }
        }
        // The speaker handler checks membership equity, fetches the speech text for the report
        // shown, and reads it aloud.
        appBarRightButton2?.setOnClickListener {
            if (titleBarStyle == TITLE_BAR_VOICE_SHARE) {
                this.rxLifeScope.launch {
                    // 27 is the member equity id required for the voice report
                    val hasEquity = checkMemberEquity(27L)
                    if (!hasEquity) {
                        return@launch
                    }

                    // Both values come from the original URL, so a page opened without a date
                    // parameter never speaks.
                    val familyUserId = loadContent?.getUrlParams("familyUserId") ?: return@launch
                    val date = loadContent?.getUrlParams("date") ?: return@launch

                    // Uses the same network-first, cache-fallback mode as the share request.
                    val text = getRequest("/share/speech/dailyReport", hashMapOf("uid" to familyUserId, "date" to date), false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                        .toParser(object : ResultBodyDataParser<String>() {}).await()

                    if (text.isEmpty()) {
                        return@launch
                    }

                    // When the report is the user's own, the listener name is the localized word
                    // for me. Otherwise it is the family member's nickName, or an empty string if
                    // the member is not in the cached list.
                    val isMe = familyUserId == UserConfigMMKV.user?.uid
                    val name = if (isMe) forString(R.string.me) else UserConfigMMKV.liveFamilyList.value?.firstOrNull { it.familyUserId == familyUserId }?.nickName ?: ""
                    if (text.isNotEmpty()) {
                        BaiduSpeaker.startSpeak(this@ShowWebActivity, text, name)
                    }
                }
            }
        }
        appBarTitle?.setOnClickListener { onBackPressedSupport() }
    }

    /**
     * Public so that code outside the activity can report the page's vertical scroll position.
     * Only the transparent style reacts to it.
     */
    fun onWebViewScroll(scrollY: Int) {
        if (titleBarStyle == TITLE_BAR_TRANSPARENT) {
            // With the threshold at 200: scrolling from the top to 250 turns the bar solid once,
            // further scrolls past 200 change nothing, and returning to 150 restores the
            // transparent look.
            if (scrollY >= 200) {
                if (isAppBarTransparent) {
                    transparentStatusBar(this, true)
                    appBar?.setBackgroundColor(ResKit.forAttrColor(this, R.attr.windowBg_1))
                    appBarTitle?.setTextColor(ResKit.forAttrColor(this, R.attr.text_1))
                    appBarLeftButton?.clearColorFilter()
                    isAppBarTransparent = false
                }
            } else {
                if (!isAppBarTransparent) {
                    transparentStatusBar(this, false)
                    appBar?.setBackgroundColor(forColor(R.color.transparent))
                    appBarTitle?.setTextColor(forColor(R.color.white))
                    appBarLeftButton?.setColorFilter(forColor(R.color.white))
                    isAppBarTransparent = true
                }
            }
        }
    }

    /**
     * Reads a query value by plain text search. It returns null if the key appears nowhere in the
     * string; otherwise it returns the text after the first key= up to the next ampersand or the
     * end. For example, x?pid=5&uid=7 gives 5 for pid and 7 for uid.
     */
    private fun String.getUrlParams(key: String): String? {
        if (!contains(key)) {
            return null
        }
        // When the key appears but never as key=, substringAfter returns the whole receiver
        // string.
        val subString = substringAfter("$key=")
        return if (subString.contains("&")) {
            subString.substringBefore("&")
        } else {
            subString
        }
    }
}
