/*
 * Keeps deferred tasks grouped under string keys, each task tagged with a flag. runPendingJobs
 * runs, in list order, every job whose flag matches the argument and drops those jobs from their
 * list. It then schedules removal of any key whose list ends up empty, while clearPendingJobs
 * discards everything at once. The map is a plain HashMap with no locking.
 */
package com.alnoren.quizgame.common

import android.app.Activity
import com.alnoren.quizgame.livedata.postOnMain
import java.lang.ref.WeakReference

object PendingJobManager {

    private var activityRef: WeakReference<Activity>? = null

    private val pendingJobMap: HashMap<String, ArrayList<PendingJob>> = HashMap()

    /**
     * Matched jobs are collected first and removed after the loop, because removing from jobs
     * inside its own forEach would throw ConcurrentModificationException.
     */
    fun runPendingJobs(flag: Boolean) {
        if (pendingJobMap.isNotEmpty()) {
            pendingJobMap.keys.forEach { key ->
                val jobs = pendingJobMap[key]!!
                val needRemove = ArrayList<PendingJob>()
                jobs.forEach { job ->
                    if (job.flag == flag) {
                        // A task that throws ends the whole call before removal happens, so jobs
                        // already run in that list stay queued and run again on the next call.
                        job.task.run()
                        needRemove.add(job)
                    }
                }
                if (needRemove.isNotEmpty()) {
                    jobs.removeAll(needRemove)
                    needRemove.clear()
                }
                if (jobs.isEmpty()) {
                    // Removal is posted so the key set is not modified while it is being iterated
                    postOnMain {
                        pendingJobMap.remove(key)
                    }
                }
            }
        }
    }

    fun clearPendingJobs() {
        pendingJobMap.keys.forEach { key ->
            pendingJobMap[key]!!.clear()
        }
        pendingJobMap.clear()
    }

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    class PendingJob {
        lateinit var task: Runnable
        val flag: Boolean = false
    }
}
