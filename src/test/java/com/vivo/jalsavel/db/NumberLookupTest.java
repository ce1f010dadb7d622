package com.vivo.jalsavel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.testsupport.LocalServerApp;
import com.vivo.jalsavel.testsupport.ProviderCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookups of content://jalsavel/{local,net}/<number> as the in-call UI asks them, answered from the user's own
 * mark, the white and black tables, the offline files read by the number engine (libNumberTango) and
 * the server's identifyv2 (local server).
 */
@RunWith(RobolectricTestRunner.class)
public class NumberLookupTest {
    /**
     * Authority root; lookup() appends the path (local or net) and then the number as separate
     * segments.
     */
    private static final Uri BASE = Uri.parse("content://jalsavel");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void userMarkWinsAndWhiteAndBlackRowsAnswerOnlyWhileMarkingIsOn() {
        // Seeding runs before callAs switches to the in-call UI, which the last test shows may not
        // write the black table.
        ContentValues mark = new ContentValues();
        mark.put("number", "13800138000");
        mark.put("flag_type", "2xxx");
        resolver.insert(JalsaVelUtils.customerUri, mark);
        // A black row for the same number as the user mark lets the test show the mark wins: the
        // lookup below still reports the advertising label, is_from 0 and an empty source.
        insert(JalsaVelUtils.blackUri, "13800138000", "flag_type", "flag_type_1", "flag_count", "9", "source", "1");
        insert(JalsaVelUtils.blackUri, "13900139000", "flag_type", "flag_type_3", "flag_count", "120", "source", "1");
        insert(JalsaVelUtils.whiteUri, "4008208820", "name", "City Bank", "descripe", "Card services", "source", "2");
        // From here every query is answered as if the in-call UI had asked.
        ProviderCaller.callAs("jalsavel", "com.android.incallui");

        // Marking off: only the user's own mark answers.
        assertEquals(context.getString(R.string.call_block_setting_type_advertising),
                lookup("local", "13800138000").get("flag_type"));
        // This number exists only in the black table, so with marking off it gets no row at all.
        assertNull(lookup("local", "13900139000"));

        // Switches marking on, so the white and black rows below start answering.
        JalsaVelUtils.setJalsaVelQuery(context, true, false, null);
        // The lookup normalizes the number: "+86 138 0013 8000" comes back as "13800138000" and
        // matches the stored mark.
        Map<String, String> user = lookup("local", "+86 138 0013 8000");
        assertEquals("13800138000", user.get("number"));
        assertEquals(context.getString(R.string.call_block_setting_type_advertising), user.get("flag_type"));
        assertEquals("102", user.get("int_flag_type"));
        assertEquals("true", user.get("number_mark_switch"));
        assertEquals("0", user.get("is_from"));
        // The user's own mark has no marking source.
        assertEquals("", user.get("source"));

        // The stored flag_type_3 and source "1" are read back as localized labels, not as the raw
        // column values.
        Map<String, String> black = lookup("local", "13900139000");
        assertEquals(context.getString(R.string.call_block_setting_type_scare), black.get("flag_type"));
        assertEquals("120", black.get("flag_count"));
        assertEquals("203", black.get("int_flag_type"));
        assertEquals(context.getString(R.string.teddy_culture_name), black.get("source"));

        Map<String, String> white = lookup("local", "4008208820");
        assertEquals("City Bank", white.get("name"));
        assertEquals("Card services", white.get("descripe"));
        // A white row has no mark type, and the test expects -1 in int_flag_type.
        assertEquals("-1", white.get("int_flag_type"));
        assertEquals(context.getString(R.string.tecent_culture_name), white.get("source"));
    }

    @Test
    public void offlineFilesAnswerThroughTheEngineButNotForInvalidNumbers() throws Exception {
        // Marking on, and setTm selects the source label that answers from the offline files, the
        // one the white hit reports below.
        JalsaVelUtils.setJalsaVelQuery(context, true, false, null);
        JalsaVelUtils.setTm(context, context.getString(R.string.dhb_culture_name));
        // After a header line, each white row is tab separated as number, description, name. The
        // short entries 1234 and 12345 are in the file only to show below that they are not
        // answered.
        writeFile("tango_w.bin", "TANGO\tW\t5\n4001234567\tParcel pick-up\tExpress Co\t\t0\n1234\tShort\tShort\t\t0\n"
                + "12345\tCode\tCode\t\t0\n");
        // Black row as number, type, count: the test expects the 3 to read back as the scare label
        // and 42 as flag_count.
        writeFile("tango_b.bin", "TANGO\tB\t7\n13700137000\t3\t42\n");
        // The caller is switched only after the files are written, before the first lookup.
        ProviderCaller.callAs("jalsavel", "com.android.incallui");

        Map<String, String> white = lookup("local", "4001234567");
        assertEquals("Express Co", white.get("name"));
        assertEquals("Parcel pick-up", white.get("descripe"));
        assertEquals("0", white.get("is_from"));
        assertEquals(context.getString(R.string.dhb_culture_name), white.get("source"));
        // The +86 prefix is stripped before the engine lookup, so the reported number is
        // 13700137000.
        Map<String, String> black = lookup("local", "+8613700137000");
        assertEquals("13700137000", black.get("number"));
        assertEquals(context.getString(R.string.call_block_setting_type_scare), black.get("flag_type"));
        assertEquals("42", black.get("flag_count"));
        // A file hit is kept in the white/black tables.
        try (Cursor c = resolver.query(JalsaVelUtils.whiteUri, null, "number=?", new String[]{"4001234567"}, null)) {
            assertEquals(1, c.getCount());
        }

        // No row for a number in neither file, for the four-digit 1234 although it is in the file,
        // or for a dial code wrapping 12345.
        assertNull(lookup("local", "13600136000"));
        assertNull(lookup("local", "1234"));
        assertNull(lookup("local", "*#12345#"));
    }

    @Test
    public void netLookupAsksTheServerAndKeepsItsAnswer() throws Exception {
        // Marking on, and the local server's rows are set before any net/ lookup asks for them.
        JalsaVelUtils.setJalsaVelQuery(context, true, false, null);
        LocalServerApp.put("names.txt", "4006006000,Metro Taxi,Booking line\n");
        // Three marking rows for one number, two of them alike; the net answer below reports
        // flag_count 2 with the nuisance label.
        LocalServerApp.put("marks.txt", "13500135000,1\n13500135000,1\n13500135000,2\n");
        ProviderCaller.callAs("jalsavel", "com.android.incallui");

        Map<String, String> named = lookup("net", "4006006000");
        assertEquals("Metro Taxi", named.get("name"));
        assertEquals("Booking line", named.get("descripe"));
        // is_from is "1" for a server answer, against "0" for the user mark and offline-file
        // answers above.
        assertEquals("1", named.get("is_from"));
        Map<String, String> marked = lookup("net", "13500135000");
        assertEquals(context.getString(R.string.flag_name_nuisance), marked.get("flag_type"));
        assertEquals("2", marked.get("flag_count"));
        assertEquals("1", marked.get("is_from"));

        // The answers are kept: local/ (which never asks the server) now finds them.
        assertEquals("Metro Taxi", lookup("local", "4006006000").get("name"));
        assertEquals("2", lookup("local", "13500135000").get("flag_count"));
    }

    @Test
    public void onlyAllowedCallersAreAnsweredAndOnlyTheAppWritesItsTables() {
        // An unknown package gets a null cursor rather than an empty one, and its insert returns
        // null.
        ProviderCaller.callAs("jalsavel", "com.example.unknown");
        assertNull(resolver.query(Uri.withAppendedPath(BASE, "local/13800138000"), null, null, null, null));
        assertNull(insert(JalsaVelUtils.customerUri, "13800138000", "flag_type", "1xxx"));

        ProviderCaller.callAs("jalsavel", "com.android.incallui");
        // The in-call UI may write the user's marks but not the black table.
        assertNull(insert(JalsaVelUtils.blackUri, "13800138000", "flag_type", "flag_type_1"));
        assertTrue(insert(JalsaVelUtils.customerUri, "13800138000", "flag_type", "1xxx") != null);
        // With no calling package set, the black-table insert goes through.
        ProviderCaller.callAs("jalsavel", null);
        assertTrue(insert(JalsaVelUtils.blackUri, "13800138000", "flag_type", "flag_type_1") != null);
    }

    /**
     * Takes column/value pairs after the number; an odd count would throw on columnsAndValues[i +
     * 1]. Returns the inserted row's Uri, or null when the provider refuses the write.
     */
    private Uri insert(Uri uri, String number, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return resolver.insert(uri, values);
    }

    /** The first row of the lookup as column → value, or null when it answers no row. */
    private Map<String, String> lookup(String path, String number) {
        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(BASE, path), number);
        // The try closes the cursor. A refused caller gets a null cursor, so the last test queries
        // without this helper.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            Map<String, String> row = new HashMap<>();
            // Every column is read as a string, so integer columns come back as decimal text such
            // as "120".
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.put(c.getColumnName(i), c.getString(i));
            }
            return row;
        }
    }

    /**
     * Files go into the app's files directory, which is where the engine in the second test reads
     * tango_w.bin and tango_b.bin.
     */
    private void writeFile(String name, String text) throws Exception {
        Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
