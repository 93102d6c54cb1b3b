/*
 * Adds no fields or methods; it is a concrete, instantiable ParameterizedRequest.
 */
package unnamed;

public class DefaultAdRequest extends ParameterizedRequest {
	
}
