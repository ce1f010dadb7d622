/*
 * Runs a task off the UI thread and shows a dialog only if the task outlasts a delay. onPreExecute
 * posts the show runnable, doInBackground runs the task and then removes that pending post, and
 * onPostExecute dismisses a shown dialog and runs the finish callback. With the 300 ms delay, a
 * 100 ms task removes the post before it fires and no dialog appears. A 2 s task shows the dialog
 * at 300 ms and dismisses it when the task is done.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.torviria.widget.dialog.DialogBuilder;
import com.torviria.widget.dialog.f_2;

/**
 * 延迟显示Dialog，在延迟时间内方法执行完不会显示Dialog
 */
public class DelayedDialogRunner {
    private final Activity activity;
    private f_2 dialog;
    private final Handler handler;
    private int showDelayMs = 300;
    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.show();
            }
        }
    };

    public DelayedDialogRunner(Activity activity) {
        this.activity = activity;
        // Handler() binds to the looper of the constructing thread, so the runner must be built on
        // the UI thread for show to run there.
        handler = new Handler();
    }

    public void executeWithDialog(Runnable task, Runnable finishRunnable, int resId) {
        // An array, so the task's varargs execute runs, not AsyncTask's static execute(Runnable)
        // that would skip the dialog and finishRunnable.
        new DialogTask(resId,  finishRunnable).execute(new Runnable[]{task});
    }

    /**
     * 重写AsyncTask实现自定义
     */
    private class DialogTask extends AsyncTask<Runnable, Void, Void> {
        private f_2 dialog;
        final Runnable finishRunnable;

        /**
         * The dialog is kept on the runner and built only once, so resId takes effect only for the
         * first task and later tasks reuse that message.
         */
        public DialogTask(int resId, Runnable finishRunnable) {
            this.finishRunnable = finishRunnable;
            if (DelayedDialogRunner.this.dialog == null) {
                DelayedDialogRunner.this.dialog = createDialog(resId);
            }
        }

        private f_2 createDialog(int resId) {
            DialogBuilder builder = new DialogBuilder(activity, -1);
            builder.setMessage(activity.getString(resId));
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        @Override
        protected Void doInBackground(Runnable... runnables) {
            if (runnables != null) {
                try {
                    for (int i = 0; i < runnables.length; ++i) {
                        runnables[i].run();
                    }
                } finally {
                    // Done in finally so the pending show is removed even when a task throws.
                    handler.removeCallbacks(showDialogRunnable);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            handler.postDelayed(showDialogRunnable, showDelayMs);
        }

        @Override
        protected void onPostExecute(Void result) {
            // When the activity is finishing, neither the dismiss nor finishRunnable runs.
            if (activity.isFinishing()) {
                return;
            }
            if (DelayedDialogRunner.this.dialog != null && DelayedDialogRunner.this.dialog.isShowing()) {
                DelayedDialogRunner.this.dialog.dismiss();
            }
            if (finishRunnable != null) {
                finishRunnable.run();
            }
        }
    }
}
