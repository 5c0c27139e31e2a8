package com.alnoren.quizgame.common

import com.alnoren.quizgame.common.util.Logger

/** The log helper under the name some files import: it hands each call to common.util.Logger. */
typealias AppLogger = Logger
