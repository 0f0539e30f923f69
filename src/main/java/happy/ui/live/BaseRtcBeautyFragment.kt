/*
 * Connects the beauty-panel callbacks of BaseBeautyFragment to a BeautyVideoRenderer supplied by
 * the subclass through mLocalPush. Each callback first lets the base class handle the selection,
 * then forwards the value to the renderer's effectDisplay under a fixed entry of
 * Constants.beautyTypes, or as a filter or sticker. When mLocalPush or its effectDisplay is null,
 * the forwarding is skipped, so the base handler still runs but nothing reaches the renderer.
 */
package happy.ui.live

import happy.ui.base.BaseBeautyFragment
import happy.video.BeautyVideoRenderer
import sensetime.senseme.com.effects.utils.Constants

abstract class BaseRtcBeautyFragment : BaseBeautyFragment() {
    abstract val mLocalPush: BeautyVideoRenderer?
    override fun initBeautyParams() {
        // Unlike the callbacks, the base initialization itself is skipped when mLocalPush is null,
        // and setBeauty receives beautyConvert only after super has run.
        mLocalPush?.let {
            super.initBeautyParams()
            it.setBeauty(beautyConvert)
        }
    }

    /**
     * Each slider passes its float strength, not the integer progress, to the renderer.
     */
    override fun onBlurLevelSelected(strenth: Float, progress: Int) {
        super.onBlurLevelSelected(strenth, progress)
        mLocalPush?.effectDisplay
            ?.setBeautyParam(Constants.beautyTypes[1], strenth)
    }

    override fun onCheekThinSelected(strenth: Float, progress: Int) {
        super.onCheekThinSelected(strenth, progress)
        mLocalPush?.effectDisplay
            ?.setBeautyParam(
                Constants.beautyTypes[4],
                strenth
            )
    }

    override fun onColorLevelSelected(colorLevel: Float, progress: Int) {
        super.onColorLevelSelected(colorLevel, progress)
        mLocalPush?.effectDisplay
            ?.setBeautyParam(Constants.beautyTypes[2], colorLevel)
    }

    override fun onDrynessSelected(dryness: Float, progress: Int) {
        super.onDrynessSelected(dryness, progress)
        mLocalPush?.effectDisplay
            ?.setBeautyParam(Constants.beautyTypes[8], dryness)
    }

    override fun onEnlargeEyeSelected(enlargeEye: Float, progress: Int) {
        super.onEnlargeEyeSelected(enlargeEye, progress)
        mLocalPush?.effectDisplay
            ?.setBeautyParam(Constants.beautyTypes[3], enlargeEye)
    }

    override fun onFilterSelected(filterIndex: String?, whichPosition: Int) {
        super.onFilterSelected(filterIndex, whichPosition)
        mLocalPush?.effectDisplay?.setFilterStyle(filterIndex)
    }

    override fun onRedLevelSelected(redLevel: Float, progress: Int) {
        super.onRedLevelSelected(redLevel, progress)
        mLocalPush?.effectDisplay
            ?.setBeautyParam(Constants.beautyTypes[0], redLevel)
    }

    override fun setSticker(strickerId: String?) {
        super.setSticker(strickerId)
        mLocalPush?.setSticker(strickerId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
