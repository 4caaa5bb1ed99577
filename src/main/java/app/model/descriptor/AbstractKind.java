package app.model.descriptor;

/**
 * Passes the kind value to m0.c_2 without change.
 */
public abstract class AbstractKind extends m0.c_2 {
    public AbstractKind(int kind) {
        super(kind);
    }
}
