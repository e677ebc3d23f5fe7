/*
 * Collects the network addresses the app uses as string constants, grouped by feature into nested
 * singleton objects. Url, H5Page and SharePage hold absolute web-page links, mostly built from one
 * private host through string templates. The remaining objects hold server paths that start with a
 * slash and need a base address before they can be requested. BASE_URL is the only mutable value.
 * Every other value is const, so it is inlined into callers at compile time, and editing one means
 * rebuilding the code that uses it. Nothing here sends requests, keeps state beyond BASE_URL, or
 * needs calls in any order.
 */
package com.solmetec.iben.network

/**
 * The class declares nothing of its own. Its nested objects are reached without an instance, as in
 * Api.Url.BASE_URL or Api.Device.SEND_COMMAND.
 */
class Api {
    object Url {
        /**
         * URL_IP is private and const, so each template that uses it is folded into its own
         * constant at compile time. Changing it moves every derived page link on rebuild, but code
         * outside Url cannot read it.
         */
        private const val URL_IP = "https://m.vendor.example"
        const val APP_SHARE_URL = "https://dl.vendor.example"
        var BASE_URL: String = "https://api.vendor.example/admin"
        const val USE_MED_ALERT = "$URL_IP/#/pages/medicationReminder/index"
        const val HEALTH_CHAMBERLAIN = "$URL_IP/#/pages/doctor/index"
        const val H5_USER_AGREEMENT = "$URL_IP/#/pages/privacyAgreement/privacyAgreement"
        const val FAMILY_REPORT = "$URL_IP/#/pages/family/report"
        /**
         * Fully literal address that does not use URL_IP, so changes to that host leave it
         * untouched.
         */
        const val JING_DONG_STORE = "https://shop.m.jd.com/shop/home?shopId=13357573"
        /**
         * Writes the same host as APP_SHARE_URL literally instead of through a template, so
         * changing APP_SHARE_URL does not update this link.
         */
        const val H5_ONLINE_SERVICE = "https://dl.vendor.example/#/intelligent/index_new"
        const val H5_HELP_CENTER = "$URL_IP/#/pages/system/help/index"
        const val H5_GUIDE_FIND_IMEI = "$URL_IP/#/pages/device/guide"
        const val H5_REPORT_SAMPLE = "$URL_IP/#/pages/sampleReport/index"
        const val ONE_KEY_CHECK = "$URL_IP/#/pages/medicalReport/index"
        const val H5_QUESTIONNAIRE = "$URL_IP/#/pages/questionnaire/detail"
        const val H5_QUESTIONNAIRE_RESULT = "$URL_IP/#/pages/questionnaireResult/questionnaireResult"
        const val H5_HEALTH_PORTRAIT = "$URL_IP/#/pages/report/daily"
        const val H5_HEALTH_MAIN = "$URL_IP/#/pages/health/index"
        const val H5_DOWNLOAD_ECG = "$URL_IP/#/pages/heartHealth/ECG/downloadEcg"
        const val H5_HEALTH_REPORT = "$URL_IP/#/pages/healthReport/index"
        const val H5_VIP_CENTER = "$URL_IP/#/pages/vip/center"
        const val H5_HEALTH_STEWARD = "https://medical.vendor.example/#/pages/message/chat_new"
        const val HEALTH_WEEK_REPORT = "$URL_IP/#/pages/report/weekly"
        const val HEALTH_MONTH_REPORT = "$URL_IP/#/pages/report/monthly"
        const val HEALTH_WIKI = "$URL_IP/#/pages/health/wiki/index"
        const val HEALTH_ARTICLE_DETAIL = "$URL_IP/#/pages/health/wiki/detail"
    }

    /**
     * Every H5Page link points at one article page and differs only in its articleDuid query
     * value, which picks the article. The ids are opaque and must be copied exactly, since one
     * changed character makes a different id.
     */
    object H5Page {

        const val HRV_GUIDE =
            "https://info.vendor.example/news/index.html?articleDuid=ebad6bc8fa24452a9d9221ddd23b7f35"

        const val ECG_GUIDE =
            "https://info.vendor.example/news/index.html?articleDuid=f70b0c2be13c461bb72d4cc09cf0a73f"

        const val DESC_SLEEP_APNEA =
            "https://info.vendor.example/news/index.html?articleDuid=590285dbc8b54850bc016d8eceb330c6"

        const val DESC_BMI =
            "https://info.vendor.example/news/index.html?articleDuid=bf39adbc57f94680b43d5b0444d2e54b"

        const val DESC_ARRHYTHMIA =
            "https://info.vendor.example/news/index.html?articleDuid=cbebef1ce9e140d5bf3c8d430f671fa3"

        const val PPG_GUIDE = "https://info.vendor.example/news/index.html?articleDuid=253fa4bd7cb94fd5a1c6d7b70cc3eaf5"

        /**
         * The RAGING_DESC_* and TARGET_DESC_* links follow the same pattern, one per measurement
         * kind. Their suffixes (BS, BP, TEMP, SPO2H, BF) match the constant names in SharePage.
         */
        const val RAGING_DESC_BS =
            "https://info.vendor.example/news/index.html?articleDuid=8f8d87686db1429884be0b4623020ae7"

        const val RAGING_DESC_BP =
            "https://info.vendor.example/news/index.html?articleDuid=da9e297af9564ce8bec918626da2c906"

        const val RAGING_DESC_TEMP =
            "https://info.vendor.example/news/index.html?articleDuid=61540b455d804213b4b4f132e040f4ec"

        const val RAGING_DESC_SPO2H =
            "https://info.vendor.example/news/index.html?articleDuid=a693d55b04c54153b2cdd8db3266e694"

        const val TARGET_DESC_BS =
            "https://info.vendor.example/news/index.html?articleDuid=a0ce59d6fe82479f87b33b1102e42ff9"

        const val TARGET_DESC_BP =
            "https://info.vendor.example/news/index.html?articleDuid=97eab07c21ce42bb8daee208aef05aca"

        const val TARGET_DESC_BF =
            "https://info.vendor.example/news/index.html?articleDuid=280c42a02fc448618833eda1cf7622a2"
    }

    /**
     * These routes live on the same host as Url.APP_SHARE_URL under "#/health/". Each one repeats
     * the host literally, so a host change needs edits here as well as in Url.
     */
    object SharePage {
        const val HEART = "https://dl.vendor.example/#/health/heart"
        const val SLEEP = "https://dl.vendor.example/#/health/sleep"
        const val SPORT = "https://dl.vendor.example/#/health/sport"
        const val BP = "https://dl.vendor.example/#/health/bloodPressure"
        const val SPO2H = "https://dl.vendor.example/#/health/bloodOxygen"
        const val BS = "https://dl.vendor.example/#/health/bloodSugar"
        const val TEMP = "https://dl.vendor.example/#/health/temperature"
        const val BF = "https://dl.vendor.example/#/health/bloodFat"
        const val WEIGHT = "https://dl.vendor.example/#/health/weight"
    }

    /**
     * From here on, each object holds relative server paths beginning with "/". None contains a
     * scheme or host, so each must be joined to a base address before use.
     */
    object Oss {
        const val GET_WRITE_TOKEN = "/tool/aliyun/getSTSToken"
    }

    object Share {
        const val GET_SHARE_ID = "/share/getUserSessionId"
    }

    object Pay {
        const val ALI_PAY = "/alipay/appPay"
        const val WE_CHAT_PAY = "/wxpay/appPay"
        const val GET_ORDER_INFO = "/rechargeOrder/getOrderById"
    }

    object Raging {
        const val GET_RAGING_DATE_IN_MONTH = "/measure/hasRiskDate"
        const val GET_RAGING_DETAIL_IN_TIME_RANGE = "/measure/measureDataCountInfo"
    }

    object BloodFats {
        const val QUERY_HISTORY_DATA = "/bf/selectPage"
        /**
         * A path ending in "/" takes a concatenated value as its last segment. For example,
         * "/bf/removeBFByDuid/" plus "42" gives "/bf/removeBFByDuid/42". Dropping the trailing
         * slash would fuse the value into the previous segment, and the same holds for every
         * slash-ended path below.
         */
        const val REMOVE_BF_RECORD = "/bf/removeBFByDuid/"
    }

    object Weight {
        const val REMOVE_WEIGHT_RECORD = "/weight/removeWeight/"
        const val QUERY_ALL_WEIGHT_DATA = "/weight/queryWeightData"
    }

    object GlycatedHemoglobin {
        const val UPLOAD_DATA_MANUAL = "/hemog/add"
        const val GET_STATISTICS_RESULT = "/hemog/year/statistics"
        const val GET_DATA_HISTORY = "/hemog/selectHistory"
    }

    /**
     * The ADD_ and GET_..._HISTORY_DATA pairs share a resource prefix, one ending in "/add" and
     * one in "/selectPage". BloodFats uses the same "/selectPage" suffix for its history query.
     */
    object BloodSugar {
        const val BLOOD_SUGAR_MONITORING = "/bs/monitor"
        const val UPLOAD_DATA_MANUAL = "/bs/upload"
        const val ADD_UA = "/bloodLithicAcid/add"
        const val GET_UA_HISTORY_DATA = "/bloodLithicAcid/selectPage"
        const val ADD_UC = "/bloodKetone/add"
        const val GET_UC_HISTORY_DATA = "/bloodKetone/selectPage"
    }

    object Vip {
        const val GET_EQUITY = "/userMembership/queryUserAllMemberBenefits"
        const val GET_USER_VIP_INFO = "/user/info/get/vip/info/"
    }

    /**
     * CardPlatform mixes two prefixes: recharge paths under "/recharge/" and number-book paths
     * under "/device/". ADD_WHITE_NUMBER, BATCH_DELETE_WHITE_NUMBER, GET_CARD_STATUS and
     * ACTIVATE_CARD end in "/" and take a trailing segment. GET_WHITE_LIST and
     * QUERY_NUMBER_BY_IMEI are complete as written.
     */
    object CardPlatform {
        const val GET_CARD_STATUS = "/recharge/order/sim/state/"
        const val GET_CARD_EC_LINK = "/recharge/lines/get-ecv5-real-links"
        const val GET_CARD_EC_STATUS = "/recharge/lines/get-ecv5-real-status"
        const val QUERY_NUMBER_BY_IMEI = "/device/qeury/number"
        const val GET_WHITE_LIST: String = "/device/query/address/book"
        const val ADD_WHITE_NUMBER: String = "/device/add/address/book/"
        const val BATCH_DELETE_WHITE_NUMBER: String = "/device/del/address/book/"
        const val ACTIVATE_CARD: String = "/recharge/order/active/order/"
    }

    /**
     * ADD_OR_UPDATE_MEMO ("/memoria/book/") is a text prefix of the other three paths. A plain
     * text search for it therefore also matches MEMO_SWITCH, GET_MEMO_LIST and DELETE_MEMO.
     */
    object Memo {
        const val ADD_OR_UPDATE_MEMO = "/memoria/book/"
        const val MEMO_SWITCH = "/memoria/book/switch/"
        const val GET_MEMO_LIST = "/memoria/book/user"
        const val DELETE_MEMO = "/memoria/book/list"
    }

    /**
     * GET_SURVEY_REPORT_DETAIL is the bare "/check/report/" prefix with a trailing slash, so a
     * value is appended to it. The summary and upload paths are complete as written.
     */
    object HealthReport {
        const val GET_SURVEY_REPORT_SUMMARY = "/check/report/page"
        const val GET_SURVEY_REPORT_DETAIL = "/check/report/"
        const val UPLOAD_SURVEY_REPORT = "/check/report/upload"
    }

    object Health {
        const val GET_HEALTH_RISK = "/user/home/healthRiskGradeList"
    }

    /**
     * The archive paths come in pairs, one for "disease" and one for "operation", with the rest of
     * each path shared. Each update path is its matching history path extended with "/add".
     */
    object HealthDocument {
        const val GET_HEALTH_DOCUMENT = "/health/archives/queryUserRecords"
        const val ADD_HEALTH_DOCUMENT = "/health/archives/addUserRecord"

        const val GET_MEDICAL_LIST = "/health/archives/selectDiseasePage"
        const val GET_SURGERY_LIST = "/health/archives/selectOperationPage"

        const val GET_MEDICAL_HIS_DATA = "/health/archives/disease/history"
        const val GET_SURGERY_HIS_DATA = "/health/archives/operation/history"

        const val UPDATE_MEDICAL_HIS_DATA = "/health/archives/disease/history/add"
        const val UPDATE_SURGERY_DATA = "/health/archives/operation/history/add"

    }

    object Speaker {
        const val GET_SPEAK_CONTENT = "/share/speech/dailyReport"
    }

    object Feedback {
        const val UPLOAD_FEEDBACK_INFO = "/client/suggest/"
    }

    /**
     * Measure paths group by prefix, but unevenly. ECG paths sit under "/measure/ecg/", while the
     * PPG and HRV paths are split between "/heart/ppg/" and "/ppg/ppg/", so the prefix cannot be
     * inferred from a constant's name.
     */
    object Measure {
        const val DAILY_DATA = "/measure/getDaily"

        const val COMMIT_DATA = "/measure/upload"

        const val HAS_MEASURED_DATE = "/measure/hasMeasuredDate"

        const val GET_HEALTH_BOX_DATA = "/user/module/getHealthDataBox"

        const val HEALTH_HIS_ANALYZE = "/health/report/dailyReportDate"

        const val ECG_RECORD_LIST = "/measure/ecg/list"

        const val ECG_LATEST_RESULT = "/measure/ecg/getLatestOne"

        const val ECG_DETAIL = "/measure/ecg/getOne"

        const val ECG_STATISTIC = "/measure/ecg/getStatistic"

        const val PPG_LIST = "/heart/ppg/result/list"

        const val PPG_DETAIL = "/ppg/ppg/datail"

        const val HRV_RECORD_LIST = "/ppg/ppg/hrv/count"

        const val PPG_STATISTIC_RANGE = "/heart/ppg/result/countV2"

        const val HRV_RRI_LIST = "/ppg/ppg/hrv/list"

        /**
         * Sits under "/user/module/" together with GET_HEALTH_BOX_DATA and
         * DataSummaryModule.RISK_HISTORY_RECORD.
         */
        const val GET_MEASURE_DATA_BOX="/user/module/getMeasureDataBox"
    }

    object Home {
        const val HOME_SUB_CARD_INFO = "/healthModule/getHealthModuleList"
        const val HOME_MODULE_LIST = "/user/home/getHealthCards"
        const val EDIT_MODULE_LIST = "/user/home/rearrangeCards"
        const val HOME_USER_HEAD_INFO = "/user/info/getUserHomeInfo"
        /**
         * Holds the same string as Platform.GET_MSG_LIST_BY_GROUP. Both names reach one endpoint,
         * but editing one constant does not change the other.
         */
        const val HOME_PRE_WARN_MSG_LIST = "/sys/message/user/list/message"
        const val HOME_HIS_HEALTH_STATISTIC = "/user/home/reportDailyTotal"
    }

    object Doctor {
        const val BIND_DOCTOR = "/doctor/bind"
        const val UNBIND_DOCTOR = "/doctor/cancel/bind/"
    }

    object DataSummaryModule {
        const val ECG_WARNING_CARD_INFO = "/measure/ecg/getHealthBox"
        const val RISK_HISTORY_RECORD = "/user/module/getGradeRecords"
        const val CONTROL_TARGET_LIST = "/user/health/getControlTargets"
        const val UPDATE_FAVORITE_ARTICLE = "/favoriteArticles/updateFavoriteStatus"
        const val GET_FAVORITE_ARTICLE = "/favoriteArticles/favoriteArticlesList"
        const val GET_MODULE_ARTICLE = "/measure/queryMaterialArticle"
        const val GET_HEALTH_DATA_HIS = "/measure/getDataHistoryList"
        const val HEART_HIS_RECORD = "/heart/getHeartRateInfoList"
    }

    /**
     * SEND_DEVICE_AUTH_CODE differs from Relative.SEND_PHONE_AUTH_CODE only by its trailing slash,
     * so they are distinct strings. UNBIND_DEVICE_FOR_FAMILY and CHANGE_FAMILY_DEVICE hold
     * identical strings.
     */
    object Device {
        const val SEND_DEVICE_AUTH_CODE = "/family/sendSmsCode/"
        const val GET_PAIRED_DEVICE = "/user/device/getUserMatch"
        const val GET_DEVICE_MATCH = "/user/device/getMatch"
        const val GET_DEVICE_TYPE = "/client/device/categorylist"
        const val UNBIND_DEVICE_FOR_FAMILY = "/user/device/removeMatchForFamily"
        const val ADD_OR_UPDATE_DEVICE = "/user/device/match"
        const val GET_DEVICE_BIND_STATUS = "/user/device/by/imei"
        const val GET_DEVICE_INFO = "/device/getByUuid"
        const val GET_DEVICE_MODEL_INFO = "/device/getInfoByUuid"
        const val GET_BY_DEVICE_ALIAS = "/client/device/by/alias"
        const val CHANGE_SELF_DEVICE = "/user/device/changeMatch"
        const val CHANGE_FAMILY_DEVICE = "/user/device/removeMatchForFamily"
        const val UNBIND_DEVICE = "/user/device/removeMatch"
        const val DELETE_DEVICE = "/user/device/delMatch"
        const val SEND_COMMAND = "/device/send/command"
        /**
         * The fence paths share "/geography/fence/", a prefix Person.UPLOAD_USER_LOCATION also
         * uses. F_UPDATE_FENCE and F_SET_FENCE end in "/" and take an appended segment.
         * F_FENCE_LIST and F_DELETE_FENCE are complete.
         */
        const val F_UPDATE_FENCE = "/geography/fence/update/"
        const val F_FENCE_LIST = "/geography/fence/list/by/user"
        const val F_SET_FENCE = "/geography/fence/"
        const val F_DELETE_FENCE = "/geography/fence/del"
    }

    /**
     * Every Relative path starts with "/family/", as Device.SEND_DEVICE_AUTH_CODE does. The code
     * pair SEND_PHONE_AUTH_CODE and AUTH_CODE_CHECK differs in case ("Sms" versus "SMS"), which
     * matters because URL paths are compared exactly.
     */
    object Relative {
        const val SEND_PHONE_AUTH_CODE = "/family/sendSmsCode"
        const val AUTH_CODE_CHECK = "/family/checkSMSCode"

        const val GET_BOUND_LIST = "/family/selectMainUserList"
        const val BIND_RELATIVE = "/family/bind"
        const val UNBIND_RELATIVE = "/family/unbind"

        const val GET_RELATE_TYPE_LIST = "/family/getRelativeDict"

        const val UPDATE_FAMILY_INFO = "/family/updateFamily"
        const val ADD_FAMILY = "/family/addFamily"
        const val GET_RELATIVE_LIST = "/family/getFms"
        const val GET_RELATIVE_BASIC_INFO = "/family/getFmBasic"
        const val UPDATE_RELATIVE_INFO = "/family/updateFmBasic"
        const val BIND_FOR_FAMILY = "/family/bindDeviceForFamily"
        const val UPDATE_RELATIVE_ALERT_SWITCH = "/family/updateFmRelation"
        const val SEND_SWITCH_USER_MESSAGE = "/family/careNotify"
    }

    object Person {
        // 注册
        const val REGISTER = "/user/login/register"

        // 登录
        const val LOGIN = "/user/login/login"

        // 发送注册短信验证码
        const val SEND_AUTH_CODE = "/user/login/sendSmsCode"

        // 发送重置密码验证码
        const val SEND_RESET_AUTH_CODE = "/user/login/sendResetSMS"

        // 重置密码
        const val RESET_PASSWORD = "/user/login/resetPwd"

        // 退出登录
        const val SIGN_OUT = "/user/login/logout"

        // 更新个人基础信息
        const val UPDATE_PERSONAL_INFO = "/user/info/updateBasic"

        // 根据旧密码修改新密码
        const val MOD_PWD_BY_OLD = "/user/login/restPwdWithOldPwd"

        // 绑定微信
        const val BIND_WECHAT = "/admin/user/update/user/account"

        // 更新个人预警和设备配置
        const val UPDATE_ALERT_CONFIG = "/user/config/update"

        // 获取个人预警和设备配置
        const val GET_ALERT_AND_DEVICE_CONFIG = "/user/config/query"

        // 获取昵称
        const val RANDOM_NICKNAME = "/user/login/getNameRandom"

        /**
         * The email-code paths sit under "/user/login/" beside the SMS-code paths above. They form
         * a send-and-verify pair.
         */
        const val SEND_EMAIL_AUTH_CODE = "/user/login/sendMailCode"

        const val CHECK_EMAIL_AUTH_CODE = "/user/login/mailCodeVerify"

        const val CHANGE_EMAIL_OR_PHONE = "/user/login/resetPhoneorEmail"

        const val GET_ACCOUNT_STATUS = "/user/login/accountSecurityStatus"

        const val CLOSE_ACCOUNT = "/user/login/closeAccount"

        const val GET_WX_INFO = "/user/login/getWxInfo"

        const val GET_BASIC_BODY_INFO = "/user/info/getBasic"

        const val UPLOAD_USER_LOCATION = "/geography/fence/upload/location"
    }


    /**
     * Platform message paths share "/sys/message/", and those that delete or mark a user's
     * messages sit under "/sys/message/app/". GET_SYS_CONFIG_BY_KEY ends in "/", so a key is
     * appended as the last segment: "/system/config/configKey/" plus "abc" gives
     * "/system/config/configKey/abc".
     */
    object Platform {
        //获取消息列表
        const val GET_MSG_LIST = "/sys/message/msgList"

        //根据分组获取消息列表
        const val GET_MSG_LIST_BY_GROUP = "/sys/message/user/list/message"

        //批量删除消息
        const val DELETE_MSG_BATCH = "/sys/message/app/del/batch"

        //删除所有消息
        const val DELETE_ALL_MSG = "/sys/message/app/del/user/msg"

        // 批量已读消息
        const val READ_MSG_BATCH = "/sys/message/app/read/batch"

        //按模块已读消息
        const val READ_MSG_BY_GROUP = "/sys/message/app/clearMessage"

        //sos求救电话号码
        const val GET_SOS_LIST_IN_MSG = "/sys/message/warnPhoneList"

        //获取系统参数配置
        const val GET_SYS_CONFIG_BY_KEY = "/system/config/configKey/"

        //获取协议
        const val AGREEMENT = "/client/agreement/getAgreement"
    }


}
