/* Stand-in for the bbpos EMV audio card-reader SDK's CAPK: a certification-authority public key of the reader. */
package com.bbpos.emvswipe;

public class CAPK {
    public String rid;
    public String index;
    public String modulus;
    public String exponent;
}
