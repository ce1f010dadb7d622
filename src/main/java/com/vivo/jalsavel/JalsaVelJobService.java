/*
 * Scheduled-job entry point that turns each known job id into an intent action for
 * JalsaVelJobIntentService and finishes the job right after enqueueing. Job 19 handles local-file
 * updates and schedules the next update job. Jobs 21 and 22 handle push check-update, jobs 23 push
 * data update, and 152 carrier update. The push jobs move work off the main thread when called on
 * it, and job 152 always runs on a worker. Any other id returns false, so nothing is kept running
 * for it.
 */
package com.vivo.jalsavel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;

import app.jalsavel.util.LogUtils;
import push.PushNumbersEntity;
import push.PushServiceUpdateUtil;

import com.vivo.jalsavel.update.JalsaVelUpdateUtil;

public class JalsaVelJobService extends JobService {
    /**
     * Enqueues the carrier check without any checks of its own; the child-mode, power-save and
     * free-space checks happen in the intent service.
     */
    private void sendCarrierUpdateIntent() {
        Intent intent = new Intent("com.vivo.jalsavel.action.update_carrier_local_file");
        JalsaVelJobIntentService.enqueueUpdate(getApplicationContext(), intent);
        LogUtils.logInfo("JalsaVelJobService", "createCarrierUpdateCheckJob");
    }

    /**
     * Does nothing while the push switch is closed. Because the next check job is scheduled only
     * inside this branch, a closed switch also ends the chain of check jobs started from here.
     */
    private void sendPushCheckUpdateIntent() {
        if (PushNumbersEntity.getInstance().isSwitchOpen()) {
            Intent intent = new Intent("com.vivo.jalsavel.action.pushservice_checkUpdate");
            JalsaVelJobIntentService.enqueueUpdate(getApplicationContext(), intent);
            PushNumbersEntity.getInstance().updateLastCheckTime();
            // Records the check time and schedules the following check job, so each run sets up
            // the next one.
            PushServiceUpdateUtil.scheduleCheckUpdateJobSafely(getApplicationContext(), false, 1);
        }
    }

    private void sendPushUpdateDataIntent() {
        if (PushNumbersEntity.getInstance().isSwitchOpen()) {
            Intent intent = new Intent("com.vivo.jalsavel.action.pushservice_updateData");
            JalsaVelJobIntentService.enqueueUpdate(getApplicationContext(), intent);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.logDebug("JalsaVelJobService", " onDestroy ");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // Without parameters there is no job id to dispatch on and nothing to finish, so the job
        // is reported as not running.
        if (jobParameters == null)
            return false;
        int jobId = jobParameters.getJobId();
        LogUtils.logDebug("JalsaVelJobService", "onStartJob jobId: " + jobId);
        // This enqueues the local-file work, reschedules the next update job, and finishes at
        // once. The real work runs in JalsaVelJobIntentService.
        if (jobId == 19) {
            Intent intent = new Intent("com.vivo.jalsavel.action.update_local_file");
            JalsaVelJobIntentService.enqueueUpdate(getApplicationContext(), intent);
            JalsaVelUpdateUtil.scheduleUpdateJob(getApplicationContext());
            jobFinished(jobParameters, false);
        } else if (jobId == 21 || jobId == 22) {
            // On the main thread the push work is handed to a ThreadManager worker, which then
            // calls jobFinished itself.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ThreadManager.getInstance().submit(new ThreadManager.NamedRunnable("createPushServiceCheckUpdateJob") {
                    @Override
                    public void run() {
                        JalsaVelJobService.this.sendPushCheckUpdateIntent();
                        JalsaVelJobService.this.jobFinished(jobParameters, false);
                    }
                });
            } else {
                sendPushCheckUpdateIntent();
                jobFinished(jobParameters, false);
            }
        } else {
            if (jobId == 23) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    ThreadManager.getInstance().submit(new ThreadManager.NamedRunnable("createPushServiceUpdateDataJob") {
                        @Override
                        public void run() {
                            JalsaVelJobService.this.sendPushUpdateDataIntent();
                            JalsaVelJobService.this.jobFinished(jobParameters, false);
                        }
                    });
                } else {
                    sendPushUpdateDataIntent();
                    jobFinished(jobParameters, false);
                }
            } else if (jobId == 152) {
                // Job 152 always goes to a worker; jobFinished is called only after the intent has
                // been enqueued in the same try block.
                ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("createCarrierUpdateCheckJob") {
                    @Override
                    public void run() {
                        try {
                            JalsaVelJobService.this.sendCarrierUpdateIntent();
                            JalsaVelJobService.this.jobFinished(jobParameters, false);
                        } catch (Exception e) {
                            LogUtils.logError("JalsaVelJobService",
                                    "fail to createCarrierUpdateCheckJob, exception is " + e);
                        }
                    }
                });
            } else {
                // An id not handled here has no work, so it is not kept active.
                return false;
            }
        }
        // Returning true keeps the job active until jobFinished is called.
        return true;
    }

    /**
     * Returning false tells JobScheduler not to reschedule a job that was stopped early; the stop
     * is only logged.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (jobParameters != null) {
            LogUtils.logDebug("JalsaVelJobService", "onStopJob jobId: " + jobParameters.getJobId());
        }
        return false;
    }
}
