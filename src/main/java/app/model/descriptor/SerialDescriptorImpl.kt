package app.model.descriptor

import app.model.internal.DispatchersHolder
import app.model.internal.ElementNamesProvider
import app.util.ResultUtils

class SerialDescriptorImpl(
    override val serialName: String,
    override val kind: ResultUtils,
    override val elementsCount: Int,
    typeParameters: List<SchemaDescriptor>,
    builder: SerialDescriptorBuilder
) : SchemaDescriptor, ElementNamesProvider {
    override val isNullable: Boolean get() = false

    val elementNameSet: HashSet<String> = builder.elementNames.toHashSet()

    /**
     * Builder lists are copied into arrays here, so later additions to the builder are not seen.
     */
    private val elementNames: Array<String> = builder.elementNames.toTypedArray()
    val elementDescriptors: Array<SchemaDescriptor> = DispatchersHolder.asArray(builder.elementDescriptors)
    val elementAnnotations: Array<List<Annotation>> = builder.elementAnnotations.toTypedArray()
    val elementOptional: BooleanArray = builder.elementOptional.toBooleanArray()

    /**
     * Name-to-index lookup; each name maps to one index only because the builder rejects
     * duplicates.
     */
    val elementIndices: Map<String, Int> =
        elementNames.withIndex().map { it.value to it.index }.toMap()

    val typeParameterDescriptors: Array<SchemaDescriptor> = DispatchersHolder.asArray(typeParameters)

    /**
     * Computed on first hashCode call and then reused; the descriptor has no setters that would
     * change it.
     */
    private val hashCodeLazy: Lazy<Int> = lazy { hashCodeImpl() }

    override fun getElementNames(): Set<String> = elementNameSet

    private fun hashCodeImpl(): Int {
        return (serialName.hashCode() * 31) + typeParameterDescriptors.contentHashCode() * 31
                .let { hash ->
                    (0 until elementsCount).fold(hash) { acc, idx ->
                        acc * 31 + elementDescriptors[idx].serialName.hashCode() * 31 + elementDescriptors[idx].kind.hashCode()
                    }
                }
    }

    /**
     * Equality checks serial name, type parameters, count and each element's descriptor serial
     * name and kind; element names, annotations and optional flags are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SerialDescriptorImpl) return false
        return serialName == other.serialName &&
                typeParameterDescriptors.contentEquals(other.typeParameterDescriptors) &&
                elementsCount == other.elementsCount &&
                (0 until elementsCount).all {
                    elementDescriptors[it].serialName == other.getElementDescriptor(it).serialName &&
                            elementDescriptors[it].kind == other.getElementDescriptor(it).kind
                }
    }

    override fun getElementName(index: Int): String = elementNames[index]
    override fun getElementDescriptor(index: Int): SchemaDescriptor = elementDescriptors[index]
    override fun isElementOptional(index: Int): Boolean = elementOptional[index]
    override fun hashCode(): Int = hashCodeLazy.value
    override fun toString(): String = DispatchersHolder.descriptorToString(this)
}
