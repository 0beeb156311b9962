/*
 * Receives three integer values in a single apply call.
 */
package chart.listener;

public interface ThreeIntCallback {
    void apply(int x, int y, int z);
}
