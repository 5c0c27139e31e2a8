package com.alnoren.quizgame.function.feedback.model

/** One picture of the feedback screen's strip, by its place in it. */
class FeedbackImageItem(val position: Int)
