package app.core.game.base.data

/**
 * Ad display state: adFree (ads removed) and adHidden (ads hidden for now) hide the ad entries.
 */
object AdState {
    @JvmField
    var adFree = false

    @JvmField
    var adHidden = false
}
