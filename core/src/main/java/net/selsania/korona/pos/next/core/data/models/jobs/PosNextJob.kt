/*
 * Schedules three kinds of Quartz jobs for a PosNext instance: a daily end-of-day statement for
 * one POS, and cron-driven spool and master data runs. A job value comes from its companion's
 * create, and createJobConfig turns it into a job detail and a trigger that share the job's name
 * and group. The PosNext travels as a field of PosNextJobDetail, not in the job data map, so each
 * execute casts the context's detail back to that type. Jobs therefore have to be scheduled with
 * the detail from createJobConfig. Each execute bridges into the suspend functions at the end
 * through runBlocking.
 */
package net.selsania.korona.pos.next.core.data.models.jobs

import cloud.apiv3.model.Pos
import cloud.apiv3.model.PosProfile
import cloud.apiv3.store.dao.PosDao
import cloud.apiv3.store.dao.PosProfileDao
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.uuid.toJavaUUID
import kotlinx.uuid.toUUIDOrNull
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.core.manager.ExportManager
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey
import org.quartz.CronExpression
import org.quartz.CronScheduleBuilder
import org.quartz.Job
import org.quartz.JobBuilder
import org.quartz.JobDetail
import org.quartz.JobExecutionContext
import org.quartz.Trigger
import org.quartz.TriggerBuilder
import org.quartz.impl.JobDetailImpl
import org.slf4j.Logger
import org.slf4j.LoggerFactory

sealed interface PosNextJob : Job {

    /**
     * A getter, so a logger is looked up on each access; this::class names the concrete job class,
     * not the interface.
     */
    val logger: Logger get() = LoggerFactory.getLogger(this::class.java)

    val name: String

    /**
     * Builds the Quartz job detail and trigger for this job. The job detail is a [PosNextJobDetail] carrying
     * the given [PosNext].
     */
    fun createJobConfig(posNext: PosNext): JobConfig

    data class JobConfig(val jobDetail: JobDetail, val trigger: Trigger)

    /**
     * Copies the key, job class and data map of the built detail, so Quartz sees the same identity
     * while the PosNext reference rides along as an extra field.
     */
    class PosNextJobDetail(
        val jobDetail: JobDetail,
        val posNext: PosNext
    ) : JobDetailImpl() {
        init {
            name = jobDetail.key.name
            group = jobDetail.key.group
            jobClass = jobDetail.jobClass
            jobDataMap = jobDetail.jobDataMap
        }
    }

    /**
     * All parameters have defaults, which gives the class a no-argument constructor. Values needed
     * at run time cannot rely on these fields and go into the job data map instead.
     */
    data class AutomaticEndOfDayStatementJob(
        override val name: String = "",
        val posId: UUID = UUIDNIL,
        val hourOfDay: Int = 0,
        val minuteOfHour: Int = 0,
    ) : PosNextJob {

        companion object {

            const val GROUP_NAME = "automaticEndOfDayStatementJobGroup"
            const val POS_ID_PARAMETER = "posId"

            /**
             * Quartz cron fields are seconds, minutes, hours, day-of-month, month, day-of-week and
             * year. With hours 22 and minutes 30 this yields "0 30 22 ? * * *", which fires every
             * day at 22:30:00. Out-of-range values only fail once cronSchedule parses the string
             * in createTrigger.
             */
            fun buildCronStatementForConfig(hours: Int, minutes: Int): String {
                return "0 $minutes $hours ? * * *"
            }

            fun create(
                posId: UUID,
                automaticEndOfDayStatementInterval: TimePeriod,
                posNext: PosNext
            ): AutomaticEndOfDayStatementJob {
                // The name includes both posId and qualifier, so each POS of each PosNext gets its
                // own job key in the group. A missing hour or minute becomes 0, so an empty period
                // fires at midnight.
                return AutomaticEndOfDayStatementJob(
                    "${AutomaticEndOfDayStatementJob::class.java.simpleName}-${posId}-${posNext.qualifier}",
                    posId,
                    automaticEndOfDayStatementInterval.hours ?: 0,
                    automaticEndOfDayStatementInterval.minutes ?: 0,
                )
            }
        }

        override fun createJobConfig(posNext: PosNext): JobConfig {
            val jobDetail = createJobDetail(posNext)
            val trigger = createTrigger()
            return JobConfig(jobDetail, trigger)
        }


        /**
         * posId is stored as a string because execute reads it back from the job data map and
         * parses it there.
         */
        private fun createJobDetail(posNext: PosNext) = PosNextJobDetail(
            JobBuilder.newJob(this.javaClass)
                .withIdentity(name, GROUP_NAME)
                .usingJobData(POS_ID_PARAMETER, posId.toString())
                .build(),
            posNext
        )

        /**
         * The trigger key is the job name plus "-trigger", and forJob binds the trigger to the job
         * key built above. Two jobs with the same name would collide in the group.
         */
        private fun createTrigger() = TriggerBuilder.newTrigger()
            .withIdentity("$name-trigger", GROUP_NAME)
            .withSchedule(
                CronScheduleBuilder.cronSchedule(
                    buildCronStatementForConfig(
                        hours = hourOfDay,
                        minutes = minuteOfHour,
                    )
                )
            )
            .forJob(name, GROUP_NAME)
            .build()

        /**
         * A null context, a missing posId or a posId that does not parse as a UUID ends the run
         * silently, before any lookup.
         */
        override fun execute(context: JobExecutionContext?) {
            val posIdParam = context
                ?.jobDetail
                ?.jobDataMap
                ?.let { it.getString(POS_ID_PARAMETER).toUUIDOrNull() }
                ?.toJavaUUID() ?: return

            // Throws ClassCastException when the job was scheduled with a detail other than
            // PosNextJobDetail.
            val posNext: PosNext = (context.jobDetail as PosNextJobDetail).posNext

            // Cached entry first, otherwise load from the master data database and cache it
            val pos = (posNext.objectsToCache[Pos::class]?.getOrNull(posIdParam) as? Pos) ?: PosDao.getById(posIdParam, posNext.masterDataDatabase)?.also { computed ->
                posNext.objectsToCache[Pos::class]?.put(posIdParam, computed)
            } ?: throw NextException(
                "Entry with $posIdParam not found in table ${PosDao.tableName}",
                MessageKey.GENERAL_ERROR,
            )

            // True only when the POS has a profile whose autoReceiptPrint is true; a POS without a
            // profile gives false. A profile id found neither in the cache nor in the database
            // throws NextException, so the statement does not run.
            val printAdditionalStatement = pos.posProfile?.id?.let {
                // A cached value of another type counts as a miss. When no cache exists for
                // PosProfile, every run falls back to the DAO and nothing is stored.
                val posProfile = (posNext.objectsToCache[PosProfile::class]?.getOrNull(it) as? PosProfile)
                    ?: PosProfileDao.getById(it, posNext.masterDataDatabase)?.also { computed ->
                        posNext.objectsToCache[PosProfile::class]?.put(it, computed)
                    } ?: throw NextException(
                        "Entry with $it not found in table ${PosProfileDao.tableName}",
                        MessageKey.GENERAL_ERROR,
                    )

                posProfile.autoReceiptPrint == true
            } ?: false

            logger.info("Executing automatic End of Day Statement for POS: $posIdParam")

            // Blocks the Quartz worker thread until the statement and any extra print have
            // finished.
            runBlocking {
                executeAutomaticEndOfDayStatement(
                    posNext = posNext,
                    posId = posIdParam,
                    printAdditionalStatement = printAdditionalStatement,
                )
            }
        }
    }

    /**
     * The default cron fires at second 0 of every fifth minute.
     */
    data class SpoolQueueJob(
        override val name: String = "",
        val interval: CronExpression = CronExpression("0 0/5 * * * ? *"),
    ) : PosNextJob {

        companion object {

            const val GROUP_NAME = "spoolQueueJobGroup"

            /**
             * The name carries only the qualifier, so there is one spool job per PosNext.
             */
            fun create(interval: CronExpression, posNext: PosNext): SpoolQueueJob {
                return SpoolQueueJob(
                    "${SpoolQueueJob::class.java.simpleName}-${posNext.qualifier}",
                    interval,
                )
            }
        }

        override fun createJobConfig(posNext: PosNext): JobConfig {
            // No job data is added; the spool run needs nothing beyond the PosNext.
            val jobDetail = JobBuilder.newJob(this.javaClass)
                .withIdentity(name, GROUP_NAME).build().let {
                    PosNextJobDetail(it, posNext)
                }
            val trigger = createTrigger()
            return JobConfig(jobDetail, trigger)
        }

        override fun execute(context: JobExecutionContext?) {
            logger.info("Executing automatic spool queue run")
            // A null context or a foreign detail type throws here. Nothing in this method catches
            // exceptions, so they reach Quartz, unlike in SyncMasterDataJob.
            val posNext = (context?.jobDetail as PosNextJobDetail).posNext

            runBlocking {
                executeSpoolQueueJob(posNext)
            }
        }

        private fun createTrigger() = TriggerBuilder.newTrigger()
            .withIdentity("$name-trigger", GROUP_NAME)
            .withSchedule(CronScheduleBuilder.cronSchedule(interval))
            .forJob(name, GROUP_NAME)
            .build()
    }

    data class SyncMasterDataJob(
        override val name: String = "",
        val interval: CronExpression = CronExpression("0 0/5 * * * ? *"),
    ) : PosNextJob {

        override fun createJobConfig(posNext: PosNext): JobConfig {
            val jobDetail = createJobDetail(posNext)
            val trigger = createTrigger()
            return JobConfig(jobDetail, trigger)
        }

        override fun execute(context: JobExecutionContext?) {
            logger.debug("Executing automatic master data update")

            runBlocking {
                // The cast sits inside runCatching, so a wrong detail type is also only logged as
                // a warning, and the job returns normally.
                runCatching {
                    val posNext = (context?.jobDetail as PosNextJobDetail).posNext
                    posNext.updateCloudApiStore()
                }.onFailure {
                    logger.warn("Failed to execute automatic master data update", it)
                }
            }
        }

        private fun createJobDetail(posNext: PosNext) = PosNextJobDetail(
            JobBuilder.newJob(this.javaClass)
                .withIdentity(name, GROUP_NAME)
                .build(),
            posNext
        )

        private fun createTrigger() = TriggerBuilder.newTrigger()
            .withIdentity("$name-trigger", GROUP_NAME)
            .withSchedule(CronScheduleBuilder.cronSchedule(interval))
            .forJob(name, GROUP_NAME)
            .build()

        companion object {

            const val GROUP_NAME = "syncMasterDataJobGroup"

            fun create(interval: CronExpression, posNext: PosNext): SyncMasterDataJob {
                return SyncMasterDataJob(
                    "${SyncMasterDataJob::class.java.simpleName}-${posNext.qualifier}",
                    interval,
                )
            }
        }
    }
}

/**
 * One scheduled run of the export spool: sends the receipts and end-of-day statements that could
 * not be sent before.
 */
internal suspend fun executeSpoolQueueJob(posNext: PosNext) {
    // Exceptions from the spool run propagate through runBlocking into SpoolQueueJob.execute.
    posNext.get<ExportManager>().runSpoolWithMutex()
}

/**
 * The end-of-day statement that the job runs for [posId]; a failure is logged, as the job has no
 * caller to hand it to. The manager prints the statement itself; with [printAdditionalStatement],
 * the profile's automatic receipt print, which the manager has no option for, it is printed once more.
 */
internal suspend fun executeAutomaticEndOfDayStatement(posNext: PosNext, posId: UUID, printAdditionalStatement: Boolean) {
    // executeEndOfDayStatement returns a Result, and its success value is the statement handed to
    // print with an empty map. An exception thrown by print inside onSuccess is not caught by
    // onFailure, and print's own return value is ignored.
    posNext.get<EndOfDayStatementManager>().executeEndOfDayStatement(posId)
        .onSuccess { if (printAdditionalStatement) posNext.get<EndOfDayStatementManager>().print(posId, it, emptyMap()) }
        .onFailure { LoggerFactory.getLogger(PosNextJob::class.java).error("Automatic end of day statement for POS $posId failed", it) }
}
