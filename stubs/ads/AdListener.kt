package ads

/** Stand-in for the number-match game's ad layer (no ad network here): the ad event listener. */
interface AdListener<T> {
    fun onAdShow(adInfo: T) {}
}
