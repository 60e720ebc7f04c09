/*
 * Specializes HeartCareActivity by overriding its four properties for blood pressure. The
 * launchers open it either for a new reminder, with the person's id in "UserId", or for editing,
 * with the CareBean as fastjson text in "EditData". Both use request code 1, so the calling
 * fragment's onActivityResult sees the same code for creating and editing.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.util.HealthLabelUtil

/**
 * 血压记录提醒界面: HeartCareActivity's screen and rules for a blood-pressure reminder (alarmType 1).
 */
class BloodCareActivity : HeartCareActivity() {
    override val alarmType = HealthLabelUtil.ALARM_BLOOD_PRESSURE
    override val careName = "血压记录"
    override val careTitle = "血压记录提醒"
    override val typeName = "血压"

    companion object {
        fun start(context: Fragment, userId: String) {
            val intent = Intent(context.requireContext(), BloodCareActivity::class.java)
            intent.putExtra("UserId", userId)
            context.startActivityForResult(intent, 1)
        }

        fun startEdit(context: Fragment, careBean: CareBean) {
            val intent = Intent(context.requireActivity(), BloodCareActivity::class.java)
            intent.putExtra("EditData", JSON.toJSONString(careBean))
            context.startActivityForResult(intent, 1)
        }
    }
}
