package app.model.descriptor

import app.reflect.ClassKey

/**
 * Takes kind and all element data from original; only kClass and the serial name differ.
 */
class ContextualSerialDescriptor(
    val original: SerialDescriptorImpl,
    val kClass: ClassKey
) : SchemaDescriptor {
    override val isNullable: Boolean get() = false
    /**
     * Appends the kClass text in angle brackets, so two wrappers of one original get different
     * names.
     */
    override val serialName: String = original.serialName + "<" + (kClass as kotlin.jvm.internal.g_2).b() + ">"
    override val kind get() = original.kind
    override val elementsCount get() = original.elementsCount

    override fun getElementName(index: Int) = original.getElementName(index)
    override fun getElementDescriptor(index: Int) = original.getElementDescriptor(index)
    override fun isElementOptional(index: Int) = original.isElementOptional(index)

    override fun equals(other: Any?) =
        other is ContextualSerialDescriptor &&
                original == other.original && other.kClass == kClass
    /**
     * Equal instances share kClass and original, and therefore serialName, so this stays
     * consistent with equals.
     */
    override fun hashCode() = kClass.hashCode() * 31 + serialName.hashCode()
    override fun toString() = "ContextDescriptor(kClass: $kClass, original: $original)"
}
