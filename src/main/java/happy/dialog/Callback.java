/*
 * Package-private callback that takes no arguments and returns nothing.
 */
package happy.dialog;

interface Callback {
    public void call();
}
