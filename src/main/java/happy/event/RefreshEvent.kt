/*
 * Forwards action, -1 and any parameters to the BaseEvent constructor.
 */
package happy.event

class RefreshEvent(action: Int, vararg params: Any?) : BaseEvent(action, -1, *params) {
    companion object {
    }
}
