/*
 * Holds one int state, which starts at 0, with a plain getter and setter.
 */
package happy.entity;

/**
 * 房间抬杠（语音）状态。
 */
public class RoomVoice {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
