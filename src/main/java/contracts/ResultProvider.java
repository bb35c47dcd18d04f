/*
 * Marker joining Lookup and Named; it declares no members of its own.
 */
package contracts;

public interface ResultProvider extends Lookup, Named {}
