// Stand-in for net.lucode.hackware.magicindicator.abs.IPagerNavigator (MagicIndicator library), which no
// registry serves: the type MagicIndicator.setNavigator takes.
package net.lucode.hackware.magicindicator.abs;

/** The content of a MagicIndicator: builds its tabs when attached and follows the selected page. */
public interface IPagerNavigator {

    /** Called once the navigator's view has been added to the indicator. */
    void onAttachToMagicIndicator();

    /** Called when the indicator drops this navigator for another. */
    void onDetachFromMagicIndicator();

    void onPageSelected(int position);
}
