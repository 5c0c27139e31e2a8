/*
 * Builds module 104 statistic records from an OperationParams builder and sends each one two ways:
 * as a "||"-joined line through uploadBuffer with the immediately_always flag, and through
 * TA104Adapter. Callers chain OperationParams setters, then hand the object to uploadOperation,
 * which only reads it. When e_2.b() returns true, the same fields also go to e_2.e with Chinese
 * labels under the tag "CommerceStatistic".
 */
package com.alnoren.quizgame.common.statistic

import android.content.Context
import com.cs.bd.commerce.util.d.b_2
import com.cs.bd.commerce.util.e_2
import com.cs.statistic.ta.TA104Adapter

/**
 * 104统计上传
 */
object Seq104OperationStatistic : b_2() {

    /**
     * Forwards its arguments unchanged to b_2.a; uploadOperation calls it with module 104.
     */
    @JvmStatic
    fun uploadBuffer(
        context: Context?,
        module: Int,
        funId: Int,
        sbCsv: StringBuffer?,
        vararg flags: b_2.a_2
    ) {
        b_2.a(context, module, funId, sbCsv, *flags)
    }

    /**
     * Writes the same ten slots, in the same order, as the module 103 line. Each value after funId
     * goes through a(sbCsv, ...) instead of a plain append. The buffered upload runs before the
     * TA104Adapter call, and both run on the calling thread.
     */
    fun uploadOperation(context: Context, params: OperationParams) {
        val sbCsv = StringBuffer()
        sbCsv.append(params.funId)
        sbCsv.append("||")
        a(sbCsv, params.obj)
        sbCsv.append("||")
        a(sbCsv, params.optionCode)
        sbCsv.append("||")
        a(sbCsv, params.optionResult)
        sbCsv.append("||")
        a(sbCsv, params.entrance)
        sbCsv.append("||")
        a(sbCsv, params.tabCategory)
        sbCsv.append("||")
        a(sbCsv, params.position)
        sbCsv.append("||")
        a(sbCsv, params.associatedObj)
        sbCsv.append("||")
        a(sbCsv, params.adId)
        sbCsv.append("||")
        a(sbCsv, params.remark)

        // immediately_always is the only flag passed, on every call.
        uploadBuffer(context, 104, params.funId, sbCsv, b_2.a_2.immediately_always)

        TA104Adapter.uploadTAData(context, params.optionCode, params.obj, params.entrance, params.tabCategory, params.position, params.associatedObj, params.adId, params.remark)
        if (e_2.b()) {
            e_2.e("CommerceStatistic", "/功能点ID : " + params.funId + "   /统计对象 : " + params.obj + "   /操作代码 : " + params.optionCode + "   /操作结果 : " + params.optionResult + "   /入口 : " + params.entrance + "   /Tab分类 : " + params.tabCategory + "   /位置 : " + params.position + "   /关联对象 : " + params.associatedObj + "   /广告ID : " + params.adId + "   /备注 : " + params.remark)
        }
    }

    /**
     * Each setter stores one value and returns the same instance, so calls chain. A field never
     * set reads as null, and funId reads as 0.
     */
    class OperationParams {
        private var _funId = 0
        val funId: Int
            get() = _funId

        private var _obj: String? = null
        val obj: String?
            get() = _obj

        private var _optionCode: String? = null
        val optionCode: String?
            get() = _optionCode

        private var _optionResult: String? = null
        val optionResult: String?
            get() = _optionResult

        private var _entrance: String? = null
        val entrance: String?
            get() = _entrance

        private var _tabCategory: String? = null
        val tabCategory: String?
            get() = _tabCategory

        val position: String? = null

        private var _associatedObj: String? = null
        val associatedObj: String?
            get() = _associatedObj

        val adId: String? = null

        private var _remark: String? = null
        val remark: String?
            get() = _remark

        /**
         * Used twice: as the first CSV slot and as the funId argument of uploadBuffer.
         */
        fun setFunId(funId: Int): OperationParams {
            _funId = funId
            return this
        }

        fun setObj(obj: String?): OperationParams {
            _obj = obj
            return this
        }

        /**
         * Passed to TA104Adapter as the operation code. Nothing on this path rejects a null or
         * empty value.
         */
        fun setOptionCode(optionCode: String?): OperationParams {
            _optionCode = optionCode
            return this
        }

        fun setOptionResult(optionResult: String?): OperationParams {
            _optionResult = optionResult
            return this
        }

        fun setEntrance(entrance: String?): OperationParams {
            _entrance = entrance
            return this
        }

        fun setTabCategory(tabCategory: String?): OperationParams {
            _tabCategory = tabCategory
            return this
        }

        fun setAssociatedObj(associatedObj: String?): OperationParams {
            _associatedObj = associatedObj
            return this
        }

        fun setRemark(remark: String?): OperationParams {
            _remark = remark
            return this
        }
    }
}
