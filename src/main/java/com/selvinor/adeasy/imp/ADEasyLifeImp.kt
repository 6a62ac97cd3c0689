/*
 * Mirrors the Activity lifecycle callbacks, including activity and permission results, with the
 * same names and parameters.
 */
package com.selvinor.adeasy.imp

import android.content.Intent

interface ADEasyLifeImp {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onCreate()

    fun onDestroy()

    fun onPause()

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

    fun onResume()
}
