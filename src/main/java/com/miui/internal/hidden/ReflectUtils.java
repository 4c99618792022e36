package com.miui.internal.hidden;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.stream.IntStream;

public class ReflectUtils {

    public static Object invoke(String className, Object receiver, String methodName, Object... args){
        if(className == null || className.equals("")){
            throw new IllegalArgumentException("className can not be null");
        }
        else if(methodName == null || methodName.equals("")){
            throw new IllegalArgumentException("methodNamecan not be null");
        }

        Class cls;
        Class[] paramTypes;
        try{
            cls = Class.forName(className);
            if (args != null){
                paramTypes = new Class[args.length];
                for(int i = 0; i < args.length; i++){
                    // Parameter types come from the arguments' runtime classes. A null argument
                    // ends in a null return.
                    paramTypes[i] = args[i].getClass();
                }
            }
            else{
                paramTypes = null;
            }
            // Searches only methods declared on this class, never inherited ones.
            Method method;
            try {
                method = cls.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                // None is declared with exactly those classes: the first of that name whose
                // parameters (primitive ones boxed) are those classes, supertypes or interfaces of
                // them is taken.
                method = null;
                for (Method candidate : cls.getDeclaredMethods()) {
                    Class[] types = MethodType.methodType(void.class, candidate.getParameterTypes()).wrap().parameterArray();
                    if (candidate.getName().equals(methodName) && types.length == paramTypes.length
                            && IntStream.range(0, types.length).allMatch(i -> types[i].isAssignableFrom(paramTypes[i]))) {
                        method = candidate;
                        break;
                    }
                }
                if (method == null) {
                    throw e;
                }
            }
            method.setAccessible(true);
            return method.invoke(receiver, args);
        }
        catch(Exception e){

        }
        // Any failure returns null, the same value a void method gives.
        return null;
    }

}
