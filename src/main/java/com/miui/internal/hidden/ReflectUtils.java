package com.miui.internal.hidden;

import java.lang.reflect.Method;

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
                    // Parameter types come from the arguments' runtime classes, so only methods
                    // declared with exactly those classes match. A null argument ends in a null
                    // return.
                    paramTypes[i] = args[i].getClass();
                }
            }
            else{
                paramTypes = null;
            }
            // Searches only methods declared on this class, never inherited ones.
            Method method = cls.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(receiver, args);
        }
        catch(Exception e){

        }
        // Any failure returns null, the same value a void method gives.
        return null;
    }

}
