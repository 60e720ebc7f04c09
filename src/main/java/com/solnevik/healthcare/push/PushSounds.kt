package com.solnevik.healthcare.push

/**
 * Android resource URI for a raw sound in package com.solnevik.senior.
 */
const val SOUND_PATH = "android.resource://com.solnevik.senior/raw/umeng_push_notification_default_sound"
