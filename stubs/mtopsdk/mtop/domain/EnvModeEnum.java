/*
 * Stand-in for mtopsdk.mtop.domain.EnvModeEnum of Alibaba's MTOP SDK (bundled with the Baichuan
 * trade SDK), which no registry serves: the server environment an SDK is set to.
 */
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE,
    PREPARE,
    TEST,
    TEST_SANDBOX
}
