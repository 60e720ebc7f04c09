/*
 * Bottom-sheet dialog for picking days of the week from a five-column grid, with work-day, weekend
 * and never shortcut boxes. The boxes drive the adapter's bulk selection, and the adapter's check
 * listener sets the boxes back to match the grid. Confirming returns the selected item types as a
 * JsonArray through dataBack.
 */
package com.solnevik.healthcare.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.solnevik.healthcare.R
import com.solnevik.healthcare.adapter.MedicineTypeAdapter
import com.solnevik.healthcare.base.BaseHcDialog
import com.solnevik.healthcare.coroutines.dp2px
import com.solnevik.healthcare.util.GridSpacingItemDecoration
import com.solnevik.healthcare.util.HealthLabelUtil

class WeekDayDialog(context: Context, private var selectedDate: JsonArray? = null, private val dataBack: (JsonArray) -> Unit) : BaseHcDialog(context) {

  private val mAdapter = MedicineTypeAdapter()

  private fun initViews() {
    findViewById<RecyclerView>(R.id.rv_week_type).apply {
      //设置布局管理器
      layoutManager = GridLayoutManager(context, 5)
      addItemDecoration(GridSpacingItemDecoration(5, 16.dp2px, 8.dp2px))

      // Keeps the shortcut boxes in step with the grid, so never is ticked exactly when no item is
      // selected.
      mAdapter.setCheckListener(object : MedicineTypeAdapter.CheckListener {
        override fun onCheckChanged(isWeekDay: Boolean, isWeekend: Boolean, hasCheck: Boolean) {
          this@WeekDayDialog.findViewById<CheckBox>(R.id.cb_work_day).isChecked = isWeekDay
          this@WeekDayDialog.findViewById<CheckBox>(R.id.cb_weekend).isChecked = isWeekend
          this@WeekDayDialog.findViewById<CheckBox>(R.id.cb_never).isChecked = !hasCheck
        }
      })

      adapter = mAdapter

    }

    // selectedDate, which may be null, is passed straight to HealthLabelUtil to build the initial
    // items.
    mAdapter.setData(HealthLabelUtil.getWeekDates(selectedDate))

    findViewById<TextView>(R.id.btn_sure).apply {
      setOnClickListener {
        // Types are added in adapter order, each only once. If two selected items shared type 3,
        // the result would hold a single 3. If nothing is selected, an empty array is returned.
        val selectedDates = JsonArray()
        mAdapter.items.forEach {
          if (it.selected && !selectedDates.contains(JsonPrimitive(it.type))) {
            selectedDates.add(it.type)
          }
        }
        dataBack(selectedDates)
        dismiss()
      }
    }

    findViewById<TextView>(R.id.tv_cancel).apply {
      setOnClickListener {
        dismiss()
      }
    }
    findViewById<CheckBox>(R.id.cb_work_day).apply {
      setOnClickListener {
        // Passes the box's state after the click has toggled it to the adapter.
        mAdapter.selectWeekDays((it as CheckBox).isChecked)
      }
    }
    findViewById<CheckBox>(R.id.cb_weekend).apply {
      setOnClickListener {
        mAdapter.selectWeekend((it as CheckBox).isChecked)
      }
    }
    findViewById<CheckBox>(R.id.cb_never).apply {
      setOnClickListener {
        // Clears the grid whether the click ticked or unticked the box.
        mAdapter.clearSelection()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout must be set before initViews, since every findViewById there reads this content.
    setContentView(R.layout.dialog_week_day)
    initViews()
  }

  override fun onStart() {
    super.onStart()
    window?.apply {
      attributes.apply {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        width = display.width
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // The dialog takes the full screen width, sits at the bottom, and dims what is behind it
        // to 40%.
        gravity = Gravity.BOTTOM
        dimAmount = 0.4f
      }
    }
  }

}
