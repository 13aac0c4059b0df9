/*
 * An abstract WrapperBase subtype whose constructor forwards an identifier object to the base.
 */
package app.wrapper;

public abstract class ObjectWrapper extends WrapperBase {

    public ObjectWrapper(Object uniqueIdentifier) {
        super(uniqueIdentifier);
    }
}
