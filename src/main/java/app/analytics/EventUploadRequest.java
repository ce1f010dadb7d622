/*
 * Builds an upload request that carries a batch of stored event records as one JSON body. The
 * constructor captures the records and the transport options. When the body is needed,
 * buildRequestBody calls buildEventJson, which parses each record, filters and formats its
 * parameters, and gathers the results into one payload encoded as UTF-8. createRequestConfig
 * supplies the transport and signing options, and createResponseParser returns the reply as a
 * JSONObject. In sensitive test logging mode the full JSON is also written to the debug log in
 * chunks.
 */
package app.analytics;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.EventConfigUtil;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import event.EventRecord;
import request.BaseRequest;
import net.selladex.JsonConverter;
import net.selladex.JsonIdentityConverter;
import request.RequestConfig;
import net.selladex.ResultCallback;
import tracker.EventTracker;
import upload.EventDataHelper;
import upload.ParamsFilter;
import upload.ParamsFormatter;

public class EventUploadRequest extends BaseRequest<JSONObject> {
    private static final String tag = RuleUtil.genTag(EventUploadRequest.class);
    private final List<EventRecord> events;
    private final String appId;
    private boolean encrypted;
    private boolean gzipped;
    private final VersionInfo versionInfo;

    EventUploadRequest(String url, ResultCallback<JSONObject> callback, List<EventRecord> listEvents,
                       String appId, VersionInfo versionInfo, boolean encrypted, boolean gzip) {
        super(url, null, callback);
        this.events = listEvents;
        this.appId = appId;
        this.versionInfo = versionInfo;
        this.encrypted = encrypted;
        this.gzipped = gzip;
    }

    /**
     * Returns null when fromIndex lies past the end, and clips endIndex to the string length, so
     * the last slice taken by logChunked can be shorter than the others.
     */
    public static String safeSubstring(String str, int fromIndex, int endIndex) {
        if (fromIndex > str.length()) {
            return null;
        }
        if (endIndex > str.length()) {
            return str.substring(fromIndex);
        }
        return str.substring(fromIndex, endIndex);
    }

    public static void logChunked(String content, int chunkSize) {
        if (content.length() <= chunkSize) {
            LogUtil.d(tag, "upload single list: " + content);
        } else {
            // This is ceiling division: 8000 characters with a chunk size of 3800 give 2, plus 1
            // for the 400-character remainder, so the slices are 0-3800, 3800-7600 and 7600-8000.
            int count = content.length() / chunkSize;
            if (content.length() % chunkSize != 0) {
                count++;
            }
            for (int i = 0; i < count; i++) {
                String sub = safeSubstring(content, i * chunkSize, (i + 1) * chunkSize);
                LogUtil.d(tag, "upload single list: " + sub);
            }
        }
    }

    private String buildEventJson() {

        LogUtil.i(tag, "upload single " + moduleId);
        PostEventDataDto postEventData = new PostEventDataDto();
        EventDataHelper.fillCommonInfo(postEventData, moduleId, versionInfo);
        List<PostEventDataDto.PostEvent> eventList = new ArrayList<PostEventDataDto.PostEvent>();
        for (int index = 0; index < events.size(); index++) {
            EventRecord eventRid = events.get(index);
            String sEvent = eventRid.getContent();
            SingleEvent event = JsonUtil.json2singleEvent(sEvent);
            // A record whose content cannot be parsed is counted as a failure with code 100 under
            // this module and left out of the batch, while the rest of the upload goes on.
            if(event == null) {
                EventTracker.getInstance().recordFailure(moduleId, 100, eventRid.getEventId());
                continue;
            }
            Map params = event.getParams();
            Map<String, String> params1 = ParamsFilter.filter(event.getModuleId(), event.getEventId(), params);
            // When the filter returns null, the event's unfiltered parameters are kept.
            if(params1 != null){
                params = params1;
            }
            PostEventDataDto.PostEvent postEvent = new PostEventDataDto.PostEvent();
            // Sequence number, rid, ms and event time come from the stored record, while event id,
            // duration, start time and parameters come from the parsed event.
            EventDataHelper.fillEventInfo(postEvent, moduleId, event.getEventId());
            postEvent.setNo(eventRid.getNo());
            postEvent.setEventId(event.getEventId());
            postEvent.setRid(eventRid.getRid());
            postEvent.setDuration(event.getDuration());
            postEvent.setMs(eventRid.getMs());
            postEvent.setType(EventDataHelper.getEventType(event.getEventId()));
            postEvent.setParams(ParamsFormatter.format(params));
            postEvent.setSct(EventConfigUtil.getSct(moduleId, event.getEventId()));
            postEvent.setSt(String.valueOf(event.getStartTime()));
            postEvent.setTo(String.valueOf(eventRid.getEventTime()));
            eventList.add(postEvent);
        }
        postEventData.setEvents(eventList);
        String json = JsonUtil.postEventDataDto2json(postEventData);
        if (TestUtil.isLogSensitiveTestMode()) {
            // Chunks of 3800 characters keep each debug line to a bounded length.
            logChunked(json, 3800);
        }
        return json;
    }

    @Override
    protected JsonConverter<JSONObject> createResponseParser() {
        return new JsonIdentityConverter();
    }

    @Override
    protected RequestConfig createRequestConfig() {
        // The body is sent as raw bytes. Encryption and gzip come from the constructor flags, and
        // common parameters and the signature are always on.
        return new RequestConfig.Builder()
                .contentType("application/octet-stream")
                .appId(appId)
                .encrypt(encrypted)
                .useCommonParams(true)
                .useSignature(true)
                .gzip(gzipped)
                .build();
    }

    @Override
    protected byte[] buildRequestBody() throws UnsupportedEncodingException {
        String json = buildEventJson();
        // A null or empty JSON string produces a null body instead of an empty byte array.
        if (!TextUtils.isEmpty(json)) {
            byte[] content = json.getBytes("UTF-8");
            return content;
        }
        return null;
    }

    @Override
    protected int getMaxRetries() {
        return 2;
    }

}
