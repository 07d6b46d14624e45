/*
 * Forwards copies of protocol messages over HTTP to a collection service, but only after a remote
 * decoder is confirmed to match the local one. One eagerly created instance loads
 * MessageCollectConfig on the first getInstance call and then schedules a periodic check. Each
 * check fetches the remote decoder version, sets isRemoteDecoderReady when it equals the local
 * decoder's version, and otherwise posts a registration built from the local decoder's version,
 * classes and components. collect drops ignored protocol ids, wraps the message as base64 in a
 * JSON envelope with topic and type, and posts it asynchronously.
 */
package com.jalrevex.corgi.core.util.trace.collect;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.BaseEncoding;
import com.jalrevex.corgi.core.util.HttpClient;
import com.jalrevex.metrics.MetricRegistry;
import com.jalrevex.metrics.Timer;
import com.jalrevex.scheduler.SchedulerManager;
import com.jalrevex.scheduler.TaskKey;
import com.jalrevex.scheduler.TaskMetaFactory;
import com.jalrevex.scheduler.time.TimeUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntPredicate;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCollector
{
    private static final Logger logger = LoggerFactory.getLogger(MessageCollector.class);

    // json key fields of the message
    private static final String MSG_KEY_TOPIC = "topic";
    private static final String MSG_KEY_TYPE = "type";
    private static final String MSG_KEY_DATA = "data";
    private static final String MSG_DEFAULT_TOPIC = "server_event";
    private static final String MSG_DEFAULT_TYPE = "protobuf";
    private static final String MSG_DEFAULT_REGION_ID = "default";

    // json key fields of the data
    private static final String MSG_KEY_TIME = "biTime";
    private static final String MSG_KEY_REGION_ID = "biRegionId";
    private static final String MSG_KEY_PROTOCOL_ID = "protocolId";
    private static final String MSG_KEY_PLAYER_ID = "biPlayerId";
    private static final String MSG_KEY_SESSON_ID = "biSessionId";
    private static final String MSG_KEY_MESSAGE_BYTES = "messageBytes";
    // json key fields of the register
    private static final String DECODER_KEY_REGION_ID = "regionId";
    private static final String DECODER_KEY_VERSION = "version";
    private static final String DECODER_KEY_CLASSES = "classes";
    private static final String DECODER_KEY_COMPONENTS = "components";

    // json key fields of the register/check response
    private static final String RESPONSE_KEY_DATA = "data";

    // key string of the metric
    private static final String METRIC_KEY_TIMER = "message_collect_timer";

    /**
     * Default number of seconds between decoder version checks.
     */
    private static final int DEFAULT_REGISTER_INTERVAL = 15;

    // singleton instance of MessageCollector object
    private static MessageCollector instance = new MessageCollector();
    // region string category of the MessageCollector
    private String regionId;

    // the httpclient used to check, register and collect
    private HttpClient httpClient;

    // config property fields
    private String topic;
    private String type;
    private String versionAddress;
    private String decoderAddress;
    private String collectAddress;
    private List<List<IntPredicate>> ignoreRuleList;
    private Timer metricTimer;

    private boolean enable;

    private boolean initialized = false;
    private MessageDecoder messageDecoder;

    private boolean registerEnable;
    private int registerInterval;
    private AtomicReference<TaskKey> decoderCheckerKey;
    private String registerRequest;

    /**
     * Written from asynchronous HTTP callbacks and read by collect, so volatile makes each update
     * visible to other threads.
     */
    private volatile boolean isRemoteDecoderReady;

    private MessageCollector()
    {
        // The region id is resolved once and goes into every collected message, version check and
        // registration.
        this.regionId = generateRegionId();
        this.messageDecoder = createMessageDecoder();
        this.httpClient = new HttpClient();
        this.decoderCheckerKey = new AtomicReference<>();
        this.isRemoteDecoderReady = false;

        this.enable = false;
        this.topic = MSG_DEFAULT_TOPIC;
        this.type = MSG_DEFAULT_TYPE;
        this.versionAddress = null;
        this.decoderAddress = null;
        this.collectAddress = null;
        this.ignoreRuleList = new ArrayList<>();
        this.registerEnable = false;
        this.registerInterval = DEFAULT_REGISTER_INTERVAL;
        this.registerRequest = null;
    }

    /**
     * Configuration is loaded once under the instance lock. If loading throws, initialized stays
     * false and the collector is disabled, so the next call tries again.
     */
    public static MessageCollector getInstance()
    {
        if (!instance.initialized) {
            synchronized (instance) {
                if (!instance.initialized) {
                    try {
                        MessageCollectConfig config = new MessageCollectConfig(instance);
                        config.loadConfig();
                        instance.initialized = true;
                        // Runs after loading because during parsing setRegisterInterval came
                        // before setEnable(true), so no task could be scheduled then.
                        instance.updateDecoderChecker();
                    } catch (Exception e) {
                        instance.enable = false;
                        logger.error("", e);
                    }
                }
            }
        }
        return instance;
    }

    private synchronized void updateDecoderChecker()
    {
        // When enabled, the first run is delayed by a random whole number of seconds in [0,
        // interval), for example 0 to 14 with the default 15. Random.nextInt throws for an
        // interval of zero or less.
        if (this.enable) {
            // 1. start scheduler
            SchedulerManager.getScheduler().start();

            // 2. cancel old task
            TaskKey oldTaskKey = this.decoderCheckerKey.get();
            if (oldTaskKey != null) {
                SchedulerManager.getScheduler().removeTask(oldTaskKey);
            }

            // 3. create new task
            TaskKey newTaskKey = SchedulerManager.getScheduler().addTask(TaskMetaFactory
                    .newTaskMetaBuilder()
                    .setStartDelay(new Random().nextInt(registerInterval), TimeUnit.SECOND)
                    .setScheduleMode(this.registerInterval, TimeUnit.SECOND)
                    .setBehavior(taskExecutionContext -> {
                        this.checkDecoderVersion();
                    }).build());
            // The key is stored so the next call can remove this task before it adds a
            // replacement.
            decoderCheckerKey.set(newTaskKey);
        } else {
            decoderCheckerKey.set(null);
        }
    }

    /**
     * Returns early if registration is disabled, there is no local decoder, or its version is
     * empty. In those cases isRemoteDecoderReady keeps its old value, which starts as false, so
     * collect keeps dropping messages.
     */
    private void checkDecoderVersion()
    {
        if (!this.registerEnable) {
            logger.info("Decoder register is not enable.");
            return;
        }

        MessageDecoder decoder = this.messageDecoder;
        if (decoder == null) {
            logger.warn("Local decoder is not ready.");
            return;
        }
        String localVersion = decoder.getVersion();
        if (localVersion == null || localVersion.isEmpty()) {
            logger.warn("Local decoder version is invalid.");
            return;
        }

        // Builds "<versionAddress>?regionId=<regionId>" so the service reports the version it
        // holds for this region.
        String registerUrl = String.format("%s?%s=%s", this.versionAddress, DECODER_KEY_REGION_ID, this.regionId);
        this.httpClient.asyncGet(registerUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.debug("Decoder check failure: call={}, error={}", call, e);
                isRemoteDecoderReady = false;
                registerMessageDecoder();
            }

            @Override
            public void onResponse(Call call, Response response) {
                logger.debug("Decoder check response: call={}, response={}", call, response);
                String version = null;
                // A non-JSON body or a missing data object leaves version null. null never equals
                // localVersion, so the finally block re-registers.
                try {
                    String responseStr = response.body().string();
                    JSONObject responseJson = JSONObject.parseObject(responseStr);
                    JSONObject data = responseJson.getJSONObject(RESPONSE_KEY_DATA);
                    version = data.getString(DECODER_KEY_VERSION);
                } catch (Exception e) {
                    logger.warn("Decoder check response: call={}, response={}", call, response, e);
                } finally {
                    // localVersion was read before the request, so the comparison uses the version
                    // as it was when the check started.
                    if (localVersion.equals(version)) {
                        isRemoteDecoderReady = true;
                        logger.info("Decoder status ok: version={}.", version);
                    } else {
                        isRemoteDecoderReady = false;
                        logger.warn("Decoder version warning: remote={}, local={}.", version, messageDecoder.getVersion());
                        registerMessageDecoder();
                    }
                }
            }
        });
    }

    /**
     * A null registry leaves the timer unset, and collect then skips timing.
     */
    public void setMetricRegistry(MetricRegistry metricRegistry)
    {
        if (metricRegistry != null) {
            this.metricTimer = metricRegistry.timer(METRIC_KEY_TIMER);
        }
    }

    /**
     * Loads the classpath resource /apollo-<APOLLO_ENV>.properties and returns its apollo.cluster
     * value. A missing resource throws and gives "default", but a file without that key returns
     * null.
     */
    private String generateRegionId() {
        try {
            String apollo_env = System.getenv("APOLLO_ENV");
            try (InputStream inputStream = Object.class.getResourceAsStream("/apollo-" + apollo_env + ".properties")) {

                Properties properties = new Properties();
                properties.load(new InputStreamReader(inputStream, "UTF-8"));

                return properties.getProperty("apollo.cluster");
            }
        } catch (Exception e) {
            logger.error("", e);
        }
        return MSG_DEFAULT_REGION_ID;
    }

    public boolean isEnable()
    {
        return this.enable;
    }

    void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    /**
     * A null list keeps the current rules. The entries are copied into the existing list rather
     * than keeping the caller's list.
     */
    void resetIgnoreRules(List<List<IntPredicate>> ignoreRuleList)
    {
        if (ignoreRuleList != null) {
            this.ignoreRuleList.clear();
            this.ignoreRuleList.addAll(ignoreRuleList);
        }
    }

    /**
     * A null topic is skipped, so the default "server_event" stays in place. setType below behaves
     * the same way.
     */
    void setTopic(String topic)
    {
        if (topic != null) {
            this.topic = topic;
        }
    }

    void setType(String type)
    {
        if (type != null) {
            this.type = type;
        }
    }

    public void setVersionAddress(String versionAddress) {
        this.versionAddress = versionAddress;
    }

    public void setDecoderAddress(String decoderAddress)
    {
        this.decoderAddress = decoderAddress;
    }

    void setCollectAddress(String address)
    {
        this.collectAddress = address;
    }

    public void setRegisterEnable(boolean registerEnable) {
        this.registerEnable = registerEnable;
    }

    /**
     * Every change of interval reschedules the singleton's checker task.
     */
    public void setRegisterInterval(int registerInterval)
    {
        this.registerInterval = registerInterval;
        instance.updateDecoderChecker();
    }

    /**
     * An id is ignored if every predicate of at least one rule accepts it. With no rules nothing
     * is ignored. For example, under the rule {greater:10, less:20}, id 15 is ignored and id 25 is
     * not.
     */
    private boolean shouldBeIgnored(int protocolId)
    {
        for (List<IntPredicate> rule : this.ignoreRuleList) {
            boolean allSubRuleOK = true;
            for (IntPredicate subRule : rule) {
                if (!subRule.test(protocolId)) {
                    allSubRuleOK = false;
                    break;
                }
            }
            if (allSubRuleOK) {
                return true;
            }
        }
        return false;
    }

    public void collect(int protocolId, int playerId, String sessionId, byte[] messageBytes)
    {
        // Nothing is sent until a version check has confirmed the remote decoder.
        if (!this.isRemoteDecoderReady) {
            logger.debug("Remote decoder is not ready.");
            return;
        }

        Timer timer = this.metricTimer;
        Timer.Context timerContext = null;
        try {
            if (timer != null) {
                // The timer covers the ignore check and building the request. The HTTP round trip
                // is not included because the post is asynchronous.
                timerContext = timer.time();
            }

            if (this.shouldBeIgnored(protocolId)) {
                return;
            }
            
            JSONObject data = new JSONObject();
            data.put(MSG_KEY_TIME, System.currentTimeMillis());
            data.put(MSG_KEY_REGION_ID, this.regionId);
            data.put(MSG_KEY_PLAYER_ID, playerId);
            data.put(MSG_KEY_SESSON_ID, sessionId);
            data.put(MSG_KEY_PROTOCOL_ID, protocolId);
            // Raw bytes travel as standard base64, for example bytes 1, 2, 3 become "AQID".
            data.put(MSG_KEY_MESSAGE_BYTES, BaseEncoding.base64().encode(messageBytes));

            JSONObject message = new JSONObject();
            message.put(MSG_KEY_TOPIC, topic);
            message.put(MSG_KEY_TYPE, type);
            message.put(MSG_KEY_DATA, data);

            // Delivery is fire-and-forget: failures and non-200 codes are only logged at debug
            // level and never retried.
            this.httpClient.asyncPost(this.collectAddress, message.toJSONString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logger.debug("Collector Http Error: protocolId={}, error={}", Integer.toHexString(protocolId), e);
                }
                @Override
                public void onResponse(Call call, Response response) {
                    int httpCode = response.code();
                    // The body is never read, so the response is closed to release its connection.
                    response.close();
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        logger.debug("Collector Response OK: protocolId={}", Integer.toHexString(protocolId));
                    } else {
                        logger.debug("Collector Response Failed: httpCode={} protocolId={}", httpCode, Integer.toHexString(protocolId));
                    }
                }
            });
        } catch (Exception e) {
            // Any exception, such as null messageBytes, is logged here and not thrown to the
            // caller.
            logger.error("Message Collect Error: regionId={}, playerId={}, protocolId={}, error={}", regionId, playerId, protocolId, e);
        } finally {
            if (timerContext != null) {
                timerContext.stop();
            }
        }
    }

    /**
     * Loads the decoder class by name through reflection and calls its static getInstance. Any
     * failure returns null, which checkDecoderVersion treats as no local decoder.
     */
    private MessageDecoder createMessageDecoder()
    {
        MessageDecoder messageDecoder = null;
        try {
            Class decoderClass = Class.forName("com.jalrevex.message.convert.decoder.ProtoMessageDecoder");
            Method getInstance = decoderClass.getDeclaredMethod("getInstance");
            Object decoderObj = getInstance.invoke(null);
            messageDecoder = (MessageDecoder)decoderObj;
        } catch (Exception e) {
            logger.error("createMessageDecoder error", e);
        }
        return messageDecoder;
    }

    /**
     * The request JSON is built once and cached, so later calls resend the same body even if the
     * decoder's version changes. The classes and components strings must be JSON objects. Any
     * exception, including a null decoder, is logged at debug level only.
     */
    private synchronized void registerMessageDecoder()
    {
        try {
            if (this.registerRequest == null) {
                JSONObject request = new JSONObject();
                request.put(DECODER_KEY_REGION_ID, this.regionId);
                request.put(DECODER_KEY_VERSION, this.messageDecoder.getVersion());
                request.put(DECODER_KEY_CLASSES, JSONObject.parseObject(this.messageDecoder.getClasses()));
                request.put(DECODER_KEY_COMPONENTS, JSONObject.parseObject(this.messageDecoder.getComponents()));
                this.registerRequest = request.toJSONString();
            }

            // The outcome of the post is not checked here. Only the next scheduled version check
            // shows whether registration worked.
            this.httpClient.asyncPost(this.decoderAddress, this.registerRequest);
            logger.info("Request to register message decoder: version={}.", this.messageDecoder.getVersion());
        } catch (Exception e) {
            logger.debug("registerMessageDecoder error: regionId={}, error={}", this.regionId, e);
        }
    }

}
