/*
 * Contract for environment-specific server setup. An implementation receives an SdkConfig,
 * resolves the host for an Endpoint, and merges common and scene request parameters for a given
 * API and version.
 */
package happy.env;

import androidx.annotation.NonNull;

import happy.sdk.config.SdkConfig;

import java.util.HashMap;

public interface ServerConfig {

    /**
     * Pairs a host with an environment id, in public mutable fields.
     */
    public final class Endpoint {
        public String host;
        public int envId;

        public Endpoint(int envId, String host) {
            this.envId = envId;
            this.host = host;
        }
    }

    /**
     * @param cfg  SDK初始化参数
     */
    void setConfig(@NonNull SdkConfig cfg);

    String resolveHost(Endpoint endpoint);

    HashMap<String, String> mergeParams(HashMap<String, String> commonParams, HashMap<String, String> sceneParams,
                                               String api, String apiV, boolean toApiV);
}
