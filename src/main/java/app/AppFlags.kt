package app

/**
 * App-wide state flags. isSettingBusy blocks opening the settings while true.
 */
object AppFlags {
    @JvmField
    var isSettingBusy = false
}
