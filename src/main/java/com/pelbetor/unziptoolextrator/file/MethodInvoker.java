/*
 * Calls a public method on a wrapped object by name through reflection, and returns the method's
 * result or null if lookup or invocation throws. callMethod passes no arguments, while
 * callMethodWithArgs matches parameter types to the arguments' runtime classes.
 */
package com.pelbetor.unziptoolextrator.file;

import java.lang.reflect.Method;

public class MethodInvoker {
   private Object target;

   public MethodInvoker(Object target) {
      this.target = target;
   }

   public Object callMethod(String name) {
      return this.callMethodWithArgs(name, (Object[])null);
   }

   public Object callMethodWithArgs(String name, Object[] args) {
      Class cls = this.target.getClass();

      try {
         Method m;
         if(args == null) {
            // getMethod treats a null type array as no parameters, and invoke treats null args the
            // same way.
            m = cls.getMethod(name, (Class[])null);
            return m.invoke(this.target, args);
         } else {
            Class[] argsType = new Class[args.length];

            for(int i = 0; i < argsType.length; ++i) {
               // A null argument throws NullPointerException here; the catch below turns it into a
               // null return.
               argsType[i] = args[i].getClass();
            }

            // the method is resolved from the runtime classes of the arguments
            m = cls.getMethod(name, argsType);
            return m.invoke(this.target, args);
         }
      } catch (NoSuchMethodException e) {
         return null;
      } catch (Exception e) {
         return null;
      }
   }
}
