package app.model.descriptor

/**
 * Collects elements in four parallel lists; index i in each list describes the same element.
 */
class SerialDescriptorBuilder(val serialName: String) {
    val elementNames = ArrayList<String>()
    val elementNameSet = HashSet<String>()
    val elementDescriptors = ArrayList<SchemaDescriptor>()
    val elementAnnotations = ArrayList<List<Annotation>>()
    val elementOptional = ArrayList<Boolean>()

    fun addElement(name: String, descriptor: SchemaDescriptor) {
        // A duplicate name throws before any list grows, so the lists always stay the same length.
        require(elementNameSet.add(name)) { "Element with name '$name' is already registered in $serialName" }
        elementNames += name
        elementDescriptors += descriptor
        elementAnnotations += emptyList<Annotation>()
        elementOptional += false
    }
}
