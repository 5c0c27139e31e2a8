/*
 * Shows a full-screen dialog that announces a coin reward, runs a coin-fly animation toward the
 * top wallet one second after it appears, and hands reportCoinGain to the animator as its
 * callback. The dialogType value decides which buttons appear, which ad positions are used and
 * which analytics labels are sent. On creation the dialog builds its views, starts ad loading and
 * calls Callback.onConfirm. One shared observer reacts to native and rewarded ad load results.
 * Most close paths go through dismissDialog, but closing a rewarded ad goes through
 * dismissWithResult, which passes the reward amount to resultCallback.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.AdSwitch
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.livedata.buildStyledSpan
import com.alnoren.quizgame.livedata.locateCenterInWindow
import com.alnoren.quizgame.livedata.postOnMainDelayed
import com.alnoren.quizgame.livedata.postRunnableDelayed
import com.alnoren.quizgame.livedata.removeFromMain
import com.alnoren.quizgame.livedata.showToastResource
import com.alnoren.quizgame.net.bean.CoinInfo
import com.alnoren.quizgame.view.CoinAnimationLayer
import com.alnoren.quizgame.view.CoinPolymericView
import quizgame.app.R
import java.util.Locale

/**功能说明：添加金币动画弹框
 */
class AddCoinDialog(activity: Activity,
    tag: String,
    //金币数量
    private val coinAmount: Int,
    //弹框来源
    private val dialogType: Int,
    //是否需要上报金币获取  true：上报
    private val isNeedReport: Boolean = true,
    private val callback: Callback? = null,
    //红包雨--弹框是否可以返回首页  true 可以
    private val canBackMainPage: Boolean = true,
    private val remainTreasureCount: Int = 0
) : BaseDialog<AddCoinDialog>(activity, tag), CoinFlyAnimator.CoinAnimHost {
  companion object {
    private const val TAG = "AddCoinDialog"
  }

  /**
   * The view models are fetched from AppViewModelProvider on first use, not when the dialog is
   * constructed.
   */
  private val userViewModel by lazy {
    //初始化ViewModel
    AppViewModelProvider.getProvider()[UserViewModel::class.java]
  }
  private val withdrawViewModel by lazy {
    AppViewModelProvider.getProvider()[WithdrawViewModel::class.java]
  }
  private val netProfitViewModel by lazy {
    AppViewModelProvider.getProvider()[NetProfitViewModel::class.java]
  }

  //返回监听
  interface Callback {
    fun onConfirm()

    fun onCancel()
  }

  private var cancelCallback: (() -> Unit)? = null
  /** 是否启用插屏广告 */
  private val interstitialEnabled = dialogType.let {
    (it == 3 ||
        it == 4 ||
        it == 5) && isAdAllowed()
  }

  /** 是否预加载激励视频广告 */
  private val rewardPreload = dialogType.let {
    (it == 6 && isAdAllowed())
        || (it == 9 && isAdAllowed())
  }

  /** 信息流广告ID */
  private val infoFlowAdId = when (dialogType) {
    // Each listed dialogType has its own native ad position. Type 1 and any unlisted value fall
    // back to 18.
    0 -> 33
    2 -> 21
    3 -> 6
    4 -> 10
    5 -> 14
    6 -> 37
    7 -> 39
    8 -> 36
    9 -> 48
    10 -> 52
    else -> 18
  }

  /** 插屏广告位 */
  private val interstitialPosition = when (dialogType) {
    // Only types 3, 4 and 5 enable interstitials, so type 3 is the only enabled type that uses the
    // default 9.
    4 -> 13
    5 -> 17
    else -> 9
  }

  /** 激励视频广告ID */
  private val rewardAdId = when (dialogType) {
    // Types 6 and 9 show the double-reward button, and only type 9 gets 50. Type 6 uses 38.
    9 -> 50
    else -> 38
  }

  /**
   * 关闭按钮倒计时
   *
   */
  private var countdownTask: Runnable

  /** 广告加载结果监听 */
  private val adObserverLazy = lazy {
    // One observer instance is shared by every ad load. LiveData ignores a repeat observe() of the
    // same observer with the same owner, so repeated loads do not stack handlers. Results for ids
    // other than infoFlowAdId and rewardAdId are dropped here.
    Observer<Resource<AdLoadState>> { resource ->
      val state = resource.data
      // If both ids were ever equal, the infoFlowAdId branch would win, because when takes the
      // first match.
      val adId = when (state.position) {
        // With the current tables, the interstitial positions 9, 13 and 17 match neither id.
        // Interstitial load results therefore reach this observer but end here.
        infoFlowAdId -> infoFlowAdId
        rewardAdId -> rewardAdId
        else -> return@Observer
      }
      // States other than Success and Failure fall through with no action.
      if (state is AdLoadState.Success) {
        when (adId) {
          infoFlowAdId -> {
            Logger.info(TAG, "[广告(信息流)] 加载成功")

            // The switch is checked again when the result arrives, so turning it off after the
            // load started still stops the ad from showing.
            if (AdSwitch.isNativeAdEnabled()) {
              showInfoFlowAd()
            }
          }
          rewardAdId -> {
            Logger.info(TAG, "[广告(激励视频)] 广告加载成功")
            // Only loadRewardAdContent observes the rewardAdId LiveData, so this runs after the
            // double-reward tap started a load. The spinner it showed is hidden, and the ad is
            // shown at once.
            findViewById<View>(R.id.loading_view).visibility = View.GONE
            showRewardAd()
          }
        }
      } else if (state is AdLoadState.Failure) {
        when (adId) {
          rewardAdId -> {
            Logger.warn(TAG, "[广告(激励视频)] 加载失败")
            findViewById<View>(R.id.loading_view).visibility = View.GONE

            // The toast is skipped if the dialog has already closed while the load was running.
            if (isShowing) {
              showToastResource(R.string.reward_ad_load_fail)
            }
          }
          infoFlowAdId -> {
            Logger.warn(TAG, "[广告(信息流)] 加载失败")
          }
        }
      }
    }
  }

  private var resultCallback: ((Float) -> Unit)? = null

  private var countdown: Int

  init {
    //去掉Dialog默认标题，这句话一定要放到下面一句话的前面，不然会报错
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    //设置点击屏幕不消失
    setCanceledOnTouchOutside(false)
    setCancelable(false)
    //设置内容布局
    setContentView(R.layout.dialog_add_coin)
    countdown = 3
    // Each tick decrements before it checks. Starting from 3, the ticks show 2, then 1, then the
    // close button, which appears about three seconds after startCountdown.
    countdownTask = Runnable {
      countdown--
      if (activity.isFinishing) {
        return@Runnable
      }

      // The check is for exactly 0 after the decrement, so setCountdown needs a value of at least
      // 1 before the first tick.
      if (countdown == 0) {
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<TextView>(R.id.iv_close_time).visibility = View.GONE
      } else {
        findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        findViewById<TextView>(R.id.iv_close_time).visibility = View.VISIBLE
        findViewById<TextView>(R.id.iv_close_time).text = countdown.toString()
        startCountdown()
      }
    }
  }

  /**
   * This reads the global ad switch on every call. interstitialEnabled and rewardPreload keep the
   * value it had when the dialog was constructed.
   */
  private fun isAdAllowed() = QuizAppState.getFacade().isAdEnabled()

  override fun getCoinAnimLayer(): CoinAnimationLayer {
    return findViewById(R.id.coin_anim_layer)
  }

  /**
   * The order is: cancel callback, close tracking, handleClose (which calls onCancel, may show an
   * interstitial, then dismisses), and finally removal of any pending countdown tick so it cannot
   * touch the views after close. Every path through here sends the close tracking event.
   */
  override fun dismissDialog(isCancel: Boolean) {
    if (isCancel) {
      cancelCallback?.invoke()
    }
    //点击关闭按钮 上报
    AnalyticsEvents.trackTimelapDbRewardClose(dialogType)
    handleClose()
    removeFromMain(countdownTask)
  }

  /**
   * onConfirm fires as soon as the dialog is created, before any user action.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initViews()
    loadAds()
    callback?.onConfirm()
  }

  override fun onBackPressed() {
    // dismissDialog runs after the default back handling, so back behaves like the close
    // button with a cancel.
    super.onBackPressed()

    dismissDialog(true)
  }

  override fun show() {
    super.show()
  }

  override fun onShow() {
    super.onShow()
    // The fly animation starts one second after the dialog is shown. It measures the coin icon's
    // window position at that moment.
    postOnMainDelayed(1000) {
      playCoinAnimation()
    }
  }

  /**
   * 上报金币获取
   */
  fun reportCoinGain() {
    // Example: dialogType 7 gives clickType 10 and label "翻牌翻倍". Types 3, 4 and 5 match no branch,
    // so they send -1 and "未知-1".
    if (!isNeedReport) return
    val clickType = when (dialogType) {
      0 -> 3
      1 -> {
        7
      }
      2 -> {
        8
      }
      6, 7 -> {
        10
      }
      9, 10 -> {
        12
      }
      else -> {
        -1
      }
    }

    val funType = when (dialogType) {
      0 -> "提现"
      1 -> "摇一摇红包"
      2 -> "三餐礼包"
      6 -> "翻牌"
      7 -> "翻牌翻倍"
      8 -> "红包雨"
      9 -> "转盘金币翻倍"
      10 -> "转盘金币"
      else -> "未知-1"
    }
    netProfitViewModel.addCoins(coinAmount, funType, clickType)
  }

  /**
   * The new value takes effect at the next tick. Calling this before the first tick changes where
   * the countdown starts.
   */
  fun setCountdown(countdown: Int) {
    this.countdown = countdown
  }

  fun getCountdown(): Int {
    return countdown
  }

  private fun initViews() {
    //获得奖励金币
    if (coinAmount != 0) {
      findViewById<TextView>(R.id.tv_add_content).text = buildStyledSpan(
          activity.getString(R.string.dialog_add_coin_content, coinAmount), coinAmount.toString(),
          Color.parseColor("#EB3F41")
      )
    } else {
      findViewById<TextView>(R.id.tv_add_content).text = activity.getString(R.string.no_get_coin_tips)
    }
    //关闭弹框
    findViewById<ImageView>(R.id.iv_close).setOnClickListener {
      // For red-packet rain (type 8) without permission to return, closing also finishes the host
      // activity.
      if (dialogType != 8 || canBackMainPage) {
        dismissDialog(true)
      } else {
        closeAndFinishActivity()
      }
    }
    // Coin text follows the coinInfoLiveData inside each user info emission. Both observers use
    // this dialog as lifecycle owner, and null user info is ignored.
    userViewModel.userInfoLiveData.observe(this, Observer {
      if (it == null) {
        return@Observer
      }
      it.coinInfoLiveData.observe(this, Observer { info ->
        updateCoinInfo(info)
      })
    })

    // The double-reward row shows only for types 6 and 9, the same types that preload the rewarded
    // ad.
    findViewById<LinearLayoutCompat>(R.id.ll_double_reward).visibility =
        if (dialogType == 6 ||
            dialogType == 9) {
          View.VISIBLE
        } else View.GONE
    //放弃抽奖
    findViewById<TextView>(R.id.iv_keep_lottery).setOnClickListener {
      callback?.onCancel()
      dismiss()
    }
    findViewById<ImageView>(R.id.iv_continue).visibility =
        if (dialogType == 8) View.VISIBLE else View.GONE

    findViewById<TextView>(R.id.tv_go_back).visibility =
        if (dialogType == 8
            && canBackMainPage) View.VISIBLE else View.GONE

    // Type 8 without return permission swaps the continue image, and its click then finishes the
    // activity instead of only closing.
    if (dialogType == 8 && !canBackMainPage) {
      findViewById<ImageView>(R.id.iv_continue).setImageResource(R.drawable.go_back_main_btn)
    }
    //观看激励视频 提升翻倍
    findViewById<LinearLayoutCompat>(R.id.ll_double_reward).setOnClickListener {
      // 已加载则直接展示，否则开始加载
      if (!showRewardAd()) {
        loadRewardAdContent()
      }
      // Each type has its own click statistic. Only 6 and 9 can reach this listener, because the
      // row is hidden for other types.
      if (dialogType == 6) {
        AnalyticsEvents.trackDrawPopupClick()
      }
      if (dialogType == 9) {
        Seq103OperationStatistic.uploadData(
            operationCode = "turntable_clear_click", entrance = "1"
        )
      }
    }
    //继续首页
    findViewById<ImageView>(R.id.iv_continue).setOnClickListener {
      if (dialogType == 8 && !canBackMainPage) {
        closeAndFinishActivity()
        return@setOnClickListener
      }
      dismissDialog(true)
      if (dialogType == 8) {
        AnalyticsEvents.trackRainPopupClick(3)
      }
    }

    findViewById<TextView>(R.id.tv_go_back).setOnClickListener {
      closeAndFinishActivity()
    }

    // Types 9 and 10 have no countdown. The timer text is hidden and the give-up button is shown
    // instead.
    if (dialogType == 10
        || dialogType == 9) {
      findViewById<TextView>(R.id.iv_keep_lottery).visibility = View.VISIBLE
      findViewById<TextView>(R.id.iv_close_time).visibility = View.GONE
      // The remaining treasure line shows only for type 9 with a positive count.
      if (dialogType == 9 && remainTreasureCount > 0) {
        findViewById<TextView>(R.id.tv_treasure_limit).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_treasure_limit).text = context.getString(R.string.dialog_treasure_limit, remainTreasureCount)
      }
    } else {
      startCountdown()
    }
  }

  /**
   * 开启定时任务
   */
  fun startCountdown() {
    postRunnableDelayed(1000L, countdownTask)
  }

  // 关闭弹窗，关闭页面
  private fun closeAndFinishActivity() {
    // The result is set before closing. The activity finishes after dismissDialog has run its full
    // close sequence.
    setResult(true)
    dismissDialog(true)
    activity.finish()
    if (dialogType == 8) {
      AnalyticsEvents.trackRainPopupClick(5)
    }
  }

  /** 自动加载各种广告 */
  private fun loadAds() {
    // When ads are disabled, no load starts and no observer is registered.
    if (!isAdAllowed()) {
      Logger.warn(TAG, "[广告] 当前禁用广告")
      return
    }

    // 信息流广告
    findViewById<NativeAdContainer>(R.id.fl_ad_container).post {
      if (!isShowing) return@post

      if (!showInfoFlowAd() && AdSwitch.isNativeAdEnabled()) {
        loadInfoFlowAdContent()
      }
    }

    // 激励视频广告
    if (rewardPreload && !AdLoader.hasAd(rewardAdId)) {
      Logger.info(TAG, "[广告(激励视频)] 预加载")
      AdLoader.loadAd(activity, rewardAdId)
    }

    // 插屏广告
    if (interstitialEnabled) {
      if (AdSwitch.isInterstitialEnabled()) {
        loadInterstitialAd()
      }
    }
  }

  /** 加载插屏广告 */
  private fun loadInterstitialAd() {
    val adId = interstitialPosition
    // An already cached interstitial is left for handleClose to show. Only a missing one is loaded
    // and observed.
    if (!AdLoader.hasAd(adId)) {
      Logger.info(TAG, "[广告(插屏广告)] 加载")
      AdLoader.loadAd(activity, adId)

      val liveData = AdLoader.getAdLiveData(adId)
      liveData.observe(this, getAdObserver())
    }
  }

  /** 加载信息流广告内容 */
  private fun loadInfoFlowAdContent() {
    val adId = infoFlowAdId
    // Every entry in the infoFlowAdId table is positive, so this return is never taken with
    // the current mapping.
    if (adId <= 0) {
      return
    }
    Logger.info(TAG, "[广告(信息流)] 开始加载")
    // post lets sizeCallback read the container's measured width, so the loaded ad fits the slot
    // that showInfoFlowAd checks.
    findViewById<NativeAdContainer>(R.id.fl_ad_container).post {
      AdLoader.loadAd(
          activity, adId,
          sizeCallback = { it.setWidth(findViewById<NativeAdContainer>(R.id.fl_ad_container).width) }
      )

      val liveData = AdLoader.getAdLiveData(adId)
      liveData.observe(this, getAdObserver())
    }
  }

  /** 展示信息流广告 */
  private fun showInfoFlowAd(): Boolean {
    Logger.info(TAG, "[广告(信息流)] 展示广告")
    val adId = infoFlowAdId
    val ad = AdLoader.getAd(adId)
    if (ad == null) {
      Logger.warn(TAG, "[广告(信息流)] 展示失败, 没有广告数据")
      return false
    } else if (ad.width != findViewById<NativeAdContainer>(R.id.fl_ad_container).width) {
      Logger.warn(TAG, "[广告(信息流)] 展示失败, 广告尺寸不匹配, 需要重新加载")
      return false
    }
    val adData = ad.data
    if (adData == null) {
      Logger.warn(TAG, "[广告(信息流)] 展示失败, 数据异常")
      return false
    }

    // 展示信息流广告
    Logger.info(TAG, "[广告(信息流)] 展示成功")
    findViewById<FrameLayout>(R.id.fl_ad_parent_container).visibility = View.VISIBLE
    // Old ad views are cleared before the new one is added. The close handler clears them again
    // and hides the slot.
    findViewById<NativeAdContainer>(R.id.fl_ad_container).removeAllViews()
    AdShowUtil.showAd(
        AdShowRequest(activity, adData, findViewById(R.id.fl_ad_container),
            showAdClosed = {
              findViewById<NativeAdContainer>(R.id.fl_ad_container).removeAllViews()
              findViewById<NativeAdContainer>(R.id.fl_ad_container).visibility = View.GONE
              findViewById<FrameLayout>(R.id.fl_ad_parent_container).visibility = View.INVISIBLE
            }
        )
    )
    return true
  }

  /**
   * 展示插屏广告
   */
  private fun showInterstitialAdContent(): Boolean {
    Logger.info(TAG, "[广告(插屏)] 展示广告")
    val adId = interstitialPosition
    val ad = AdLoader.getAd(adId)
    if (ad == null) {
      Logger.warn(TAG, "[广告(插屏)] 展示失败, 没有广告数据")
      return false
    }
    val adData = ad.data
    if (adData == null) {
      Logger.warn(TAG, "[广告(插屏)] 展示失败, 数据异常")
      return false
    }

    // 展示插屏广告
    Logger.info(TAG, "[广告(插屏)] 展示成功")
    AdShowUtil.showAd(AdShowRequest(activity, adData))
    return true
  }

  /** 加载激励视频广告 */
  private fun loadRewardAdContent() {
    Logger.info(TAG, "[广告(激励视频)] 开始加载")
    findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
    AdLoader.loadAd(activity, rewardAdId)

    val liveData = AdLoader.getAdLiveData(rewardAdId)
    liveData.observe(this, getAdObserver())
  }

  /** 展示激励视频广告 */
  private fun showRewardAd(): Boolean {
    Logger.info(TAG, "[广告(激励视频)] 展示广告")
    val adId = rewardAdId
    val ad = AdLoader.getAd(adId)
    if (ad == null) {
      Logger.warn(TAG, "[(激励视频)] 展示失败, 没有广告数据")
      return false
    }
    val adData = ad.data
    if (adData == null) {
      Logger.warn(TAG, "[广告(激励视频)] 展示失败, 数据异常")
      return false
    }

    // 展示激励视频广告
    ad.setAdListener(AdCloseCallback(ad, this))

    Logger.info(TAG, "[(激励视频)] 展示成功")
    AdShowUtil.showAd(AdShowRequest(activity, adData))
    return true
  }

  /**
   * This path calls dismiss directly. None of dismissDialog's steps run: no cancel callback, no
   * onCancel, no close tracking and no interstitial.
   */
  private fun dismissWithResult(resultValue: Float) {
    setResult(true)
    resultCallback?.invoke(resultValue)
    this@AddCoinDialog.dismiss()
  }

  /**
   * It returns this so the call can be chained after construction.
   */
  fun setResultCallback(callback: (Float) -> Unit): AddCoinDialog {
    this.resultCallback = callback
    return this
  }

  private fun handleClose() {
    callback?.onCancel()
    // The ad switch is read again at close time. A failed or missing interstitial only logs, and
    // the dialog is dismissed either way.
    if (isAdAllowed() && interstitialEnabled && AdSwitch.isInterstitialEnabled()) {
      showInterstitialAdContent()
    } else {
      Logger.warn(TAG, "[广告(插屏)] 当前禁用广告, 直接关闭对话框")
    }
    dismiss()
  }

  private fun playCoinAnimation() {
    //获取顶部金币view
    val topWallet = findViewById<CoinPolymericView>(R.id.layout_top_coin)
    val startView = findViewById<ImageView>(R.id.iv_coin)
    var precomputedLoc = startView.locateCenterInWindow()
    Log.e("tester", "[" + precomputedLoc[0] + ", " + precomputedLoc[1] + "]")
    val coinFlyAnimator = CoinFlyAnimator(this@AddCoinDialog, precomputedLoc, topWallet.coinAnimObserver) {
      reportCoinGain()
    }
    coinFlyAnimator.start(coinAmount, 10, findViewById(R.id.layout_content))
  }

  private fun updateCoinInfo(it: CoinInfo?) {
    // The rate comes from the first withdraw item's coinAmount divided by cashAmount, truncated to
    // Int, or 10000 if there is no item. Example: 25000 coins at a rate of 10000 shows "2.50".
    // Locale.CHINA keeps the decimal point a dot.
    val goldTxt = ((it?.existingCoin ?: 0)).toString()
    val moneyTxt = if (it != null && it.existingCoin != 0) {
      val withDrawList = withdrawViewModel.withdrawItems.value
      val item = withDrawList?.getOrNull(0)
      val rate = item?.let { item1 -> (item1.coinAmount / item1.cashAmount).toInt() } ?: 10000
      String.format(Locale.CHINA, "%.2f", it.existingCoin * 1.0f / rate)
    } else {
      "0"
    }
    findViewById<TextView>(R.id.tv_my_coin).text =
        activity.getString(R.string.luck_dialog_content_coin_s, goldTxt, moneyTxt)
    // This view shows the raw coin count, with 0 when no info is available.
    findViewById<TextView>(R.id.tv_coin).text = (it?.existingCoin ?: 0).toString()
  }

  private fun getAdObserver(): Observer<Resource<AdLoadState>> {
    return adObserverLazy.value
  }

  override fun isFullScreen(): Boolean {
    return true
  }

  /**
   * This listener holds the ad and the dialog until the ad closes, then hands the reward amount to
   * dismissWithResult.
   */
  class AdCloseCallback(val ad: AdBean, val dialog: AddCoinDialog) : AdBean.AdListenerAdapter() {

    override fun onAdClosed() {
      super.onAdClosed()
      dialog.dismissWithResult(ad.getRewardAmount())
    }
  }
}
