// Stand-in for the remote-config settings, which can't be had here: how long a fetch stays fresh.
package settings;

public final class ConfigSettings {

    final long fetchIntervalSeconds;

    public ConfigSettings(Builder builder) {
        this.fetchIntervalSeconds = builder.fetchIntervalSeconds;
    }

    public static final class Builder {

        private long fetchIntervalSeconds;

        public Builder setFetchInterval(long seconds) {
            this.fetchIntervalSeconds = seconds;
            return this;
        }
    }
}
