/*
 * Stand-in for the hosting platform's type container: creates an instance of a class named by its
 * fully qualified name, through its public no-argument constructor.
 */
package kd.bos.dataentity;

public class TypesContainer {

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an instance of class " + className, e);
        }
    }
}
