package happy.task;

/**
 * Receives the outcome of a timed operation; CountDownCallbackTimer only passes true.
 */
public interface TimerCallback {
	
	public void onResult(boolean success);
}
