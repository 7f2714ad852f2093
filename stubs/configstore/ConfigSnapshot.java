// Stand-in for the remote-config container, which can't be had here: a copy of a set of values.
package configstore;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigSnapshot {

    public static final Date DEFAULT_FETCH_TIME = new Date(0L);

    public final JSONObject configs;
    public final Date fetchTime;
    public final JSONArray experiments;
    public final JSONObject metadata;

    public ConfigSnapshot(JSONObject configs, Date fetchTime, JSONArray experiments, JSONObject metadata)
            throws JSONException {
        this.configs = new JSONObject(configs.toString());
        this.fetchTime = fetchTime;
        this.experiments = experiments;
        this.metadata = metadata;
    }
}
