/*
 * The two drawer outputs. Star writes BEL for No1 and SUB for No2.
 */
package printer;

public enum CashDrawerPin {
    No1, No2
}
