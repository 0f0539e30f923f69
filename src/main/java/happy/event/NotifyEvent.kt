/*
 * Passes an action and parameters to BaseEvent, with -1 as the second argument.
 */
package happy.event

class NotifyEvent(action: Int, vararg params: Any?) : BaseEvent(action, -1, *params) {
    companion object {

    }
}
