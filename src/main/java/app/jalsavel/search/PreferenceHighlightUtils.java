/*
 * Scrolls a ListView of preferences to the row whose key arrives in an intent extra, then asks the
 * list to highlight it. executeHighlight reads the key and waits 200 ms before scanning the
 * adapter. It finds the matching row and, if that row is off screen, scrolls and waits another 100
 * ms. startHighlightAnimate then calls highlightBackground(int) on the list by reflection.
 */
package app.jalsavel.search;

import android.content.Intent;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Method;

import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;

public class PreferenceHighlightUtils {
    public static void executeHighlight(ListView listView, Intent mIntent) {
        if (mIntent == null) {
            LogUtils.logDebug("SettingPreferenceHighLightUtils", "executeHighLight: intent is null");
            return;
        }
        // The empty default plus the check below mean a missing extra ends the call without
        // posting anything.
        String highLightKey = IntentUtils.getStringExtra(mIntent,
                ":settings:fragment_args_key", "");
        LogUtils.logDebug("SettingPreferenceHighLightUtils", "executeHighLight: highLightKey = " + highLightKey);
        if (listView == null || highLightKey == null || highLightKey.equals("")) {
            return;
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // index stays 0 when the adapter is null or no Preference key matches, so the
                // first row is used in that case.
                int index = 0;
                ListAdapter listAdapter = listView.getAdapter();
                if (listAdapter != null) {
                    int count = listAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        Object preferenceObject = listAdapter.getItem(i);
                        if (preferenceObject instanceof Preference) {
                            Preference preference = (Preference) preferenceObject;
                            final String key = preference.getKey();
                            LogUtils.logDebug("SettingPreferenceHighLightUtils", "executeHighLight getKey " + key);
                            // TextUtils.equals treats a null preference key as not matching, since
                            // highLightKey is non-empty here.
                            if (TextUtils.equals(highLightKey, key)) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
                LogUtils.logDebug("SettingPreferenceHighLightUtils", "executeHighLight index = " + index);
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                final int finalIndex = index;
                // Edge rows count as outside. With rows 3 to 9 visible, index 3 or 9 also scrolls
                // first, and only 4 to 8 highlight at once.
                if (finalIndex <= firstVisiblePosition || finalIndex >= lastVisiblePosition) {
                    //没有在可视范围内，先滑动到对应位置，然后再执行高亮动画
                    listView.setSelection(finalIndex);
                    // The 100 ms delay runs the highlight after setSelection has been issued,
                    // rather than in the same pass.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startHighlightAnimate(listView, finalIndex);
                        }
                    }, 100);
                } else {
                    //已经在可视范围内，直接执行高亮动画
                    startHighlightAnimate(listView, finalIndex);
                }
            }
        }, 200);
    }

    private static void startHighlightAnimate(ListView listView, int index) {
        if (listView == null) {
            LogUtils.logDebug("SettingPreferenceHighLightUtils", "startHightLightAnimate: listView is null");
            return;
        }
        //调用高亮的方法
        Class clazz = listView.getClass();
        try {
            // getMethod finds only public methods, so a ListView without a public
            // highlightBackground(int) throws; the failure is only logged.
            Method method = clazz.getMethod("highlightBackground", int.class);
            method.invoke(listView, index);
        } catch (Exception ex) {
            LogUtils.logDebug("SettingPreferenceHighLightUtils", "startHightLightAnimate error");
        }
    }
}
