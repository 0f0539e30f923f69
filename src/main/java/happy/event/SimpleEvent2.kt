/*
 * Forwards an action alone, or an action, -1 and parameters, to BaseEvent.
 */
package happy.event

class SimpleEvent2 : BaseEvent {

    companion object {
    }

    constructor(action : Int) : super(action)

    constructor(action: Int, vararg params: Any?) : super(action, -1, *params)

}
