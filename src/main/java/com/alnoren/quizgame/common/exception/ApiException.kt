package com.alnoren.quizgame.common.exception

/**
 * A server answer with a non-zero error code (3008: no network).
 */
class ApiException(val code: Int, message: String? = null) : Exception(message ?: "error code $code")
