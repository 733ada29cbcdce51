/*
 * Wraps Java reflection for three jobs: building objects through public constructors chosen by the
 * runtime classes of their arguments, reading fields by name, and calling methods on one wrapped
 * instance by a fragment of their name. The static helpers work on any class or object. An
 * instance holds a target object and its runtime class, and every executeMethod variant runs the
 * same chain: checkMethodName, a find step that scans public methods for a name containing the
 * fragment with matching parameter types, checkReflectionMethodName, then a getOpByReflection step
 * that looks the method up again by its full name and invokes it through apply. Invoked results
 * come back as their toString() text. Construction and field failures are logged through
 * VdgbLogger and yield null, while method execution reports a missing method as
 * MethodNotFoundException and invocation failures as RuntimeException.
 */
package ru.tordarix.vdgb_baseobjects;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class Reflection {
    /**
     * Tag passed to every VdgbLogger call in this class.
     */
    private static final String TAG = "Reflection";

    /**
     * Target object for the instance methods; set once in the constructor and never reassigned.
     */
    private final Object mObj;
    /**
     * Runtime class of mObj, cached so each execute call scans and looks up methods on the
     * concrete class rather than on a declared type.
     */
    private final Class<?> mObjClass;

    /**
     * Invokes the same method with the same arguments on each element in iteration order and
     * discards return values. Any reflection failure (access, argument mismatch, or an exception
     * thrown by the method itself) is wrapped in RuntimeException and stops the loop, so earlier
     * elements keep whatever the call already did to them.
     */
    public static <T, S extends Iterable<? extends T>> void apply(@NonNull S list, @NonNull Method method, Object... args) {
        try {
            for (final T item: list) {
                method.invoke(item, args);
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates objClass through the public constructor whose parameter types exactly equal the
     * runtime classes of args. Passing 5 gives Integer.class, so a constructor declared with int
     * is not found, and a subclass argument does not match a supertype parameter; both cases log
     * and return null. A null args array throws NullPointerException, and a null element fails at
     * getClass() outside the try.
     */
    @SafeVarargs
    public static <TArg, T> T newInstance(@NonNull Class<T> objClass, TArg... args) {
        T res = null;

        if (args != null) {
            Class[] classes = new Class[args.length];
            for (int i = 0; i< args.length; i++)
            {
                classes[i] = args[i].getClass();
            }

            try {
                Constructor<T> constr = objClass.getConstructor(classes);
                res = constr.newInstance(args);
            } catch (NoSuchMethodException | SecurityException se) {
                // Lookup and construction failures are only logged; the caller sees null and must
                // check for it.
                VdgbLogger.e(TAG, "error: " + se.toString(), se);
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException re) {
                VdgbLogger.e(TAG, "error: " + re.toString(), re);
            }
        } else {
            throw new NullPointerException("Error in newInstance: args is undefined");
        }
        return res;
    }

    /**
     * Single-argument form: the constructor must take exactly the runtime class of id.
     * id.getClass() runs outside the try, so a null id throws NullPointerException instead of
     * returning null.
     */
    public static <T, TRes extends BaseIdObject<T>> TRes newInstance(@NonNull Class<TRes> objClass, T id) {
        TRes res = null;
        Class[] classes = {id.getClass()};
        try {
            Constructor<TRes> constr = objClass.getConstructor(classes);
            res = constr.newInstance(id);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        }
        return res;
    }

    /**
     * Looks up a constructor whose parameters are the runtime class of id followed by the runtime
     * classes of args, in that order. Example: id "k" with args 2L and true looks up (String,
     * Long, Boolean) and calls it with {"k", 2L, true}. A null id or null element throws
     * NullPointerException before the try.
     */
    @SafeVarargs
    public static <T, TArg, TRes extends BaseIdObject<T>> TRes newInstance(@NonNull Class<TRes> objClass, T id, TArg... args) {
        TRes res = null;
        Class[] classes = new Class[args.length +1];
        classes[0] = id.getClass();
        // Index is offset by one because slot 0 already holds the type of id; args[i-1] fills
        // position i.
        for (int i = 1; i<= args.length; i++)
        {
            classes[i] = args[i-1].getClass();
        }

        try {
            Constructor<TRes> constr = objClass.getConstructor(classes);
            // id first, then the remaining arguments spread into the constructor call
            Object[] allArgs = new Object[args.length + 1];
            allArgs[0] = id;
            System.arraycopy(args, 0, allArgs, 1, args.length);
            res = constr.newInstance(allArgs);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        }
        return res;
    }

    /**
     * Same pattern as the generic id form, but the first parameter type is fixed to primitive int,
     * so the class needs a constructor like (int, ...) and not (Integer, ...). The int id is boxed
     * into allArgs[0] and Constructor.newInstance unboxes it for the primitive parameter.
     */
    @SafeVarargs
    public static <TArg, TRes extends BaseIntIdObject> TRes newInstanceWithId(@NonNull Class<TRes> objClass, int id, TArg... args) {
        TRes res = null;
        Class[] classes = new Class[args.length +1];
        classes[0] = int.class;
        for (int i = 1; i<= args.length; i++)
        {
            classes[i] = args[i-1].getClass();
        }

        try {
            Constructor<TRes> constr = objClass.getConstructor(classes);
            Object[] allArgs = new Object[args.length + 1];
            allArgs[0] = id;
            System.arraycopy(args, 0, allArgs, 1, args.length);
            res = constr.newInstance(allArgs);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        }
        return res;
    }

    /**
     * Variant for a primitive long first parameter; the boxed Long in allArgs[0] is unboxed by the
     * constructor call, and a (Long, ...) constructor is not matched.
     */
    @SafeVarargs
    public static <TArg, TRes extends BaseLongIdObject> TRes newInstanceWithId(@NonNull Class<TRes> objClass, long id, TArg... args) {
        TRes res = null;
        Class[] classes = new Class[args.length +1];
        classes[0] = long.class;
        for (int i = 1; i<= args.length; i++)
        {
            classes[i] = args[i-1].getClass();
        }

        try {
            Constructor<TRes> constr = objClass.getConstructor(classes);
            Object[] allArgs = new Object[args.length + 1];
            allArgs[0] = id;
            System.arraycopy(args, 0, allArgs, 1, args.length);
            res = constr.newInstance(allArgs);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        }
        return res;
    }

    /**
     * Variant for a primitive float first parameter; a constructor declared with Float or double
     * first is not matched.
     */
    @SafeVarargs
    public static <TArg, TRes extends BaseFloatIdObject> TRes newInstanceWithId(@NonNull Class<TRes> objClass, float id, TArg... args) {
        TRes res = null;
        Class[] classes = new Class[args.length +1];
        classes[0] = float.class;
        for (int i = 1; i<= args.length; i++)
        {
            classes[i] = args[i-1].getClass();
        }

        try {
            Constructor<TRes> constr = objClass.getConstructor(classes);
            Object[] allArgs = new Object[args.length + 1];
            allArgs[0] = id;
            System.arraycopy(args, 0, allArgs, 1, args.length);
            res = constr.newInstance(allArgs);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        }
        return res;
    }

    /**
     * Variant for a primitive double first parameter; the boxed Double is unboxed when the
     * constructor is called.
     */
    @SafeVarargs
    public static <TArg, TRes extends BaseDoubleIdObject> TRes newInstanceWithId(@NonNull Class<TRes> objClass, double id, TArg... args) {
        TRes res = null;
        Class[] classes = new Class[args.length +1];
        classes[0] = double.class;
        for (int i = 1; i<= args.length; i++)
        {
            classes[i] = args[i-1].getClass();
        }

        try {
            Constructor<TRes> constr = objClass.getConstructor(classes);
            Object[] allArgs = new Object[args.length + 1];
            allArgs[0] = id;
            System.arraycopy(args, 0, allArgs, 1, args.length);
            res = constr.newInstance(allArgs);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        }
        return res;
    }

    /**
     * The first parameter type is fixed to String.class instead of taken from the id, so a null id
     * is accepted here and passed to the constructor as null, unlike the generic id form.
     */
    @SafeVarargs
    public static <TArg, TRes extends BaseStrIdObject> TRes newInstanceWithId(@NonNull Class<TRes> objClass, String id, TArg... args) {
        TRes res = null;
        Class[] classes = new Class[args.length +1];
        classes[0] = String.class;
        for (int i = 1; i<= args.length; i++)
        {
            classes[i] = args[i-1].getClass();
        }

        try {
            Constructor<TRes> constr = objClass.getConstructor(classes);
            Object[] allArgs = new Object[args.length + 1];
            allArgs[0] = id;
            System.arraycopy(args, 0, allArgs, 1, args.length);
            res = constr.newInstance(allArgs);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
        }
        return res;
    }

    /**
     * Returns the Field object without reading it. With declaredField true only fields declared on
     * the object's own runtime class are searched, of any access and without superclasses; with
     * false only public fields are searched, inherited ones included. A missing field is logged
     * and gives null.
     */
    public static Field getField(@NonNull Object obj, String fieldName, boolean declaredField) {
        Field res = null;
        if (declaredField) {
            try {
                res = obj.getClass().getDeclaredField(fieldName);
            } catch (NoSuchFieldException | IllegalArgumentException e) {
                VdgbLogger.e(TAG, "error: " + e.toString(), e);
            }
        } else {
            try {
                res = obj.getClass().getField(fieldName);
            } catch (NoSuchFieldException | IllegalArgumentException e) {
                VdgbLogger.e(TAG, "error: " + e.toString(), e);
            }
        }
        return res;
    }

    /**
     * Reads the field's value from obj under the same lookup rules as getField. accessible goes
     * straight to setAccessible, so false keeps normal access checks and reading a private field
     * then fails with IllegalAccessException, logged, giving null. Primitive values come back
     * boxed, and a null result means either a failure or a field holding null.
     */
    public static Object getVariable(@NonNull Object obj, String fieldName, boolean declaredField, boolean accessible) {
        Object res = null;
        if (declaredField) {
            try {
                Field field = obj.getClass().getDeclaredField(fieldName);
                field.setAccessible(accessible);
                res = field.get(obj);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                VdgbLogger.e(TAG, "error: " + e.toString(), e);
            }
        } else {
            try {
                Field field = obj.getClass().getField(fieldName);
                field.setAccessible(accessible);
                res = field.get(obj);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                VdgbLogger.e(TAG, "error: " + e.toString(), e);
            }
        }
        return res;
    }

    /**
     * Typed read: returns the value only when it is non-null and its runtime class is assignable
     * to tvariableClass, otherwise null. Primitive fields are read boxed, so an int field needs
     * Integer.class; with int.class the check isAssignableFrom(Integer.class) is false and the
     * result is null.
     */
    public static <TVariable> TVariable getVariable(@NonNull Object obj, String fieldName, boolean declaredField, boolean accessible, Class<TVariable> tvariableClass) {
        TVariable res = null;
        if (declaredField) {
            try {
                Field field = obj.getClass().getDeclaredField(fieldName);
                field.setAccessible(accessible);
                Object tempObj = field.get(obj);
                if (tempObj != null) {
                    if (tvariableClass.isAssignableFrom(tempObj.getClass())) {
                        // The field is read a second time for the cast; the first read served only
                        // the null and type checks.
                        res = (TVariable) field.get(obj);
                    }
                }
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                VdgbLogger.e(TAG, "error: " + e.toString(), e);
            }
        } else {
            try {
                Field field = obj.getClass().getField(fieldName);
                field.setAccessible(accessible);
                Object tempObj = field.get(obj);
                if (tempObj != null) {
                    if (tvariableClass.isAssignableFrom(tempObj.getClass())) {
                        res = (TVariable) field.get(obj);
                    }
                }
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                VdgbLogger.e(TAG, "error: " + e.toString(), e);
            }
        }
        return res;
    }

    /**
     * A null obj throws NullPointerException at getClass(), so every instance holds a non-null
     * target.
     */
    public Reflection(Object obj) {
        mObj = obj;
        mObjClass = mObj.getClass();
    }

    /**
     * Invokes method on the wrapped object and returns the result's toString(), or null when the
     * method returns null or is void. Any invocation failure, including an exception thrown by the
     * target method and wrapped as InvocationTargetException, is logged and rethrown as an
     * unchecked RuntimeException.
     */
    public final String apply(@NonNull Method method, Object... args) {
        String res = null;
        try {
            final Object methodRes = method.invoke(mObj, args);
            res = (methodRes != null) ? methodRes.toString() : null;
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG, "apply Error: " + e.toString(), e);
            throw new RuntimeException(e);
        }
        return res;
    }

    /**
     * Finds a public method whose name contains methodName and whose parameters are all byte, as
     * many as args, then looks it up again by its full name with byte parameters and invokes it.
     * During the search only the count of args matters; their values are used only at invocation.
     */
    public final String executeMethodByte(@NonNull String methodName, byte... args) throws MethodNotFoundException
    {
        checkMethodName(methodName);
        final String reflectionName = findMethodByte(mObjClass, methodName, args);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflectionByte(mObjClass, reflectionName, false, args);
    }

    /**
     * Same flow as executeMethodByte with every parameter required to be char.
     */
    public final String executeMethodChar(@NonNull String methodName, char... args) throws MethodNotFoundException
    {
        checkMethodName(methodName);
        final String reflectionName = findMethodChar(mObjClass, methodName, args);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflectionChar(mObjClass, reflectionName, false, args);
    }

    /**
     * Same flow as executeMethodByte with every parameter required to be short.
     */
    public final String executeMethodShort(@NonNull String methodName, short... args) throws MethodNotFoundException
    {
        checkMethodName(methodName);
        final String reflectionName = findMethodShort(mObjClass, methodName, args);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflectionShort(mObjClass, reflectionName, false, args);
    }

    /**
     * Example: executeMethodInt("Size", 3, 4) can pick setSize(int, int), and the boxed 3 and 4
     * are unboxed by Method.invoke.
     */
    public final String executeMethodInt(@NonNull String methodName, int... args) throws MethodNotFoundException
    {
        checkMethodName(methodName);
        final String reflectionName = findMethodInt(mObjClass, methodName, args);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflectionInt(mObjClass, reflectionName, false, args);
    }

    /**
     * Same flow with every parameter required to be long; a method mixing long and int parameters
     * is never found.
     */
    public final String executeMethodLong(@NonNull String methodName, long... args) throws MethodNotFoundException
    {
        checkMethodName(methodName);
        final String reflectionName = findMethodLong(mObjClass, methodName, args);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflectionLong(mObjClass, reflectionName, false, args);
    }

    /**
     * Same flow with every parameter required to be float.
     */
    public final String executeMethodFloat(@NonNull String methodName, float... args) throws MethodNotFoundException
    {
        checkMethodName(methodName);
        final String reflectionName = findMethodFloat(mObjClass, methodName, args);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflectionFloat(mObjClass, reflectionName, false, args);
    }

    /**
     * Same flow with every parameter required to be double.
     */
    public final String executeMethodDouble(@NonNull String methodName, double... args) throws MethodNotFoundException
    {
        checkMethodName(methodName);
        final String reflectionName = findMethodDouble(mObjClass, methodName, args);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflectionDouble(mObjClass, reflectionName, false, args);
    }

    /**
     * Object-argument path: parameter types are matched against the runtime classes of args by
     * simple name, so a boxed 5 matches a parameter of type Integer but never int; primitive
     * parameters need the typed executeMethod variants. A null argument throws
     * NullPointerException during the search. With no args, the first method whose name contains
     * methodName and takes no parameters is used.
     */
    @SafeVarargs
    public final <T> String executeMethod(@NonNull String methodName, T... args) throws MethodNotFoundException {
        checkMethodName(methodName);
        final String reflectionName = findMethod(mObjClass, methodName, args);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflection(mObjClass, reflectionName, false, args);
    }

    /**
     * Fixed-arity overloads allow arguments of different types; Java overload resolution picks
     * them before the varargs form, and they follow the same search-then-invoke chain.
     */
    public final <T1, T2> String executeMethod(@NonNull String methodName, T1 arg1, T2 arg2) throws MethodNotFoundException {
        checkMethodName(methodName);
        final String reflectionName = findMethod(mObjClass, methodName, arg1, arg2);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflection(mObjClass, reflectionName, false, arg1, arg2);
    }

    public final <T1, T2, T3> String executeMethod(@NonNull String methodName, T1 arg1, T2 arg2, T3 arg3) throws MethodNotFoundException {
        checkMethodName(methodName);
        final String reflectionName = findMethod(mObjClass, methodName, arg1, arg2, arg3);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflection(mObjClass, reflectionName, false, arg1, arg2, arg3);
    }

    public final <T1, T2, T3, T4> String executeMethod(@NonNull String methodName, T1 arg1, T2 arg2, T3 arg3, T4 arg4) throws MethodNotFoundException {
        checkMethodName(methodName);
        final String reflectionName = findMethod(mObjClass, methodName, arg1, arg2, arg3, arg4);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflection(mObjClass, reflectionName, false, arg1, arg2, arg3, arg4);
    }

    public final <T1, T2, T3, T4, T5> String executeMethod(@NonNull String methodName, T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5) throws MethodNotFoundException {
        checkMethodName(methodName);
        final String reflectionName = findMethod(mObjClass, methodName, arg1, arg2, arg3, arg4, arg5);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflection(mObjClass, reflectionName, false, arg1, arg2, arg3, arg4, arg5);
    }

    public final <T1, T2, T3, T4, T5, T6> String executeMethod(@NonNull String methodName, T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5, T6 arg6) throws MethodNotFoundException {
        checkMethodName(methodName);
        final String reflectionName = findMethod(mObjClass, methodName, arg1, arg2, arg3, arg4, arg5, arg6);
        checkReflectionMethodName(reflectionName, methodName);
        return getOpByReflection(mObjClass, reflectionName, false, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * Logs every public method the runtime class reports, inherited ones included, with its
     * declaring class, then a blank line; this shows which names the substring search can hit.
     */
    public void printObjectMethodNamesForThisDevice() {
        VdgbLogger.d(TAG, "printObjectMethodNamesForThisDevice class = " + mObjClass.toString());
        Method[] methods = mObjClass.getMethods();
        for (int i = 0; i< methods.length; i++)
        {
            VdgbLogger.d(TAG, "methods[" + i + "] = " + methods[i] + "\t\t\t\t declared by " + methods[i].getDeclaringClass());
        }
        VdgbLogger.d(TAG, " ");
    }

    /**
     * Names flagged by StringExts.isNullOrSpaces are rejected with an unchecked RuntimeException
     * before any search, so this case never surfaces as MethodNotFoundException.
     */
    private void checkMethodName(String methodName)
    {
        if (StringExts.isNullOrSpaces(methodName))
        {
            throw new RuntimeException("Error: method is invalid");
        }
    }

    /**
     * A null name from a find step means no method matched; it becomes a checked
     * MethodNotFoundException naming the requested fragment, formatted with the default locale.
     */
    private void checkReflectionMethodName(String reflectionMethodName, String srcMethodName) throws MethodNotFoundException
    {
        if (reflectionMethodName == null)
        {
            throw new MethodNotFoundException(String.format(Locale.getDefault(), "Error: method '%s' is not found", srcMethodName));
        }
    }

    /**
     * Scans getMethods() and returns the full name of the first method whose name contains
     * methodNamePart (case-sensitive substring), whose parameter count equals args.length, and
     * whose parameter simple names equal those of the args' runtime classes. The order of
     * getMethods() is not specified, so when a fragment like "get" fits several methods the winner
     * is not fixed. Only a name is returned; same-name overloads are told apart again in
     * getOpByReflection.
     */
    @SafeVarargs
    private final <T> String findMethod(@NonNull Class<?> objClass, String methodNamePart, T... args) {
        String resMethodName = null;
        Method[] methods = objClass.getMethods();
        for(Method method:methods)
        {
            final String methodName = method.getName();
            if (methodName.contains(methodNamePart)) {
                final Class[] paramTypes = method.getParameterTypes();
                if (paramTypes.length == args.length) {
                    if ((paramTypes.length == 0)) {
                        resMethodName = methodName;
                        break;
                    } else {
                        boolean match = true;
                        for (int i = 0; i< paramTypes.length; i++) {
                            // Types are compared by simple name, so java.util.Date and
                            // java.sql.Date count as equal here; the exact-class lookup in
                            // getOpByReflection then decides.
                            if (!paramTypes[i].getSimpleName().equals(args[i].getClass().getSimpleName())) {
                                match = false;
                                break;
                            }
                        }
                        if (match) {
                            resMethodName = methodName;
                            break;
                        }
                    }
                }
            }
        }
        return resMethodName;
    }

    /**
     * Like findMethod, but it checks only the argument count and that every parameter's simple
     * name equals sPrimitive, e.g. "int" for int.class. A method taking (int, long) never matches
     * an int search, and boxed types such as Integer do not match either because their simple name
     * differs.
     */
    private String findMethodPrimitive(@NonNull Class<?> objClass, String methodNamePart, int argLength, String sPrimitive) {
        String resMethodName = null;
        Method[] methods = objClass.getMethods();
        for(Method method:methods)
        {
            final String methodName = method.getName();
            if (methodName.contains(methodNamePart)) {
                final Class[] paramTypes = method.getParameterTypes();
                if (paramTypes.length == argLength) {
                    // Zero expected arguments accept the first name match that takes no
                    // parameters.
                    if ((paramTypes.length == 0)) {
                        resMethodName = methodName;
                        break;
                    } else {
                        boolean match = true;
                        for (Class paramType:paramTypes) {
                            if (!paramType.getSimpleName().equals(sPrimitive))
                            {
                                match = false;
                                break;
                            }
                        }
                        if (match) {
                            resMethodName = methodName;
                            break;
                        }
                    }
                }
            }
        }
        return resMethodName;
    }

    private String findMethodByte(@NonNull Class<?> objClass, String methodNamePart, byte... args) {
        return findMethodPrimitive(objClass, methodNamePart, args.length, "byte");
    }

    private String findMethodChar(@NonNull Class<?> objClass, String methodNamePart, char... args) {
        return findMethodPrimitive(objClass, methodNamePart, args.length, "char");
    }

    private String findMethodShort(@NonNull Class<?> objClass, String methodNamePart, short... args) {
        return findMethodPrimitive(objClass, methodNamePart, args.length, "short");
    }

    private String findMethodInt(@NonNull Class<?> objClass, String methodNamePart, int... args) {
        return findMethodPrimitive(objClass, methodNamePart, args.length, "int");
    }

    private String findMethodLong(@NonNull Class<?> objClass, String methodNamePart, long... args) {
        return findMethodPrimitive(objClass, methodNamePart, args.length, "long");
    }

    private String findMethodFloat(@NonNull Class<?> objClass, String methodNamePart, float... args) {
        return findMethodPrimitive(objClass, methodNamePart, args.length, "float");
    }

    private String findMethodDouble(@NonNull Class<?> objClass, String methodNamePart, double... args) {
        return findMethodPrimitive(objClass, methodNamePart, args.length, "double");
    }

    /**
     * Looks up methodName with every parameter typed as paramType, then invokes it through apply.
     * declared true would use getDeclaredMethod, this class only and any access; all callers here
     * pass false, so only public methods, inherited ones included, are found. Lookup failures
     * become MethodNotFoundException, while RuntimeException from apply is not in the catch list
     * and passes through unchanged.
     */
    private String getOpByReflection(@NonNull Class<?> objClass, String methodName, boolean declared, @NonNull Class<?> paramType, Object[] args) throws MethodNotFoundException {
        String res = null;
        try {
            final Class<?>[] cls = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                cls[i] = paramType;
            }
            Method m = null;
            if (declared) {
                m = objClass.getDeclaredMethod(methodName, cls);
            } else {
                m = objClass.getMethod(methodName, cls);
            }
            if (m != null) {
                res = apply(m, args);
            }
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException e) {
            VdgbLogger.e(TAG, "getOpByReflection Error: " + e.toString(), e);
            throw new MethodNotFoundException(e);
        }
        return res;
    }

    /**
     * Builds the exact parameter types from the runtime classes of args, so the lookup succeeds
     * only if the name found by findMethod has an overload declaring those exact classes; a
     * simple-name coincidence across packages fails here as MethodNotFoundException.
     */
    @SafeVarargs
    private final <T> String getOpByReflection(@NonNull Class<?> objClass, String methodName, boolean declared, T... args) throws MethodNotFoundException {
        String res = null;
        try {
            final Class<?>[] cls = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                cls[i] = args[i].getClass();
            }
            Method m = null;
            if (declared) {
                m = objClass.getDeclaredMethod(methodName, cls);
            } else {
                m = objClass.getMethod(methodName, cls);
            }
            if (m != null) {
                res = apply(m, args);
            }
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException e) {
            VdgbLogger.e(TAG, "getOpByReflection Error: " + e.toString(), e);
            throw new MethodNotFoundException(e);
        }
        return res;
    }

    /**
     * Boxes each byte into an Object[] because Method.invoke takes objects; invoke unboxes them
     * back for the byte parameters named by byte.class.
     */
    private String getOpByReflectionByte(@NonNull Class<?> objClass, String methodName, boolean declared, byte... args) throws MethodNotFoundException {
        Object[] objArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            objArgs[i] = args[i];
        }
        return getOpByReflection(objClass, methodName, declared, byte.class, objArgs);
    }

    /**
     * Boxes each char as Character; the char.class parameter types make the lookup require
     * primitive char parameters.
     */
    private String getOpByReflectionChar(@NonNull Class<?> objClass, String methodName, boolean declared, char... args) throws MethodNotFoundException {
        Object[] objArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            objArgs[i] = args[i];
        }
        return getOpByReflection(objClass, methodName, declared, char.class, objArgs);
    }

    /**
     * Boxes each short as Short for invocation against short.class parameters.
     */
    private String getOpByReflectionShort(@NonNull Class<?> objClass, String methodName, boolean declared, short... args) throws MethodNotFoundException {
        Object[] objArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            objArgs[i] = args[i];
        }
        return getOpByReflection(objClass, methodName, declared, short.class, objArgs);
    }

    /**
     * Example: args {3, 4} become objArgs {Integer 3, Integer 4} with parameter types {int.class,
     * int.class}.
     */
    private String getOpByReflectionInt(@NonNull Class<?> objClass, String methodName, boolean declared, int... args) throws MethodNotFoundException {
        Object[] objArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            objArgs[i] = args[i];
        }
        return getOpByReflection(objClass, methodName, declared, int.class, objArgs);
    }

    /**
     * Boxes each long as Long for invocation against long.class parameters.
     */
    private String getOpByReflectionLong(@NonNull Class<?> objClass, String methodName, boolean declared, long... args) throws MethodNotFoundException {
        Object[] objArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            objArgs[i] = args[i];
        }
        return getOpByReflection(objClass, methodName, declared, long.class, objArgs);
    }

    /**
     * Boxes each float as Float for invocation against float.class parameters.
     */
    private String getOpByReflectionFloat(@NonNull Class<?> objClass, String methodName, boolean declared, float... args) throws MethodNotFoundException {
        Object[] objArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            objArgs[i] = args[i];
        }
        return getOpByReflection(objClass, methodName, declared, float.class, objArgs);
    }

    /**
     * Boxes each double as Double; with no args the lookup uses an empty type array and finds a
     * no-parameter method.
     */
    private String getOpByReflectionDouble(@NonNull Class<?> objClass, String methodName, boolean declared, double... args) throws MethodNotFoundException {
        Object[] objArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            objArgs[i] = args[i];
        }
        return getOpByReflection(objClass, methodName, declared, double.class, objArgs);
    }
}
