/*
 * Shows the version of the local number-attribution data and lets the user start an update or
 * clear the cached data files. onCreate wires the two buttons, registers a receiver for the
 * "refresh.attr.data" broadcast and posts a version refresh to a RefreshHandler, which reads the
 * version from NumberLocalQuery into versionText. An update runs as UpgradeTask, which marks the
 * activity as updating, arms a 30-second timeout and starts AttributionUpgradeService. The update
 * ends through onUpdateFinished, called by the refresh broadcast as a success or by the timeout
 * message as a failure. ClearAttributionTask deletes the data files off the main thread, and both
 * tasks share the progressDialog and dialog fields with onUpdateFinished.
 */
package com.vivo.jalsavel.attribution;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.widget.dialog.f_2;
import com.torviria.widget.dialog.DialogBuilder;
import com.vivo.common.provider.NumberLocalQuery;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.ui.CommShareManager;

import java.io.File;
import java.lang.ref.WeakReference;

import app.jalsavel.util.BroadcastUtils;
import app.jalsavel.util.LogUtils;

public class AttributionQueryActivity extends Activity implements View.OnClickListener, CommShareManager.CommShareListener {

	private static final String TAG = "QueryCurrentVersion";
	/**
	 * Message what-codes handled by RefreshHandler: 99 reloads the version text, 199 ends a
	 * pending update as failed.
	 */
	private static final int REFRESH_DATA_VERSION = 99;
	private static final int REFRESH_DATA_VERSION_TIMEOUT = 199;
	private TextView versionText;
	private NumberLocalQuery numberQuery;
	/**
	 * True from UpgradeTask.onPreExecute until onUpdateFinished; it lets the refresh receiver tell
	 * whether a broadcast completes a running update.
	 */
	private boolean updating;
	/**
	 * Progress UI while a task runs: progressDialog when isRomVersion12 is false, otherwise dialog
	 * from showMessageDialog; onUpdateFinished and ClearAttributionTask dismiss whichever one is
	 * showing.
	 */
	private ProgressDialog progressDialog;
	private f_2 dialog;

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.logInfo(TAG, "on Receive refresh att data");
			if (handler != null) {
				// Removing before sending leaves at most one pending refresh message.
				handler.removeMessages(REFRESH_DATA_VERSION);
				handler.sendEmptyMessage(REFRESH_DATA_VERSION);
			}
			// A broadcast that arrives while an update is running counts as that update's success;
			// otherwise it only refreshes the text.
			if (updating)
				onUpdateFinished(true);

		}
	};
	/**
	 * Assigned in onCreate and null before that, which the null checks in the receiver and
	 * onDestroy allow for.
	 */
	Handler handler;

	/**
	 * Writes to the default SharedPreferences with apply, so the write finishes asynchronously;
	 * failures are only logged.
	 */
	private void setPreference(String key, long value) {
		try {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putLong(key, value);
			editor.apply();
		} catch (Exception ex) {
			LogUtils.logError(TAG, ex.toString());
		}
	}

	/**
	 * Returns 0 when the key is absent or the read fails, so a missing timestamp counts as the
	 * epoch.
	 */
	private long getPreference(String key) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(this).getLong(key, 0);
		} catch (Exception ex) {
			LogUtils.logError(TAG, ex.toString());
			return 0;
		}
	}

	/**
	 * Allows a manual update only if at least four hours (14,400,000 ms) have passed since the
	 * stored finish time. With no stored time last is 0, so the first update is allowed; e.g.
	 * after a finish at 10:00, a tap at 13:59 is refused and one at 14:00 goes ahead.
	 */
	private boolean shouldQueryUpdate() {
		try {
			long last = getPreference("manual_last_update_time");
			long now = System.currentTimeMillis();
			return now - last >= 4 * 60 * 60 * 1000;
		} catch (Exception ex) {
			LogUtils.logError(TAG, ex.toString());
		}
		return true;
	}

	/**
	 * Ends an update, successful or timed out: it clears the flag, cancels the pending timeout so
	 * it cannot fire later, shows the matching toast, dismisses the progress UI and stores the
	 * finish time. Because the time is stored on failure too, a timed-out update also starts the
	 * four-hour wait in shouldQueryUpdate.
	 */
	private void onUpdateFinished(boolean result) {
		updating = false;
		if (handler != null) {
			handler.removeMessages(REFRESH_DATA_VERSION_TIMEOUT);
		}
		if (result) {
			Toast.makeText(this, R.string.attribution_update_success, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.no_update_version, Toast.LENGTH_SHORT).show();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		setPreference("manual_last_update_time", System.currentTimeMillis());
	}

	@Override
	public void finish() {
		// If the platform finish throws, the whole process is terminated instead of leaving the
		// activity open.
		try {
			super.finish();
		} catch (Exception e) {
			System.exit(0);
		}
	}

	/**
	 * Keeps the created dialog in the dialog field so the tasks and onUpdateFinished can dismiss
	 * it later.
	 */
	public void showMessageDialog(String message) {
		DialogBuilder builder = new DialogBuilder(this, -1);
		builder.setMessage(message);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onCommShareChanged() {
		finish();
	}

	@Override
	public void onClick(View v) {

		// An update is refused without a network or within four hours of the last finish;
		// otherwise UpgradeTask shows progress and starts the upgrade service.
		if (v.getId() == R.id.btnUpdate) {// update op
			if (!JalsaVelUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				return;
			} else if (!shouldQueryUpdate()) {
				Toast.makeText(this, getString(R.string.no_update_version), Toast.LENGTH_SHORT).show();
				return;
			}
			UpgradeTask upgradeTask = new UpgradeTask(new WeakReference<>(this));
			upgradeTask.execute(null, null, null);

		} else if (v.getId() == R.id.btnClearCache) {// clear op
			// Clearing has no network or time check.
			new ClearAttributionTask(new WeakReference<>(this)).execute(null, null, null);
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages, including the 30-second timeout, do not
	 * keep a destroyed activity alive; the no-argument Handler constructor binds it to the looper
	 * of the thread running onCreate.
	 */
	private static final class RefreshHandler extends Handler {

		private WeakReference<AttributionQueryActivity> activityRef;

		RefreshHandler(WeakReference<AttributionQueryActivity> activity) {
			this.activityRef = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AttributionQueryActivity activity = activityRef.get();

			// The activity has already been collected, so the message is dropped.
			if (activity == null) {
				return;
			}

			switch (msg.what) {
				case REFRESH_DATA_VERSION:
					String version = activity.numberQuery.getVersion();
					LogUtils.logDebug(TAG, "version is " + version);
					// An empty version leaves the previous text in place, which is blank right
					// after onCreate.
					if (TextUtils.isEmpty(version))
						return;
					// Two lines: the current-version label, then the md5 label, a colon and the
					// version.
					String versionString = String.format("%s\n%s:%s", activity.getString(R.string.cur_version), activity.getString(R.string.attribution_md5),
							version);
					activity.versionText.setText(versionString);
					break;
				case REFRESH_DATA_VERSION_TIMEOUT:
					// The timeout was reached without a refresh broadcast, so the update is
					// reported as failed.
					activity.onUpdateFinished(false);
					break;
				default:
					break;
			}
		}
	}


	/**
	 * Only starts the upgrade service; completion is seen through the refresh broadcast or the
	 * timeout, not through this task's result.
	 */
	private static class UpgradeTask extends AsyncTask<Object, Object, Object> {

		private WeakReference<AttributionQueryActivity> activityRef;

		UpgradeTask(WeakReference<AttributionQueryActivity> activity) {
			this.activityRef = activity;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Runs on a background thread; if the activity has been collected, nothing is
				// started.
				Activity activity = activityRef.get();
				if (activity != null) {
					Intent service = new Intent(activity, AttributionUpgradeService.class);
					// These extras are read by AttributionUpgradeService, so the keys must match
					// the ones the service expects.
					service.putExtra("update_opiton", true);
					service.putExtra("notification_now", false);
					activity.startService(service);
				}
			} catch (Exception e) {
				LogUtils.logError(TAG, e.toString());
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			AttributionQueryActivity activity = activityRef.get();

			if (activity != null) {
				// Set on the main thread before doInBackground, so a broadcast arriving after the
				// service starts counts as completion. The timeout armed here is removed by
				// onUpdateFinished.
				activity.updating = true;
				activity.handler.sendEmptyMessageDelayed(REFRESH_DATA_VERSION_TIMEOUT, 30L * 1000L);
				if (JalsaVelUtils.isRomVersion12()) {
					activity.showMessageDialog(activity.getString(R.string.updating_hint));
				} else {
					activity.progressDialog = new ProgressDialog(activity);
					activity.progressDialog.setCanceledOnTouchOutside(false);
					activity.progressDialog.setTitle(R.string.updating_hint);
					activity.progressDialog.show();
				}
			}
			super.onPreExecute();
		}
	}

	/**
	 * Deletes the downloaded and the core attribution data files; cleared records whether both
	 * deletions succeeded and is read in onPostExecute on the main thread.
	 */
	private static class ClearAttributionTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<AttributionQueryActivity> activityRef;
		private boolean cleared;

		ClearAttributionTask(WeakReference<AttributionQueryActivity> activity) {
			this.activityRef = activity;
		}

		/**
		 * Returns true only when the downloaded data file was removed. From Android 12 (S) on, the
		 * file is found through MediaStore Downloads by display name, its path is read from the
		 * DATA column, and it is removed from both MediaStore and disk. Earlier versions delete it
		 * directly at a fixed path.
		 */
		public boolean deleteAttributionFiles(Context mContext) {
			if (mContext == null) {
				return false;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				ContentResolver contentResolver = mContext.getContentResolver();
				Cursor cursor = null;
				String selection = MediaStore.Downloads.DISPLAY_NAME + "= ?";
				String[] selectionArgs = new String[]{"numberdb2.bin"};
				File file = null;
				try {
					cursor = contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
					// Only the first matching row is used.
					if (cursor != null && cursor.moveToFirst()) {
						String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATA));
						file = new File(filePath);
					}
				} catch (Exception e) {
					LogUtils.logErrorWithThrowable(TAG, "deleteFile -- ", e);
				} finally {
					JalsaVelUtils.closeQuietly(cursor);
				}

				if (file != null && file.isFile()) {
					// Deletion goes ahead only when the resolved path is a .bin file. The resolver
					// delete uses the same selection, so it removes every Downloads row with that
					// display name.
					if (file.getPath().endsWith(".bin")) {
						int deleted = mContext.getContentResolver().delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI, selection, selectionArgs);
						if (deleted > 0) {
							// After the MediaStore row is gone, the file itself is deleted too;
							// its result is not checked.
							file.delete();
							return true;
						} else {
							LogUtils.logError(TAG, "delete fail");
							return false;
						}
					} else {
						LogUtils.logError(TAG, "delete not exist");
						return false;
					}
				} else {
					LogUtils.logError(TAG, "not target file");
					return false;
				}
			} else {
				return new File("/storage/emulated/0/attribution/", "numberdb2.bin").delete();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Activity activity = activityRef.get();
				// Both deletions run before their results are combined, so the core file is
				// removed even when the first deletion fails. With a collected activity
				// deleteAttributionFiles returns false, so cleared stays false and the broadcast
				// is skipped.
				boolean flag1 = deleteAttributionFiles(activity);
				boolean flag2 = new File("/data/bbkcore/attribution/", "numberdb").delete();
				cleared = flag1 && flag2;
				if (cleared) {
					// Announces the removed data only when both files were deleted.
					activity.sendBroadcast(new Intent("android.telecom.action.LOCATION_UPDATE"));
				}
				LogUtils.logInfo(TAG, "clear attribution result = [" + flag1 + ", " + flag2 + "]");
			} catch (Exception e) {
				LogUtils.logError(TAG, e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {

			// Dismisses whichever progress UI onPreExecute showed; a failed clear shows no toast.
			AttributionQueryActivity activity = activityRef.get();
			if (activity != null) {
				if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				if (activity.dialog != null && activity.dialog.isShowing()) {
					activity.dialog.dismiss();
				}
				if (cleared) {
					Toast.makeText(activity, R.string.cache_cleared, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			AttributionQueryActivity activity = activityRef.get();

			if (activity != null) {
				if (JalsaVelUtils.isRomVersion12()) {
					activity.showMessageDialog(activity.getString(R.string.clear_hint));
				} else {
					activity.progressDialog = new ProgressDialog(activity);
					activity.progressDialog.setCanceledOnTouchOutside(false);
					activity.progressDialog.setTitle(R.string.clear_hint);
					activity.progressDialog.show();
				}
			}
			super.onPreExecute();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (JalsaVelUtils.isTablet())
			CommShareManager.addListener(this);

		// The handler must exist before the version refresh below is queued and before the
		// receiver can fire.
		handler = new RefreshHandler(new WeakReference<>(this));
		numberQuery = NumberLocalQuery.getInstance(this);
		this.setContentView(R.layout.page_attribution_query);
		versionText = findViewById(R.id.cur_att_version);
		// Blank until the first REFRESH_DATA_VERSION message fills it.
		versionText.setText("");
		findViewById(R.id.btnUpdate).setOnClickListener(this);
		findViewById(R.id.btnClearCache).setOnClickListener(this);
		// Queued, so it runs after onCreate returns.
		handler.sendEmptyMessage(REFRESH_DATA_VERSION);
		IntentFilter filter = new IntentFilter("refresh.attr.data");
		// Each refresh.attr.data broadcast refreshes the version and completes a running update.
		BroadcastUtils.registerReceiver(this, refreshReceiver, filter);
	}


	@Override
	protected void onDestroy() {
		// Unregisters the receiver and drops queued refresh and timeout messages so none of them
		// run after destruction.
		if (refreshReceiver != null)
			BroadcastUtils.unregisterReceiver(this, refreshReceiver);
		if (JalsaVelUtils.isTablet())
			CommShareManager.removeListener(this);
		if (handler != null) {
			handler.removeMessages(REFRESH_DATA_VERSION);
			handler.removeMessages(REFRESH_DATA_VERSION_TIMEOUT);
		}
		super.onDestroy();
	}
}
