package com.vivo.jalsavel.testsupport;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the job scheduler's part, which Robolectric leaves out: it keeps the work enqueued for a
 * JobIntentService (Robolectric drops the work item) and runs it, and starts a scheduled job as
 * the system does once its constraints are met. Registered for every test in
 * robolectric.properties (shadows=): JobIntentService keeps its JobScheduler from test to test, so
 * a class-level {@code @Config} shadow fails whenever another test ran first.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobRun extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> enqueued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (enqueued) {
            enqueued.add(new Object[]{job, work});
        }
        return super.enqueue(job, work);
    }

    @Resetter
    public static void reset() {
        synchronized (enqueued) {
            enqueued.clear();
        }
    }

    /**
     * Runs the enqueued work, in order, until none is left (work may enqueue more): each item's
     * intent goes to onHandleWork of the job's service, created for it, on a thread of its own
     * while the main looper keeps running. Returns the actions handled.
     */
    public static List<String> runEnqueuedWork() throws Exception {
        List<String> actions = new ArrayList<>();
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        while (true) {
            Object[] next;
            synchronized (enqueued) {
                if (enqueued.isEmpty()) {
                    return actions;
                }
                next = enqueued.remove(0);
            }
            JobInfo job = (JobInfo) next[0];
            Intent intent = ((JobWorkItem) next[1]).getIntent();
            JobIntentService service = (JobIntentService) Robolectric.buildService(
                    Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class)).create().get();
            Throwable[] failure = {null};
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, intent);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }, "JobIntentService");
            worker.start();
            Await.until(() -> !worker.isAlive());
            ShadowLooper.idleMainLooper();
            service.onDestroy();
            scheduler().cancel(job.getId());
            if (failure[0] != null) {
                throw new AssertionError("work " + intent.getAction() + " failed", failure[0]);
            }
            actions.add(intent.getAction());
        }
    }

    /**
     * Starts the scheduled job jobId: it leaves the pending list, its JobService gets onStartJob
     * on the main thread, and this returns once the job has finished. False when no such job is
     * pending.
     */
    public static boolean startJob(int jobId) throws Exception {
        JobInfo job = scheduler().getPendingJob(jobId);
        if (job == null) {
            return false;
        }
        scheduler().cancel(jobId);
        JobService service = (JobService) Robolectric.buildService(
                Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        if (service.onStartJob(params)) {
            Await.until(() -> Shadows.shadowOf(service).getIsJobFinished());
            ShadowLooper.idleMainLooper();
        }
        service.onDestroy();
        return true;
    }

    public static JobScheduler scheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
