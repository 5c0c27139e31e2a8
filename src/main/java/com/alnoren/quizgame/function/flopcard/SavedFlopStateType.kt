/*
 * Gson type token that getFlopState uses to parse the saved list of booleans.
 */
package com.alnoren.quizgame.function.flopcard

import com.google.gson.reflect.TypeToken

internal class SavedFlopStateType : TypeToken<List<Boolean>>()
