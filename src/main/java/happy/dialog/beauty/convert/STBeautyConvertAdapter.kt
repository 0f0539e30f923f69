/*
 * Runs the default beauty loading first, then attaches a StBeautyFilterAdapter and rescales the
 * loaded levels.
 */
package happy.dialog.beauty.convert

import android.content.Context

import happy.dialog.beauty.BeautyFilters
import happy.dialog.beauty.filterAdapter.StBeautyFilterAdapter

class STBeautyConvertAdapter(context: Context) : DefaultBeautyConvertAdapter(context) {
    override fun convertBeauty() {
        super.convertBeauty()
        val filterList = BeautyFilters.getFilterList(mContext)
        filterAdapter = StBeautyFilterAdapter(filterList)
        with(beautyInfo) {
            // Stored levels are divided by 100, so 60 becomes 0.6.
            mFaceBeautyBlurLevel = blurLevel * 1.0f / 100
            mFaceBeautyDrynessLevel = drynessLevel * 1.0f / 100
            // A filterSetting that is not all digits is replaced by the index of the last filter,
            // for example "4" when there are five filters.
            if (!filterSetting.matches(Regex("[0-9]+"))) {
                filterSetting = (BeautyFilters.getFilterList(mContext).size - 1).toString()
            }
        }
    }
}
