/*
 * International character sets. Star sends the ordinal, except 64 for Legal.
 */
package printer;

public enum CountryCode {
    USA, France, Germany, UK, Denmark, Sweden, Italy, Spain, Japan, Norway, Denmark2, Spain2, LatinAmerica, Korea, Ireland, Legal
}
