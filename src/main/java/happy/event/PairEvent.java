/*
 * Event built from a code and sub-code, leaving both argument arrays null.
 */
package happy.event;

public class PairEvent extends BaseEvent {
	
	public PairEvent(int eventCode, int subCode) {
		super(eventCode, subCode);
	}

}
