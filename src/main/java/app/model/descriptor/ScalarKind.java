package app.model.descriptor;

public final class ScalarKind extends AbstractKind {

    /**
     * Both constants use argument 23 and differ only by identity.
     */
    public static final ScalarKind STRING_VALUE = new ScalarKind(23);

    public static final ScalarKind NUMBER_VALUE = new ScalarKind(23);

    public ScalarKind(int kind) {
        super(kind);
    }
}
