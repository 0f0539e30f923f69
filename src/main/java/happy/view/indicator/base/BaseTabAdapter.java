/*
 * Replaces the navigator adapter's two view factories with abstract versions that also receive the
 * parent ViewGroup. The inherited getIndicator and getTitleView return null.
 */
package happy.view.indicator.base;

import android.content.Context;
import android.view.ViewGroup;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Navigator adapter whose indicator and title views are created with their parent ViewGroup.
 */
public abstract class BaseTabAdapter extends CommonNavigatorAdapter {

    @Override
    @Deprecated
    public IPagerIndicator getIndicator(Context context) {
        return null;
    }

    @Override
    @Deprecated
    public IPagerTitleView getTitleView(Context context, int i) {
        return null;
    }

    public abstract IPagerIndicator createIndicator(Context context, ViewGroup viewGroup);

    /**
     * The parent ViewGroup is passed so that title layouts can be inflated with the parent's
     * layout params.
     */
    public abstract IPagerTitleView createTitleView(Context context, int index, ViewGroup viewGroup);
}
