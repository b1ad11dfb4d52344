/*
 * Stand-in for the Adobe AIR runtime's extension interface (com.adobe.fre), which is not served:
 * the runtime loads the extension, calls initialize() and createContext(type), and dispose() at the end.
 */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
