package com.alnoren.quizgame.function.redpacketrain

/** One falling item: type 1 is a bomb, any other a red packet worth amount coins. */
class RedPacketData(val type: Int, val amount: Int)
