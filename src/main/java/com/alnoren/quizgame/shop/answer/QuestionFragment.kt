/*
 * Runs a two-choice quiz whose questions come from a bundled JSON asset and whose progress
 * persists in preferences. onViewCreated reads the asset on an IO coroutine, and
 * showCurrentQuestion then fills the view on the UI thread and rebinds the answer and next
 * listeners for the current question. An answer tap shows the result, calls recordAnswer to
 * advance the stored position and counters, and refreshes the stats. The isAnswer flag, kept in
 * memory only, blocks a second answer and unlocks the next button, and nextQuestion clears it
 * before showing the question at the new position.
 */
package com.alnoren.quizgame.shop.answer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.livedata.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.math.BigDecimal
import java.text.DecimalFormat
import quizgame.app.R

class QuestionFragment : BaseFragment() {

    /**
     * Once true, further answer taps are ignored and the next button works; a new fragment
     * instance starts with it false.
     */
    var isAnswer = false
    /**
     * Filled by loadQuestionData on an IO thread and read afterwards on the UI thread; if loading
     * fails it can stay empty.
     */
    val questions = ArrayList<QuestionBean>()

    /**
     * 1-based position of the current question, stored so it survives restarts; it defaults to 1
     * and reaches questions.size + 1 after the last question is answered.
     */
    var answerPosition: Int
        get() = PrefManager.getInstance().get("key_shop_answer_position", 1)
        set(value) {
            PrefManager.getInstance().put("key_shop_answer_position", value).apply()
        }

    /**
     * Stored count of answered questions; recordAnswer raises it by one for each counted answer.
     */
    var answerCount: Int
        get() = PrefManager.getInstance().get("key_shop_answer_count", 0)
        set(value) {
            PrefManager.getInstance().put("key_shop_answer_count", value).apply()
        }

    /**
     * Stored count of correct answers, never above answerCount.
     */
    var rightCount: Int
        get() = PrefManager.getInstance().get("key_shop_answer_right", 0)
        set(value) {
            PrefManager.getInstance().put("key_shop_answer_right", value).apply()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_answer_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The question file is read off the main thread; the UI is then filled on the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            // The view's context, since the fragment may be detached by the time this runs.
            loadQuestionData(view.context)

            showCurrentQuestion()
        }
    }

    fun showCurrentQuestion() {

        activity?.runOnUiThread {
            // A fragment closed while its questions loaded has no view left to fill.
            if (view == null) return@runOnUiThread
            // Past the end the title is clamped: with 20 questions and a position of 21, the title
            // shows 20.
            if (answerPosition>questions.size){
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.shop_question_title, questions.size)
            }else{
                requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.shop_question_title, answerPosition)
            }

            // The same clamp applies here, so once every question is answered the last one is
            // shown again.
            val questionNow = if (answerPosition>questions.size){
                questions[questions.size-1]
            }else{
                questions[answerPosition-1]
            }.apply {
                requireView().findViewById<TextView>(R.id.tv_question).text = question
                requireView().findViewById<TextView>(R.id.tv_answer_one).text = oneAnswer
                requireView().findViewById<TextView>(R.id.tv_answer_two).text = twoAnswer
            }

            updateStats()
            resetAnswerViews()

            // Listeners are replaced on each call and capture questionNow, so a tap always judges
            // the question that is displayed.
            requireView().findViewById<ConstraintLayout>(R.id.layout_answer_one).setOnClickListener{
                if (isAnswer){
                    return@setOnClickListener
                }
                if (questionNow.oneAnswer == questionNow.answer){
                    showToast("恭喜答对！")
                }else{
                    showToast("很遗憾，答错了")
                }
                isAnswer = true
                // true marks option one as the chosen answer; the row is coloured by whether its
                // text equals the correct answer.
                showResult(true, questionNow.oneAnswer == questionNow.answer, questionNow)

                // recordAnswer moves the stored position forward, so from here it points at the
                // next question while this one stays on screen until next is tapped.
                recordAnswer(questionNow.oneAnswer == questionNow.answer)
                updateStats()
            }
            requireView().findViewById<ConstraintLayout>(R.id.layout_answer_two).setOnClickListener{
                if (isAnswer){
                    return@setOnClickListener
                }
                if (questionNow.twoAnswer == questionNow.answer){
                    showToast("恭喜答对！")
                }else{
                    showToast("很遗憾，答错了")
                }
                isAnswer = true
                showResult(false, questionNow.twoAnswer == questionNow.answer, questionNow)

                recordAnswer(questionNow.twoAnswer == questionNow.answer)
                updateStats()
            }
            // Next works only after an answer. At a position past the end it shows a completion
            // toast instead of moving on.
            requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener {
                if (isAnswer){
                    if (answerPosition > questions.size){
                        showToast("恭喜你已经答完所有题目~")
                        return@setOnClickListener
                    }else{
                        nextQuestion()
                    }
                }else{
                    showToast("答完题目才能切换下一题哦")
                }
            }
        }
    }

    /**
     * Rate is right/answered, rounded half-up to 4 decimals and then formatted as a percentage,
     * e.g. 2 of 3 gives 0.6667 and then "66.67%". With no correct answers it stays "0%" without
     * dividing, which also covers an answerCount of 0.
     */
    fun updateStats(){
        var rate = "0%"
        if (rightCount != 0){
            rate = BigDecimal(rightCount).divide(BigDecimal(answerCount), 4, BigDecimal.ROUND_HALF_UP).toDouble().run {
                DecimalFormat("0.00%").format(this).run {
                    // 3 of 3 gives 1.0000, formatted as "100.00%", which is shortened to "100%".
                    if (this == "100.00%"){
                        "100%"
                    }else{
                        this
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_answer_count).text = "$answerCount"
        requireView().findViewById<TextView>(R.id.tv_right_count).text = "$rightCount"
        requireView().findViewById<TextView>(R.id.tv_rate).text = rate
    }

    /**
     * Puts both options back to the unanswered look and hides the explanation panel before a
     * question is shown.
     */
    fun resetAnswerViews(){
        requireView().findViewById<ConstraintLayout>(R.id.layout_answer_one).setBackgroundResource(R.drawable.shop_question_answer_bg)
        requireView().findViewById<ConstraintLayout>(R.id.layout_answer_two).setBackgroundResource(R.drawable.shop_question_answer_bg)
        requireView().findViewById<TextView>(R.id.tv_answer_one).setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_3d414e))
        requireView().findViewById<TextView>(R.id.tv_answer_two).setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_3d414e))
        requireView().findViewById<ImageView>(R.id.iv_answer_icon_one).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_answer_icon_two).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.layout_rule).visibility = View.GONE
    }

    /**
     * isFirst selects which option row to mark. Only the chosen row changes; the other keeps its
     * neutral style. The question's rule text is then shown.
     */
    fun showResult(isFirst: Boolean, isRight: Boolean, questionBean: QuestionBean){
        requireView().run {

            if (isFirst){
                if (isRight){
                    this.findViewById<ConstraintLayout>(R.id.layout_answer_one).setBackgroundResource(R.drawable.shop_answer_right_bg)
                    this.findViewById<ImageView>(R.id.iv_answer_icon_one).visibility = View.VISIBLE
                    this.findViewById<ImageView>(R.id.iv_answer_icon_one).setImageResource(R.drawable.shop_answer_right_icon)
                    this.findViewById<TextView>(R.id.tv_answer_one).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                }else{
                    this.findViewById<ConstraintLayout>(R.id.layout_answer_one).setBackgroundResource(R.drawable.shop_answer_wrong_bg)
                    this.findViewById<ImageView>(R.id.iv_answer_icon_one).visibility = View.VISIBLE
                    this.findViewById<ImageView>(R.id.iv_answer_icon_one).setImageResource(R.drawable.shop_answer_wrong_icon)
                    this.findViewById<TextView>(R.id.tv_answer_one).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                }
            }else{
                if (isRight){
                    this.findViewById<ConstraintLayout>(R.id.layout_answer_two).setBackgroundResource(R.drawable.shop_answer_right_bg)
                    this.findViewById<ImageView>(R.id.iv_answer_icon_two).visibility = View.VISIBLE
                    this.findViewById<ImageView>(R.id.iv_answer_icon_two).setImageResource(R.drawable.shop_answer_right_icon)
                    this.findViewById<TextView>(R.id.tv_answer_two).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                }else{
                    this.findViewById<ConstraintLayout>(R.id.layout_answer_two).setBackgroundResource(R.drawable.shop_answer_wrong_bg)
                    this.findViewById<ImageView>(R.id.iv_answer_icon_two).visibility = View.VISIBLE
                    this.findViewById<ImageView>(R.id.iv_answer_icon_two).setImageResource(R.drawable.shop_answer_wrong_icon)
                    this.findViewById<TextView>(R.id.tv_answer_two).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                }
            }

            this.findViewById<ConstraintLayout>(R.id.layout_rule).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.tv_rule).text = questionBean.rule
        }
    }

    fun nextQuestion() {
        isAnswer = false
        showCurrentQuestion()
    }

    fun recordAnswer(isRight: Boolean) {
        // Past the end nothing is counted, so answering the repeated last question again doesn't
        // change the stats.
        if (answerPosition > questions.size){
            return
        }
        // Each property write reads and then stores its preference value separately.
        answerPosition++
        answerCount++
        rightCount = if (isRight){
            rightCount+1
        }else{
            rightCount
        }
    }

    /**
     * Reads the whole asset and joins its lines with no separator, so line breaks are dropped
     * before parsing. If the file can't be read, the method returns and leaves questions
     * unchanged.
     */
    private fun loadQuestionData(context: Context) {
        val jsonStr = try {
            context.assets.open("question_data.json")
                .bufferedReader()
                .useLines { lines -> lines.fold("") { some, text -> "$some$text" } }
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        try {
            val jsonArray = JSONArray(jsonStr)
            // Each entry needs all six string keys; getString throws for a missing key, and the
            // catch below then keeps the entries added before it.
            repeat(jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(it)
                val question = jsonObject.getString("question")
                val answer = jsonObject.getString("answer")
                val oneAnswer = jsonObject.getString("oneAnswer")
                val twoAnswer = jsonObject.getString("twoAnswer")
                val rule = jsonObject.getString("rule")
                val questionId = jsonObject.getString("questionId")
                questions.add(QuestionBean(question, answer, oneAnswer, twoAnswer, rule, questionId))
                Logger.debug("QuizDebug","initData: :${questions.size}")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
