/*
 * Subclasses MeizuPushReceiver without adding or overriding any behavior.
 */
package com.solnevik.healthcare.push;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuReceiver extends MeizuPushReceiver {
}
