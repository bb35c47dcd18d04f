/*
 * Static guard helpers. Each boolean check throws with the given message when its flag is false,
 * and the null checks throw NullPointerException or else return the object unchanged.
 */
package app.inject;

/**
 * Basic preconditions.
 */
public abstract class Preconditions {
   public static void checkState(boolean state, String what){
      if(!state){
         throw new IllegalArgumentException(what);
      }
   }
   public static Object checkNotNull(Object obj){
      // Calling getClass() on a null reference throws a NullPointerException with no message; for
      // non-null input the result is discarded.
      obj.getClass();
      return obj;
   }
   public static Object checkNotNullWithMessage(Object obj, String msg){
      if(obj == null)
      throw new NullPointerException(msg);
      return obj;
   }
   public static void checkArgument(boolean arg, String msg){
      if(!arg)
      throw new IllegalStateException(msg);
   }
}
