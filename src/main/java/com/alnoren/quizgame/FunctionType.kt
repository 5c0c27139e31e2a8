/*
 * Tab targets the main screen can switch to by request; tabs that carry no value here can be
 * reached only by a tap.
 */
package com.alnoren.quizgame

/**
 * The main screen's game tabs a tab may switch to.
 */
enum class FunctionType {
    IDIOM, TURNTABLE
}
