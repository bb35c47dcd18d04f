/*
 * Named zero-argument function whose get returns the supplied value.
 */
package contracts;

import functions.NoArgFunction;

public interface ValueSupplier extends Named, NoArgFunction {

    Object get();
}
