/*
 * Stand-in for io.agora.rtc.models.UserInfo of the Agora RTC SDK 3.x. The app only passes the type
 * through (RTCAdapterEngine.getUserInfoByUid/getUserInfoByUserAccount).
 */
package io.agora.rtc.models;

public class UserInfo {
}
