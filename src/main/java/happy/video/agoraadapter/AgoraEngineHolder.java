/*
 * Keeps a static instance field that release hands to destroy, when set, before nulling it.
 */
package happy.video.agoraadapter;

public class AgoraEngineHolder extends AgoraAdapterBase {

    private static AgoraEngineHolder instance;


    public static void release() {
        if (instance != null) instance.destroy();
        instance = null;
    }

    public void destroy() {
        throw null;
    }
}
