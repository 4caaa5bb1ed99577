package app.model.descriptor;

/**
 * Abstract base that forwards its constructor argument unchanged to m0.c_2.
 */
public abstract class ContainerKind extends m0.c_2 {
    public ContainerKind(int kind) {
        super(kind);
    }
}
