/*
 * Shows the fragment_life layout and turns four of its tiles into launchers that each open a web
 * page with its own title through WebLauncher from the host activity; startObserve and initData do
 * nothing, so the fragment only reacts to clicks.
 */
package com.solnevik.healthcare.ui.fragment

import androidx.constraintlayout.widget.ConstraintLayout
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseViewModelFragment
import com.solnevik.healthcare.ui.activity.HomeCareViewModel
import com.solnevik.healthcare.web.WebLauncher

class LifeFragment : BaseViewModelFragment<HomeCareViewModel>() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_life
    }

    override fun startObserve() {
    }

    override fun initData() {
    }

    override fun initListener() {
        // view!! throws if the fragment has no view yet, so this setup must run only after the
        // layout has been inflated.
        view!!.findViewById<ConstraintLayout>(R.id.cl_life_calendar).setOnClickListener {
            WebLauncher.with(hostActivity).params("https://community.example/calendar/#/", "日历", false, false, "", true).launch()
        }
        view!!.findViewById<ConstraintLayout>(R.id.cl_life_festival).setOnClickListener {
            WebLauncher.with(hostActivity).params("https://community.example/festival/index.html", "节日", false, false, "", true).launch()
        }
        view!!.findViewById<ConstraintLayout>(R.id.cl_life_weather).setOnClickListener {
            WebLauncher.with(hostActivity).params("https://community.example/weather/index.html", "天气", false, false, "", true).launch()
        }
        view!!.findViewById<ConstraintLayout>(R.id.cl_life_almanac).setOnClickListener {
            // This tile opens the same page as the calendar tile, differing only in the route
            // after the hash.
            WebLauncher.with(hostActivity).params("https://community.example/calendar/#/solar", "黄历", false, false, "", true).launch()
        }
    }

}
