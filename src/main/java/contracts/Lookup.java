/*
 * Named one-argument function offering keyed get and a Scope factory.
 */
package contracts;

import functions.OneArgFunction;

public interface Lookup extends Named, OneArgFunction {

    Object get(Object key);

    Scope openScope();

    interface Scope extends NamedProvider, OneArgFunction {}
}
