/*
 * Prepares sticker effect zip files on an IO coroutine and caches their paths in
 * stickerEffectPaths. initStickers checks the stored sticker version and whether the model
 * directory is complete. If both pass, it only lists the existing files; otherwise it copies and
 * lists them, then calls back on the main thread. Once paths are cached, later calls skip the work
 * and call back at once.
 */
package happy.util

import android.content.Context
import happy.util.prefs.ShujingConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

object SenseStickerUtils : CoroutineScope {

    private const val TAG = "SenseStickerUtils"


    var stickerEffectPaths: Map<String, String>? = null

    const val stickerDirName = "sticker_effect"

    const val stickerZipCount = 5

    private val pkStickNames = arrayListOf(
        "tracker_1.zip",
        "tracker_2.zip",
        "tracker_3.zip"
    )

    private val otherStickerNames = arrayListOf(
        "trackermiss.zip",
        "mankiss.zip"
    )

    private var scope: CoroutineScope = MainScope()

    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * 当前的贴纸版本
     */
    var currentStickerVersion = 0

    /**
     * 表情Icon压缩包版本号
     */
    private const val initStickerVersion = 1

    /**
     * 比较表情资源包是否为最新
     */
    internal fun isSameVersion(): Boolean {
        // Example: a stored 0 gives false and stores 1, so the next call returns true and no copy
        // is forced again.
        currentStickerVersion = ShujingConfig.getInstance().stickerVersion
        if (currentStickerVersion == initStickerVersion) {
            return true
        } else {
            currentStickerVersion = initStickerVersion
            ShujingConfig.getInstance().stickerVersion = initStickerVersion
            return false
        }
    }

    fun cancelJOb() {
        scope.cancel()
    }

    /**
     * PK的表情资源包名称
     */
    fun getPkStickerByIndex(index: Int): String? {
        if (pkStickNames.indices.contains(index)) {
            return pkStickNames[index]
        } else {
            // Indices past the end wrap around: index 4 gives tracker_2.zip.
            return pkStickNames[index % pkStickNames.size]
        }

    }

    /**
     * 其他的表情资源包名称
     */
    fun getStickerByIndex(index: Int): String? {
        if (otherStickerNames.indices.contains(index)) {
            return otherStickerNames[index]
        } else {
            // Unlike the PK lookup, out-of-range indices do not wrap.
            return null
        }
    }


    @JvmOverloads
    fun initStickers(
        context: Context,
        dirName: String,
        totalZips: Int,
        success: (() -> Unit)? = null
    ) {
        LogUtil.debug(TAG, scope.isActive.toString())
        if (EmptyUtils.isEmpty(stickerEffectPaths)) {
            // A fresh MainScope is needed because coroutineContext reads scope, which cancelJOb
            // may have cancelled.
            scope = MainScope()
            launch(Dispatchers.IO) {
                stickerEffectPaths = if (
                    isSameVersion()
                    && ModelFileUtil.isModelDirComplete(context, dirName, totalZips)
                ) {
                    ModelFileUtil.listModelFiles(context, dirName)
                } else {
                    ModelFileUtil.copyAndListModels(context, dirName)
                }
                withContext(Dispatchers.Main) {
                    // The callback runs on the main thread even though the file work ran on IO.
                    success?.invoke()
                    LogUtil.debug(TAG, "initStickers$stickerEffectPaths")
                }

                cancel()
            }
        } else {
            //已有贴纸路径,直接回调
            success?.invoke()
        }
    }


}
