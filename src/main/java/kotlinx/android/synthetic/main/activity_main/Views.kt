/*
 * Gives an Activity typed shortcuts to the views of layout activity_main. Each getter calls
 * findViewById with the matching R.id on every read, so nothing is cached and each read searches
 * the view tree again. The declared type fixes the generic type of findViewById. If the view under
 * an id is of another class, the read throws ClassCastException. If the id is not in the current
 * content view, the non-null type makes the read throw. The getters only work after setContentView
 * has set a layout that holds these ids.
 */
package kotlinx.android.synthetic.main.activity_main

// The views of layout activity_main that its code reaches by id (in place of the Kotlin Android Extensions plugin).

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.weltalia.app.no.war.ui.GameLayout
import cn.weltalia.app.no.war.ui.HpProgressView
import cn.weltalia.app.no.war.ui.IndexLayout
import cn.weltalia.app.no.war.ui.TutorialsLayout
import com.logic.pop.sudoku.brain.mi.R

val Activity.indexLayout: IndexLayout get() = findViewById(R.id.indexLayout)
val Activity.gameLayout: GameLayout get() = findViewById(R.id.gameLayout)
val Activity.tutorialsLayout: TutorialsLayout get() = findViewById(R.id.tutorialsLayout)
val Activity.hpProgressView: HpProgressView get() = findViewById(R.id.hpProgressView)
val Activity.ivPaint1: ImageView get() = findViewById(R.id.ivPaint1)
val Activity.ivPaint2: ImageView get() = findViewById(R.id.ivPaint2)
val Activity.ivPause: ImageView get() = findViewById(R.id.ivPause)
val Activity.frameLayout: FrameLayout get() = findViewById(R.id.frameLayout)
val Activity.settingLayout: FrameLayout get() = findViewById(R.id.settingLayout)
val Activity.settingBgView: View get() = findViewById(R.id.settingBgView)
val Activity.ivSettingBack: ImageView get() = findViewById(R.id.ivSettingBack)
val Activity.ivMusic: ImageView get() = findViewById(R.id.ivMusic)
val Activity.ivSound: ImageView get() = findViewById(R.id.ivSound)
val Activity.ivVibration: ImageView get() = findViewById(R.id.ivVibration)
val Activity.rlMenuOppo: RelativeLayout get() = findViewById(R.id.rlMenuOppo)
val Activity.rlMenuMusic: RelativeLayout get() = findViewById(R.id.rlMenuMusic)
val Activity.rlMenuTutorial: RelativeLayout get() = findViewById(R.id.rlMenuTutorial)
val Activity.rlMenuRate: RelativeLayout get() = findViewById(R.id.rlMenuRate)
val Activity.rlMenuAbout: RelativeLayout get() = findViewById(R.id.rlMenuAbout)
val Activity.rlMenuPrivacy: RelativeLayout get() = findViewById(R.id.rlMenuPrivacy)
val Activity.rlMenuTerms: RelativeLayout get() = findViewById(R.id.rlMenuTerms)
/**
 * HomeTest relies on these two clouds: once the window has focus, the first moves to a negative
 * translationX and the second to a positive one.
 */
val Activity.ivCloudFloat1: ImageView get() = findViewById(R.id.ivCloudFloat1)
val Activity.ivCloudFloat2: ImageView get() = findViewById(R.id.ivCloudFloat2)
