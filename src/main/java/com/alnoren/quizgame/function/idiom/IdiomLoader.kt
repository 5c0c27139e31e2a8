/*
 * Reads idioms from the first sheet of the asset spreadsheet, skipping the header row and keeping
 * only four-character words. Each kept idiom goes into idiomList and into a per-position index, so
 * findIdioms can return the idioms that have a given character at a given position. loadIdioms
 * must run first, and calling it again appends the rows a second time.
 */
package com.alnoren.quizgame.function.idiom

import jxl.Sheet
import jxl.Workbook
import android.content.Context
import java.io.IOException

object IdiomLoader {

    val idiomList = ArrayList<Idiom>()

    // per character position: character -> idioms having it there
    private val indexByPosition = ArrayList<HashMap<String, ArrayList<Idiom>>>()

    fun loadIdioms(context: Context) {
        var workbook: Workbook? = null

        try {
            workbook = Workbook.getWorkbook(context.assets.open("idiom_dic.xls"))
            val sheet: Sheet = workbook.getSheet(0)
            val rows: Int = sheet.rows

            for (i in 1 until rows) {
                val bean = Idiom()
                val c = sheet.getCell(0, i)
                // toInt throws NumberFormatException on a non-numeric cell, and the IOException
                // catch does not handle it.
                bean.crossIndex = c.contents.toInt()

                val word = sheet.getCell(1, i)
                bean.word = word.contents

                if (bean.word!!.length == 4) {
                    for (k in bean.word!!.indices) {
                        val key = bean.word!!.substring(k, k + 1)

                        // Maps are created on demand, so after a load there is one per position, 0
                        // to 3.
                        if (indexByPosition.size <= k) {
                            indexByPosition.add(HashMap())
                        }
                        val list = indexByPosition[k]
                        if (!list.containsKey(key)) {
                            list[key] = ArrayList()
                        }
                        list[key]!!.add(bean)
                    }

                    idiomList.add(bean)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            workbook?.close()
        }
    }

    /**
     * Returns null when no idiom has that character there; a position with no map, which is any
     * position before loading, throws IndexOutOfBoundsException.
     */
    fun findIdioms(position: Int, word: String): List<Idiom>? {
        return indexByPosition[position][word]
    }
}
