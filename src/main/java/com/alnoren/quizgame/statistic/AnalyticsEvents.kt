/*
 * Turns each app interaction into one call to Seq103OperationStatistic.uploadData, passing a fixed
 * operation code plus the caller's values as strings in the obj, entrance, tab, position and
 * associatedObj slots. Depending on the method, the aid slot gets a caller-supplied server user
 * id, the userId getter, the deviceInfo getter, or nothing at all. Both getters are recomputed on
 * every read, so each event carries the values current when it is sent. Some methods also add
 * context read at call time: device manufacturer, login state, the facade switch, sign-in days or
 * the coin config. The object holds no mutable state, and nothing in it requires the methods to be
 * called in a particular order.
 */
package com.alnoren.quizgame.statistic

import android.os.Build
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.common.util.DeviceIdUtil
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.data.AppDataManager
import com.alnoren.quizgame.function.user.UserViewModel
import java.util.Locale

/**
 * 数据埋点的分组封装
 *
 */
object AnalyticsEvents {

    /**
     * There is no backing field, so DeviceIdUtil.getDeviceId is called with the context from
     * QuizAppState on each read, and the id is fetched again for every event that sends it as aid.
     * The home, sign-in, withdraw, red-envelope, step, float, drift, rule and game events use it.
     */
    private val deviceInfo: String
        get() = DeviceIdUtil.getDeviceId(QuizAppState.getContext())

    /**
     * 启屏展示
     */
    fun trackLaunchingShow(id: Int, tab: String, position: String, aid: String) {
        // Sends the launch id as obj and the device manufacturer, lowercased with the default
        // locale, as associatedObj; aid comes from the caller here, not from a getter. In this
        // object, immediately = true is passed only by the launch events, login done and the
        // launch ad event.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "launching_show",
                tab = tab,
                position = position,
                associatedObj = Build.MANUFACTURER.lowercase(Locale.getDefault()),
                aid = aid,
                immediately = true
        )
    }

    /**
     * 登录指引展示
     */
    fun trackLoginGuideShow() {
        // Only the operation code is given, so every other slot takes uploadData's default value
        // and no aid is attached.
        Seq103OperationStatistic.uploadData(
                operationCode = "loginguide_show"
        )
    }

    /**
     * 登录方式点击
     */
    fun trackLoginOptionClick(id: Int) {
        // The Int login option id goes out as its decimal string in obj, so 2 becomes "2". No aid
        // is attached.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "loginoption_click"
        )
    }

    /**
     * 用户协议点击
     */
    fun trackAgreementClick(id: Int) {
        // The agreement id goes in obj as a string, and no aid is sent.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "agreement_click"
        )
    }

    /**
     * 验证码请求
     */
    fun trackCodeRequest(id: Int) {
        // The same single-slot layout as trackLoginOptionClick: the id as obj, with no aid.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "code_request"
        )
    }

    /**
     * 登录完成
     */
    fun trackLoginDone(id: Int, scene: Int, tab: String, position: String?) {
        // scene is sent in entrance and id in obj. position is nullable and is forwarded
        // unchanged. Like the launch events, this event passes immediately = true.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "login_done",
                entrance = scene.toString(),
                tab = tab,
                position = position,
                immediately = true
        )
    }

    /**
     * 赚钱入口点击
     */
    fun trackEarnCoinsClick(id: Int, serverUserId: String = userId) {
        // The default serverUserId = userId is evaluated on each call, so omitting the argument
        // sends the current user id, or "-1" when there is none. The id parameter goes into
        // entrance, not obj.
        Seq103OperationStatistic.uploadData(
                operationCode = "earncoins_click",
                entrance = id.toString(),
                aid = serverUserId
        )
    }

    /**
     * 用户信息页面展示
     */
    fun trackInfoPageShow(serverUserId: String) {
        // aid is whatever server user id the caller passes; no getter is read.
        Seq103OperationStatistic.uploadData(
                operationCode = "infopage_show",
                aid = serverUserId
        )
    }

    /**
     * 历史记录展示
     */
    fun trackHistoryListShow(id: Int, serverUserId: String) {
        // id goes to obj and the caller's server user id to aid.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "historylist_show",
                aid = serverUserId
        )
    }

    /**
     * 历史记录点击
     */
    fun trackHistoryClick(serverUserId: String) {
        // Only aid varies, and it is supplied by the caller.
        Seq103OperationStatistic.uploadData(
                operationCode = "history_click",
                aid = serverUserId
        )
    }

    /**
     * 升级成功
     */
    fun trackUpgradeSuccess(obj: String) {
        // obj is passed through as the caller's string, with no conversion and no aid.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "upgrade_success"
        )
    }

    /**
     * 启屏广告展示
     */
    fun trackLaunchingAdShow(id: Int) {
        // Unlike trackLaunchingShow, aid here is read from the userId getter rather than passed
        // in, and the ad id is the obj.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "launchingad_show",
                aid = userId,
                immediately = true
        )
    }

    /**
     * 账户点击
     */
    fun trackAccountClick(serverUserId: String, code: Int) {
        // code is converted to a string in obj, and aid is the caller's server user id.
        Seq103OperationStatistic.uploadData(
                obj = code.toString(),
                operationCode = "account_click",
                aid = serverUserId
        )
    }

    /**
     * 账号选择指引
     */
    fun trackAccountChooseGuide(serverUserId: String) {
        // aid comes from the caller; no other slot is set.
        Seq103OperationStatistic.uploadData(
                operationCode = "accountchoose_guide",
                aid = serverUserId
        )
    }

    /**
     * 电话号码绑定指引
     */
    fun trackPhoneNoBindingGuide(serverUserId: String) {
        // Same layout as trackAccountChooseGuide, with only the operation code differing.
        Seq103OperationStatistic.uploadData(
                operationCode = "phonenobinding_guide",
                aid = serverUserId
        )
    }

    /**
     * 电话号码绑定成功
     */
    fun trackPhoneNoBindingSuccess(serverUserId: String) {
        // Same layout again: the operation code plus the caller's aid.
        Seq103OperationStatistic.uploadData(
                operationCode = "phonenobinding_success",
                aid = serverUserId
        )
    }


    /**
     * 点击诱导出现
     */
    fun trackClickInducementShow(code: Int, number: Int = 0) {
        // code fills obj and number fills entrance. When number is omitted, entrance is "0", so an
        // omitted count and an explicit zero produce the same event.
        Seq103OperationStatistic.uploadData(
                obj = code.toString(),
                operationCode = "clickinducement_show",
                entrance = number.toString()
        )
    }

    /**
     * This has no backing field, so UserViewModel is fetched through AppViewModelProvider on every
     * read. A null from getUserId() is sent as "-1", so aid from this getter is never null.
     */
    private val userId: String
        get() = AppViewModelProvider.getProvider().get(UserViewModel::class.java).getUserId()
                ?: "-1"

    /**
     * 钱包展示
     */
    fun trackWalletShow(id: Int, entrance: String, tab: String?, position: String?) {
        // entrance is required, but tab and position are nullable and forwarded unchanged. No aid
        // is attached.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "wallet_show",
                entrance = entrance,
                tab = tab,
                position = position
        )
    }

    /**
     * 赚钱任务点击
     */
    fun trackMoneyTaskClick(obj: String, associatedObj: String = "") {
        // associatedObj defaults to "" here rather than to uploadData's own default. aid is the
        // current user id.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "money_task_click",
                associatedObj = associatedObj,
                aid = userId
        )
    }

    /**
     * 设置-展示
     */
    fun trackSettingShow() {
        // aid is re-read from UserViewModel on this call, so it reflects a login or logout that
        // happened just before.
        Seq103OperationStatistic.uploadData(operationCode = "setting_show", aid = userId)
    }

    /**
     * 设置-点击
     */
    fun trackSettingClick(obj: String) {
        // obj is the caller's string; aid is read from userId as in trackSettingShow.
        Seq103OperationStatistic.uploadData(obj = obj, operationCode = "setting_click", aid = userId)
    }

    /**
     * 任务完成
     */
    fun trackTaskDone(obj: String) {
        // obj is passed through and aid is read from userId.
        Seq103OperationStatistic.uploadData(obj = obj, operationCode = "task_done", aid = userId)
    }

    /**
     * 红包入口-展示
     */
    fun trackHbShow() {
        // No obj or entrance; only the current user id travels with the code.
        Seq103OperationStatistic.uploadData(
                operationCode = "hb_show",
                aid = userId
        )
    }

    /**
     * 红包入口-展开
     */
    fun trackHbOpen() {
        // Same layout as trackHbShow with a different operation code.
        Seq103OperationStatistic.uploadData(
                operationCode = "hb_open",
                aid = userId
        )
    }

    /**
     * 红包入口-关闭
     */
    fun trackHbClose(entrance: String) {
        // entrance is passed through; aid is the current user id.
        Seq103OperationStatistic.uploadData(
                operationCode = "hb_close",
                entrance = entrance,
                aid = userId
        )
    }

    /**
     * 拆红包-弹出
     */
    fun trackHbReceiveShow(value: Int) {
        // value is converted to a string in associatedObj, so 50 is sent as "50".
        Seq103OperationStatistic.uploadData(
                operationCode = "hb_receive_show",
                associatedObj = value.toString(),
                aid = userId
        )
    }

    /**
     * 拆红包-点击
     */
    fun trackHbReceiveClick() {
        // Only the code and the current user id are sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "hb_receive_click",
                aid = userId
        )
    }

    /**
     * 拆红包-关闭
     */
    fun trackHbReceiveClose(entrance: String) {
        // Mirrors trackHbClose: entrance plus the current user id.
        Seq103OperationStatistic.uploadData(
                operationCode = "hb_receive_close",
                entrance = entrance,
                aid = userId
        )
    }

    /**
     * 启屏启动
     */
    fun trackLaunchingStart(tab: String, position: String) {
        // Uses the same manufacturer string as trackLaunchingShow but no obj, and is also sent
        // immediately.
        Seq103OperationStatistic.uploadData(operationCode = "launching_start"
                , tab = tab, position = position
                , associatedObj = Build.MANUFACTURER.lowercase(Locale.getDefault()), immediately = true)
    }


    /**
     * 启屏中断
     */
    fun trackLaunchingInterrupt(obj: String, tab: String, position: String) {
        // obj is the caller's string; tab, position and the manufacturer match
        // trackLaunchingStart.
        Seq103OperationStatistic.uploadData(obj = obj, operationCode = "launching_interrupt"
                , tab = tab, position = position
                , associatedObj = Build.MANUFACTURER.lowercase(Locale.getDefault()), immediately = true)
    }

    /**
     * 启屏超时
     */
    fun trackLaunchingOvertime(obj: String, tab: String, position: String) {
        // Same slot layout as trackLaunchingInterrupt; only the operation code differs.
        Seq103OperationStatistic.uploadData(obj = obj, operationCode = "launching_overtime"
                , tab = tab, position = position
                , associatedObj = Build.MANUFACTURER.lowercase(Locale.getDefault()), immediately = true)
    }


    /**
     * 首页-进入
     */
    fun trackHomeEnter(obj: String, tab: String, id: Int) {
        // position encodes login state at call time: "1" when AppDataManager.isLogin() is true,
        // "2" otherwise. id goes in entrance, and aid is the device id even when a user is signed
        // in.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "home_enter",
                entrance = id.toString(), tab = tab,
                aid = deviceInfo,
                position = if (AppDataManager.isLogin()) "1" else "2"
        )
    }


    /**
     * 首页-点击
     */
    fun trackHomeClick(moduleId: Int, entrance: String = "") {
        // moduleId becomes obj, and entrance defaults to "" when omitted.
        Seq103OperationStatistic.uploadData(obj = moduleId.toString(), operationCode = "home_click"
                , entrance = entrance, aid = deviceInfo)
    }

    /**
     * tab切换-点击
     */
    fun trackTabClick(obj: String) {
        // obj is the tab string given by the caller, and aid is the device id.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "tab_click",
                aid = deviceInfo
        )

    }

    /**
     * 通知弹窗-展示
     */
    fun trackUserNoticeShow() {
        // aid is the current user id; no other slot is set.
        Seq103OperationStatistic.uploadData(
                operationCode = "usernotice_show",
                aid = userId
        )
    }


    /**
     * 通知弹窗-点击
     */
    fun trackUserNoticeClick(obj: String) {
        // obj is passed through and aid comes from userId.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "usernotice_click",
                aid = userId
        )
    }

    /**
     * 通知确认弹窗-展示
     */
    fun trackUserNoticeConfirmationShow() {
        // Same layout as trackUserNoticeShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "usernoticeconfirmation_show",
                aid = userId
        )
    }

    /**
     * 通知确认弹窗-点击
     */
    fun trackUserNoticeConfirmationClick(obj: String) {
        // Same layout as trackUserNoticeClick.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "usernoticeconfirmation_click",
                aid = userId
        )
    }

    /**
     * 权限弹窗-点击
     */
    fun trackPermissionPopupClick(obj: String, entrance: String) {
        // obj and entrance are both passed through unchanged, with aid from userId.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "permissionpopup_click",
                entrance = entrance,
                aid = userId
        )
    }


    /**
     * 初始化-展示，entrance 为手机厂商
     */
    fun trackInitializationShow() {
        // Here the lowercased manufacturer string goes in entrance, whereas the launch events put
        // it in associatedObj. No aid is sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "initialization_show",
                entrance = Build.MANUFACTURER.lowercase(Locale.getDefault())
        )
    }

    /**
     * 初始化-点击，entrance 为手机厂商
     */
    fun trackInitializationClick() {
        // Same layout as trackInitializationShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "initialization_click",
                entrance = Build.MANUFACTURER.lowercase(Locale.getDefault())
        )
    }

    /**
     * 金币充值
     */
    fun trackCoinRecharge(coin_recharge: Int, entrance: Int, tab: String, associatedObj: String) {
        // 1171 为金币配置
        val coin = ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
        // The config fetched for 1171 must be a CoinConfigBean: the non-null as cast throws if it
        // is null or another type, before anything is uploaded. position is the recharge item's
        // name, or "" when the chain yields null, for example when getRechargeItem() returns null.
        // coin_recharge and entrance are Ints sent as strings.
        Seq103OperationStatistic.uploadData(
                obj = coin_recharge.toString(),
                operationCode = "coin_recharge",
                entrance = entrance.toString(),
                tab = tab,
                position = coin.getRechargeItem()?.getName() ?: "",
                associatedObj = associatedObj,
                aid = deviceInfo
        )
    }

    /**
     * 金币不一致
     */
    fun trackCoinMismatch(obj: String) {
        // obj is passed through and aid is the device id.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "coin_mismatch",
                aid = deviceInfo
        )
    }

    /**
     * 翻倍奖励-关闭
     */
    fun trackTimelapDbRewardClose(code: Int) {
        // code is sent as obj; aid comes from userId, not the device id.
        Seq103OperationStatistic.uploadData(
                obj = code.toString(),
                operationCode = "timelap_dbreward_close",
                aid = userId
        )
    }

    /**
     * 打卡-展示
     */
    fun trackPunchShow(obj: String, entrance: String, tab: String = "") {
        // tab defaults to "", and no aid is attached.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "punch_show",
                entrance = entrance,
                tab = tab
        )
    }

    /**
     * 打卡引导-展示
     */
    fun trackPunchGuideShow(obj: String, entrance: String, tab: String) {
        // The same slots as trackPunchShow, but tab has no default here and must be given.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "punch_guide_show",
                entrance = entrance,
                tab = tab
        )
    }

    /**
     * 打卡引导-点击
     */
    fun trackPunchGuideClick(obj: String, entrance: String, tab: String = "") {
        // tab defaults to "" as in trackPunchShow.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "punch_guide_click",
                entrance = entrance,
                tab = tab
        )
    }

    /**
     * 打卡引导-关闭
     */
    fun trackPunchGuideClose(entrance: String) {
        // Only entrance accompanies the operation code.
        Seq103OperationStatistic.uploadData(
                operationCode = "punch_guide_close",
                entrance = entrance
        )
    }

    /**
     * 摇一摇红包-展示
     */
    fun trackShakeHbShow(tab: Int, position: String) {
        // The Int tab is converted to a string in the tab slot, and position is passed through.
        Seq103OperationStatistic.uploadData(
                operationCode = "shake_hb_show",
                tab = tab.toString(), position = position, aid = deviceInfo
        )
    }

    /**
     * 摇一摇红包-点击
     */
    fun trackShakeHbClick(source: Int, code: Int, tab: Int) {
        // source goes to obj, code to entrance and tab to tab. For example, (1, 3, 2) sends obj
        // "1", entrance "3", tab "2".
        Seq103OperationStatistic.uploadData(
                obj = source.toString(),
                operationCode = "shake_hb_click",
                entrance = code.toString(), tab = tab.toString(), aid = deviceInfo
        )
    }

    /**
     * 摇一摇红包-返回
     */
    fun trackShakeHbBack(tab: Int) {
        // Only the tab, as a string, and the device id are sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "shake_hb_back",
                tab = tab.toString(), aid = deviceInfo
        )
    }

    /**
     * 新人福利-展示
     */
    fun trackNewRewardShow(
            obj: String,
            entrance: String,
            tab: String,
            position: String
    ) {
        // associatedObj reports the facade switch at call time: "0" when isSwitchOn() is false,
        // "1" when it is true. The same expression appears in every new-reward, new-sign-in and
        // new-withdraw-guide event, so any change to its meaning must be made in each of them.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "new_reward_show",
                entrance = entrance, tab = tab, position = position, aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 新人福利-点击
     */
    fun trackNewRewardClick(
            obj: String,
            entrance: String,
            tab: String,
            position: String
    ) {
        // Same slots and switch flag as trackNewRewardShow.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "new_reward_click",
                entrance = entrance, tab = tab, position = position, aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 新人福利-关闭
     */
    fun trackNewRewardClose(
            obj: String,
            entrance: String,
            tab: String,
            position: String
    ) {
        // Same slots and switch flag as trackNewRewardShow.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "new_reward_close",
                entrance = entrance, tab = tab, position = position, aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 领取新人福利-展示
     */
    fun trackNewRewardReceiveShow() {
        // No caller values are taken; only the device id and the switch flag are sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "new_rewardreceive_show",
                aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }


    /**
     * 领取新人福利-点击
     */
    fun trackNewRewardReceiveClick() {
        // Same as trackNewRewardReceiveShow apart from the code.
        Seq103OperationStatistic.uploadData(
                operationCode = "new_rewardreceive_click",
                aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 领取新人福利-关闭
     */
    fun trackNewRewardReceiveClose() {
        // Same as trackNewRewardReceiveShow apart from the code.
        Seq103OperationStatistic.uploadData(
                operationCode = "new_rewardreceive_close",
                aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }


    /**
     * 新人签到-展示
     */
    fun trackNewSignInShow(
            obj: String,
            entrance: String,
            position: String
    ) {
        // Like the new-reward events but without a tab slot; the switch flag is still included.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "new_signin_show",
                entrance = entrance, position = position, aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 新人签到-点击
     */
    fun trackNewSignInClick(
            obj: String,
            entrance: String,
            position: String
    ) {
        // Same slots as trackNewSignInShow.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "new_signin_click",
                entrance = entrance, position = position, aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 新人签到-关闭
     */
    fun trackNewSignInClose(
            obj: String,
            entrance: String,
            position: String
    ) {
        // Same slots as trackNewSignInShow.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "new_signin_close",
                entrance = entrance, position = position, aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 领取新人签到-展示
     */
    fun trackNewSignInReceiveShow() {
        // Only the device id and the switch flag are sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "new_signinreceive_show",
                aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }


    /**
     * 领取新人签到-点击
     */
    fun trackNewSignInReceiveClick() {
        // Same as trackNewSignInReceiveShow apart from the code.
        Seq103OperationStatistic.uploadData(
                operationCode = "new_signinreceive_click",
                aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 领取新人签到-关闭
     */
    fun trackNewSignInReceiveClose() {
        // Same as trackNewSignInReceiveShow apart from the code.
        Seq103OperationStatistic.uploadData(
                operationCode = "new_signinreceive_close",
                aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 新人提现引导-展示
     */
    fun trackNewWithdrawGuideShow(
            obj: String
    ) {
        // obj is passed through along with the switch flag.
        Seq103OperationStatistic.uploadData(
                obj = obj, operationCode = "new_withdrawguide_show",
                aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }

    /**
     * 新人提现引导-点击
     */
    fun trackNewWithdrawGuideClick(
            obj: String
    ) {
        // Same layout as trackNewWithdrawGuideShow.
        Seq103OperationStatistic.uploadData(
                obj = obj, operationCode = "new_withdrawguide_click",
                aid = deviceInfo,
                associatedObj = if (!QuizAppState.getFacade().isSwitchOn()) "0" else "1"
        )
    }


    /**
     * 签到弹窗-展示
     */
    fun trackSignInShow(entrance: String) {
        // associatedObj is AppDataManager.getSignInDays() read at call time, so the value depends
        // on whether this is sent before or after the day count is updated.
        Seq103OperationStatistic.uploadData(
                operationCode = "signin_show",
                entrance = entrance,
                associatedObj = AppDataManager.getSignInDays().toString(), aid = deviceInfo
        )
    }

    /**
     * 签到弹窗-点击
     */
    fun trackSignInClick(obj: String, entrance: String, id: Int) {
        // id goes into tab, not obj; obj and entrance are passed through.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "signin_click",
                entrance = entrance, tab = id.toString(), aid = deviceInfo
        )
    }

    /**
     * 签到弹窗-关闭
     */
    fun trackSignInClose(obj: String, entrance: String) {

        // obj and entrance are passed through with the device id.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "signin_close",
                entrance = entrance, aid = deviceInfo
        )

    }

    /**
     * 签到弹窗-领取
     */
    fun trackSignInDown(select_consumption: Int) {
        // select_consumption is sent as a string in associatedObj.
        Seq103OperationStatistic.uploadData(
                operationCode = "signin_down",
                associatedObj = select_consumption.toString(), aid = deviceInfo
        )

    }

    /**
     * 提现界面-展示
     */
    fun trackWithdrawShow(obj: String, entrance: String) {
        // obj and entrance are passed through with the device id.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "withdraw_show",
                entrance = entrance, aid = deviceInfo
        )

    }

    /**
     * 提现-点击
     */
    fun trackWithdrawClick(prizename: Int, entrance: String, position: String, select_consumption: Int) {

        // prizename is an Int sent in obj. For example, (5, "home", "2", 100) sends obj "5",
        // entrance "home", position "2" and associatedObj "100".
        Seq103OperationStatistic.uploadData(
                obj = prizename.toString(),
                operationCode = "withdraw_click",
                entrance = entrance, position = position, associatedObj = select_consumption.toString(), aid = deviceInfo
        )
    }

    /**
     * 提现反馈-展示
     */
    fun trackWithdrawFeedbackShow(id: Int, entrance: String, position: String, select_consumption: Int) {

        // tab is filled from getSignInDays() at call time rather than from a parameter;
        // trackSignInShow sends the same count in associatedObj instead.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "withdrawfeedback_show",
                entrance = entrance, tab = AppDataManager.getSignInDays().toString(), position = position,
                associatedObj = select_consumption.toString(), aid = deviceInfo
        )
    }

    /**
     * 红包-点击
     */
    fun trackRedEnvelopeClick(obj: String, entrance: String) {

        // obj and entrance are passed through unchanged.
        Seq103OperationStatistic.uploadData(
                obj = obj, operationCode = "redenvelope_click",
                entrance = entrance, aid = deviceInfo
        )
    }

    /**
     * 红包奖励-展示
     */
    fun trackRedEnvelopeRewardShow(obj: String, entrance: String) {

        // Same layout as trackRedEnvelopeClick.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "redenvelope_reward_show",
                entrance = entrance, aid = deviceInfo
        )
    }

    /**
     * 红包奖励-关闭
     */
    fun trackRedEnvelopeRewardClose(obj: String, entrance: String) {

        // Same layout as trackRedEnvelopeClick.
        Seq103OperationStatistic.uploadData(
                obj = obj,
                operationCode = "redenvelope_reward_close",
                entrance = entrance, aid = deviceInfo
        )
    }

    /**
     * 提现历史记录入口点击
     */
    fun trackHistoryEntranceClick() {

        // Only the device id accompanies the code.
        Seq103OperationStatistic.uploadData(
                operationCode = "historyentrance_click",
                aid = deviceInfo
        )
    }

    /**
     * 步数点击
     */
    fun trackStepClick(id: Int, select_consumption: Int = 0) {

        // id goes to obj, and select_consumption defaults to 0, so entrance is "0" when it is
        // omitted.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "step_click",
                entrance = select_consumption.toString(), aid = deviceInfo
        )
    }

    /**
     * 悬浮红包-展示
     */
    fun trackFloatHbShow(history: Int, code: Int, entrance: String) {
        // history goes to obj and code to tab as strings; entrance is passed through.
        Seq103OperationStatistic.uploadData(
                obj = history.toString(),
                operationCode = "floathb_show",
                entrance = entrance, tab = code.toString(), aid = deviceInfo
        )

    }

    /**
     * 悬浮红包-点击
     */
    fun trackFloatHbClick(history: Int, id: Int, code: Int, entrance: String = "") {
        // id goes to tab and code to position, so code sits in a different slot here than in
        // trackFloatHbShow, where it is the tab. entrance defaults to "".
        Seq103OperationStatistic.uploadData(
                obj = history.toString(),
                operationCode = "floathb_click",
                entrance = entrance, tab = id.toString(), position = code.toString(), aid = deviceInfo
        )

    }

    /**
     * 悬浮红包弹窗-展示
     */
    fun trackFloatHbPopupShow(close: Int, id: Int) {

        // close is sent as tab and id as position; the other float popup and reward events use the
        // same layout.
        Seq103OperationStatistic.uploadData(
                operationCode = "floathb_popup_show",
                tab = close.toString(), position = id.toString(), aid = deviceInfo
        )
    }

    /**
     * 悬浮红包弹窗-点击
     */
    fun trackFloatHbPopupClick(close: Int, id: Int) {

        // Same layout as trackFloatHbPopupShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "floathb_popup_click",
                tab = close.toString(), position = id.toString(), aid = deviceInfo
        )
    }

    /**
     * 悬浮红包弹窗-关闭
     */
    fun trackFloatHbPopupClose(close: Int, id: Int) {

        // Same layout as trackFloatHbPopupShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "floathb_popup_close",
                tab = close.toString(), position = id.toString(), aid = deviceInfo
        )
    }

    /**
     * 悬浮红包奖励-展示
     */
    fun trackFloatHbRewardShow(close: Int, id: Int) {

        // Same layout as trackFloatHbPopupShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "floathb_reward_show",
                tab = close.toString(), position = id.toString(), aid = deviceInfo
        )
    }

    /**
     * 悬浮红包奖励-关闭
     */
    fun trackFloatHbRewardClose(close: Int, id: Int) {

        // Same layout as trackFloatHbPopupShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "floathb_reward_close",
                tab = close.toString(), position = id.toString(), aid = deviceInfo
        )
    }

    /**
     * 步数气泡-展示
     */
    fun trackStepBubbleShow(returnList: Int, history: Long, returnFailed: Int, id: Long) {

        // Long values are converted with toString too, so history 120L becomes tab "120". id goes
        // to entrance and returnFailed to associatedObj, with no position slot, unlike the click
        // and popup events.
        Seq103OperationStatistic.uploadData(
                obj = returnList.toString(),
                operationCode = "stepbubble_show",
                entrance = id.toString(), tab = history.toString(), associatedObj = returnFailed.toString(), aid = deviceInfo
        )
    }

    /**
     * 步数气泡-点击
     */
    fun trackStepBubbleClick(returnList: Int, history: Long, returnFailed: Int, code: Int, id: Long) {

        // For example, (3, 120L, 0, 2, 7L) sends obj "3", entrance "7", tab "120", position "2"
        // and associatedObj "0".
        Seq103OperationStatistic.uploadData(
                obj = returnList.toString(),
                operationCode = "stepbubble_click",
                entrance = id.toString(), tab = history.toString(), position = code.toString(),
                associatedObj = returnFailed.toString(), aid = deviceInfo
        )
    }

    /**
     * 步数气泡弹窗-展示
     */
    fun trackStepBubblePopupShow(returnList: Int, history: Long, returnFailed: Int, code: Int, id: Long) {

        // Same slot layout as trackStepBubbleClick.
        Seq103OperationStatistic.uploadData(
                obj = returnList.toString(),
                operationCode = "stepbubble_popup_show",
                entrance = id.toString(), tab = history.toString(), position = code.toString(),
                associatedObj = returnFailed.toString(), aid = deviceInfo
        )
    }

    /**
     * 步数气泡弹窗-点击
     */
    fun trackStepBubblePopupClick(returnList: Int, history: Long, returnFailed: Int, code: Int, id: Long) {

        // Same slot layout as trackStepBubbleClick.
        Seq103OperationStatistic.uploadData(
                obj = returnList.toString(),
                operationCode = "stepbubble_popup_click",
                entrance = id.toString(), tab = history.toString(), position = code.toString(),
                associatedObj = returnFailed.toString(), aid = deviceInfo
        )
    }

    /**
     * 步数气泡弹窗-关闭
     */
    fun trackStepBubblePopupClose(returnList: Int, history: Long, returnFailed: Int, code: Int, id: Long) {

        // Same slot layout as trackStepBubbleClick.
        Seq103OperationStatistic.uploadData(
                obj = returnList.toString(),
                operationCode = "stepbubble_popup_close",
                entrance = id.toString(), tab = history.toString(), position = code.toString(),
                associatedObj = returnFailed.toString(), aid = deviceInfo
        )
    }

    /**
     * 步数气泡奖励-展示
     */
    fun trackStepBubbleRewardShow(select_consumption: Int, id: Int) {

        // id goes to position and select_consumption to associatedObj; obj is not set.
        Seq103OperationStatistic.uploadData(
                operationCode = "stepbubble_reward_show",
                position = id.toString(), associatedObj = select_consumption.toString(), aid = deviceInfo
        )
    }

    /**
     * 步数气泡奖励-关闭
     */
    fun trackStepBubbleRewardClose(select_consumption: Int, id: Int) {

        // Same layout as trackStepBubbleRewardShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "stepbubble_reward_close",
                position = id.toString(), associatedObj = select_consumption.toString(), aid = deviceInfo
        )
    }

    /**
     * 漂浮红包-展示
     */
    fun trackDriftHbShow(id: Int, select_consumption: Int) {
        // id goes to obj and select_consumption to entrance.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "drifthb_show",
                entrance = select_consumption.toString(), aid = deviceInfo
        )
    }

    /**
     * 漂浮红包-点击
     */
    fun trackDriftHbClick(id: Int, select_consumption: Int, exist: Long) {
        // The Long exist is sent as a string in tab, next to the slots used by trackDriftHbShow.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "drifthb_click",
                entrance = select_consumption.toString(), tab = exist.toString(), aid = deviceInfo
        )
    }

    /**
     * 漂浮红包弹窗-展示
     */
    fun trackDriftHbPopupShow(id: Int) {
        // Only the id as obj and the device id are sent.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "drifthb_popup_show",
                aid = deviceInfo
        )
    }

    /**
     * 漂浮红包弹窗-点击
     */
    fun trackDriftHbPopupClick(id: Int) {
        // Same layout as trackDriftHbPopupShow.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "drifthb_popup_click",
                aid = deviceInfo
        )
    }

    /**
     * 漂浮红包弹窗-关闭
     */
    fun trackDriftHbPopupClose(id: Int) {
        // Same layout as trackDriftHbPopupShow.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "drifthb_popup_close",
                aid = deviceInfo
        )
    }

    /**
     * 漂浮红包奖励-展示
     */
    fun trackDriftHbRewardShow(id: Int) {
        // Same layout as trackDriftHbPopupShow.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "drifthb_reward_show",
                aid = deviceInfo
        )
    }

    /**
     * 漂浮红包奖励-关闭
     */
    fun trackDriftHbRewardClose(id: Int) {
        // Same layout as trackDriftHbPopupShow.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "drifthb_reward_close",
                aid = deviceInfo
        )
    }


    /**
     * 规则页-展示
     */
    fun trackRuleShow() {
        // Only the device id accompanies the code.
        Seq103OperationStatistic.uploadData(
                operationCode = "rule_show",
                aid = deviceInfo
        )
    }


    /**
     * 规则页-点击
     */
    fun trackRuleClick() {
        // Same layout as trackRuleShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "rule_click",
                aid = deviceInfo
        )
    }

    /**
     * 热门活动点击
     */
    fun trackHotActivityClick(id: Int) {
        // id is sent as obj along with the device id.
        Seq103OperationStatistic.uploadData(
                obj = id.toString(),
                operationCode = "hotactivity_click",
                aid = deviceInfo
        )
    }

    /**
     * 首页展示
     */
    fun trackHomeShow() {
        // Takes no arguments; the device id is the only value sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "home_show",
                aid = deviceInfo
        )
    }

    /**
     * 游戏-准备展示
     */
    fun trackReadyShow() {
        // Takes no arguments; the device id is the only value sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "ready_show",
                aid = deviceInfo
        )
    }


    /**
     * 游戏-倒计时展示
     */
    fun trackCountdownShow() {
        // Takes no arguments; the device id is the only value sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "countdown_show",
                aid = deviceInfo
        )
    }

    /**
     * 游戏-开始
     */
    fun trackGameStart() {
        // Takes no arguments; the device id is the only value sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "game_start",
                aid = deviceInfo
        )
    }

    /**
     * 游戏-抓到奖励
     */
    fun trackAwardHit() {
        // Takes no arguments; the device id is the only value sent.
        Seq103OperationStatistic.uploadData(
                operationCode = "award_hit",
                aid = deviceInfo
        )
    }

    /**
     * 游戏-rain弹窗展示
     */
    fun trackRainPopupShow(rain_popup_show: Int) {
        // The Int parameter is sent as a string in obj.
        Seq103OperationStatistic.uploadData(
                obj = rain_popup_show.toString(), operationCode = "rain_popup_show",
                aid = deviceInfo
        )
    }

    /**
     * 游戏-rain弹窗点击
     */
    fun trackRainPopupClick(rain_popup_click: Int) {
        // Same layout as trackRainPopupShow.
        Seq103OperationStatistic.uploadData(
                obj = rain_popup_click.toString(), operationCode = "rain_popup_click",
                aid = deviceInfo
        )
    }

    /**
     * 抽奖-展示
     */
    fun trackDrawShow() {
        // Only the device id accompanies the code.
        Seq103OperationStatistic.uploadData(
                operationCode = "draw_show",
                aid = deviceInfo
        )
    }

    /**
     * 抽奖-点击
     */
    fun trackDrawClick() {
        // Same layout as trackDrawShow.
        Seq103OperationStatistic.uploadData(
                operationCode = "draw_click",
                aid = deviceInfo
        )
    }

    /**
     * 抽奖弹窗-展示
     */
    fun trackDrawPopupShow(draw_popup_show: Int) {
        // The Int parameter is sent as a string in obj.
        Seq103OperationStatistic.uploadData(
                obj = draw_popup_show.toString(), operationCode = "draw_popup_show",
                aid = deviceInfo
        )
    }

    /**
     * 抽奖弹窗-点击
     */
    fun trackDrawPopupClick() {
        // Unlike trackDrawPopupShow, this takes no value, so obj is not set.
        Seq103OperationStatistic.uploadData(
                operationCode = "draw_popup_click",
                aid = deviceInfo
        )
    }

    /**
     * 开屏广告逻辑开始
     */
    fun trackSplashAdLogicStart(splash_ad_logic_start: Int) {
        // aid is listed first, but named arguments are matched by name, so the order does not
        // change which slot each value fills.
        Seq103OperationStatistic.uploadData(
                aid = deviceInfo,
                obj = splash_ad_logic_start.toString(), operationCode = "splash_ad_logic_start"
        )
    }

    /**
     * 开屏广告逻辑重启
     */
    fun trackSplashAdLogicRestart(splash_ad_logic_restart: Int) {
        // Same layout as trackSplashAdLogicStart.
        Seq103OperationStatistic.uploadData(
                aid = deviceInfo,
                obj = splash_ad_logic_restart.toString(), operationCode = "splash_ad_logic_restart"
        )
    }

    /**
     * 返回失败
     */
    fun trackReturnFailed(return_failed: Int) {
        // return_failed is sent as a string in obj with the device id.
        Seq103OperationStatistic.uploadData(
                aid = deviceInfo,
                obj = return_failed.toString(), operationCode = "return_failed"
        )
    }


}
