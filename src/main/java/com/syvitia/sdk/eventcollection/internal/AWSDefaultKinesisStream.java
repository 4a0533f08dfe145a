package com.syvitia.sdk.eventcollection.internal;

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket;
import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stream of one StreamConfig. Written packets are kept in a buffer file of the app (one packet
 * a line), so what is not uploaded yet outlives the process. flush() uploads the buffer on the
 * event collection's thread: one POST through the SDK's HTTP client to the stream's endpoint,
 * body {"stream": name, "records": [packet, ...]}, the stream's access key id in a header. The
 * packets sent leave the buffer only when the endpoint answers 2xx; otherwise they wait for the
 * next flush. A flush asked by the upload itself (the SDK's report of a failed request is an
 * event too) is left to the next one, so a stream that cannot be reached is not retried at once.
 */
public class AWSDefaultKinesisStream implements IStreamService {

    private static final String TAG = "AWSDefaultKinesisStream";
    private static final int TIMEOUT = 15000;

    private final StreamConfig config;
    private final File bufferFile;
    private final List<String> records = new ArrayList<>();
    private final HTTPClientImpl client = new HTTPClientImpl();
    private volatile Thread uploadThread;

    public AWSDefaultKinesisStream(StreamConfig config) {
        this.config = config;
        File dir = new File(ModulesManager.getContext().getFilesDir(), "eventcollection");
        dir.mkdirs();
        this.bufferFile = new File(dir, config.getRegion() + "_" + config.getStreamName());
        load();
    }

    @Override
    public synchronized void write(EventPacket packet) {
        records.add(packet.stringify());
        save();
    }

    @Override
    public void flush() {
        if (Thread.currentThread() == uploadThread) {
            return;
        }
        EventCollectionExcutor.instance().execute(this::upload);
    }

    @Override
    public synchronized void purgeBuffer() {
        records.clear();
        save();
    }

    /**
     * https://kinesis.<region>.stream.example/streams/<stream>/records
     */
    private String endpoint() {
        return "https://kinesis." + config.getRegion() + ".stream.example/streams/" + config.getStreamName() + "/records";
    }

    private void upload() {
        List<String> batch;
        synchronized (this) {
            if (records.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(records);
        }
        uploadThread = Thread.currentThread();
        try {
            JSONArray array = new JSONArray();
            for (String record : batch) {
                array.put(new JSONObject(record));
            }
            JSONObject body = new JSONObject();
            body.put("stream", config.getStreamName());
            body.put("records", array);
            HTTPRequestStringBody requestBody = new HTTPRequestStringBody(body.toString());
            requestBody.setContentType("application/json; charset=utf-8");
            HTTPRequest request = new HTTPRequest.Builder()
                    .method(HTTPRequest.POST)
                    .url(endpoint())
                    .headers(Collections.singletonMap("X-Access-Key-Id", config.getAccessKeyId()))
                    .body(requestBody)
                    .requestConfig(new HTTPRequestConfig().newBuilder().connectTimeout(TIMEOUT).readTimeout(TIMEOUT).build())
                    .build();
            HTTPResponse response = client.execute(request).getResponse();
            if (response == null || !response.isSuccess()) {
                LogUtils.w(TAG, "upload failed, " + batch.size() + " packets kept: "
                        + (response == null ? "no answer" : response.getCode()));
                return;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "upload failed", e);
            return;
        } finally {
            uploadThread = null;
        }
        synchronized (this) {
            // A packet purged meanwhile is simply not found.
            for (String record : batch) {
                records.remove(record);
            }
            save();
        }
        LogUtils.i(TAG, batch.size() + " packets uploaded to " + config.getStreamName());
    }

    private void load() {
        try {
            for (String line : FileHelper.readStringFromFile(bufferFile.getPath()).split("\n")) {
                if (!line.isEmpty()) {
                    records.add(line);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "buffer not read", e);
        }
    }

    private void save() {
        StringBuilder text = new StringBuilder();
        for (String record : records) {
            text.append(record).append('\n');
        }
        try {
            FileHelper.writeStringToFile(bufferFile.getPath(), text.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "buffer not saved", e);
        }
    }
}
