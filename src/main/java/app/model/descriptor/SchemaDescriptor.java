package app.model.descriptor;

/**
 * Per-element accessors are indexed, and getElementsCount gives the element count.
 */
public interface SchemaDescriptor {
    SchemaDescriptor getElementDescriptor(int index);

    String getElementName(int index);

    int getElementsCount();

    m0.c_2 getKind();

    String getSerialName();

    boolean isElementOptional(int index);

    boolean isNullable();
}
