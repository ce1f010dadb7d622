/*
 * Checks the provider's paths other than number lookup: the recognize setting and the flags
 * derived from it, tm_info and string_to_type, the high_frequency message check with its upload
 * queues, and number_mark_city_code fed by the weather app. Each test sets state through a
 * provider update, table rows, shared preferences or the weather app's reported area. It then
 * switches the calling package with ProviderCaller.callAs to the system app that would ask.
 * value(), tmInfo() and highFrequency() each read the first row of the answer.
 */
package com.vivo.jalsavel.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.LocalServerApp;
import com.vivo.jalsavel.testsupport.ProviderCaller;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The helper URIs of content://jalsavel answer from the app's own state, as the system apps
 * (settings, in-call UI, messages) ask them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderSettingsTest {
    private static final Uri BASE = Uri.parse("content://jalsavel");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void recognizeSettingWrittenBySettingsIsReadBackByTheSettingUris() {
        // Settings writes the setting through update on the same get_recognize_setting URI that is
        // later read.
        ProviderCaller.callAs("jalsavel", "com.android.settings");
        ContentValues on = new ContentValues();
        on.put("recognize_setting", true);
        on.put("en_from", "settings");
        resolver.update(Uri.withAppendedPath(BASE, "get_recognize_setting"), on, null, null);

        // Read as the in-call UI, every guide flag follows the setting: mark on 1, dialog showing
        // 0, improve switch 1, agreement version 2.
        ProviderCaller.callAs("jalsavel", "com.android.incallui");
        assertEquals("true", value("get_recognize_setting", "recognize_setting"));
        assertEquals("1", value("guide_dialog", "is_number_mark_setting_on"));
        assertEquals("0", value("guide_dialog", "is_number_mark_dialog_showing"));
        assertEquals("1", value("improve_number_mark_switch", "improve_switch_status"));
        assertEquals("2", value("number_mark_agreement_version", "agreement_version"));

        // The same ContentValues is reused with recognize_setting flipped, so en_from stays
        // "settings".
        ProviderCaller.callAs("jalsavel", "com.android.settings");
        on.put("recognize_setting", false);
        resolver.update(Uri.withAppendedPath(BASE, "get_recognize_setting"), on, null, null);
        assertEquals("false", value("get_recognize_setting", "recognize_setting"));
        // Off and the dialer's prompt not shown yet: the prompt may show.
        assertEquals("1", value("guide_dialog", "is_number_mark_dialog_showing"));
        // The improve switch follows the setting back to 0.
        assertEquals("0", value("improve_number_mark_switch", "improve_switch_status"));
    }

    @Test
    public void tmInfoNamesTheSourceOfAStoredMarkAndStringToTypeGivesIndexes() {
        // source is stored as an integer here; tm_info below maps 1 to the teddy label and 2 to
        // the usin label.
        ContentValues black = new ContentValues();
        black.put("number", "13900139000");
        black.put("flag_type", "flag_type_1");
        black.put("source", 1);
        resolver.insert(JalsaVelUtils.blackUri, black);
        ContentValues white = new ContentValues();
        white.put("number", "4008208820");
        white.put("name", "City Bank");
        white.put("source", 2);
        resolver.insert(JalsaVelUtils.whiteUri, white);
        // setTm names the current source, the same label the black row's source 1 reports below.
        JalsaVelUtils.setTm(context, context.getString(R.string.teddy_culture_name));
        ProviderCaller.callAs("jalsavel", "com.android.incallui");

        assertEquals(context.getString(R.string.teddy_culture_name), tmInfo("13900139000")[0]);
        assertEquals("", tmInfo("13900139000")[1]);
        // The source that marked 4008208820 comes with its contact number.
        assertEquals(context.getString(R.string.usin_tm), tmInfo("+864008208820")[0]);
        assertEquals("95716", tmInfo("+864008208820")[1]);
        // A number with no stored row gets an empty tag rather than no row.
        assertEquals("", tmInfo("13600136000")[0]);

        // The reverse lookup takes a localized label as the last path segment; for the nuisance
        // label the test expects tm_tag 2 and flag_type 1.
        try (Cursor c = resolver.query(Uri.withAppendedPath(BASE, "string_to_type/"
                + context.getString(R.string.flag_name_nuisance)), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(c.getColumnIndex("tm_tag")));
            assertEquals(1, c.getInt(c.getColumnIndex("flag_type")));
        }
    }

    @Test
    public void highFrequencyMessagesAreJudgedByTheDownloadedPatternsAndQueuedForUpload() throws Exception {
        // The patterns as the offline-data update (downloadv2 tmr/snr/anr) stores them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pre_key_download_high_frequency_contents_regular", "[\"loan\",\"parcel\"]")
                .putString("pre_key_download_high_frequency_send_number_regular", "^106")
                .putString("pre_key_download_high_frequency_avoid_number_regular", "^95")
                .commit();
        // Queried as the messages app.
        ProviderCaller.callAs("jalsavel", "com.android.mms");

        // The sender matches ^106 and the text contains "parcel", so the message counts as
        // high-frequency.
        assertEquals("true", highFrequency("10690001234", "Your parcel waits at locker 3, courier 138-1234-5678, hotline 95546"));
        // The sender fails ^106 although the text contains "loan": the answer is false, yet the
        // message is still queued below.
        assertEquals("false", highFrequency("13900001111", "Cheap loan approved today"));

        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Only 13812345678 is queued, with its dashes dropped; the 95546 hotline, which matches
        // the avoid pattern ^95, is absent.
        assertEquals("[\"13812345678\"]", sp.getString("pre_key_upload_high_frequency_number", null));
        JSONArray contents = new JSONArray(sp.getString("pre_key_upload_high_frequency_contents", null));
        assertEquals(1, contents.length());
        assertEquals("13900001111", contents.getJSONObject(0).getString("number"));
    }

    /** The app started on a phone whose weather app reports the phone in Beijing. */
    public static class WeatherPhoneApp extends LocalServerApp {
        /**
         * The weather app must be on the phone before super.attachBaseContext, because the app
         * looks for it while its Application is attached.
         */
        @Override
        protected void attachBaseContext(Context base) {
            DeviceApps.installWeatherApp(base, "北京", "北京", "海淀区");
            super.attachBaseContext(base);
        }
    }

    /**
     * Replaces the test application so the weather app exists from the app's start.
     */
    @Test
    @Config(application = WeatherPhoneApp.class)
    public void cityCodeOfTheWeatherAppsAreaCompletesLocalFixedLineNumbers() {
        // A mark on the full Guangzhou fixed-line form, found later through its eight-digit local
        // form.
        ContentValues mark = new ContentValues();
        mark.put("number", "02087654321");
        mark.put("flag_type", "3xxx");
        resolver.insert(JalsaVelUtils.customerUri, mark);
        ProviderCaller.callAs("jalsavel", "com.android.incallui");
        // City codes arrive asynchronously, so Await runs the main looper until the Beijing area
        // gives 010.
        Await.until(() -> "010".equals(value("number_mark_city_code", "city_code")));

        // The phone moves to Guangzhou; the weather app notifies its URI.
        DeviceApps.reportArea(context, "广东", "广州", "天河区");
        // The weather provider's update is seen by the app, which moves the city code to 020.
        Await.until(() -> "020".equals(value("number_mark_city_code", "city_code")));
        // With city code 020, local/87654321 is completed to 02087654321 and matches the stored
        // mark.
        try (Cursor c = resolver.query(Uri.withAppendedPath(BASE, "local/87654321"), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("02087654321", c.getString(c.getColumnIndex("number")));
        }
    }

    /**
     * Expects a row; on an empty cursor moveToFirst fails and getString throws.
     */
    private String value(String path, String column) {
        try (Cursor c = resolver.query(Uri.withAppendedPath(BASE, path), null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }

    private String[] tmInfo(String number) {
        // tm_info takes the number as a query parameter, which the builder encodes, so a leading +
        // arrives intact.
        Uri uri = Uri.withAppendedPath(BASE, "tm_info").buildUpon().appendQueryParameter("number", number).build();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            return new String[]{c.getString(c.getColumnIndex("tm_tag")), c.getString(c.getColumnIndex("tm_number"))};
        }
    }

    /**
     * The answer is the text "true" or "false" in the first column of the first row.
     */
    private String highFrequency(String number, String contents) {
        Uri uri = Uri.withAppendedPath(BASE, "high_frequency").buildUpon()
                .appendQueryParameter("number", number).appendQueryParameter("contents", contents).build();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
