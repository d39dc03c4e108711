/*
 * Shows a single button and drives the shared ProcessBooster from an activity. In onCreate it
 * attaches a result listener and a finished listener, then requests a boost; when the booster
 * reports it is finished, the activity closes itself. A button click releases the booster. The
 * finished listener is dropped in onStop once the activity is finishing, and the result listener
 * is removed in onDestroy.
 */
package com.qihoo.mm.camera

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.qihoo.mm.camera.app.ProcessBooster
import com.qihoo.mm.camera.process.ProcessCpuUsage
import com.qihoo360.mobilesafe.service.ProcessInfo

class TestBoostActivity : BaseActivity() {

    lateinit var mBoosterHelper: ProcessBooster

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val btnBoost = Button(this)
        btnBoost.setText("加速")
        mBoosterHelper = ProcessBooster.getInstance(this)
        btnBoost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mBoosterHelper.hasPendingWork()) {

                }
                if (mBoosterHelper.isBoosting()) {

                }
                mBoosterHelper.release()

            }
        })

        // boostListener is a property initialized during construction, so it is already set here
        // even though it is declared below onCreate.
        mBoosterHelper.addListener(boostListener)
        mBoosterHelper.setFinishedListener(object : ProcessBooster.OnFinishedListener {
            override fun onFinished() {
                finish()
            }
        })
        // Both listeners are attached before the boost is requested, so callbacks coming from this
        // request reach them.
        mBoosterHelper.requestBoost(true)
        setContentView(btnBoost)
    }

    private val boostListener = BoostListener()

    override fun onStop() {
        super.onStop()
        // Clearing the finished listener here keeps a later onFinished from calling finish() on an
        // activity that is already going away.
        if (isFinishing()) {
            mBoosterHelper.setFinishedListener(null)
            return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addListener in onCreate, so the shared booster does not keep this activity's
        // listener.
        mBoosterHelper.removeListener(boostListener)
    }

    class BoostListener : ProcessBooster.ResultListener {

        override fun onProcessesUpdated(procs: MutableList<ProcessInfo>?, usages: Map<String, ProcessCpuUsage.ProcessUsage>?) {
        }

        override fun onMemoryChanged(totalMem: Int, freeMem: Int) {
        }
    }

    companion object {
    }
}
