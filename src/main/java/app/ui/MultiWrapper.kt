/*
 * Each constructor fixes kind and fills the untyped fields with objects for its role, and every
 * method casts those fields back to the types that role stored. A method therefore works only on
 * an instance built by the matching constructor; otherwise the casts throw ClassCastException. The
 * action mode callbacks both go through findOrCreateItem, so one wrapper per mode is reused, and
 * menus are cached in holder. loadDataOnce guards loadData with the completed deferred and the
 * mutex.
 */
package app.ui

import android.content.Context
import android.graphics.Typeface
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.n0_2
import androidx.lifecycle.p0
import androidx.lifecycle.s0
import c5.q0_2
import c5.r0_2
import java.io.IOException
import java.net.Socket
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import q.j1_2

/**
 * Plays one of several roles, chosen by [kind]:
 * 0 indexes emoji metadata of a typeface, 1 exposes a socket as source and sink,
 * 2 provides view models from a store, 3 wraps an action mode callback,
 * 4 loads data once under a mutex, 5 queues messages bound to a scope.
 */
class MultiWrapper : r0_2 {
    val kind: Int
    val extra: Any
    val delegate: Any
    var state: Any?
    val holder: Any

    constructor(
        scope: CoroutineScope,
        completionHandler: androidx.compose.foundation.contextmenu.e_2,
        undeliveredHandler: androidx.compose.ui.text.f_2,
        messageHandler: b3.d_2
    ) {
        kind = 5
        delegate = scope
        extra = messageHandler
        state = Channel<Any?>(Channel.UNLIMITED)
        holder = SharedState(0.toByte(), 26)
        // A scope without a Job yields null here, and then no completion handler is installed.
        val job = scope.coroutineContext[Job]
        job?.invokeOnCompletion(
            androidx.compose.foundation.o_2(completionHandler, this, undeliveredHandler, 7)
        )
    }

    suspend fun loadData() {
        // Uses the kind 4 fields: holder is the store and state is the copied list.
        val store = holder as w0.a0_2
        val pending = state as List<*>?
        val result: w0.c_2
        // A null or empty list takes the g(store, false) path. Otherwise k_2 runs through
        // store.h().b, and either result is handed to store.g.J.
        if (pending != null && !pending.isEmpty()) {
            result = store.h().b(w0.k_2(store, this, null)) as w0.c_2
        } else {
            result = w0.a0_2.g(store, false) as w0.c_2
        }
        store.g.J(result)
    }

    /**
     * Find the wrapper for the given mode or create a new one.
     */
    fun findOrCreateItem(mode: l.a_2): l.e_2 {
        val wrappers = state as ArrayList<l.e_2?>
        val size = wrappers.size
        // This is a linear search that skips null slots and matches on e_2.b. A first call with
        // mode A appends a new wrapper, and later calls with A return that same instance; entries
        // are never removed.
        for (i in 0 until size) {
            val item = wrappers[i]
            if (item != null && item.b == mode) {
                return item
            }
        }
        val item = l.e_2(extra as Context, mode)
        wrappers.add(item)
        return item
    }

    // Returns the stored view model if it matches, otherwise creates and stores a new one.
    fun <T : p0> getViewModel(modelClass: KClass<T>, key: String): T {
        // Locking on holder makes the lookup and insert atomic, so two callers with the same key
        // cannot both create and store a model.
        synchronized(holder as k1.c_2) {
            val store = delegate as s0
            val existing = (store.a as LinkedHashMap<String, p0>).get(key)
            // isInstance(null) is false, so a missing key also goes to the create branch, as does
            // a stored model of another class.
            if (modelClass.isInstance(existing)) {
                val factory = extra as androidx.lifecycle.r0_2
                if (factory is n0_2) {
                    val viewModel = existing!!
                    val lifecycle = factory.d
                    // j0_2.a runs only for an n0_2 factory with a non-null d, and in that case e
                    // is asserted non-null.
                    if (lifecycle != null) {
                        val registry = factory.e!!
                        androidx.lifecycle.j0_2.a(viewModel, registry, lifecycle)
                    }
                }
                return existing as T
            } else {
                // The creation extras are the default extras plus the key under s0.b.
                val extras = i1.c_2(state as i1.b_2)
                extras.a.put(s0.b, key)
                val factory = extra as androidx.lifecycle.r0_2
                // The factory methods are tried in the order b(KClass, extras), c(Class, extras),
                // then a(Class). Each fallback happens only on AbstractMethodError, that is, when
                // the factory lacks that method at runtime.
                val viewModel: p0 = try {
                    factory.b(modelClass, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.c(modelClass.java, extras)
                    } catch (e2: AbstractMethodError) {
                        factory.a(modelClass.java)
                    }
                }
                // put returns any model already under the key, such as one of another class, and
                // that replaced model is cleared.
                val previous = (store.a as LinkedHashMap<String, p0>).put(key, viewModel)
                previous?.`clear$lifecycle_viewmodel`()
                return viewModel as T
            }
        }
    }

    override fun cancel() {
        (delegate as Socket).close()
    }

    fun onActionItemClicked(mode: l.a_2, item: MenuItem): Boolean {
        // The mode goes through findOrCreateItem, so this callback receives the same wrapper as
        // onCreateActionMode.
        return (delegate as ActionMode.Callback).onActionItemClicked(
            findOrCreateItem(mode), m.t(extra as Context, item as l0.a_2)
        )
    }

    /**
     * Menus are wrapped once and the same wrapper is reused for later callbacks.
     */
    fun onCreateActionMode(mode: l.a_2, menu: Menu): Boolean {
        val callback = delegate as ActionMode.Callback
        val item = findOrCreateItem(mode)
        val menus = holder as j1_2<Menu, Menu>
        // Each raw menu is wrapped once, and later calls with the same menu get the stored wrapper
        // from the holder map.
        var wrappedMenu: Menu? = menus.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = m.b0(extra as Context, menu as m.m_2)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(item, wrappedMenu)
    }

    // Loads at most once; the mutex keeps concurrent callers from loading twice.
    suspend fun loadDataOnce() {
        val loaded = extra as CompletableDeferred<Unit>
        // This check is a fast path taken without locking. The check is repeated inside the lock
        // because another caller may have finished loading while this one waited.
        if (loaded.isCompleted) {
            return
        }
        (delegate as Mutex).withLock {
            if (!loaded.isCompleted) {
                loadData()
                // The deferred is completed only after loadData returns. If loadData throws, it
                // stays incomplete, withLock still releases the mutex, and the next call retries.
                loaded.complete(Unit)
            }
        }
    }

    /**
     * The sink and source were created once in the socket constructor, so each call returns the
     * same instance.
     */
    override fun getSink(): q0_2 {
        return holder as d5.g_2
    }

    override fun getSource(): c5.s0 {
        return state as d5.h_2
    }

    override fun toString(): String {
        return when (kind) {
            1 -> (delegate as Socket).toString()
            else -> super.toString()
        }
    }

    constructor(store: s0, factory: androidx.lifecycle.r0_2, defaultExtras: i1.b_2) {
        kind = 2
        delegate = store
        extra = factory
        state = defaultExtras
        holder = k1.c_2()
    }

    @Throws(IOException::class)
    constructor(socket: Socket) {
        kind = 1
        delegate = socket
        // The AtomicInteger starts at 0, and the source and sink both receive this wrapper.
        extra = AtomicInteger()
        state = d5.h_2(this)
        holder = d5.g_2(this)
    }

    constructor(typeface: Typeface, metadataList: b1.b_2) {
        kind = 0
        holder = typeface
        delegate = metadataList
        state = CodepointNode(1024)
        // When field 6 is absent, its offset is 0 and the length is 0. Otherwise the int at offset
        // + b is a relative offset to the vector, and the vector's first int is its length.
        val listOffset = metadataList.a(6)
        val listLength: Int
        if (listOffset != 0) {
            val position = listOffset + metadataList.b
            val vector = (metadataList.e as ByteBuffer).getInt(position) + position
            listLength = (metadataList.e as ByteBuffer).getInt(vector)
        } else {
            listLength = 0
        }
        // Each entry gets two chars, which is enough for one codepoint as a surrogate pair.
        extra = CharArray(listLength * 2)
        // The count is read from the same field 6 as listLength, so the loop covers exactly the
        // slots allocated above.
        val countOffset = metadataList.a(6)
        val count: Int
        if (countOffset != 0) {
            val position = countOffset + metadataList.b
            val vector = (metadataList.e as ByteBuffer).getInt(position) + position
            count = (metadataList.e as ByteBuffer).getInt(vector)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val entry = MetadataEntry(this, index)
            val idTable = entry.table()
            val idOffset = idTable.a(4)
            // Entry 3 writes at char offset 6. A missing id field writes codepoint 0, and a
            // one-char codepoint leaves the second slot at zero.
            Character.toChars(
                if (idOffset != 0) (idTable.e as ByteBuffer).getInt(idOffset + idTable.b) else 0,
                extra as CharArray,
                index * 2
            )
            val lengthTable = entry.table()
            val lengthOffset = lengthTable.a(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val position = lengthOffset + lengthTable.b
                val vector = (lengthTable.e as ByteBuffer).getInt(position) + position
                codepointsLength = (lengthTable.e as ByteBuffer).getInt(vector)
            } else {
                codepointsLength = 0
            }
            // A missing or empty field 16 vector aborts construction of the whole index.
            if (codepointsLength <= 0) {
                throw IllegalArgumentException("invalid metadata codepoint length")
            }
            val root = state as CodepointNode
            val endTable = entry.table()
            val endOffset = endTable.a(16)
            val endLength: Int
            if (endOffset != 0) {
                val position = endOffset + endTable.b
                val vector = (endTable.e as ByteBuffer).getInt(position) + position
                endLength = (endTable.e as ByteBuffer).getInt(vector)
            } else {
                endLength = 0
            }
            // endLength comes from the same field 16 as codepointsLength, so it is at least 1 and
            // the insert range 0..endLength-1 is never empty.
            root.insert(entry, 0, endLength - 1)
        }
    }

    constructor(context: Context, callback: ActionMode.Callback) {
        kind = 3
        extra = context
        delegate = callback
        state = ArrayList<l.e_2?>()
        // This map caches menu wrappers for onCreateActionMode.
        holder = j1_2<Menu, Menu>(0)
    }

    constructor(store: w0.a0_2, list: List<*>) {
        kind = 4
        holder = store
        delegate = Mutex()
        extra = CompletableDeferred<Unit>()
        // toMutableList copies the list, so later changes to the caller's list do not affect
        // loadData.
        state = list.toMutableList()
    }
}
