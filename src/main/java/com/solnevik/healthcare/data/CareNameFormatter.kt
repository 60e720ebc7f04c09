/*
 * Aliases live only in memory, keyed by contact id, for the life of the process. saveName stores
 * the alias and posts the id so observers of getNetworkLiveData can redraw that contact's name;
 * removeName posts nothing.
 */
package com.solnevik.healthcare.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The aliases the user gave contacts; a saved alias is shown instead of the name the server sent.
 */
class CareNameFormatter private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CareNameFormatter() }
    }

    private val names = HashMap<String, String>()

    /** Posts the id whose alias changed. */
    private val networkLiveData = MutableLiveData<String>()

    /**
     * Returns the alias when one is saved, else the given name, so despite the nullable type the
     * result is never null.
     */
    fun formatName(id: String, name: String): String? = names[id] ?: name

    fun saveName(id: String, name: String) {
        names[id] = name
        // Several saves before the main thread runs may arrive as only the last id, since
        // postValue keeps just the latest value.
        networkLiveData.postValue(id)
    }

    /** The server drops a contact's alias when the contact is unbound. */
    fun removeName(id: String) {
        names.remove(id)
    }

    fun getNetworkLiveData(): LiveData<String> = networkLiveData
}
