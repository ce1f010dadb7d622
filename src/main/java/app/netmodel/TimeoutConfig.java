/*
 * Holds an immutable set of optional timeouts plus a log flag, built through a Builder and turned
 * into OkHttp Headers by toHeaders. Because build() and the Builder constructor are
 * package-private, code outside app.netmodel can get a Builder from newBuilder but can only use it
 * through toHeaders.
 */
package app.netmodel;

import okhttp3.Headers;

public class TimeoutConfig {
    /**
     * Each key is the simple class name plus a suffix, giving "TimeoutConfig.connectTimeout" here,
     * so renaming the class changes every header name.
     */
    public static final String CONNECT_TIMEOUT_KEY = TimeoutConfig.class.getSimpleName() + ".connectTimeout";
    public static final String WRITE_TIMEOUT_KEY = TimeoutConfig.class.getSimpleName() + ".writeTimeout";
    public static final String READ_TIMEOUT_KEY = TimeoutConfig.class.getSimpleName() + ".readTimeout";
    public static final String PRINT_LOG_KEY = TimeoutConfig.class.getSimpleName() + ".printLog";

    /**
     * Typed as Integer rather than int so that an unset timeout stays null, which toHeaders sends
     * as an empty value.
     */
    private final Integer connectTimeout;
    private final Integer writeTimeout;
    private final Integer readTimeout;
    private final boolean printLog;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Passes four key/value pairs to Headers.of in alternating key, value order. An unset (null)
     * timeout is still sent, as an empty string, so all four keys are always present. printLog is
     * always sent as "true" or "false".
     */
    public static Headers toHeaders(Builder builder) {
        // Each call builds a fresh snapshot, so later setter calls on the same Builder do not
        // change Headers already returned. Example: setConnectTimeout(3000) alone yields
        // connectTimeout "3000", writeTimeout "", readTimeout "" and printLog "true".
        TimeoutConfig timeoutConfig = builder.build();
        Integer connectTimeout = timeoutConfig.getConnectTimeout();
        Integer writeTimeout = timeoutConfig.getWriteTimeout();
        Integer readTimeout = timeoutConfig.getReadTimeout();
        boolean printLog = timeoutConfig.isPrintLog();
        return Headers.of(CONNECT_TIMEOUT_KEY, connectTimeout == null ? "" : String.valueOf(connectTimeout), WRITE_TIMEOUT_KEY, writeTimeout == null ? "" : String.valueOf(writeTimeout), READ_TIMEOUT_KEY, readTimeout == null ? "" : String.valueOf(readTimeout), PRINT_LOG_KEY, String.valueOf(printLog));
    }

    public Integer getConnectTimeout() {
        return this.connectTimeout;
    }

    public Integer getReadTimeout() {
        return this.readTimeout;
    }

    public Integer getWriteTimeout() {
        return this.writeTimeout;
    }

    public boolean isPrintLog() {
        return this.printLog;
    }

    private TimeoutConfig(Integer connectTimeout, Integer writeTimeout, Integer readTimeout, boolean printLog) {
        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
        this.printLog = printLog;
    }

    public static final class Builder {
        /**
         * Only connectTimeout has a setter, so writeTimeout and readTimeout always stay null and
         * printLog always stays true.
         */
        private Integer connectTimeout;
        private Integer writeTimeout;
        private Integer readTimeout;
        private boolean printLog = true;

        Builder() {
        }

        TimeoutConfig build() {
            return new TimeoutConfig(this.connectTimeout, this.writeTimeout, this.readTimeout, this.printLog);
        }

        /**
         * Returns this so that calls can be chained; passing null clears a value set earlier.
         */
        public Builder setConnectTimeout(Integer connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }
    }
}
