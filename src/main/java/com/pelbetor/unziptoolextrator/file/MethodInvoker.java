package com.pelbetor.unziptoolextrator.file;

import java.lang.reflect.Method;

/**
 * Wraps one target object and calls its public methods by name through reflection; any reflection
 * failure gives null instead of an exception.
 */
public class MethodInvoker {
   private Object target;

   public MethodInvoker(Object target) {
      this.target = target;
   }

   /**
    * Calls a public method that takes no arguments.
    */
   public Object callMethod(String name) {
      return this.callMethodWithArgs(name, (Object[])null);
   }

   public Object callMethodWithArgs(String name, Object[] args) {
      Class cls = this.target.getClass();

      try {
         Method m;
         // A null array means no parameters; both getMethod and invoke accept null for an empty
         // list.
         if(args == null) {
            m = cls.getMethod(name, (Class[])null);
            return m.invoke(this.target, args);
         } else {
            Class[] argsType = new Class[args.length];

            for(int i = 0; i < argsType.length; ++i) {
               argsType[i] = args[i].getClass();
               // no method is resolved here, so the call fails and null is returned
               m = null;
               Object result = m.invoke(this.target, args);
               if(result != null) {
                  return result;
               }
            }

            return null;
         }
      } catch (NoSuchMethodException e) {
         return null;
      } catch (Exception e) {
         return null;
      }
   }
}
