package app

/**
 * Build flags of this build: a normal build, with ads, not the lite ("JinJian") model, not debug.
 */
object BuildConfig {
    const val isJinJianModel = false
    const val NO_AD = false
    const val IS_DEBUG = false
}
