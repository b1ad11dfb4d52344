package com.zalvolio.firebase.fcm;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

@SuppressWarnings("unused")
public class MyExtension implements FREExtension {
    /**
     * Holds the only live context; each createContext replaces the previous one.
     */
    public static FREContext AS3_CONTEXT;

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String s) {
        // only one context is kept in the global static variable
        AS3_CONTEXT = new MyContext();
        return AS3_CONTEXT;
    }

    @Override
    public void dispose() {
        // Requires an earlier createContext; with no context this throws NullPointerException.
        AS3_CONTEXT.dispose();
        AS3_CONTEXT = null;
    }

    /**
     * Events are delivered asynchronously. A failure, including a null context after dispose, is
     * traced instead of thrown.
     */
    static public void toDispatch(String code, String msg){
        try{
            AS3_CONTEXT.dispatchStatusEventAsync(code, msg);
        } catch (Exception e){
            com.zalvolio.dependency.overrideAir.MyExtension.toTrace(Constants.ANE_NAME, "MyExtension" ,e.getMessage());
        }
    }
}
