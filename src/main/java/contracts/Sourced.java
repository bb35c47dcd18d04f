/*
 * Contract for objects that expose the Classifier they come from.
 */
package contracts;

public interface Sourced {

    Classifier getSource();
}
