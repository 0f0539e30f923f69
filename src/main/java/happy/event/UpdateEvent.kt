/*
 * Hands its action and parameters to BaseEvent, fixing the middle argument at -1.
 */
package happy.event

class UpdateEvent(action: Int, vararg params: Any?) : BaseEvent(action, -1, *params) {
    companion object {
    }

}
