/*
 * Declares an empty package-private marker interface with no members.
 */
package happy.ui.live;

interface LiveMarker {

}
