package com.zalvolio.gameservices;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension 
{
	/**
	 * Entry point of the AIR native extension for Google Play Games services.
	 ***/

	public static FREContext AS3_CONTEXT;

	@Override
	public FREContext createContext(String contextType) 
	{		
		AS3_CONTEXT 		= new MyContext();
		return AS3_CONTEXT;
	}

	@Override
	public void dispose()
	{
		AS3_CONTEXT.dispose();

		AS3_CONTEXT = null;		
	}

	@Override
	public void initialize() 
	{

	}
}
