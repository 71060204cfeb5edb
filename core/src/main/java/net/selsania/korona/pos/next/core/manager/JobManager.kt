/*
 * Schedules the POS background work on one Quartz scheduler: a master data sync, and, when an
 * ExportManager can be resolved, a spool queue job and one automatic end-of-day statement job per
 * coupled POS. init registers the jobs and then starts the scheduler, and shutdown stops it.
 * refreshJobsForPos rebuilds the end-of-day job of one POS from its current profile. End-of-day
 * jobs are also cached by POS id, which is how their Quartz job keys are found again for removal.
 */
package net.selsania.korona.pos.next.core.manager

import com.sksamuel.aedile.core.caffeineBuilder

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.jobs.PosNextJob
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.utils.Mode

import org.koin.java.KoinJavaComponent
import org.quartz.CronExpression
import org.quartz.impl.StdSchedulerFactory
import org.slf4j.LoggerFactory

/**
 * This Manager is responsible for scheduling Jobs.
 *
 * [activePosProfileListener] will be used to retrieve POS Profile values for Jobs that handle POS specific data.
 */
class JobManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
) : PosNextManager(posNext) {
    private val logger = LoggerFactory.getLogger(JobManager::class.java)
    private val scheduler = StdSchedulerFactory().scheduler
    /**
     * Maps a POS id to the end-of-day job last scheduled for it. The builder sets no size or
     * expiry limit, and entries are dropped only by removeAutomaticEndOfDayJobByPosId.
     */
    private val automaticEndOfDayJobs =
        caffeineBuilder<UUID, PosNextJob.AutomaticEndOfDayStatementJob>().build()

    /**
     * Adds and schedules Quartz Jobs to handle various tasks such as Master Data maintenance etc.
     */
    override fun init() {
        // In DEV mode no jobs are added, but the scheduler is still started below.
        if (posNext.mode != Mode.DEV) {
            addSyncMasterDataJob(posNext.masterDataRefreshCron)

            // Export related jobs are only scheduled when an ExportManager is registered
            if (KoinJavaComponent.injectOrNull<ExportManager>(ExportManager::class.java, posNext.qualifier).value != null) {
                addSpoolQueueJob()
                addAutomaticEndOfDayJobs()
            }
        }

        // Runs in every mode; triggers registered earlier begin firing only once the scheduler is
        // started.
        scheduler.start()
    }

    fun shutdown() {
        // With true, Quartz waits for currently executing jobs to finish before returning.
        scheduler.shutdown(true)
    }

    private fun addAutomaticEndOfDayJobs() {
        // A POS is logged and skipped if its profile lookup throws, and skipped if there is no
        // listener or no active profile. The second runCatching keeps one failing POS from
        // stopping the rest.
        CoupledPosDao
            .getAll(posNext.coreDatabase)
            .mapNotNull { coupledInfo ->
                runCatching {
                    activePosProfileListener?.getActivePosProfile(coupledInfo.posId, posNext)?.let { p ->
                        coupledInfo.posId to p
                    }
                }.onFailure { logger.warn("", it) }.getOrNull()
            }.forEach { posProfilePair ->
                runCatching {
                    // A profile without an automatic end-of-day interval gets no job.
                    posProfilePair.second.automaticEndOfDayInterval?.let { automaticEndOfDayInterval ->
                        addAutomaticEndOfDayJob(
                            PosNextJob.AutomaticEndOfDayStatementJob.create(
                                posProfilePair.first,
                                automaticEndOfDayInterval,
                                posNext,
                            ),
                        )
                    }
                }.onFailure { logger.warn("", it) }
            }
    }

    private fun addSpoolQueueJob() {
        // Quartz cron with seconds first: it fires at second 0 of minutes 0, 15, 30 and 45 of
        // every hour.
        val interval = "0 0/15 * * * ? *"
        val cron =
            kotlin
                .runCatching { CronExpression(interval) }
                .onFailure {
                    logger.warn("Invalid cron expression: $interval, will not schedule SpoolQueueJob", it)
                }.getOrNull()

        cron?.let {
            val job = PosNextJob.SpoolQueueJob.create(cron, posNext)
            val jobConfig = job.createJobConfig(posNext)
            val jobKey = jobConfig.jobDetail.key

            // Quartz rejects scheduling a job whose key already exists, so an earlier registration
            // under the same key is deleted first.
            if (scheduler.checkExists(jobKey)) {
                scheduler.deleteJob(jobKey)
            }

            scheduler.scheduleJob(
                jobConfig.jobDetail,
                jobConfig.trigger,
            )
        }
    }

    private fun addSyncMasterDataJob(interval: String) {
        val cron =
            kotlin
                .runCatching { CronExpression(interval) }
                .onFailure {
                    logger.warn("Invalid cron expression: $interval, will not schedule SyncMasterDataJob", it)
                }.getOrNull()

        cron?.let {
            val job = PosNextJob.SyncMasterDataJob.create(cron, posNext)
            val jobConfig = job.createJobConfig(posNext)
            val jobKey = jobConfig.jobDetail.key

            if (scheduler.checkExists(jobKey)) {
                scheduler.deleteJob(jobKey)
            }

            scheduler.scheduleJob(
                jobConfig.jobDetail,
                jobConfig.trigger,
            )
        }
    }

    private fun addAutomaticEndOfDayJob(job: PosNextJob.AutomaticEndOfDayStatementJob) {
        logger.debug(
            "Adding {} for POS {}",
            PosNextJob.AutomaticEndOfDayStatementJob::class.java.simpleName,
            job.posId,
        )

        val jobConfig = job.createJobConfig(posNext)
        // Unlike the other add methods, no existing key is checked here;
        // refreshAutomaticEndOfDayJobByPosId removes the previous job for the POS before calling
        // this.
        automaticEndOfDayJobs.set(job.posId, job)
        scheduler.scheduleJob(
            jobConfig.jobDetail,
            jobConfig.trigger,
        )
    }

    private suspend fun refreshAutomaticEndOfDayJobByPosId(posId: UUID) {
        // Removing first means a POS whose profile no longer sets an interval ends up with no
        // end-of-day job. Exceptions from the profile lookup propagate to the caller.
        removeAutomaticEndOfDayJobByPosId(posId)
        activePosProfileListener?.getActivePosProfile(posId, posNext)?.let { p ->
            p.automaticEndOfDayInterval?.let { automaticEndOfDayInterval ->
                addAutomaticEndOfDayJob(
                    PosNextJob.AutomaticEndOfDayStatementJob.create(
                        posId,
                        automaticEndOfDayInterval,
                        posNext,
                    ),
                )
            }
        }
    }

    /**
     * Rebuilds only the automatic end-of-day job of the given POS.
     */
    suspend fun refreshJobsForPos(posId: UUID) {
        refreshAutomaticEndOfDayJobByPosId(posId)
    }

    private suspend fun removeAutomaticEndOfDayJobByPosId(posId: UUID) {
        logger.debug(
            "Removing {} for POS {}",
            PosNextJob.AutomaticEndOfDayStatementJob::class.java.simpleName,
            posId,
        )

        // The job key is rebuilt from the cached job, so this relies on createJobConfig giving the
        // same key each time. If nothing is cached for the POS, nothing is deleted.
        automaticEndOfDayJobs.getIfPresent(posId)?.createJobConfig(posNext)?.jobDetail?.key?.let { jobKey ->
            scheduler.deleteJob(jobKey)
            automaticEndOfDayJobs.invalidate(posId)
        }
    }
}
