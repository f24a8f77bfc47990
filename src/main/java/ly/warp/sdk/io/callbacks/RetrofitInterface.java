/*
 * Declares an empty public interface that has no methods or constants.
 */
package ly.warp.sdk.io.callbacks;

public interface RetrofitInterface {
	
}
