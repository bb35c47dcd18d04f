/*
 * Contract for anything that reports a name and accepts arbitrary invocation arguments.
 */
package contracts;

public interface NamedInvoker {

    String getName();

    Object invoke(Object... arguments);
}
