/*
 * Builds broadcast action strings by prefixing the app's package name, so each action belongs to
 * the installed package. The strings are computed once, when the companion first loads, and are
 * handed out through getters.
 */
package com.alnoren.quizgame.common

class IntentActions {
    companion object {
        /**
         * For package a.b this gives a.b.intent.ACTION_REQUEST_AB_CONFIG, and AppPackage must
         * already be initialized or loading this companion fails.
         */
        private val requestAbConfigAction = AppPackage.getPackageName() + ".intent.ACTION_REQUEST_AB_CONFIG"
        private val requestAbConfigCompletedAction = AppPackage.getPackageName() + ".intent.ACTION_REQUEST_AB_CONFIG_COMPLETED"
        private val uploadBasicStatisticAction = AppPackage.getPackageName() + ".intent.ACTION_UPLOAD_BASIC_STATISTIC"
        private val appUpdateConfigAction = AppPackage.getPackageName() + ".intent.ACTION_APP_UPDATE_CONFIG"
        private val abConfigRefreshAction = AppPackage.getPackageName() + ".intent.ACTION_AB_CONFIG_REFRESH"
        private val appWithdrawStatusAction = AppPackage.getPackageName() + ".intent.ACTION_APP_WITHDRAW_STATUS"
        private val checkFloatPermissionAction = AppPackage.getPackageName() + ".intent.ACTION_CHECK_FLOAT_PERMISSION"

        fun getRequestAbConfigAction() = requestAbConfigAction

        fun getRequestAbConfigCompletedAction() = requestAbConfigCompletedAction

        fun getAbConfigRefreshAction() = abConfigRefreshAction

        fun getAppWithdrawStatusAction() = appWithdrawStatusAction
    }
}
