/*
 * Shows the detail screen for one ECG measurement, whose record id arrives as the "arg1" extra.
 * Every onResume calls loadEcg, which fetches the record, fills the header text, waveform and
 * index list through setData, then runs getAnalyseContent before switching loadService to its
 * success state. getAnalyseContent decides from a membership check whether to fetch and show the
 * analysis text or show a blur overlay and a placeholder. The other controls open a web help page,
 * a browser download link built with a fresh session id, the full-image screen, or a membership
 * dialog. loadService and adapter are lateinit and set in initialize, so they must exist before
 * bindEvent or loadEcg touches them.
 */
package com.solmetec.iben.module.data.heart

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.VipOpenTipDialogFragment
import com.solmetec.iben.entity.Ecg
import com.solmetec.iben.entity.HeartEcgIndex
import com.solmetec.iben.entity.HeartGradeEnum
import com.solmetec.iben.entity.WarningCardInfo
import com.solmetec.iben.loadsir.ListErrorCallback
import com.solmetec.iben.loadsir.ListLoadingCallback
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.checkMemberEquity
import com.solmetec.iben.module.h5.ShowRechargeActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getErrorMsg
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.setListRetry
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.view.PreEcgDiagram
import com.solmetec.iben.view.RoundBlurView
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.tryAwait
import java.util.ArrayList

class HeartEcgDetailXtActivity:CommonActivity() {

    /**
     * Falls back to an empty string when the extra is missing, and that value is still sent as-is
     * in every request and URL below.
     */
    private val duid  by lazy { intent.getStringExtra("arg1")?:"" }

    private lateinit var loadService: LoadService<*>

    private lateinit var adapter : IndexAdapter

    override fun initialize() {
        setAppBarTitle(R.string.electrocardiogram)
        // Registering with LoadSir lets loadEcg swap the page between the loading, error and
        // content states.
        loadService = LoadSir.getDefault().register(this)
        adapter = IndexAdapter(this)
        findViewById<RecyclerView>(R.id.ecgDataList).addPaddingItemDecoration()
        findViewById<RecyclerView>(R.id.ecgDataList).adapter = adapter
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<TextView>(R.id.dataPointTime).setOnClickListener {
            ShowWebActivity.loadUrl(this@HeartEcgDetailXtActivity,"https://info.vendor.example/news/index.html?articleDuid=f70b0c2be13c461bb72d4cc09cf0a73f")
        }
        findViewById<TextView>(R.id.download).setOnClickListener {
            rxLifeScope.execute({
                // Requests a session id for the selected family; with this cache mode the network
                // is tried first and the cache is read only if the network fails.
                val sessionId = getRequest("/share/getUserSessionId", hashMapOf("uid" to UserConfigMMKV.selectedFamilyId), false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).toParser(object : ResultBodyDataParser<String>() {}).await()
                // Kotlin templates render a null family id or a null user uid as the text "null",
                // so the URL is still built in those cases.
                val downloadUrl = "https://m.vendor.example/#/pages/heartHealth/ECG/downloadEcg?duid=$duid&sessionId=$sessionId&familyId=${UserConfigMMKV.selectedFamilyId}&mainId=${UserConfigMMKV.user?.uid}"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(downloadUrl)
                startActivity(intent)
            },onStart = {
                showProgressDialog(R.string.operating)
            }, onComplete = {
                dismissProgressDialog()
            })
        }
        findViewById<ImageView>(R.id.checkFull).setOnClickListener {
            // Passes whatever grade text is currently shown, so before the first load finishes it
            // is the layout's initial text.
            HeartEcgCompleteImageActivity.showCompleteImage(this,findViewById<TextView>(R.id.subModuleData1).text.toString(),duid)
        }
        findViewById<TextView>(R.id.fullScreenCheck).setOnClickListener {  checkComplete()  }
        findViewById<ImageView>(R.id.heartHelpInfo).setOnClickListener {  showHeartHelp() }
        loadService.setListRetry {  loadEcg() }
        findViewById<RoundBlurView>(R.id.memberBlurView).setOnClickListener { showMemberDialog() }
    }

    /**
     * Reloading on every resume means that returning from the recharge screen re-runs the
     * membership gating.
     */
    override fun onResume() {
        super.onResume()
        loadEcg()
    }

    private fun loadEcg() {
        rxLifeScope.execute({
            val ecg = getRequest("/measure/ecg/getOne", hashMapOf(
                "duid" to duid,
                "uid" to UserConfigMMKV.selectedFamilyId
            ), false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).toParser(object : ResultBodyDataParser<Ecg>() {}).await()
            // setData runs before getAnalyseContent suspends, so the waveform and indexes are
            // filled even while the analysis request is pending; the success state appears only
            // after both finish, and an exception thrown in this block leads to the error state
            // instead.
            setData(ecg)
            getAnalyseContent()
            loadService.showSuccess()
        }, onException = {
            showCenterToast(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        }, onStart = {
            loadService.showCallback(ListLoadingCallback::class.java)
        }, onComplete = {})
    }

    /**
     * The cast is unchecked because fromJson is given the raw ArrayList class, so the element type
     * is not known here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun setData(ecg:Ecg){
        // 通过 originSign 获取数据点
        val pointList = try {
            // A null or empty signal falls back to a single zero point, the same list used when
            // parsing throws.
            if (ecg.originSign.isNullOrEmpty()){
                arrayListOf(0)
            }else{
                JsonKit.getInstance().fromJson(ecg.originSign, ArrayList::class.java)
            }
        }catch (ex:Exception){
            arrayListOf(0)
        }
        findViewById<TextView>(R.id.dataPointTime).text = TimeKit.toPatternString(ecg.startTime, forString(R.string.yyyy_mm_dd_hh_mm_date_format))
        // Looks up the grade whose gradeCode equals ecgResult; with no match the "no result yet"
        // text is shown.
        findViewById<TextView>(R.id.subModuleData1).text = HeartGradeEnum.values().find { item -> item.gradeCode == ecg.ecgResult}?.gradeName ?: forString(R.string.no_ecg_result_yet)
        // toInt truncates toward zero, so an average of 72.9 is shown as 72.
        findViewById<TextView>(R.id.avgHeartRate).text = forString(R.string.avg_hr) + " " + ecg.avgHeartRate.toInt() + " " + forString(R.string.beats_per_min)
        // The diagram is cleared before new points are set, because loadEcg runs again on every
        // resume.
        findViewById<PreEcgDiagram>(R.id.ecgDiagram).clearData()
        findViewById<PreEcgDiagram>(R.id.ecgDiagram).setData(ecg.frequency, pointList)
        // A frequency of 0 leaves out the Hz part; 250 gives "25mm/s, 10mm/mV, 250Hz".
        findViewById<TextView>(R.id.ecgHint).text = if (ecg.frequency == 0) "25mm/s, 10mm/mV" else "25mm/s, 10mm/mV, ${ecg.frequency}Hz"

        // Average heart rate is always listed, while QT and HRV are added only when positive, so
        // the list holds one to three rows.
        val indexList = arrayListOf<HeartEcgIndex>()
        indexList.add(HeartEcgIndex(forString(R.string.avg_hr),ecg.avgHeartRate.toInt(),forString(R.string.beats_per_min)))
        if (ecg.avgQt > 0){
            indexList.add(HeartEcgIndex(forString(R.string.qt_title),ecg.avgQt.toInt(),forString(R.string.millis_sec)))
        }
        if (ecg.avgHrv > 0){
            indexList.add(HeartEcgIndex(forString(R.string.hrv),ecg.avgHrv.toInt(),forString(R.string.millis_sec)))
        }
        adapter.setData(indexList)
    }

    private fun showHeartHelp() = ShowWebActivity.loadUrl(this@HeartEcgDetailXtActivity,"https://info.vendor.example/news/index.html?articleDuid=f70b0c2be13c461bb72d4cc09cf0a73f")

    private suspend fun getAnalyseContent() {
        // This one result controls both overlays and whether the analysis is fetched at all.
        val hasMember = checkMemberEquity(59, false)
        findViewById<RoundBlurView>(R.id.memberBlurView).visibility = if (hasMember) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.checkMore).visibility = if (hasMember) View.GONE else View.VISIBLE
        if (!hasMember) {
            findViewById<TextView>(R.id.analyseContent).setText(R.string.evaluate_content_when_no_member)
            return
        }
        // With no selected family the method returns here and the analysis text keeps its previous
        // value.
        val uid = UserConfigMMKV.selectedFamilyId ?: return
        val healthBox = getRequest("/measure/ecg/getHealthBox", hashMapOf(
            "duid" to duid,
            "uid" to uid
        ), false, true).toParser(object : ResultBodyDataParser<WarningCardInfo>() {}).tryAwait()
        // tryAwait gives null when the request fails, and setting a null text leaves the TextView
        // empty rather than raising the error state.
        findViewById<TextView>(R.id.analyseContent).text = healthBox?.riskInterpret
    }

    private fun checkComplete() {
        HeartEcgCompleteImageActivity.showCompleteImage(this,findViewById<TextView>(R.id.subModuleData1).text.toString(),duid)
    }


    private fun showMemberDialog(){
        val dialog = VipOpenTipDialogFragment()
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
        // Confirming the dialog opens the VIP centre.
        dialog.onConfirm  = {ShowRechargeActivity.showVipCenter(this)}
        dialog.show(supportFragmentManager,null)
    }

    companion object{
        /**
         * Binds each index row. The value and unit are joined with no space, so 72 with a unit
         * string of "bpm" shows as "72bpm".
         */
        class IndexAdapter(context: Context) : ListAdapter<HeartEcgIndex>(context, null) {
            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: HeartEcgIndex) {
                holder.containerView.findViewById<TextView>(R.id.itemTitle).text = entity.title
                holder.containerView.findViewById<TextView>(R.id.itemValue).text = "${entity.value}${entity.unitText}"
            }
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_ecg_data
            }
        }
    }


    override fun setViewLayout(): Int {
        return R.layout.activity_xt_heart_ecg_detail
    }
}
