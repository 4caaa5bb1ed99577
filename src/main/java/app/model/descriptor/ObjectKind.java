package app.model.descriptor;

public final class ObjectKind extends m0.c_2 {

    /**
     * Both constants use argument 23, so only reference identity separates them.
     */
    public static final ObjectKind SEALED_KIND = new ObjectKind(23);

    public static final ObjectKind ENUM_KIND = new ObjectKind(23);

    public ObjectKind(int kind) {
        super(kind);
    }
}
