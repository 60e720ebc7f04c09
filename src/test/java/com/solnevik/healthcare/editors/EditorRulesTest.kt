/*
 * Checks the rules the reminder editors share: when leaving asks to save, which empty fields
 * refuse a save, how the repeat dialog's boxes and day grid set the repeat label, and what
 * ContactSelectDialog hands back. Each editor opens with the extras the app uses, and latestDialog
 * and the latest toast show what each tap caused. The loops pass cls.simpleName as the assertion
 * message, so a failure names the editor it came from.
 */
package com.solnevik.healthcare.editors

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.bean.AddCareBean
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.editors.Editors.checked
import com.solnevik.healthcare.editors.Editors.click
import com.solnevik.healthcare.editors.Editors.latestDialog
import com.solnevik.healthcare.editors.Editors.text
import com.solnevik.healthcare.editors.Editors.type
import com.solnevik.healthcare.ui.activity.BloodCareActivity
import com.solnevik.healthcare.ui.activity.CustomCareActivity
import com.solnevik.healthcare.ui.activity.HeartCareActivity
import com.solnevik.healthcare.ui.activity.MedicineCareActivity
import com.solnevik.healthcare.view.dialog.SaveChangesDialog
import com.solnevik.healthcare.view.dialog.ContactSelectDialog
import com.solnevik.healthcare.view.dialog.WeekDayDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditorRulesTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @Test
    fun checkIsEditLetsAnUnchangedReminderGoAndAsksOnceSomethingChanged() {
        val me = Editors.signIn("壬").id!!
        // Each editor is paired with the alarm type it saves, so Editors.reminder builds a
        // reminder that editor can open, with a pill when the type is 0.
        val editors = listOf(CustomCareActivity::class.java to 99, HeartCareActivity::class.java to 2,
            BloodCareActivity::class.java to 1, MedicineCareActivity::class.java to 0)
        for ((cls, alarmType) in editors) {
            val json = JSON.toJSONString(Editors.reminder(me, alarmType, "旧"))
            val unchanged = Editors.launch(cls, "EditData" to json)
            // The dialog shown before back is kept, so assertSame proves that back on an unchanged
            // reminder opened no new one.
            val before = latestDialog()
            unchanged.onBackPressed()
            assertTrue(cls.simpleName, unchanged.isFinishing)
            assertSame(cls.simpleName, before, latestDialog())
            val changed = Editors.launch(cls, "EditData" to json)
            // Every editor has et_des, so one memo change is enough to mark each of them as
            // edited.
            changed.type(R.id.et_des, "新")
            changed.onBackPressed()
            assertFalse(cls.simpleName, changed.isFinishing)
            assertTrue(cls.simpleName, latestDialog() is SaveChangesDialog)
        }
        // A new reminder with no input also counts as unchanged and leaves on back.
        val fresh = Editors.launch(CustomCareActivity::class.java, "UserId" to me)
        fresh.onBackPressed()
        assertTrue(fresh.isFinishing)
    }

    @Test
    fun requiredFieldsAreRefusedWithTheirToastAndNothingIsSent() {
        val me = Editors.signIn("癸").id!!
        // The medicine editor checks the name before the dose, so each tap toasts only the first
        // missing field.
        val medicine = Editors.launch(MedicineCareActivity::class.java, "Data" to JSON.toJSONString(ContactBean(me)))
        medicine.click(R.id.tv_button)
        assertEquals("请输入药品名称", ShadowToast.getTextOfLatestToast())
        medicine.type(R.id.et_name, "药")
        medicine.click(R.id.tv_button)
        assertEquals("请输入剂量", ShadowToast.getTextOfLatestToast())
        val custom = Editors.launch(CustomCareActivity::class.java, "UserId" to me)
        custom.click(R.id.tv_button)
        assertEquals("请输入提醒标题", ShadowToast.getTextOfLatestToast())
        // Running the main looper lets anything the taps posted finish before the server is
        // checked for alarms.
        ShadowLooper.idleMainLooper()
        assertTrue(Editors.alarmsOf(me).isEmpty())
        assertFalse(medicine.isFinishing || custom.isFinishing)
    }

    /**
     * Tapping the repeat row opens a WeekDayDialog, which is returned so later taps act on it.
     */
    private fun openRepeat(a: Activity): WeekDayDialog {
        a.click(R.id.tv_repeat)
        return latestDialog() as WeekDayDialog
    }

    @Test
    fun repeatRowSetsTheDaysAndLabelThroughTheWeekDayBoxes() {
        val a = Editors.launch(CustomCareActivity::class.java, "UserId" to "u")
        var d = openRepeat(a)
        // A new reminder starts with both the work-day and weekend boxes checked, the every-day
        // default.
        assertTrue(d.checked(R.id.cb_work_day) && d.checked(R.id.cb_weekend) && !d.checked(R.id.cb_never))
        d.click(R.id.cb_weekend)
        d.click(R.id.btn_sure)
        assertEquals("一、二、三、四、五", a.text(R.id.tv_repeat))
        d = openRepeat(a)
        assertTrue(d.checked(R.id.cb_work_day) && !d.checked(R.id.cb_weekend))
        // Checking the never box clears both other boxes. Checking them back below clears never
        // again, so the boxes exclude each other both ways.
        d.click(R.id.cb_never)
        assertFalse(d.checked(R.id.cb_work_day) || d.checked(R.id.cb_weekend))
        assertTrue(d.checked(R.id.cb_never))
        d.click(R.id.btn_sure)
        assertEquals("永不", a.text(R.id.tv_repeat))
        d = openRepeat(a)
        d.click(R.id.cb_work_day)
        d.click(R.id.cb_weekend)
        assertFalse(d.checked(R.id.cb_never))
        d.click(R.id.btn_sure)
        // Both boxes together give the every-day label, not a list of seven days.
        assertEquals("每天", a.text(R.id.tv_repeat))
    }

    @Test
    fun weekDayGridTapClearsTheWorkDayBoxAndTheNeverBoxFollowsTheGrid() {
        val a = Editors.launch(HeartCareActivity::class.java, "UserId" to "u")
        val d = openRepeat(a)
        val grid = d.findViewById<RecyclerView>(R.id.rv_week_type)!!
        // A RecyclerView outside a window has no view holders until it is measured and laid out.
        // Without these two lines findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 1000)
        // Position 0 is the first day of the label. Unselecting it unchecks the work-day box,
        // while the weekend box, whose days are untouched, stays checked.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertFalse(d.checked(R.id.cb_work_day))
        assertTrue(d.checked(R.id.cb_weekend))
        d.click(R.id.btn_sure)
        assertEquals("二、三、四、五、六、日", a.text(R.id.tv_repeat))
    }

    @Test
    fun contactSelectDialogHandsBackTheContactAndThePickedType() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val contact = ContactBean("c1")
        val picked = mutableListOf<Int>()
        for (id in listOf(R.id.tv_medicine, R.id.tv_blood, R.id.tv_heart, R.id.tv_custom)) {
            // A new dialog is made for each id because choosing a type dismisses it.
            val dialog = ContactSelectDialog(host, contact) { c, type: AddCareBean ->
                assertSame(contact, c)
                picked += type.type
            }
            dialog.show()
            dialog.click(id)
            assertFalse(dialog.isShowing)
        }
        // The four ids map in order to types 0, 1, 2 and 99, the types the medicine, blood, heart
        // and custom editors save.
        assertEquals(listOf(0, 1, 2, 99), picked)
    }
}
