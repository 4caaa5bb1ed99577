package app.model.descriptor;

public final class PrimitiveKind extends ContainerKind {

    /**
     * All nine constants use argument 23, so only reference identity tells them apart, not the
     * value passed.
     */
    public static final PrimitiveKind STRING = new PrimitiveKind(23);

    public static final PrimitiveKind BOOLEAN = new PrimitiveKind(23);

    public static final PrimitiveKind BYTE = new PrimitiveKind(23);

    public static final PrimitiveKind CHAR = new PrimitiveKind(23);

    public static final PrimitiveKind SHORT = new PrimitiveKind(23);

    public static final PrimitiveKind INT = new PrimitiveKind(23);

    public static final PrimitiveKind LONG = new PrimitiveKind(23);

    public static final PrimitiveKind FLOAT = new PrimitiveKind(23);

    public static final PrimitiveKind DOUBLE = new PrimitiveKind(23);

    public PrimitiveKind(int kind) {
        super(kind);
    }
}
