package happy.dialog.beauty.convert

import happy.dialog.beauty.BeautyInfo

/**
 * Loads the saved beauty settings into a BeautyInfo and saves them back.
 */
interface BeautyConvertible {
    fun convertBeauty()

    fun getBeautyInfo(): BeautyInfo

    fun saveBeauty()
}
