package happy.dialog.beauty.convert

/**
 * Marker interface; it declares no members.
 */
interface BeautyConvertible
