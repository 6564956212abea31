/*
 * Uploads a serialized user-action record to a URL that a subclass supplies, and keeps records
 * that cannot be sent in a line-per-record cache file under the app's files directory. start runs
 * reportActions once on a single background thread. reportActions either sends the current record
 * or appends it to the cache, then, when Wi-Fi is connected, drains up to five cached lines. Lines
 * that still fail to upload are written back to the cache. Subclasses provide the URL, the
 * isReadyToSend check, the afterReport hook and the JSON content through asJsonObject. The cache
 * is held under 2 MB by dropping its oldest lines.
 */
package com.networkbench.agent.impl.useraction;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.config.AgentConfig;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.harvest.HarvestConnection;
import com.networkbench.agent.impl.harvest.type.HarvestableObject;
import com.networkbench.agent.impl.net.AgentManager;
import com.networkbench.agent.impl.net.HttpUtils;
import com.networkbench.agent.impl.net.NetworkUtils;
import com.networkbench.agent.impl.net.StreamUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

abstract class UserActionReporter extends HarvestableObject {
    /**
     * A single worker thread, so reports scheduled through start run one after another and never
     * overlap.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Read by createHttpClient: true builds a DefaultHttpClient with the settings made there,
     * false takes the client from HttpUtils.
     */
    public static boolean useDefaultHttpClient = true;

    protected static final AgentLogger logger = LoggerFactory.getLogger();

    protected Context context;

    private HarvestConnection connection;

    /**
     * 2 * 1024 * 1024 = 2097152 bytes, compared against the file length plus the record's bytes in
     * the default charset.
     */
    private final int maxCacheBytes = 2 * 1024 * 1024;  // 缓存最大内存  2M
    /**
     * Upper bound on cached lines read and removed per uploadCachedActions call.
     */
    protected final int maxBatchSize = 5;  // 缓存中最多读出上报个数
    /**
     * Protected so subclasses can name their own cache file; resolved by getCacheFilePath.
     */
    protected String cacheFileName = "";  // 缓存文件名

    //获取上报地址
    protected abstract String getUploadUrl();

    protected abstract boolean isReadyToSend();

    protected abstract void afterReport();

    public abstract void performHarvest();

    /**
     * Returns an empty string when there is no context or files directory; a File for that path
     * does not exist, so uploadCachedActions returns at once.
     */
    private String getCacheFilePath() {
        if (context == null || context.getFilesDir() == null) return "";
        return context.getFilesDir().getAbsolutePath() + File.separator + cacheFileName;
    }

    /**
     * The current record is handled before the cache is drained, so a record that just failed and
     * was appended may be picked up again in the same call if fewer than five lines precede it.
     * afterReport runs on every path past the enabled check.
     */
    protected void reportActions() {
        if (!Harvest.isUser_action_enabled()) {
            return;
        }

        // 网络可用
        if (NetworkUtils.isWifiConnected(context)) {
            if (!isReadyToSend()) {
                // 直接发送
                sendOrCache();
            }
            // 上传缓存
            uploadCachedActions();
        } else { // 网络不可用，直接写入缓存
            // When the Wi-Fi check fails, nothing is uploaded and cached lines stay in the file.
            if (!isReadyToSend()) appendToCache(this.asJsonObject().toString());
        }
        afterReport();
    }

    protected void sendOrCache() {
        // Serialized once so the exact same string is uploaded and, on failure, cached.
        String jsonRecord = this.asJsonObject().toString();
        if (!uploadAction(jsonRecord)) {
            this.appendToCache(jsonRecord);
        }
    }

    /**
     * Returns false for empty input, an I/O error, or a record too large even for an empty cache.
     * Example: cache 2097000 bytes plus a 500-byte record is 2097500, over 2097152, so the oldest
     * line is dropped and the check repeats.
     */
    private boolean appendToCache(String jsonRecord) {
        if (TextUtils.isEmpty(jsonRecord)) return false;

        BufferedWriter writer = null;
        File cache = new File(getCacheFilePath());

        try {
            if (!cache.exists()) {
                cache.createNewFile();
            }
            // 当前缓存文件内存 cache.length()
            // 待插入内存 jsonRecord.getBytes().length
            while (jsonRecord.getBytes().length + cache.length() > maxCacheBytes) {
                // 删除头部数据; once the cache is empty, the record alone is too big to cache.
                if (cache.length() == 0 || !trimCacheFile(cache, 1)) return false;
            }
            // Append mode keeps existing lines; the trailing newLine makes each record one line,
            // which is what uploadCachedActions reads back.
            writer = new BufferedWriter(new FileWriter(cache, true));
            writer.append(jsonRecord);
            writer.newLine();
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Close errors are only printed, never thrown, so the finally blocks that call this keep
     * going.
     */
    private static void closeQuietly(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean trimCacheFile(File cacheFile, int removedNum) {
        if (removedNum <= 0) return false;

        PrintWriter writer = null;
        BufferedReader reader = null;
        File tmpFile = null;
        try {
            // Created in the system temp directory, not beside the cache file.
            tmpFile = File.createTempFile("temp", "temp");
            writer = new PrintWriter(tmpFile);
            reader = new BufferedReader(new FileReader(cacheFile));

            String line;
            int index = 0;
            while ((line = reader.readLine()) != null) {
                if (index < removedNum) {
                    index++;
                } else {
                    writer.println(line);
                }
            }
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed before the delete and rename so the copied lines are flushed
            // and the files are released.
            closeQuietly(reader);
            closeQuietly(writer);
            // The swap happens whenever the temp file exists, including after an I/O error partway
            // through copying.
            if (tmpFile != null) {
                cacheFile.delete();
                tmpFile.renameTo(cacheFile);
            }
        }
    }

    // 定时启动
    public void start(HarvestConnection connection) {
        this.connection = connection;


        // Runs reportActions once, with no delay, on the scheduler thread; exceptions are logged
        // here because the returned future is never checked.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    reportActions();
                } catch (Exception e) {
                    AgentManager.log.debug("HarvestTimer userActions stop error:", e);
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * Configures 3000 ms connect and read timeouts (3 seconds converted), no Nagle delay,
     * 8192-byte socket buffers and the agent's user agent, with http on port 80 and https on 443.
     * A new client is created for each upload.
     */
    protected static HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, (int) TimeUnit.MILLISECONDS.convert(3, TimeUnit.SECONDS));
        HttpConnectionParams.setSoTimeout(params, (int) TimeUnit.MILLISECONDS.convert(3, TimeUnit.SECONDS));
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, AgentConfig.userAgent);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("https", sslSocketFactory, 443));

        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

        if (useDefaultHttpClient)
            return new DefaultHttpClient(manager, params);
        else
            return HttpUtils.getHttpClient();
    }

    // 上报接口
    private boolean uploadAction(String jsonString) {

        // Returns true for any HTTP status below 400, and false for null input, a null URL, a
        // status of 400 or more, or a transport error.
        if (jsonString == null)
            return false;

        InputStream inputStream = null;

        // The threshold counts characters, not bytes: a 600-character record is compressed with
        // HttpUtils.deflate, while one of 512 characters or fewer is sent as UTF-8 text.
        String contentEncoding = jsonString.length() <= 512 ? "identity" : "deflate";

        String uploadUrl = getUploadUrl();
        AgentLog.debug("user action upload url : " + uploadUrl);

        AgentLog.debug("send user action:" + jsonString);

        if (uploadUrl == null) {
            return false;
        }

        HttpPost uploadReq = new HttpPost(uploadUrl);

        uploadReq.addHeader("Content-Type", "application/json");
        uploadReq.addHeader("Content-Encoding", contentEncoding);
        uploadReq.addHeader("X-License-Key", AgentManager.getInstance().getLicenseKey());

        if ("deflate".equals(contentEncoding)) {
            logger.debug("user action report is deflate");
            byte[] bytes = HttpUtils.deflate(jsonString);
            uploadReq.setEntity(new ByteArrayEntity(bytes));
        } else {
            logger.debug("user action report is identity");
            try {
                StringEntity entity = new StringEntity(jsonString, "utf-8");
                uploadReq.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                // In this case no entity is set and the request carries no body.
                logger.error("UTF-8 is unsupported");
            }
        }


        boolean isSuccess = false;
        HttpClient httpClient = createHttpClient();

        try {
            HttpResponse response = httpClient.execute(uploadReq);
            AgentLog.debug("user action report status code:" + response.getStatusLine().getStatusCode());

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status below 400, including redirects, counts as delivered.
            if (statusCode >= 400) {
                isSuccess = false;
            } else {
                // 已收到正常响应，读取响应出错仍视为发送成功
                isSuccess = true;
                // isSuccess is already true here, so a missing entity, a body that is not JSON or
                // a missing status key only reaches the Throwable catch and the send still counts
                // as successful; status is just logged.
                inputStream = response.getEntity().getContent();
                String responseJson = StreamUtils.readString(inputStream);
                AgentLog.debug("responseJson is" + responseJson);

                JSONObject responseJsonObj = new JSONObject(responseJson);
                String status = responseJsonObj.getString("status");
                AgentLog.debug("user action report status:" + status);
            }

        } catch (ClientProtocolException e) {
            logger.error("HTTP protocol error during user action report ");
        } catch (IOException e) {
            logger.error(e.toString());
            // Compares the exact class, so subclasses such as SocketTimeoutException do not
            // trigger this warning.
            if (e.getClass() == InterruptedIOException.class)
                logger.warning("Interrupted during an I/O operation");
            logger.warning("I/O error during user action report ");
        } catch (Throwable e) {
            logger.debug("user action report thread occur Exception", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }

        logger.debug("send user action " + isSuccess);
        return isSuccess;
    }

    /**
     * Takes the oldest cached lines, up to five, removes them from the file, uploads each one, and
     * appends any failures back at the tail, behind newer records.
     */
    protected void uploadCachedActions() {
        File cache = new File(getCacheFilePath());
        if (!cache.exists()) return;

        if (cache.length() == 0) return;

        ArrayList<String> records = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cache));
            String line;
            // readLine runs before the size check, so a sixth line may be read into memory and
            // discarded, but it stays in the file because only the collected lines are trimmed.
            while ((line = reader.readLine()) != null && records.size() < maxBatchSize)
                records.add(line);
            int length = records.size();

            if (length == 0) return;
            // Lines are removed before any upload is attempted, so only failures return to the
            // file, through appendToCache.
            trimCacheFile(cache, length);

            ArrayList<String> cannotSendRecords = new ArrayList<String>();
            for (int i = 0; i < length; ++i) {
                String record = records.get(i);
                // 若未发送成功 加入cannotSendRecords
                if (!uploadAction(record)) {
                    cannotSendRecords.add(record);
                }
            }

            // 无法发送的重新写入缓存
            if (cannotSendRecords.size() > 0) {
                for (String record : cannotSendRecords)
                    appendToCache(record);
            }
        } catch (Exception e) {
            return;
        } finally {
            closeQuietly(reader);
        }
    }
}
