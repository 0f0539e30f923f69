/*
 * Base for ServerConfig implementations. It keeps the SdkConfig given to setConfig and exposes its
 * key, its id and a numeric environment type to classes in this package. Each getter returns a
 * default until a config is set.
 */
package happy.env;

import androidx.annotation.NonNull;

import happy.sdk.config.SdkConfig;

import mtopsdk.mtop.domain.EnvModeEnum;

public abstract class AbstractServerConfig implements ServerConfig {
    SdkConfig config = null;
    private EnvModeEnum envMode = null;

    @Override
    public void setConfig(@NonNull SdkConfig cfg) {
        this.config = cfg;
        // A null cfg clears config, which makes the getters return empty strings, but it leaves
        // any earlier envMode in place.
        if (this.config != null) {
            this.envMode = this.config.envMode;
        }
    }

    /**
     *
     * @return 未设置配置时返回空串
     */
    final String getAppKey() {
        return config != null ? this.config.appKey : "";
    }

    /**
     *
     * @return 未设置配置时返回空串
     */
    final String getAppId() {
        return config != null ? this.config.appId : "";
    }

    /**
     * Maps PREPARE to 1 and both TEST modes to 2; ONLINE, any other value and unset all give 0.
     * For example, TEST_SANDBOX gives 2.
     */
    final int getEnvType() {
        int envType = 0;
        if (envMode != null) {
            switch (envMode) {
                case PREPARE:
                    envType = 1;
                    break;
                case TEST:
                case TEST_SANDBOX:
                    envType = 2;
                    break;
                case ONLINE:
                default:
                    envType = 0;
                    break;
            }
        }
        return envType;
    }
}
