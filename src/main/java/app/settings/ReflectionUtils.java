/*
 * Reflection helpers that reach private members by name. invokeMethod picks the single declared
 * method with the given name and argument count and derives parameter types from it and the
 * arguments. It then resolves the method through findMethod, makes it accessible and calls it.
 * findMethod walks from the given class up through its superclasses, stopping before Object, and
 * returns the first exact declared match. Field reads look only at the runtime class's own
 * declared fields.
 */
package app.settings;

import com.velledex.utilities.exceptions.NotFoundException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class ReflectionUtils {
    public static Object invokeMethod(String methodName, Class<?> type, Object instance, Object... args) throws NotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        List<Method> methods = new LinkedList<>();
        for (Method method : type.getDeclaredMethods()) {
            // Only the type's own declared methods count here, matched by name and arity;
            // overloads with the same arity make the count differ from one.
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                methods.add(method);
            }
        }

        Asserts.assertCondition(methods.size() == 1);
        // Stays null for a call with no arguments, which findMethod treats as zero parameters.
        Class<?>[] paramTypes = null;
        if (args != null && args.length > 0) {
            paramTypes = new Class<?>[args.length];
            Class<?>[] methodParameterTypes = methods.get(0).getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                if (methodParameterTypes[i].isAssignableFrom(args[0].getClass())) {
                    // the argument object matches the declared type
                    // thus, use the declared type to find the method
                    paramTypes[i] = methodParameterTypes[i];
                } else {
                    // otherwise use the argument's own type
                    paramTypes[i] = args[i].getClass();
                }
            }
        }

        Method m = findMethod(methodName, type, paramTypes);
        // Opens private and protected methods for the call; exceptions thrown by the target come
        // back wrapped in InvocationTargetException.
        m.setAccessible(true);
        return m.invoke(instance, args);
    }

    public static Object getFieldValue(Object instance, String fieldName) throws NotFoundException {

        // Inherited fields are not searched, so a field declared only in a superclass ends in
        // NotFoundException.
        for (Field field : instance.getClass().getDeclaredFields()) {
            if (field.getName().equals(fieldName)) {
                try {
                    field.setAccessible(true);
                    return field.get(instance);
                }
                catch (IllegalAccessException e) {
                    throw new NotFoundException("inaccessible");
                }
            }
        }
        throw new NotFoundException("nosuchfield");
    }

    public static int getIntFieldOrDefault(Object instance, String fieldName, int defaultValue) {
        try {
            Object value = getFieldValue(instance, fieldName);
            // A missing or inaccessible field, a null value or any non-Integer value all give
            // defaultValue.
            if (value instanceof Integer) {
                return ((Integer) value).intValue();
            }
        } catch (NotFoundException e) {
        }
        return defaultValue;
    }


    public static Method findMethod(String methodName, Class<?> baseClazz, Class<?>... paramTypes) throws NoSuchMethodException {
        Class<?> clazz = baseClazz;
        while (!clazz.equals(Object.class)) { //resolving super classes as well
            try {
                List<Method> methods = new LinkedList<>();
                int paramSize = paramTypes == null ? 0 : paramTypes.length;
                for (Method method : clazz.getDeclaredMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterTypes().length == paramSize) {
                        methods.add(method);
                    }
                }

                for (Method method : methods) {
                    Class<?>[] finalParamTypes = null;
                    if (paramTypes != null && paramTypes.length > 0) {
                        finalParamTypes = new Class<?>[paramTypes.length];
                        Class<?>[] methodParameterTypes = method.getParameterTypes();
                        // Each slot takes the candidate's declared type when the given type is
                        // assignable to it. That way a List parameter matches an ArrayList
                        // argument type in the exact lookup below.
                        for (int i = 0; i < paramTypes.length; i++) {
                            if (methodParameterTypes[i].isAssignableFrom(paramTypes[i])) {
                                // the argument object matches the declared type
                                // thus, use the declared type to find the method
                                finalParamTypes[i] = methodParameterTypes[i];
                            } else {
                                // otherwise use the argument's own type
                                finalParamTypes[i] = paramTypes[i];
                            }
                        }
                    }
                    try {
                        // Exact lookup with the adjusted types. A miss moves on to the next
                        // candidate, and once all candidates fail the search continues in the
                        // superclass.
                        return clazz.getDeclaredMethod(methodName, finalParamTypes);
                    } catch (NoSuchMethodException e) {
                    }
                }
            } catch (SecurityException e) {
            }
            clazz = clazz.getSuperclass();
        }
        // Reached when no class below Object declares a match.
        throw new NoSuchMethodException();
    }
}
