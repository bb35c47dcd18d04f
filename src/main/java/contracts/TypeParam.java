/*
 * Classifier describing a type parameter by its name, Kotlin variance and bounds.
 */
package contracts;

import java.util.List;

import kotlin.reflect.KVariance;

public interface TypeParam extends Classifier {

    String getName();

    KVariance getVariance();

    List getBounds();
}
