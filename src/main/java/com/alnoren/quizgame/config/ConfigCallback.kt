/*
 * Interface that receives the outcome of one ab config request for a sid.
 */
package com.alnoren.quizgame.config

import com.alnoren.quizgame.config.abtest.ConfigBean

/**
 * ab 配置请求结果回调
 */
interface ConfigCallback {
    fun onSuccess(configBean: ConfigBean)
    fun onFailure()
}
