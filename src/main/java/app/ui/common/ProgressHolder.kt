package app.ui.common

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.image.loader.ImageLoaderOptions
import core.ViewMode
import flow.ValueFlow
import flow.ValueFlowImpl
import handlers.Handler
import providers.StateProvider
import subscribers.Subscriber
import utils.ListUtils
import utils.MapUtils

class ProgressHolder {
    // Each constructor fills these slots with a different kind of object.
    val state: Any
    val contentLayout: Any
    val progressBar: Any
    val percentText: Any
    val statusText: Any

    constructor(initialState: Map<*, *>) {
        state = MapUtils.toMutableMap(initialState)
        contentLayout = LinkedHashMap<Any, Any>()
        progressBar = LinkedHashMap<Any, Any>()
        percentText = LinkedHashMap<Any, Any>()
        statusText = StateProvider(this, 1)
    }

    constructor(
        class2ContextualFactory: Map<*, *>,
        polyBase2Serializers: Map<*, *>,
        polyBase2DefaultSerializerProvider: Map<*, *>,
        polyBase2NamedSerializers: Map<*, *>,
        polyBase2DefaultDeserializerProvider: Map<*, *>,
        flag: Boolean
    ) {
        state = class2ContextualFactory
        contentLayout = polyBase2Serializers
        progressBar = polyBase2DefaultSerializerProvider
        percentText = polyBase2NamedSerializers
        statusText = polyBase2DefaultDeserializerProvider
    }

    constructor(options: ImageLoaderOptions) {
        state = ListUtils.toMutableList(options.uriResolvers)
        contentLayout = ListUtils.toMutableList(options.imageLoaders)
        progressBar = ListUtils.toMutableList(options.imageProcessors)
        percentText = ListUtils.toMutableList(options.imageDecoders)
        statusText = ListUtils.toMutableList(options.imageTransformers)
    }

    constructor(rootLayout: FrameLayout, contentLayout: FrameLayout, progressBar: ProgressBar, percentText: TextView, statusText: TextView) {
        state = rootLayout
        this.contentLayout = contentLayout
        this.progressBar = progressBar
        this.percentText = percentText
        this.statusText = statusText
    }

    /**
     * The cast succeeds only when this slot holds an ArrayList. Of the shown constructors, only
     * the ImageLoaderOptions one puts a list here; otherwise it throws ClassCastException.
     */
    fun addHandler(handler: Handler, type: Class<*>) {
        (percentText as ArrayList<Any>).add(ViewMode(handler, type))
    }

    fun addSubscriber(subscriber: Subscriber, type: Class<*>) {
        (contentLayout as ArrayList<Any>).add(ViewMode(subscriber, type))
    }

    /**
     * Meaningful only for the Map constructor, whose slots are maps. The value is stored first, so
     * code that reads state while a flow updates sees the new value. A key with no registered flow
     * is still stored, and null is stored as is.
     */
    fun value(key: String, value: Any?) {
        (state as LinkedHashMap<String, Any?>)[key] = value
        val flow = (progressBar as LinkedHashMap<String, ValueFlow>)[key]
        if (flow != null) {
            (flow as ValueFlowImpl).setValue(value)
        }
        val otherFlow = (percentText as LinkedHashMap<String, ValueFlow>)[key]
        if (otherFlow != null) {
            (otherFlow as ValueFlowImpl).setValue(value)
        }
    }

    /**
     * Works only with the view constructor. The value is not clamped, so 42 shows "42%" and 150
     * shows "150%".
     */
    fun setProgress2(progress: Int) {
        (progressBar as ProgressBar).setProgress(progress)
        (percentText as TextView).text = "$progress%"
    }
}
