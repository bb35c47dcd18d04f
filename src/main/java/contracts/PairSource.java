/*
 * Container and Classifier exposing two string values, a first and a second.
 */
package contracts;

public interface PairSource extends Container, Classifier {

    String firstValue();

    String secondValue();
}
