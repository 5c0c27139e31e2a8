/*
 * A singleton switch listener that copies the auto-open switch state into
 * FlopCardManager.isAutoOpenFlop, which FlopView.flipRandomItem reads.
 */
package com.alnoren.quizgame.function.flopcard

import android.widget.CompoundButton

internal object AutoOpenSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        FlopCardManager.isAutoOpenFlop = isChecked
    }
}
