/*
 * Builds, once during class initialization, a set of names by applying TypeNames.nameOf to six
 * TypeRef constants, and hands that set out through the INSTANCE singleton.
 */
package app.annotations;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.m_2;
import kotlin.reflect.jvm.internal.impl.load.java.r_2;

import naming.TypeNames;
import naming.TypeRef;

/**
    Holds the set of names built from a fixed list of annotation types.
*/
public final class NullableAnnotations {

	public static final NullableAnnotations INSTANCE = new NullableAnnotations();
	private static final Set annotationNames;

	
	/**
	 * Returns the same set object on every call, not a copy.
	 */
	public final Set getAnnotationNames() {
		return annotationNames;
	}
	
	
    private NullableAnnotations() {
    }
	
	static {
		Iterable iterable = (Iterable) m_2.k(new TypeRef[]{r_2.a, r_2.i, r_2.j, r_2.d, r_2.e, r_2.g});
		// Keeps names in iteration order and stores a repeated name only once.
		LinkedHashSet nameSet = new LinkedHashSet();
		
		for(Object item : iterable){
			
			TypeRef typeRef = (TypeRef)item;
			nameSet.add(TypeNames.nameOf(typeRef));
		}
		annotationNames = nameSet;
	}
	
}
