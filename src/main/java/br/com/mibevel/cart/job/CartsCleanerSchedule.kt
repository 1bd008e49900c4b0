package br.com.mibevel.cart.job

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import br.com.mibevel.cart.manager.CartsRepository
import br.com.mibevel.service.MibevelApplication

/**
 * A daily job that removes the carts not saved for 15 days (all but the selected one). Once no
 * cart key is left, the job stops being scheduled until the next key change schedules it again.
 */
class CartsCleanerSchedule : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        if (CartsRepository.getInstance().clearOldCarts()) {
            (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(JOB_ID)
        }
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false

    companion object {
        const val JOB_ID = 4817
        private const val INTERVAL = 24 * 60 * 60 * 1000L

        /**
         * Schedules the job unless it is already scheduled.
         */
        @JvmStatic
        fun schedule() {
            val context = MibevelApplication.getInstance()
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (scheduler.allPendingJobs.any { it.id == JOB_ID }) return
            scheduler.schedule(JobInfo.Builder(JOB_ID, ComponentName(context, CartsCleanerSchedule::class.java))
                    .setPeriodic(INTERVAL)
                    .build())
        }
    }
}
