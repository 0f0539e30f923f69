/*
 * Callback notified with a VoiceRoomBgBean when a voice room's background changes.
 */
package happy.ui.live;

import happy.entity.VoiceRoomBgBean;

public interface VoiceRoomBgListener {
    void onBgChanged(VoiceRoomBgBean roomBgBean);
}
