/*
 * Shows and edits one family member's profile: basic info, contact details, body measurements,
 * avatar and an optional list of SOS numbers. The member comes from the "arg1" intent extra,
 * falling back to the logged-in user, and many branches check whether that member is the logged-in
 * user. doExtra loads the profile (and SOS numbers when shown) into three fixed item lists whose
 * adapters render them. Each edit opens a dialog or child activity, posts one key/value pair
 * through updateUserInfo, and then calls doExtra again so the screen reloads from the server. The
 * initialize hook must create the adapters before bindEvent and doExtra touch them.
 */
package com.solmetec.iben.module.home.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.IntentKit
import com.jstudio.jkit.LogKit
import com.jstudio.jkit.StringKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.round
import com.kroegerama.imgpicker.BottomSheetImagePicker
import com.kroegerama.imgpicker.ButtonType
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.CropImageActivity
import com.solmetec.iben.common.DatePickerDialogFragment
import com.solmetec.iben.common.EditGenderDialogFragment
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.common.RulerDialogFragment
import com.solmetec.iben.entity.DeviceInfoData
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.entity.User
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.perAlertDialog
import com.solmetec.iben.module.device.SosNumAdapter
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.postForResult
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.view.AvatarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.cahce.CacheMode
import java.util.Calendar
import kotlin.math.max
import kotlin.math.min

class UserInfoActivity : CommonActivity(), BottomSheetImagePicker.OnImagesSelectedListener {

    /**
     * Rows are matched by position: doExtra writes extraInfo into indexes 0 to 2, and clicks are
     * dispatched by comparing nameStr with these same string resources, so the titles must stay
     * distinct and the order must match doExtra.
     */
    private val basicInfoItems: MutableList<FunctionItem> = mutableListOf(
        FunctionItem(0, forString(R.string.nick_name), "", true),
        FunctionItem(0, forString(R.string.age), "", true),
        FunctionItem(0, forString(R.string.gender), "", true),
    )
    private val contactItems: MutableList<FunctionItem> = mutableListOf(
        FunctionItem(0, forString(R.string.phone_num), "", true),
        FunctionItem(0, forString(R.string.email), "", true),
        FunctionItem(0, forString(R.string.real_name), "", true),
    )
    private val bodyItems: MutableList<FunctionItem> = mutableListOf(
        FunctionItem(0, forString(R.string.weight), "", true),
        FunctionItem(0, forString(R.string.height), "", true),
        FunctionItem(0, forString(R.string.m62), "", true),
    )
    private lateinit var basicInfoItemAdapter: FunctionItemAdapter
    private lateinit var contactItemAdapter: FunctionItemAdapter
    private lateinit var bodyItemAdapter: FunctionItemAdapter
    /**
     * Created in initUserInfoList and kept in step with sosList by calling setData after every
     * change to the list.
     */
    lateinit var sosAdapter: SosNumAdapter
    /**
     * Null until the first doExtra request succeeds; the ruler editors return early while it is
     * still null.
     */
    private var relateUser: User? = null
    /**
     * The SOS numbers currently held for the member; saved to the server as one comma-joined
     * string.
     */
    val sosList = mutableListOf<String>()

    override fun setViewLayout(): Int = R.layout.activity_user_info

    override fun initialize() {
        setAppBarTitle(R.string.relative_data)

        initUserInfoList()

        // The SOS title, list and add button are all hidden when the "arg2" extra is false.
        findViewById<TextView>(R.id.sosListTitle).visibility =
            if (showSos) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.sosContactRecyclerView).visibility =
            if (showSos) View.VISIBLE else View.GONE
        findViewById<MaterialButton>(R.id.addSosContact).visibility =
            if (showSos) View.VISIBLE else View.GONE
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.appBarRightText).setOnClickListener {
            // Unbinding sends both the shown member's id and the logged-in user's id, then closes
            // the screen once the post completes.
            newAlertDialog(R.string.confirm_delete_family, {
                rxLifeScope.execute({
                    postForResult<Any>("/family/unbind", hashMapOf("familyUserId" to userId, "mainUserId" to UserConfigMMKV.user?.uid)).await()
                    showCenterToast(R.string.delete_family_success)
                    finish()
                })
            })
        }
        findViewById<AvatarView>(R.id.userAvatar).setOnClickListener {
            // Camera and storage permissions are requested first; the picker only opens when the
            // callback reports they were granted.
            perAlertDialog(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) {
                if (it) selectPhotoWithPermissionCheck()
            }
        }
        basicInfoItemAdapter.setOnItemClickBlock { _, position, _ ->
            onUserInfoItemClick(basicInfoItemAdapter.getItem(position).nameStr)
        }
        contactItemAdapter.setOnItemClickBlock { _, position, _ ->
            onUserInfoItemClick(contactItemAdapter.getItem(position).nameStr)
        }
        bodyItemAdapter.setOnItemClickBlock { _, position, _ ->
            onUserInfoItemClick(bodyItemAdapter.getItem(position).nameStr)
        }
        sosAdapter.setOnItemClickBlock { _, position, _ ->
            editOrAddSos(sosAdapter.getItem(position))
        }
        // The adapter reports only an index, so the list is re-checked when the dialog is
        // confirmed, in case it changed while the dialog was open.
        sosAdapter.onDelete = { index ->
            newAlertDialog(R.string.confirm_delete_sos_num, {
                if (index in sosList.indices) {
                    sosList.removeAt(index)
                    sosAdapter.setData(sosList)
                    // The whole remaining list is posted, not just the removed entry; an empty
                    // list posts an empty string.
                    rxLifeScope.execute({ postForResult<Any>("/user/config/update", hashMapOf("uid" to userId, "sos" to sosList.joinToString(","))).await() })

                    // The list view is hidden once the last number is removed.
                    findViewById<RecyclerView>(R.id.sosContactRecyclerView).isVisible = showSos && sosAdapter.itemCount > 0
                }
            })
        }
        findViewById<MaterialButton>(R.id.addSosContact).setOnClickListener {
            // at most five SOS contacts
            if (sosAdapter.itemCount >= 5) {
                showCenterToast(R.string.tip_sos_count_limit)
            } else {
                editOrAddSos("")
            }
        }
    }

    /**
     * An empty initNum opens the editor in add mode. The member's phone, the current list and the
     * member's uid go along as extras, and sosEditLauncher receives the edited list.
     */
    private fun editOrAddSos(initNum: String) {
        val intent = Intent(this, SosEditActivity::class.java)
        intent.putExtra("arg1", initNum)
        intent.putExtra("arg2", relateUser?.phone)
        intent.putExtra("arg3", sosList.toTypedArray())
        intent.putExtra("arg4", relateUser?.uid)
        sosEditLauncher.launch(intent)
    }

    /**
     * Also called after every successful edit and after a phone or email change. On a network
     * failure, both requests fall back to cached data.
     */
    override fun doExtra() {
        execute(lifeScope = rxLifeScope, onRequest = {
            val relateUser =
                getData<User>(
                    "/family/getFmBasic", hashMapOf(
                        "familyUserId" to userId,
                        "mainUserId" to UserConfigMMKV.user?.uid
                    ), cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                )
            this@UserInfoActivity.relateUser = relateUser
            if (userId == UserConfigMMKV.user?.uid) {
                UserConfigMMKV.user?.updateInfo(relateUser)
                UserConfigMMKV.user = UserConfigMMKV.user
                UserConfigMMKV.liveUser.postValue(UserConfigMMKV.user)
            }
            ImageKit.with(this@UserInfoActivity)
                .load(this@UserInfoActivity.relateUser?.requireAvatar)
                .centerCrop()
                .avatar()
                .into(findViewById<AvatarView>(R.id.userAvatar))
            basicInfoItems[0].extraInfo = relateUser.fmNickName ?: ""
            basicInfoItems[1].extraInfo = relateUser.ageStr
            basicInfoItems[2].extraInfo = relateUser.genderStr
            contactItems[0].extraInfo = relateUser.phone ?: ""
            contactItems[0].showExtraInfo = userId == UserConfigMMKV.user?.uid
            contactItems[1].extraInfo = relateUser.email ?: ""
            contactItems[1].showExtraInfo = userId == UserConfigMMKV.user?.uid
            contactItems[2].extraInfo = relateUser.userName ?: ""
            bodyItems[0].extraInfo = toStr(relateUser.weight, forString(R.string.kg))
            bodyItems[1].extraInfo = toStr(relateUser.height, forString(R.string.cm))
            bodyItems[2].extraInfo = toStr(relateUser.m62, forString(R.string.cm))
            basicInfoItemAdapter.notifyItemRangeChanged(0, 3)
            contactItemAdapter.notifyItemRangeChanged(0, 3)
            bodyItemAdapter.notifyItemRangeChanged(0, 3)
            if (showSos) {
                val deviceInfo = getData<DeviceInfoData>(
                    "/user/config/query", hashMapOf(
                        "uid" to userId
                    ), cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                )
                val sos = deviceInfo.sos ?: ""
                // An empty value hides the list but leaves sosList as it was.
                if (sos.isEmpty()) {
                    UIKit.gone(findViewById<RecyclerView>(R.id.sosContactRecyclerView))
                } else {
                    UIKit.visible(findViewById<RecyclerView>(R.id.sosContactRecyclerView))
                    sosList.clear()
                    // a single number, or a comma-separated list of which only valid phone numbers are kept
                    if (StringKit.isNumber(sos)) {
                        sosList.add(sos)
                    } else {
                        sosList.addAll(sos.split(",").map {
                            it.trim()
                        }.filter {
                            StringKit.isPhone(it)
                        })
                    }
                    sosAdapter.setData(sosList)
                }
            }

        }, onError = null, requestStart = {
            showProgressDialog(R.string.loading)
        }, requestEnd = {
            dismissProgressDialog()
        })
    }

    /**
     * The row's title string decides which editor opens, so a title that matches none of these
     * does nothing.
     */
    private fun onUserInfoItemClick(title: String) {
        if (title == forString(R.string.nick_name)) {
            editNickName()
        } else if (title == forString(R.string.gender)) {
            editGender()
        } else if (title == forString(R.string.age)) {
            editAge()
        } else if (title == forString(R.string.real_name)) {
            editUserName()
        } else if (title == forString(R.string.phone_num)) {
            editPhone()
        } else if (title == forString(R.string.email)) {
            editEmail()
        } else if (title == forString(R.string.weight)) {
            editWeight()
        } else if (title == forString(R.string.height)) {
            editHeight()
        } else if (title == forString(R.string.m62)) {
            editWaist()
        }
    }

    private fun editNickName() {
        // On the user's own profile the nickname comes from the stored user; for another member it
        // comes from the family nickname.
        val nickName =
            if (userId == UserConfigMMKV.user?.uid) UserConfigMMKV.user?.nickName else relateUser?.fmNickName
        val intent = Intent(this, UserInfoEditActivity::class.java)
        intent.putExtra("arg1", forString(R.string.edit_nickname))
        intent.putExtra("arg2", forString(R.string.input_nickname_here))
        intent.putExtra("arg3", nickName)
        nickNameEditLauncher.launch(intent)
    }

    private fun editGender() {
        // If the member's sex is unknown, the dialog preselects 1.
        val editGenderDialogFragment = EditGenderDialogFragment::class.java.newInstance()
        editGenderDialogFragment.setStyle(
            DialogFragment.STYLE_NO_FRAME,
            R.style.DialogFragmentTheme
        )
        editGenderDialogFragment.defaultSelect = relateUser?.sex ?: 1
        editGenderDialogFragment.onConfirmBlock = { result ->
            updateUserInfo("sex", result)
        }
        editGenderDialogFragment.show(supportFragmentManager, null)
    }

    private fun editAge() {
        // With no stored birthday the picker starts at today. The range runs from 1900-01-01
        // (Calendar months start at 0) to now, and the chosen date is posted as a yyyy-MM-dd
        // birthday.
        val birthdayCal = Calendar.getInstance()
        relateUser?.birthdayTime?.let {
            birthdayCal.timeInMillis = it
        }
        val startCal = Calendar.getInstance()
        startCal.set(1900, 0, 1)
        val endCal = Calendar.getInstance()
        DatePickerDialogFragment.show(
            supportFragmentManager,
            birthdayCal,
            startCal,
            endCal
        ) { time ->
            updateUserInfo(
                "birthday",
                TimeKit.toPatternString(
                    time,
                    "yyyy-MM-dd"
                )
            )
        }
    }

    private fun editUserName() {
        val intent = Intent(this, UserInfoEditActivity::class.java)
        intent.putExtra("arg1", forString(R.string.modify_name))
        intent.putExtra("arg2", forString(R.string.input_name_here))
        intent.putExtra("arg3", relateUser?.userName)
        userNameEditLauncher.launch(intent)
    }

    private fun editPhone() {
        // Phone and email can only be changed on the user's own profile; the alert text depends on
        // whether one is already bound.
        if (userId != UserConfigMMKV.user?.uid) return
        val phone = UserConfigMMKV.user?.phone ?: ""
        val tip =
            if (phone.isEmpty()) R.string.tip_user_info_bind_phone else R.string.tip_user_info_change_phone
        newAlertDialog(tip, {
            val intent = Intent(this, ChangePhoneOrEmailActivity::class.java)
            intent.putExtra("arg1", ChangePhoneOrEmailActivity.ACTION_CHANGE_PHONE)
            phoneOrEmailLauncher.launch(intent)
        })
    }

    private fun editEmail() {
        if (userId != UserConfigMMKV.user?.uid) return
        val email = UserConfigMMKV.user?.email ?: ""
        val tip =
            if (email.isEmpty()) R.string.tip_user_info_bind_email else R.string.tip_user_info_change_email
        newAlertDialog(tip, {
            val intent = Intent(this, ChangePhoneOrEmailActivity::class.java)
            intent.putExtra("arg1", ChangePhoneOrEmailActivity.ACTION_CHANGE_EMAIL)
            phoneOrEmailLauncher.launch(intent)
        })
    }

    private fun editWeight() {
        // Weight, height and m62 start from the shown member's values. Nothing opens before
        // they are loaded.
        val user = relateUser ?: return

        // The range is widened to include the current value so the ruler can start there. For
        // example, a weight of 250 gives 30 to 250, and a weight of 20 gives 20 to 200.
        val minF: Float = min(30F, user.weight.toFloat())
        val maxF: Float = max(200F, user.weight.toFloat())
        RulerDialogFragment.show(
            supportFragmentManager,
            forString(R.string.weight),
            forString(R.string.kilogram),
            minF,
            maxF,
            user.weight.toFloat()
        ) {
            updateUserInfo("weight", it.toDouble())
        }
    }

    private fun editHeight() {
        val user = relateUser ?: return
        // A height of 260 gives a range of 100 to 260; a height of 180 keeps the default 100 to
        // 250.
        val minF: Float = min(100F, user.height.toFloat())
        val maxF: Float = max(250F, user.height.toFloat())
        RulerDialogFragment.show(
            supportFragmentManager,
            forString(R.string.height),
            forString(R.string.cm),
            minF, maxF,
            user.height.toFloat()
        ) {
            updateUserInfo("height", it.toDouble())
        }
    }

    private fun editWaist() {
        val user = relateUser ?: return
        // The value is read and posted under the key m62 on a 30 to 300 scale, widened the same
        // way as weight.
        val minF: Float = min(30F, user.m62.toFloat())
        val maxF: Float = max(300F, user.m62.toFloat())
        RulerDialogFragment.show(
            supportFragmentManager,
            forString(R.string.waist),
            forString(R.string.cm),
            minF, maxF,
            user.m62.toFloat()
        ) {
            updateUserInfo("m62", it.toDouble())
        }
    }

    /**
     * Each call sends a single field, tagged with the member and logged-in user ids, and bypasses
     * the cache. doExtra then reloads the whole screen, so local items are never patched by hand.
     */
    private fun updateUserInfo(key: String, value: Any?) {
        execute(lifeScope = rxLifeScope, onRequest = {
            postForResult<Any>(
                "/family/updateFmBasic", hashMapOf(
                    "familyUserId" to userId,
                    "mainUserId" to UserConfigMMKV.user?.uid,
                    key to value
                ), cacheMode = CacheMode.ONLY_NETWORK
            ).await()
            doExtra()
            showCenterToast(R.string.modify_success)
        }, onError = null, requestStart = {
            showProgressDialog(R.string.loading)
        }, requestEnd = {
            dismissProgressDialog()
        })
    }

    /**
     * The adapters are created here, and initialize runs this before bindEvent sets their click
     * handlers.
     */
    private fun initUserInfoList() {
        basicInfoItemAdapter = FunctionItemAdapter(this)
        contactItemAdapter = FunctionItemAdapter(this)
        bodyItemAdapter = FunctionItemAdapter(this)
        sosAdapter = SosNumAdapter(this)
        findViewById<RecyclerView>(R.id.userInfo1RecyclerView).adapter = basicInfoItemAdapter
        findViewById<RecyclerView>(R.id.userInfo2RecyclerView).adapter = contactItemAdapter
        findViewById<RecyclerView>(R.id.userInfo3RecyclerView).adapter = bodyItemAdapter
        findViewById<RecyclerView>(R.id.sosContactRecyclerView).adapter = sosAdapter
        addPaddingItemDecoration(findViewById<RecyclerView>(R.id.userInfo1RecyclerView))
        addPaddingItemDecoration(findViewById<RecyclerView>(R.id.userInfo2RecyclerView))
        addPaddingItemDecoration(findViewById<RecyclerView>(R.id.userInfo3RecyclerView))
        addPaddingItemDecoration(findViewById<RecyclerView>(R.id.sosContactRecyclerView))
        basicInfoItemAdapter.setData(basicInfoItems)
        contactItemAdapter.setData(contactItems)
        bodyItemAdapter.setData(bodyItems)
    }

    // formats a positive value to one decimal place followed by the unit, otherwise empty
    private fun toStr(value: Double?, unit: String): String {
        if (value == null || value <= 0.0) return ""
        return "${value.round(1)}$unit"
    }

    /**
     * The edit screen returns its text in the "arg1" extra; a cancel or a missing value sends
     * nothing.
     */
    private val nickNameEditLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }
            val input = it.data?.getStringExtra("arg1")
                ?: return@registerForActivityResult
            updateUserInfo("nickName", input)
        }

    private val userNameEditLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }
            val input = it.data?.getStringExtra("arg1")
                ?: return@registerForActivityResult
            updateUserInfo("userName", input)
        }

    /**
     * Read lazily from the intent. When the extra is absent this is the logged-in user's uid, so
     * the screen shows the user's own profile.
     */
    private val userId: String? by lazy {
        intent.getStringExtra("arg1") ?: UserConfigMMKV.user?.uid
    }

    /**
     * Defaults to true when the caller passes no "arg2" extra.
     */
    private val showSos: Boolean by lazy {
        intent.getBooleanExtra("arg2", true)
    }

    override fun onImagesSelected(uris: List<Uri>, tag: String?) {
        // Only the first chosen image is used; it is passed to the crop screen as the intent data.
        if (uris.isEmpty()) return
        val intent = Intent(
            this, CropImageActivity::class.java
        )
        intent.data = uris[0]
        cropImageResult.launch(intent)
    }

    /**
     * The crop screen returns the cropped file's path in the "arg1" extra, and that path goes
     * straight to uploadAvatar.
     */
    private val cropImageResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }
            val path = it.data?.getStringExtra("arg1")
                ?: return@registerForActivityResult
            LogKit.d(javaClass.simpleName, "path:$path")
            uploadAvatar(path)
        }

    private fun uploadAvatar(path: String) {
        // objectKey is always given the logged-in user, even when another member's profile is
        // shown, and nothing happens if no user is stored.
        val user = UserConfigMMKV.user ?: return
        execute(rxLifeScope, {
            // The object key is produced on the IO dispatcher, keeping the upload off the main
            // thread.
            val objectKey = withContext(Dispatchers.IO) {
                objectKey(user, path, this@UserInfoActivity)
            }
            if (objectKey.isNullOrEmpty()) {
                showCenterToast(R.string.upload_failed)
                return@execute
            }
            // The avatar URL is built from the object key. updateUserInfo starts its own request
            // with its own progress dialog and reload.
            updateUserInfo(
                "avatar",
                "https://storage.example/$objectKey"
            )
        }, onError = null, requestStart = {
            showProgressDialog(R.string.uploading)

        }, requestEnd = {
            dismissProgressDialog()

        })
    }

    fun selectPhoto() {
        // The provider authority is built from the package name. The picker offers camera and
        // gallery tiles, and the chosen images arrive in onImagesSelected.
        val pickerBuilder = BottomSheetImagePicker
            .Builder("$packageName.fileProvider")
            .cameraButton(ButtonType.Tile)
            .galleryButton(ButtonType.Tile)
            .columnSize(R.dimen.columnSize)
            .singleSelectTitle(R.string.choose_photo)
            .emptyText(R.string.no_content_yet)
            .loadingText(R.string.loading)
        pickerBuilder.show(supportFragmentManager)
    }

    /**
     * A successful phone or email change reloads the profile so the contact rows update.
     */
    private val phoneOrEmailLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            doExtra()
        }


    /**
     * Registered as property initializers because result launchers must be registered before the
     * activity starts.
     */
    private val sosEditLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // The editor returns the full new list in "arg1"; a missing array clears the list.
            // Only the local copy is replaced here, with no server call.
            val newSosList = it.data?.getStringArrayExtra("arg1") ?: arrayOf()
            sosList.clear()
            sosList.addAll(newSosList)
            sosAdapter.setData(sosList)

            findViewById<RecyclerView>(R.id.sosContactRecyclerView).isVisible = showSos && sosAdapter.itemCount > 0
        }


    fun onShowRationale() {
        // Confirming the rationale opens the app's system settings page so the permission can be
        // granted there.
        newAlertDialog(R.string.need_camera_permission, {
            IntentKit.toAppSettingPage(this)
        })
    }

    fun onPermissionDenied() {
        showCenterToast(R.string.lack_of_needed_permission)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the platform handling, the request code and grant results go to the two-argument
        // overload.
        onRequestPermissionsResult(requestCode, grantResults)
    }

}
