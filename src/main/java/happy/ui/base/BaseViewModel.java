package happy.ui.base;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds a view reference and can register itself with the default EventBus. release unregisters
 * it.
 */
public abstract class BaseViewModel<T> {

    protected T view;

    public BaseViewModel(T view) {
        this.view = view;
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void release() {
        unRegisterEventBus();
    }

    public void unRegisterEventBus() {
        // This clears sticky events for the whole default bus, not only those for this subscriber.
        EventBus.getDefault().removeAllStickyEvents();
        // The isRegistered check lets release run even if registerEventBus was never called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
