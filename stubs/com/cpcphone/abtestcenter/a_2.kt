// Stand-in for the AB-test centre SDK's config request (com.cpcphone.abtestcenter), which no
// registry serves. The answer is read from the app's asset abtest_center.json, keyed by sid.
package com.cpcphone.abtestcenter

import android.content.Context
import org.json.JSONObject

class a_2 private constructor(private val context: Context, private val sids: IntArray) {

    /** a(response) on success; a(message, code) on error. */
    interface b_2 {
        fun a(response: String)
        fun a(errorMessage: String?, errorCode: Int)
    }

    /** Starts the request; the callback comes on a worker thread. */
    fun a(callback: b_2) {
        Thread {
            val entry = try {
                val text = context.assets.open(ASSET).bufferedReader().use { it.readText() }
                JSONObject(text).optJSONObject(sids.firstOrNull()?.toString() ?: "")
            } catch (e: Exception) {
                callback.a(e.toString(), -2)
                return@Thread
            }
            if (entry == null) {
                callback.a("no config for sid ${sids.joinToString()}", 404)
            } else {
                callback.a(JSONObject().put("success", true).put("datas", entry).toString())
            }
        }.start()
    }

    /** The request builder; the user fields are taken and not needed to pick the answer. */
    class a_3 {
        enum class a_4 { TEST, MAIN_PACKAGE }

        private var sids = IntArray(0)

        fun a(sids: IntArray) = apply { this.sids = sids }
        fun a(cid: Int) = this
        fun b(productId: Int) = this
        fun c(versionCode: Int) = this
        fun a(locale: String?) = this
        fun b(buyChannel: String?) = this
        fun d(userFrom: Int) = this
        fun a(env: a_4) = this
        fun e(cdays: Int) = this
        fun c(androidId: String?) = this
        fun a(flag: Boolean) = this
        fun f(newUserFlag: Int) = this
        fun a(context: Context) = a_2(context.applicationContext, sids)
    }

    private companion object {
        const val ASSET = "abtest_center.json"
    }
}
