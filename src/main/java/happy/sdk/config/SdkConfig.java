/*
 * Plain holder for the app id, app key and environment mode passed to setConfig.
 */
package happy.sdk.config;

import mtopsdk.mtop.domain.EnvModeEnum;

public class SdkConfig {
    public String appId;
    public String appKey;
    public EnvModeEnum envMode;
}
