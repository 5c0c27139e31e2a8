/*
 * Request and response beans of the coin server: balance lookup, order creation and order
 * confirmation. Each request bean sets CoinHostConfig in its init, so CoinNetworkClient can build
 * its URL without a host override. Each also carries its path in REQUEST_PATH for the matching
 * request overload. Changing a balance takes two calls: create an order, whose answer's data is
 * the order id, then confirm that id.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName
import com.alnoren.quizgame.net.CoinHostConfig

class CoinInfoRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/coin/info"
    }

    init {
        setRequestProperty(CoinHostConfig())
    }
}

class CoinInfoResponseBean : BaseResponseBean<CoinInfoResponseBean.CoinInfoData>() {
    class CoinInfoData {
        @SerializedName("coin_info_list")
        var coinInfoList: List<CoinInfo>? = null
    }
}

/**
 * Creates a coin order: optCoin (negative to spend) of coinCode, optType the source.
 */
class CoinOrderRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/coin/order/create"
    }

    init {
        setRequestProperty(CoinHostConfig())
    }

    @SerializedName("opt_type")
    var optType: Int = 0

    @SerializedName("coin_code")
    var coinCode: String? = null

    @SerializedName("opt_coin")
    var optCoin: Int = 0

    @SerializedName("desc")
    var desc: String? = null
}

/**
 * data: the order id.
 */
class CoinOrderResponseBean : BaseResponseBean<String>()

/**
 * Confirms an order, which then changes the balance.
 */
class CoinOptRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/coin/order/confirm"
    }

    init {
        setRequestProperty(CoinHostConfig())
    }

    /**
     * The id is the data string that a CoinOrderRequestBean answer returned.
     */
    @SerializedName("order_id")
    var orderId: String? = null
}

class CoinOptResponseBean : BaseResponseBean<Any>()
