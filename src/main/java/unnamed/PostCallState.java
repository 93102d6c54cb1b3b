package unnamed;

/**
 * State of a post-call screen; the manager holds one but none is made yet.
 */
public class PostCallState {
}
