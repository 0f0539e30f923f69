/*
 * Holds one lazily created TaskManager, built under synchronization.
 */
package happy.ui.live

class TaskManager {
    companion object {
        val instance: TaskManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TaskManager() }
    }
}
