/*
 * Shows a one-line tip chosen through ScoreRules for a score and plays a one-shot appear-and-leave
 * animation on itself; showScore reports whether a tip was shown.
 */
package com.app.brain.num.match.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import common.onEnd
import data.ScoreRules
import res.IdRes
import res.LayoutRes
import res.StringRes

class TargetScoreTipView :LinearLayoutCompat{

    /**
     * Looked up on first use, after the constructor has inflated the layout into this view.
     */
    private val tvText by lazy { findViewById<TextView>(IdRes.scoreTipText) }

     constructor(context: Context,attrs: AttributeSet?): this(context,attrs,0)

     constructor(context: Context, attrs: AttributeSet?, defStyle:Int)
             : super(context, attrs, defStyle){
        inflate(context, LayoutRes.scoreTip,this)
    }

    fun showScore(score: Int): Boolean {
        // Branches are tried in order and the first match sets the text. If both ScoreRules counts
        // sum to zero, or no branch matches, the view is left untouched and false is returned.
        when {
            ScoreRules.highCount()+ScoreRules.lowCount()==0->{
                return false
            }

            score==ScoreRules.targetScore() -> {
                tvText.text = context.getString(StringRes.targetReached)
            }

            score==ScoreRules.aboveScore(score) ->{
                tvText.text = context.getString(StringRes.aboveScore)
            }

            score== ScoreRules.belowScore(score)-> {
                tvText.text = context.getString(StringRes.belowScore)
            }

            score==ScoreRules.nearScore(score)->{
                tvText.text =  context.getString(StringRes.nearScore)
            }

            else -> return false
        }
        visibility = VISIBLE
        alpha = 0F
        // Resets what a previous run left, notably the upward offset of one view height; scaleX
        // starts at 0.7 so the tip widens as it fades in.
        translationY = 0F
        scaleX = 0.7F
        // Fade in, then slide up and fade out before hiding again
        this@TargetScoreTipView.animate().alpha(1f).setDuration(380).setStartDelay(0L)
            .scaleX(1F).onEnd{
                this@TargetScoreTipView.animate().translationYBy(-height.toFloat()).alpha(0F).setStartDelay(800L)
                    .setDuration(800).onEnd{
                        visibility = INVISIBLE
                    }
            }
        return true
    }
}
