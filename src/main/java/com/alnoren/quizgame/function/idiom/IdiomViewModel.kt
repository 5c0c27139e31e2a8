/*
 * Builds two-idiom crossing puzzles on one background thread and publishes them as Stage objects
 * through LiveData. It picks a start idiom and searches for a second idiom that shares one of its
 * characters. Both are laid out as cells with the shared cell blank, neighbouring cells are
 * linked, and the layout is centred in a SIZE_C_R square. Each batch builds up to ten stages, and
 * each createStage call publishes the next one. minC, maxC, minR and maxR are scratch bounds
 * shared by the layout steps, so resetBounds must precede each layout.
 */
package com.alnoren.quizgame.function.idiom

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.function.idiom.GridItem.ItemState.BLANK
import com.alnoren.quizgame.livedata.setLiveDataValue
import java.util.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

internal class IdiomViewModel : ViewModel() {

    companion object {
        const val SIZE_C_R = 6
    }

    val loading = MutableLiveData(false)
    val stage = MutableLiveData<Stage>()

    private var minC = 0
    private var maxC = 0
    private var minR = 0
    private var maxR = 0

    private val random = Random()

    private val usedWords = HashSet<String>()
    private val stageList = ArrayList<Stage>()

    /**
     * All stage work runs on this one thread, so overlapping createStage calls take turns on
     * stageList, usedWords and the bounds; it is closed in onCleared.
     */
    private val stageDispatcher = newSingleThreadContext("stage_task_thread")

    /**
     * Loads the dictionary on first use and builds a batch only when stageList is empty; otherwise
     * the call just publishes the next stage.
     */
    fun createStage(context: Context) {
        loading.setLiveDataValue(true)
        GlobalScope.launch(stageDispatcher) {
            if (IdiomLoader.idiomList.isEmpty()) {
                IdiomLoader.loadIdioms(context)
            }
            if (stageList.isEmpty()) {
                var i = 0
                // i counts only stages actually built. A start idiom with no partner in any of the
                // sixteen position pairs falls out of both do-while loops, and the loop picks
                // again without incrementing i.
                stages@ while (i < 10) {
                    // A null pick means there is no idiom to start from, so the batch ends.
                    val firstBean = pickRandomIdiom() ?: break@stages
                    val v = random.nextBoolean()
                    firstBean.orientation = if (v) Idiom.HORIZONTAL else Idiom.VERTICAL
                    // Positions of the first idiom are tried as the crossing character in random
                    // order without repeats; list2 does the same for the partner's position.
                    val list = arrayListOf(0, 1, 2, 3)
                    do {
                        val nextIndex = list.removeAt(random.nextInt(list.size))
                        val answer = firstBean.word!!.substring(nextIndex, nextIndex + 1)
                        val list2 = arrayListOf(0, 1, 2, 3)
                        do {
                            val nextIndex2 = list2.removeAt(random.nextInt(list2.size))
                            // The filter drops the first idiom itself, and a null or empty result
                            // moves on to the next pair.
                            val list1 = IdiomLoader.findIdioms(nextIndex2, answer)
                                ?.filter {
                                    it.word != firstBean.word
                                }
                            if (!list1.isNullOrEmpty()) {
                                // secondBean is the dictionary's own object, so the orientation,
                                // prev and firstIndex written here stay on its entry in
                                // IdiomLoader.idiomList; firstBean is a copy.
                                val secondBean = list1.get(random.nextInt(list1.size))
                                secondBean.orientation =
                                    if (firstBean.orientation == Idiom.HORIZONTAL) Idiom.VERTICAL else Idiom.HORIZONTAL
                                firstBean.next = secondBean
                                firstBean.secondIndex = nextIndex
                                secondBean.prev = firstBean
                                secondBean.firstIndex = nextIndex2
                                resetBounds()

                                val stage = Stage()
                                stage.words = arrayListOf(firstBean.word!!, secondBean.word!!)

                                val gridItems = buildGridItems(firstBean)
                                stage.gridItems = gridItems

                                stage.answer = answer
                                stage.options = buildOptions(answer)

                                // Linking can come before centring because centring shifts every
                                // cell by the same amount, which keeps adjacency.
                                linkGridItems(gridItems)
                                centerGrid(gridItems)

                                stageList.add(stage)
                                i++
                                continue@stages
                            }
                        } while (list2.isNotEmpty())
                    } while (list.isNotEmpty())
                }
            }

            if (stageList.isNotEmpty()) {
                advanceStage()
            }
            loading.setLiveDataValue(false)
        }
    }

    override fun onCleared() {
        stageDispatcher.close()
    }

    private fun advanceStage() {
        val removed = stageList.removeAt(0)
        stage.setLiveDataValue(removed)
    }

    /**
     * Samples characters from random idioms until it has four distinct ones that all differ from
     * answer. It then inserts answer at a random index from 0 to 4, giving five options, and keeps
     * sampling while fewer than four such characters exist.
     */
    private fun buildOptions(answer: String): List<String> {
        val options = ArrayList<String>()
        while (options.size < 4) {
            val randomIdiom = IdiomLoader.idiomList[random.nextInt(IdiomLoader.idiomList.size)]
            val charIndex = random.nextInt(randomIdiom.word!!.length)
            val s = randomIdiom.word!!.substring(charIndex, charIndex + 1)
            if (!options.contains(s) && answer != s) {
                options.add(s)
            }
        }
        options.add(random.nextInt(options.size + 1), answer)
        return options
    }

    /**
     * Walks the chain from firstBean, and the first idiom starts at column 0, row SIZE_C_R. Its
     * character at secondIndex becomes a BLANK cell and the anchor for the next idiom, which skips
     * its own firstIndex character. Example: a vertical first idiom with secondIndex 2 fills rows
     * 6, 5, 4, 3 of column 0 with the blank at row 4. A horizontal second idiom with firstIndex 1
     * then adds columns -1, 1 and 2 at row 4.
     */
    private fun buildGridItems(firstBean: Idiom): ArrayList<GridItem> {
        val gridItems = ArrayList<GridItem>()
        val firstBeanGridItems = ArrayList<GridItem>()
        var bean: Idiom? = firstBean
        while (bean != null) {
            val lastFirstBeanGrid = if (firstBeanGridItems.isEmpty()) null else firstBeanGridItems[0]

            bean.word!!.toCharArray()
                .forEachIndexed { i, s ->
                    // the crossing character is already placed by the previous idiom
                    if (bean!!.firstIndex != i) {
                        val itemGrid = GridItem()
                        itemGrid.word = "$s"
                        if (bean!!.secondIndex == i) {
                            itemGrid.state = BLANK
                            itemGrid.initialState = BLANK
                            firstBeanGridItems.add(itemGrid)
                        }

                        val lastFirstBeanC = lastFirstBeanGrid?.index ?: 0
                        val lastFirstBeanR = lastFirstBeanGrid?.position ?: (SIZE_C_R)

                        when (bean!!.orientation) {
                            Idiom.HORIZONTAL -> {
                                itemGrid.index = lastFirstBeanC -
                                        (if (bean!!.firstIndex > -1) bean!!.firstIndex else 0) + i
                                itemGrid.position = lastFirstBeanR
                            }
                            // Position falls as i rises, so the first character sits on top,
                            // matching linkGridItems where top is position + 1.
                            Idiom.VERTICAL -> {
                                itemGrid.index = lastFirstBeanC
                                itemGrid.position = lastFirstBeanR +
                                        (if (bean!!.firstIndex > -1) bean!!.firstIndex else 0) - i
                            }
                        }

                        gridItems.add(itemGrid)
                        expandBounds(itemGrid)
                    }
                }

            // Drops the anchor just used, so a later idiom in the chain would anchor on the blank
            // this idiom marked.
            if (bean.firstIndex > -1) {
                firstBeanGridItems.removeFirst()
            }
            bean = bean.next
        }
        return gridItems
    }

    /**
     * Seeds the bounds for expandBounds to widen, so that bounds from an earlier stage or from the
     * unshifted layout do not leak into centring.
     */
    private fun resetBounds() {
        minC = SIZE_C_R
        maxC = 0
        minR = SIZE_C_R
        maxR = 0
    }

    /**
     * Recomputes the bounds from the moved cells.
     */
    private fun shiftGrid(gridItems: List<GridItem>, toC: Int, toR: Int) {
        resetBounds()
        gridItems.forEach { gridItem ->
            gridItem.index += toC
            gridItem.position += toR
            expandBounds(gridItem)
        }
    }

    private fun centerGrid(gridItems: List<GridItem>) {
        // Example: columns -1..2 span 3, so (5 - 3) / 2 = 1 and shiftC = 1 - (-1) = 2, which moves
        // them to 1..4. A span of 4 gives 0.5, which truncates to 0.
        val shiftC = (((SIZE_C_R - 1) - (maxC - minC)) / 2F).toInt() - minC
        val shiftR = (((SIZE_C_R - 1) - (maxR - minR)) / 2F).toInt() - minR

        shiftGrid(gridItems,shiftC, shiftR)
    }

    private fun expandBounds(gridItem: GridItem) {
        if (gridItem.index < minC) {
            minC = gridItem.index
        }
        if (gridItem.index > maxC) {
            maxC = gridItem.index
        }

        if (gridItem.position < minR) {
            minR = gridItem.position
        }
        if (gridItem.position > maxR) {
            maxR = gridItem.position
        }
    }

    private fun linkGridItems(gridItems: ArrayList<GridItem>) {
        // Compares every pair of cells and links neighbours both ways. return@action only ends the
        // checks for the current pair, since two cells touch in at most one direction. Cells of
        // both idioms are linked wherever they touch.
        gridItems.forEach { item ->
            gridItems.forEach(action@ { itemOther ->
                if (item != itemOther) {
                    if (item.left == null && item.position == itemOther.position &&
                        item.index - 1 == itemOther.index) {
                        item.left = itemOther
                        itemOther.right = item
                        return@action
                    }

                    if (item.right == null && item.position == itemOther.position &&
                        item.index + 1 == itemOther.index) {
                        item.right = itemOther
                        itemOther.left = item
                        return@action
                    }

                    if (item.top == null && item.index == itemOther.index &&
                        item.position + 1 == itemOther.position) {
                        item.top = itemOther
                        itemOther.bottom = item
                        return@action
                    }

                    if (item.bottom == null && item.index == itemOther.index &&
                        item.position - 1 == itemOther.position) {
                        item.bottom = itemOther
                        itemOther.top = item
                        return@action
                    }
                }
            })
        }
    }

    /**
     * Returns a copy, so later changes to its orientation or next leave the dictionary entry
     * alone. Only idioms with crossIndex 1 are candidates. When there are none, index drops to 0,
     * no further call happens, and null is returned.
     */
    private fun pickRandomIdiom(): Idiom? {
        var picked: Idiom? = null
        var index = 1

        fun pickByCrossIndex(number: Int): Idiom? {
            val candidates = IdiomLoader.idiomList.filter { it.crossIndex == number }
            if (candidates.isNotEmpty()) {
                // Once every one has been used, they are all offered again.
                if (candidates.all { usedWords.contains(it.word!!) }) usedWords.clear()
                // pick again until an idiom not used yet is found
                do {
                    // The loop ends because the check above leaves at least one candidate unused.
                    val candidate = candidates.get(random.nextInt(candidates.size))
                    picked = Idiom(candidate)
                } while (usedWords.contains(picked!!.word!!))
            }
            if (picked == null) {
                index--
                if (index > 0) {
                    pickByCrossIndex(index)
                }
            }
            return picked
        }
        picked = pickByCrossIndex(index)

        // Recorded so that no word is picked as a first idiom twice until all have been.
        picked?.let { usedWords.add(it.word!!) }
        return picked
    }
}
