package u3;

/**
 * Stand-in for an ads SDK callback type that DefaultAdCallback takes and ignores.
 */
public class n_2 {
}
