/*
 * Names the two kinds of caller whose agreement answers are kept apart.
 */
package unnamed;

/**
 * The sdk asking for the end-user agreement; each has its own stored answer.
 */
public enum SdkType {
	SEARCH_SDK, POSTCALL_SDK
}
