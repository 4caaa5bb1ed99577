package app.model.descriptor;

/**
 * Wraps a descriptor and forwards every query to it except getSerialName, which returns a fixed
 * name.
 */
public final class StateFlowDescriptor implements SchemaDescriptor {

    public final SchemaDescriptor delegate;

    public StateFlowDescriptor(SchemaDescriptor delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getElementsCount() {
        return this.delegate.getElementsCount();
    }

    @Override
    public String getSerialName() {
        return "kotlinx.coroutines.flow.MutableStateFlow";
    }

    @Override
    public boolean isNullable() {
        return this.delegate.isNullable();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        StateFlowDescriptor stateFlowDescriptor = other instanceof StateFlowDescriptor ? (StateFlowDescriptor) other : null;
        // Equality depends only on the delegates, so wrappers over equal delegates are equal.
        return stateFlowDescriptor != null && this.delegate.equals(stateFlowDescriptor.delegate);
    }

    @Override
    public String getElementName(int index) {
        return this.delegate.getElementName(index);
    }

    @Override
    public SchemaDescriptor getElementDescriptor(int index) {
        return this.delegate.getElementDescriptor(index);
    }

    @Override
    public boolean isElementOptional(int index) {
        return this.delegate.isElementOptional(index);
    }

    @Override
    public m0.c_2 getKind() {
        return this.delegate.getKind();
    }

    @Override
    public int hashCode() {
        // Subtracting a constant keeps equal wrappers hashing alike, while never matching the
        // delegate's own hash.
        return this.delegate.hashCode() - 725679229;
    }

    @Override
    public final String toString() {
        return y4.j0_2.g(this);
    }
}
