/*
 * Delivery happens outside the object's lock in both register and dispatch, so a listener's own
 * work never holds it; the lock only guards the check for listeners and the single pending slot. A
 * second message dispatched while nobody is registered replaces the first, and addIfAbsent keeps a
 * listener from being added twice.
 */
package base.lib.app.util.event

import com.solnevik.healthcare.bean.MessageBean
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands a tapped push's MessageBean to the registered listeners. A message dispatched while no one
 * is registered (the app was started by the tap) is kept and handed to the first listener to register.
 */
class MessageDispatcher private constructor() {

    fun interface OnMessageListener {
        fun onMessage(message: MessageBean)
    }

    private val listeners = CopyOnWriteArrayList<OnMessageListener>()
    private var pending: MessageBean? = null

    fun register(listener: OnMessageListener) {
        val message = synchronized(this) {
            listeners.addIfAbsent(listener)
            // Taking and clearing the slot in one step gives a held message to one listener only.
            pending.also { pending = null }
        }
        message?.let { listener.onMessage(it) }
    }

    fun unregister(listener: OnMessageListener) {
        listeners.remove(listener)
    }

    fun dispatch(message: MessageBean) {
        synchronized(this) {
            if (listeners.isEmpty()) {
                pending = message
                return
            }
        }
        listeners.forEach { it.onMessage(message) }
    }

    companion object {
        private val instance = MessageDispatcher()

        @JvmStatic
        fun getInstance() = instance
    }
}
