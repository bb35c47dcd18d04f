/*
 * Marker interface adding nothing beyond NamedInvoker's name and varargs invocation.
 */
package contracts;

public interface Named extends NamedInvoker {}
