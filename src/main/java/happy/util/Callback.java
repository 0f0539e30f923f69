/*
 * A single no-argument action; holders run it through invoke.
 */
package happy.util;

public interface Callback {

    void invoke();

}
