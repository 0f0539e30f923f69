// Stand-in for net.lucode.hackware.magicindicator.FragmentContainerHelper (MagicIndicator library), which no
// registry serves. Only the member the app uses.
package net.lucode.hackware.magicindicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public class FragmentContainerHelper {

    /**
     * The tab bounds at index. An index outside the list gets made-up bounds: the nearest end tab moved by
     * its own width once per step beyond the end (for example index -1 lies one tab width left of tab 0).
     */
    public static PositionData getImitativePositionData(List<PositionData> positionDataList, int index) {
        if (index >= 0 && index < positionDataList.size()) {
            return positionDataList.get(index);
        }
        PositionData reference;
        int steps;
        if (index < 0) {
            reference = positionDataList.get(0);
            steps = index;
        } else {
            reference = positionDataList.get(positionDataList.size() - 1);
            steps = index - (positionDataList.size() - 1);
        }
        int shift = steps * (reference.mRight - reference.mLeft);
        PositionData result = new PositionData();
        result.mLeft = reference.mLeft + shift;
        result.mTop = reference.mTop;
        result.mRight = reference.mRight + shift;
        result.mBottom = reference.mBottom;
        result.mContentLeft = reference.mContentLeft + shift;
        result.mContentTop = reference.mContentTop;
        result.mContentRight = reference.mContentRight + shift;
        result.mContentBottom = reference.mContentBottom;
        return result;
    }
}
