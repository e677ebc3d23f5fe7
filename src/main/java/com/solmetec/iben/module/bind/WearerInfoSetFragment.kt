/*
 * Collects the wearer's details and SOS numbers, then binds the selected watch to a family user.
 * The nine-row basicWearerInfo list is the single store for the form: doExtra fills it from the
 * server, the row dialogs and the health-document launcher write back into it by index, and
 * checkInputContent and connectWatch read from it. WearerInfoAdapter renders those rows and sends
 * taps back to editWearerInfoItem or the auth-code sender. The bind button chains validation,
 * device lookup in the host activity and connectWatch inside one coroutine, and finishes the
 * activity only on success.
 */
package com.solmetec.iben.module.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.gone
import com.jstudio.jkit.isNumber
import com.jstudio.jkit.round
import com.jstudio.jkit.toMD5
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.DatePickerDialogFragment
import com.solmetec.iben.common.EditGenderDialogFragment
import com.solmetec.iben.common.RulerDialogFragment
import com.solmetec.iben.entity.Diseases
import com.solmetec.iben.entity.PlatformSupportDevice
import com.solmetec.iben.entity.User
import com.solmetec.iben.entity.WearerInfoItem
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.device.SosNumAdapter
import com.solmetec.iben.module.device.UserWatchDetailFragment
import com.solmetec.iben.module.healthDoc.HealthDocumentActivity
import com.solmetec.iben.network.HttpKit
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.changeTimeToStamp
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.newInputDialog
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showCenterToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.tryAwait
import java.util.Calendar

/**
 * 完善佩戴者信息
 */
class WearerInfoSetFragment : CommonFragment() {

    /**
     * Lazy cast of the host activity; the first access throws ClassCastException unless the
     * fragment is hosted by BindWatchActivity, which supplies the selected device, model info,
     * IMEI and user id.
     */
    val bindActivity by lazy {
        supportActivity as BindWatchActivity
    }

    /** 完善穿戴者信息 **/
    private val basicWearerInfo = mutableListOf(
        WearerInfoItem(R.string.name, R.string.plz_input_name),
        WearerInfoItem(R.string.age, R.string.plz_input_age, R.string.age_unit, inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED),
        WearerInfoItem(R.string.gender, R.string.plz_input_gender, endIcon = R.drawable.ic_arrow_right),
        WearerInfoItem(R.string.phone_num, R.string.plz_input_phone_num, inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED),
        WearerInfoItem(R.string.auth_code, R.string.plz_input_auth_code, inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED),
        WearerInfoItem(R.string.height, R.string.plz_input_height, R.string.cm, inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL),
        WearerInfoItem(R.string.weight, R.string.plz_input_weight, R.string.kg, inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL),
        WearerInfoItem(R.string.m62, R.string.plz_input_m62, R.string.cm, inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL),
        WearerInfoItem(R.string.risk_his, R.string.plz_input_risk_his, endIcon = R.drawable.ic_arrow_right),
    )

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is created. The result writes the returned text into row 8 (risk history)
     * as-is, without the six-character trim that doExtra applies.
     */
    private val riskEditLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Cancelled or empty results leave the current risk-history text untouched.
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            val diseases = it.data?.getStringExtra("arg1")
            if (diseases.isNullOrEmpty()) return@registerForActivityResult
            basicWearerInfo[8].content = diseases
            wearerInfoAdapter.notifyItemChanged(8)
        }

    /**
     * Holds the send-and-countdown coroutine so that a second tap during the 60-second countdown
     * can be ignored.
     */
    private var sendAuthCodeJob: Job? = null
    /**
     * Server profile of the family user; its phone, when present, locks the phone row and must
     * match the entered phone at bind time.
     */
    var relateUser: User? = null
    lateinit var wearerInfoAdapter: WearerInfoAdapter

    /**
     * Birthday string as loaded from the server, sent unchanged as the birthday parameter in
     * connectWatch.
     */
    var birthday: String = ""

    lateinit var sosNumAdapter: SosNumAdapter
    /**
     * SOS numbers parsed from the user config and sent as sosLists when binding.
     */
    val sosList = mutableListOf<String>()

    override fun setViewLayout(): Int = R.layout.fragment_wearer_info_set

    /**
     * Both adapters are attached here, before bindEvent installs their callbacks and before
     * doExtra loads data into them.
     */
    override fun initialize() {
        setAppBarTitle(R.string.complete_wearer_info)
        wearerInfoAdapter = WearerInfoAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.wearerInfoRecyclerView).run {
            adapter = wearerInfoAdapter
            addPaddingItemDecoration()
        }
        // The adapter receives the same list that later code mutates by index, so each later edit
        // needs only a notify call.
        wearerInfoAdapter.setData(basicWearerInfo)
        sosNumAdapter = SosNumAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.sosContactRecyclerView).run {
            adapter = sosNumAdapter
            addPaddingItemDecoration()
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.watchInfoLayout).setOnClickListener {
            start(UserWatchDetailFragment())
        }
        //获取验证码
        wearerInfoAdapter.getAuthCode = {
            startSendAuthCodeJob()
        }
        //编辑完善穿戴者信息
        wearerInfoAdapter.onItemClickBlock = { _, position, _ ->
            editWearerInfoItem(position)
        }
        //删除
        sosNumAdapter.onDelete = {
            newAlertDialog(R.string.confirm_delete_sos_num, DeleteSosAction(this, it))
        }
        //SOS编辑
        sosNumAdapter.onItemClickBlock = { _, position, _ ->
            val sosNum = sosNumAdapter.getItem(position)
            newInputDialog(R.string.sos_num, R.string.plz_input_phone_num, {
                // The entered text is wrapped in a SpannableStringBuilder because the action
                // objects are invoked with that type.
                SosEditContactAction(this, position)(SpannableStringBuilder(it))
            }, content = sosNum, inputType = InputType.TYPE_CLASS_PHONE)
        }
        //添加SOS
        requireView().findViewById<View>(R.id.addSosContact).setOnClickListener {
            // At most five SOS numbers: the add dialog is not shown once the adapter holds five.
            if (sosNumAdapter.itemCount >= 5) {
                R.string.tip_sos_count_limit.showCenterToast()
            } else {
                newInputDialog(R.string.sos_num, R.string.plz_input_phone_num, {
                    SosAddContactAction(this)(SpannableStringBuilder(it))
                }, inputType = InputType.TYPE_CLASS_PHONE)
            }
        }
        //完成绑定
        requireView().findViewById<View>(R.id.sureBind).setOnClickListener {
            // All steps run in one coroutine, with the bind-progress actions passed as the start
            // and end callbacks.
            rxLifeScope.execute({
                if (!checkInputContent()) return@execute
                // The device chosen on the earlier search screen is the one flagged isSelected; if
                // none is flagged the bind stops with the generic failure toast.
                val deviceInfo = bindActivity.allSearchedDevices.find { it.isSelected }
                if (deviceInfo == null) {
                    R.string.bind_fail_and_check_internet.showCenterToast()
                    return@execute
                }
                // Only a true result finishes the whole bind activity; otherwise the user stays on
                // this form.
                val isBind = connectWatch(deviceInfo)
                if (isBind) {
                    bindActivity.finish()
                } else {
                    R.string.bind_fail_and_check_internet.showCenterToast()
                }
            }, null, ShowBindProgressAction(this), DismissBindProgressAction(this))
        }
    }

    override fun doExtra() {
        // Header card shows the model name, the IMEI from the activity and the model picture, only
        // when model info exists.
        bindActivity.modelInfo?.run {
            requireView().findViewById<TextView>(R.id.watchName).text = deviceName
            requireView().findViewById<TextView>(R.id.watchBasicInfo).text =
                forString(R.string.device_num) + "：" + bindActivity.imei
            ImageKit.with(this@WearerInfoSetFragment).load(picturePath).centerCrop()
                .into(requireView().findViewById<ImageView>(R.id.watchImg))
        }
        rxLifeScope.execute({
            val url = "/family/getFmBasic"
            val params = hashMapOf<String, Any?>()
            params["familyUserId"] = bindActivity.userIdOrEmpty
            params["mainUserId"] = UserConfigMMKV.getUser()?.uid
            // await here means a failed profile request ends the block, so the rows and SOS list
            // are not filled.
            val user = getRequest(url, params).toParser(UserDataParser()).await()
            relateUser = user
            birthday = user.birthday ?: ""
            val riskHistoryUrl = "/health/archives/disease/history"
            val riskHistoryParams = hashMapOf<String, Any?>()
            riskHistoryParams["type"] = 0
            riskHistoryParams["familyUserId"] = bindActivity.userIdOrEmpty
            riskHistoryParams["mainUserId"] = UserConfigMMKV.getUser()?.uid
            // tryAwait yields null on failure, so a missing risk history falls back to an empty
            // list instead of aborting the load.
            val riskHistory = getRequest(riskHistoryUrl, riskHistoryParams, enableCache = true)
                .toParser(RiskHistoryDataParser()).tryAwait()
            val riskList = riskHistory?.riskList ?: mutableListOf()
            val diseaseText = riskList.mapNotNull { it.disease }.joinToString(" ")
            basicWearerInfo[0].content = user.userName ?: ""
            // Non-positive numbers are shown as empty so that checkInputContent forces the user to
            // enter them.
            basicWearerInfo[1].content = if (user.age > 0) user.age.toString() else ""
            basicWearerInfo[2].content = user.genderStr
            basicWearerInfo[3].content = user.phone ?: ""
            basicWearerInfo[5].content = if (user.height > 0) user.height.round(1) else ""
            basicWearerInfo[6].content = if (user.weight > 0) user.weight.round(1) else ""
            basicWearerInfo[7].content = if (user.m62 > 0) user.m62.round(1) else ""
            // Long disease text is cut to six characters plus an ellipsis; for example "fever
            // cough" becomes "fever …".
            basicWearerInfo[8].content = if (diseaseText.length > 6) diseaseText.substring(0, 6) + "…" else diseaseText
            // One range notify after all rows are filled refreshes every row at once.
            wearerInfoAdapter.notifyItemRangeChanged(0, wearerInfoAdapter.itemCount)

            val configUrl = "/user/config/query"
            val configParams = hashMapOf<String, Any?>("uid" to bindActivity.userIdOrEmpty)
            val config = getRequest(configUrl, configParams).toParser(DeviceInfoDataParser()).await()
            val sos = config.sos ?: ""
            // An empty sos config hides the SOS list entirely; sosList is only cleared and
            // refilled when a value exists.
            if (sos.isEmpty()) {
                requireView().findViewById<View>(R.id.sosContactRecyclerView).gone()
            } else {
                requireView().findViewById<View>(R.id.sosContactRecyclerView).visible()
                sosList.clear()
                // A value that passes isNumber is kept as one number; otherwise it is split on
                // commas and trimmed, so "111, 222" gives two entries.
                if (sos.isNumber()) {
                    sosList.add(sos)
                } else {
                    val sosArray = sos.split(",").map { it.trim() }
                    sosList.addAll(sosArray)
                }
                sosNumAdapter.setData(sosList)
            }
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Rows are checked in order 0 to 7 and only the first empty one is reported; the risk-history
     * row is optional.
     */
    fun checkInputContent(): Boolean {
        val messageRes = if (basicWearerInfo[0].content.isEmpty()) {
            R.string.plz_input_name
        } else if (basicWearerInfo[1].content.isEmpty()) {
            R.string.plz_input_age
        } else if (basicWearerInfo[2].content.isEmpty()) {
            R.string.plz_input_gender
        } else if (basicWearerInfo[3].content.isEmpty()) {
            R.string.plz_input_phone_num
        } else if (basicWearerInfo[4].content.isEmpty()) {
            R.string.plz_input_auth_code
        } else if (basicWearerInfo[5].content.isEmpty()) {
            R.string.plz_input_height
        } else if (basicWearerInfo[6].content.isEmpty()) {
            R.string.plz_input_weight
        } else if (basicWearerInfo[7].content.isEmpty()) {
            R.string.plz_input_m62
        } else {
            0
        }
        if (messageRes != 0) {
            messageRes.showCenterToast()
            return false
        }
        val relateUserPhone = relateUser?.phone
        // When the server already knows a phone, the entered phone must equal it exactly,
        // otherwise the bind is refused.
        if (!relateUserPhone.isNullOrEmpty() && basicWearerInfo[3].content != relateUserPhone) {
            //手机号码不是之前那个请重新输入
            R.string.plz_input_user_phone_num.showCenterToast()
            return false
        }
        return true
    }

    /**
     * Runs the edit-or-add SOS action in a coroutine with the loading dialog shown around it.
     */
    fun editOrAddSosContact(sosNum: String, index: Int) {
        rxLifeScope.execute({
            EditOrAddSosContactAction(sosNum, this@WearerInfoSetFragment, index).run()
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Builds the bind request from the selected device, the activity's user id and the form rows.
     */
    suspend fun connectWatch(deviceInfo: PlatformSupportDevice): Boolean {
        val params: HashMap<String, Any?> = HashMap()
        params["protocolMode"] = deviceInfo.protocolMode
        params["alias"] = deviceInfo.deviceAlias ?: deviceInfo.alias
        params["product"] = deviceInfo.product
        params["type"] = deviceInfo.type
        params["country"] = HttpKit.currentCountry
        params["lang"] = HttpKit.currentLanguage
        params["name"] = deviceInfo.name
        params["imei"] = deviceInfo.imei
        params["deviceDuid"] = deviceInfo.deviceDuid
        params["uid"] = bindActivity.userIdOrEmpty
        // uuid is the MD5 of the IMEI, null when the device has no IMEI.
        params["uuid"] = deviceInfo.imei?.toMD5()
        params["serverFlag"] = 2
        params["birthday"] = birthday
        // An empty disease list is always sent; the risk-history row text is not included.
        params["diseases"] = emptyList<Diseases>()
        params["familyUserId"] = bindActivity.userIdOrEmpty
        // Rows are looked up by title resource rather than index, so these lines follow the rows
        // if the list order changes.
        params["height"] = basicWearerInfo.find { it.title == R.string.height }?.content
        params["weight"] = basicWearerInfo.find { it.title == R.string.weight }?.content
        params["m62"] = basicWearerInfo.find { it.title == R.string.m62 }?.content
        params["mainUserId"] = UserConfigMMKV.getUser()?.uid
        params["phone"] = basicWearerInfo.find { it.title == R.string.phone_num }?.content
        params["phoneCode"] = basicWearerInfo.find { it.title == R.string.auth_code }?.content
        // The gender row holds the displayed text. Only the localized "female" string maps to 0,
        // and any other value maps to 1 (male).
        params["sex"] = if (basicWearerInfo.find { it.title == R.string.gender }?.content == forString(R.string.female)) {
            0
        } else {
            1
        }
        params["userName"] = basicWearerInfo.find { it.title == R.string.name }?.content
        params["sosLists"] = sosList
        params["factory"] = deviceInfo.scheme
        val url = "/family/bindDeviceForFamily"
        postRequest(url, params).toParser(ConnectWatchResultParser()).await()
        // The parsed response is not inspected; true is returned whenever await returns.
        return true
    }

    private fun editWearerInfoItem(position: Int) {
        val item = wearerInfoAdapter.getItem(position)
        // Tapping the phone row is ignored while it still holds the server phone, matching the
        // dimmed look set by the adapter.
        if (position == 3 && item.content == relateUser?.phone) {
            return
        }
        when (item.title) {
            R.string.age -> {
                val selectDate = Calendar.getInstance()
                // The picker opens on the stored birthday when there is one, otherwise on today.
                relateUser?.birthday?.let {
                    selectDate.timeInMillis = changeTimeToStamp(it, "yyyy-MM-dd")
                }
                val startDate = Calendar.getInstance()
                // Calendar months are zero-based, so the range runs from 1 January 1900 to today.
                startDate.set(1900, 0, 1)
                val endDate = Calendar.getInstance()
                DatePickerDialogFragment.show(parentFragmentManager, selectDate, startDate, endDate, BirthdayPicked(item, this, position))
            }
            R.string.gender -> {
                EditGenderDialogFragment().run {
                    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    // Preselects the stored sex, or 0 when no profile is loaded.
                    defaultSelect = (relateUser?.sex) ?: 0
                    onConfirmBlock = GenderPicked(item, this@WearerInfoSetFragment, position)
                    show(this@WearerInfoSetFragment.parentFragmentManager, null)
                }
            }
            R.string.height -> {
                // Starts the ruler at the stored height, or 165 cm when it is missing or not
                // positive, within 100 to 250 cm.
                var value = relateUser?.height?.let {
                    if (it <= 0) 165f else it.toFloat()
                } ?: 165f
                editWearerInfoItemShowRuler(this, item, position, 100f, 250f, value)
            }
            R.string.weight -> {
                // Weight ruler starts at the stored value or 60 kg, within 30 to 200 kg.
                var value = relateUser?.weight?.let {
                    if (it <= 0) 60f else it.toFloat()
                } ?: 60f
                editWearerInfoItemShowRuler(this, item, position, 30f, 200f, value)
            }
            R.string.m62 -> {
                // m62 ruler starts at the stored value or 70, within 30 to 300 cm.
                var value = relateUser?.m62?.let {
                    if (it <= 0) 70f else it.toFloat()
                } ?: 70f
                editWearerInfoItemShowRuler(this, item, position, 30f, 300f, value)
            }
            R.string.risk_his -> {
                // Opens the health document screen for this user with arg2 = 0; its result comes
                // back through riskEditLauncher.
                val intent = Intent(bindActivity, HealthDocumentActivity::class.java)
                intent.putExtra("arg1", bindActivity.userIdOrEmpty)
                intent.putExtra("arg2", 0)
                riskEditLauncher.launch(intent)
            }
            else -> {
                // Remaining rows (name, phone, auth code) use a text dialog with the row's own
                // input type.
                newInputDialog(item.title, item.hint, {
                    TextContentChanged(item, this, position)(SpannableStringBuilder(it))
                }, inputType = item.inputType)
            }
        }
    }

    /**
     * Shared by the height, weight and m62 rows; the row title and unit label the ruler and the
     * picked value goes to RulerValueChanged.
     */
    private fun editWearerInfoItemShowRuler(fragment: WearerInfoSetFragment, item: WearerInfoItem, position: Int, min: Float, max: Float, value: Float) {
        RulerDialogFragment.show(fragment.parentFragmentManager, forString(item.title),
            forString(item.unit), min, max, value, RulerValueChanged(item, fragment, position)
        )
    }

    private fun startSendAuthCodeJob() {
        // A code can only be requested for a non-empty phone row (index 3).
        if (basicWearerInfo[3].content.isEmpty()) {
            R.string.plz_input_phone_num.showCenterToast()
            return
        }
        // The job covers both the request and the countdown, so taps during the 60-second
        // countdown do nothing.
        if (sendAuthCodeJob?.isRunning() == true) {
            return
        }
        sendAuthCodeJob?.safeCancel()
        sendAuthCodeJob = rxLifeScope.execute({
            val url = "/family/sendSmsCode/bind"
            val params = HashMap<String, Any?>()
            params["phone"] = basicWearerInfo[3].content
            params["userId"] = bindActivity.userIdOrEmpty
            val result = postRequest(url, params).toParser(SendAuthCodeParser()).await()
            // The progress dialog is hidden right after the response so it does not stay up
            // through the countdown.
            dismissProgressDialog()
            if (!result) {
                R.string.operate_failure.showCenterToast()
                return@execute
            } else {
                R.string.tip_auth_code_send_success.showCenterToast()
            }
            //开始倒计时
            val rows = requireView().findViewById<RecyclerView>(R.id.wearerInfoRecyclerView)
            // Counts down from 60s to 1s on the auth-code row (index 4), one step per second.
            for (i in 0 until 60) {
                // The holder is null while the row is scrolled off screen, so that tick is skipped
                // instead of failing.
                rows.findViewHolderForAdapterPosition(4)?.itemView?.findViewById<TextView>(R.id.getContentAuthCode)?.text = "${60 - i}s${forString(R.string.auth_code_get_count_down)}"
                delay(1000)
            }
            // After the countdown the button text returns to its normal label.
            rows.findViewHolderForAdapterPosition(4)?.itemView?.findViewById<TextView>(R.id.getContentAuthCode)?.setText(R.string.get_auth_code)
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Inner class so rows can read relateUser for the phone dimming.
     */
    inner class WearerInfoAdapter(context: Context) : ListAdapter<WearerInfoItem>(context, null) {

        /**
         * Set by the fragment; AuthCodeClickListener receives this adapter.
         */
        var getAuthCode: (() -> Unit)? = null

        override fun setViewLayout(type: Int): Int = R.layout.item_rv_wearer_info

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: WearerInfoItem) {
            val containerView = holder.containerView
            // The last row (risk history) gets a plain title; every other row is prefixed with a
            // red asterisk marking it required.
            if (position == itemCount - 1) {
                //风险史
                containerView.findViewById<TextView>(R.id.title).setText(entity.title)
            } else {
                val builder = SpannableStringBuilder()
                val errorColor = forColor(R.color.label_error)
                // SPAN_INCLUSIVE_EXCLUSIVE keeps the colour on the asterisk only, not on the title
                // appended after it.
                builder.append("*", ForegroundColorSpan(errorColor), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.append(forString(entity.title))
                containerView.findViewById<TextView>(R.id.title).text = SpannedString(builder)
            }
            containerView.findViewById<TextView>(R.id.content).setHint(entity.hint)
            if (entity.content.isNotEmpty()) {
                // Decimal numbers are shown through round(1); whole numbers and text are shown
                // unchanged.
                if (entity.content.isNumber() && entity.content.contains(".")) {
                    containerView.findViewById<TextView>(R.id.content).text =
                        entity.content.toFloat().round(1)
                } else {
                    containerView.findViewById<TextView>(R.id.content).text =
                        entity.content
                }
            } else {
                containerView.findViewById<TextView>(R.id.content).text = ""
            }
            // With a known server phone, any row whose content equals it is drawn at half opacity;
            // other rows at full opacity.
            if (!relateUser?.phone.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.content).alpha =
                    if (relateUser?.phone == entity.content) .5f else 1f
            }
            // Unit and end-icon views show only when the row has a positive resource id for them.
            containerView.findViewById<View>(R.id.contentUnit).visibility =
                if (entity.unit > 0) View.VISIBLE else View.GONE
            if (entity.unit > 0) {
                containerView.findViewById<TextView>(R.id.contentUnit).setText(entity.unit)
            }
            containerView.findViewById<View>(R.id.endIcon).visibility =
                if (entity.endIcon > 0) View.VISIBLE else View.GONE
            containerView.findViewById<View>(R.id.getContentAuthCode).visibility =
                if (entity.title == R.string.auth_code) View.VISIBLE else View.GONE
            // The listener is set on every row, but the button is visible only on the auth-code
            // row.
            containerView.findViewById<View>(R.id.getContentAuthCode).setOnClickListener(AuthCodeClickListener(this))
        }

    }
}
