/*
 * Declares three native methods whose implementations come from native code, not Java.
 */
package com.dalnelor.maingame.utilnet;

public class DesDeclaration {
    public native char[] getK();
    public native byte[] getIv();
    public native byte[] getKeyValue();
}
