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
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
        LogUtils.logDebug("PrefsFragment", "PrefsFragment onCreate");
    }

    @Override
    public View u0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.u0(inflater, container, savedInstanceState);
    }

    @Override
    public void k0(Bundle savedInstanceState) {
        super.k0(savedInstanceState);
        PreferenceHighlightUtils.executeHighlight(this.listView, o().getIntent());
    }

    @Override
    public void L0() {
        super.L0();

        if (mainSwitch != null) {
            if (JalsaVelUtils.isJalsaVelEnabled(o())) {
                mainSwitch.a1(true);
                JalsaVelUpdateUtil.markSettingDialogShown(o());
            } else {

                // close other switch
                mainSwitch.a1(false);
                secondCheckPreference.a1(false);
                secondCheckPreference.z0(false);
            }
        }

        ThirdJalsaVelReceiver.addListener(this);

        if (firstCheckPreference != null) {
            if (JalsaVelUtils.isJalsaVelIncomingGuide(o())) {
                this.firstCheckPreference.a1(true);
            } else {
                this.firstCheckPreference.a1(false);
            }
        }
        if (secondCheckPreference != null) {
            if (JalsaVelUtils.isImproveAccuracyEnabled(o())) {
                secondCheckPreference.a1(true);
            } else {
                secondCheckPreference.a1(false);
            }
        }
    }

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
    public void G0() {
        super.G0();
        dismissUpdateProgressDialog();

        ThirdJalsaVelReceiver.removeListener(this);
    }

    @Override
    public void v0() {
        LogUtils.logInfo("PrefsFragment", "onDestroy");
        dismissCallDialog();

        super.v0();
    }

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
    public void R1(Bundle savedInstanceState, String rootKey) {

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
