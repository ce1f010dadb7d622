/*
 * Settings fragment that copies stored feature states into a main switch and two checkboxes each
 * time it resumes. onResume registers it with ThirdJalsaVelReceiver and onPause removes it, so it
 * is registered only between the two calls. onPause also closes any update dialogs, and onDestroy
 * closes the call dialog. onCreatePreferences inflates nothing, and the null checks on the
 * preferences and layouts let the lifecycle methods run without them.
 */
package com.vivo.jalsavel.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.preference.CheckBoxPreference;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.update.JalsaVelUpdateUtil;
import com.vivo.third.jalsavel.ThirdJalsaVelReceiver;

import app.jalsavel.search.PreferenceHighlightUtils;
import app.jalsavel.util.LogUtils;

public class JalsaVelPrefsFragment extends VPreferenceActivity.PreferenceHostFragment implements ThirdJalsaVelReceiver.PackageChangeListener {
    private ProgressDialog progressDialog = null;
    private com.torviria.widget.dialog.f_2 pendingDialog = null;
    private CustomSwitchPreference mainSwitch;
    private CheckBoxPreference firstCheckPreference;
    private CheckBoxPreference secondCheckPreference;
    private SparseIntArray initialStates = new SparseIntArray(0);
    private SparseIntArray currentStates = new SparseIntArray(0);
    private int pendingCount = 0;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private RelativeLayout hintLayout;

    private com.torviria.widget.dialog.f_2 updateDialog;
    private boolean checkedOnResume = true;

    private com.torviria.widget.dialog.f_2 callDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug("PrefsFragment", "PrefsFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This waits for onActivityCreated because it reads the launching activity's intent,
        // passing it along with listView.
        PreferenceHighlightUtils.executeHighlight(this.listView, getActivity().getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the feature is on, the main switch is checked and the setting dialog is recorded as
        // shown. When it is off, the accuracy checkbox is also unchecked and disabled; the
        // accuracy block below may check it again from its stored value but leaves it disabled.
        if (mainSwitch != null) {
            if (JalsaVelUtils.isJalsaVelEnabled(getActivity())) {
                mainSwitch.setChecked(true);
                JalsaVelUpdateUtil.markSettingDialogShown(getActivity());
            } else {

                // close other switch
                mainSwitch.setChecked(false);
                secondCheckPreference.setChecked(false);
                secondCheckPreference.setEnabled(false);
            }
        }

        // Paired with removeListener in onPause, so package-change callbacks are registered only
        // while the fragment is resumed.
        ThirdJalsaVelReceiver.addListener(this);

        // Both checkboxes are reread on every resume, so values changed elsewhere while paused are
        // shown.
        if (firstCheckPreference != null) {
            if (JalsaVelUtils.isJalsaVelIncomingGuide(getActivity())) {
                this.firstCheckPreference.setChecked(true);
            } else {
                this.firstCheckPreference.setChecked(false);
            }
        }
        if (secondCheckPreference != null) {
            if (JalsaVelUtils.isImproveAccuracyEnabled(getActivity())) {
                secondCheckPreference.setChecked(true);
            } else {
                secondCheckPreference.setChecked(false);
            }
        }
    }

    /**
     * Both references are nulled in finally even when dismiss throws IllegalArgumentException, so
     * a repeat call finds nothing to dismiss.
     */
    private void dismissUpdateProgressDialog() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logError("PrefsFragment", "dismissUpdateProgressDialog e:" + e);
        } finally {
            updateDialog = null;
            this.progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissUpdateProgressDialog();

        ThirdJalsaVelReceiver.removeListener(this);
    }

    @Override
    public void onDestroy() {
        LogUtils.logInfo("PrefsFragment", "onDestroy");
        // Any exception from dismiss is logged and swallowed, so super.onDestroy still runs.
        dismissCallDialog();

        super.onDestroy();
    }

    /**
     * Catches every Exception, not just IllegalArgumentException, and always clears callDialog
     * afterwards, so calling it repeatedly does nothing further.
     */
    public void dismissCallDialog() {
        try {
            if (this.callDialog != null && this.callDialog.isShowing()) {
                this.callDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logInfo("PrefsFragment", "dismissCallDialog:" + e);
        }
        this.callDialog = null;
    }

    /**
     * INVISIBLE keeps the hint's space in the layout, whereas hideEmptyLayout uses GONE and frees
     * it.
     */
    public void hideOverlay() {
        if (hintLayout != null) {
            hintLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPackageChanged(String pkgName, boolean isAdded) {
        LogUtils.logDebug("PrefsFragment", "onAppChange() called with: pkg = [" + pkgName + "], exist = [" + isAdded + "]");
        "com.vivo.third.jalsavel".equals(pkgName);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    public void hideEmptyLayout() {
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(RelativeLayout.GONE);
        }
    }

    public void showOverlay() {
        if (this.hintLayout != null) {
            this.hintLayout.setVisibility(View.VISIBLE);
        }
    }

}
