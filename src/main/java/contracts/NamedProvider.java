/*
 * Joins NamedInvoker with FunctionBase and declares no members of its own.
 */
package contracts;

import base.FunctionBase;

public interface NamedProvider extends NamedInvoker, FunctionBase {}
