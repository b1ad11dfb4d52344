/*
 * Stand-in for the Adobe AIR runtime's FREFunction (com.adobe.fre): one function that ActionScript
 * calls with its arguments.
 */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
