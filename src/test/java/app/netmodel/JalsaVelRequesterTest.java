package app.netmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.db.JalsaVelProvider.NetQueryResult;
import com.vivo.jalsavel.testsupport.LocalServerApp;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.netmodel.callback.MarkNumberCallback;

/**
 * Number lookup (identifyv2), marking (markv2) and the number-data list (downloadv2) through
 * JalsaVelRequester, called as the provider, the mark list and the update call it, against the
 * local server over HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
public class JalsaVelRequesterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A number the server does not know is an answer (not found); a failing server gives none. */
    @Test
    public void unknownNumberIsNotFoundAndServerErrorStatusReportsFailure() throws Exception {
        NetQueryResult unknown = query("13800138000");
        assertNotNull(unknown);
        assertFalse(unknown.found);

        LocalServerApp.put("status.properties", "identifyv2=500\nmarkv2=503\n");
        assertNull(query("13800138001"));
        assertFalse(mark("13800138001", context.getString(R.string.call_block_setting_type_spam)));
    }

    @Test
    public void afterTheSourceChangesTheDownloadAsksForFullFilesNotPatches() throws Exception {
        Files.write(new File(context.getFilesDir(), "tango_w.bin").toPath(), "TANGO\tW\t1\n".getBytes(StandardCharsets.UTF_8));
        LocalServerApp.putGzip("numberdata/white/2.gz", "TANGO\tW\t2\n95555\tbank\tBank\t\t1\n");
        LocalServerApp.put("numberdata/white/1-2.patch", "TANGOPATCH\tW\t2\n+95555\tbank\tBank\t\t1\n");
        JalsaVelUtils.setTm(context, "dhb");
        JalsaVelUtils.setCurrentTm(context, "dhb");
        assertEquals(3, downloadList().getJSONObject(0).getInt("tp"));

        // The current source differs from the one the files came from: versions go out as 0.
        JalsaVelUtils.setCurrentTm(context, "teddy");
        assertEquals(1, downloadList().getJSONObject(0).getInt("tp"));
    }

    /** As JalsaVelUpdateUtil.requestUpdateList asks, with no numbers to upload. */
    private JSONArray downloadList() {
        JSONArray[] pis = {null};
        JalsaVelRequester.getInstance().downloadNumberData(context, "[]", "[]",
                (list, tmr, snr, anr, dt, tm) -> pis[0] = list);
        assertNotNull(pis[0]);
        return pis[0];
    }

    /** As JalsaVelProvider asks: blocking, 5 s, no call-log values. */
    private NetQueryResult query(String number) {
        NetQueryResult[] result = {null};
        JalsaVelRequester.getInstance().queryNumber(context, number, 1, 5000, null, null, null, r -> result[0] = r);
        return result[0];
    }

    /** As MarkListDialogActivity uploads a mark: the flag code, the type label and the last call's info. */
    private boolean mark(String number, String flagType) throws InterruptedException {
        boolean[] result = {false};
        CountDownLatch done = new CountDownLatch(1);
        JalsaVelRequester.getInstance().markNumber(context, number,
                String.valueOf(JalsaVelUtils.getFlagTypeCode(flagType, context)), flagType,
                JalsaVelUtils.queryLastCallInfo(context, number), new MarkNumberCallback() {
                    @Override
                    public void onResult(boolean success) {
                        result[0] = success;
                        done.countDown();
                    }
                });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result[0];
    }
}
