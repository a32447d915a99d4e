// Stand-in of the host platform's type container: makes a new instance of a class.
package kd.bos.dataentity;

public class TypesContainer {
    public static <T> T createInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
