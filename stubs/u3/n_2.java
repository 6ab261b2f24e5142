/*
 * Stand-in for an ads SDK callback type that DefaultAdCallback takes and ignores.
 */
package u3;

public class n_2 {
}
