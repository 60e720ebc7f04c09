package com.solnevik.healthcare.bean

/**
 * A row of a contact's list: type 1 header, 2 alarm, 3 group, anything else empty.
 */
class HomeCareBean(val type: Int, val careBean: CareBean? = null)
