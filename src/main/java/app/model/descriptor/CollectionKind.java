package app.model.descriptor;

public final class CollectionKind extends AbstractKind {

    /**
     * All four constants use argument 23, so only reference identity separates them.
     */
    public static final CollectionKind LIST_KIND = new CollectionKind(23);

    public static final CollectionKind MAP_KIND = new CollectionKind(23);

    public static final CollectionKind SET_KIND = new CollectionKind(23);

    public static final CollectionKind RECORD_KIND = new CollectionKind(23);

    public CollectionKind(int kind) {
        super(kind);
    }
}
