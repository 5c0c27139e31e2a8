package com.alnoren.quizgame.shop.answer

/** One two-choice question of assets/question_data.json; answer equals the text of the right option. */
data class QuestionBean(
    val question: String,
    val answer: String,
    val oneAnswer: String,
    val twoAnswer: String,
    val rule: String,
    val questionId: String
)
