package com.dynatrace.adk.dubbo;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;
import com.dynatrace.adk.DynaTraceADKFactory;
import com.dynatrace.adk.Tagging;

/**
 * Provider Filter for incoming Dubbo requests.
 * 
 * This filter is responsible for initializing the ADK library.
 * It also forwards the DynaTrace tag to the Dubbo provider thread.
 */
@Activate(group = "provider", order = Integer.MIN_VALUE)
public class DynatraceProviderFilter implements Filter {
	
	static {
		// Always ensure that the ADk factory is initialized
		DynaTraceADKFactory.initialize();
	}
	
	/**
	 * Key for read/write the DynaTrace tag to an invocation.
	 */
	private static final String DYNATRACE_TAG_KEY = "dtdTraceTagInfo";

	/**
	 * Any Throwable from the tagging calls is caught, so only exceptions from the invoker reach
	 * the caller.
	 */
	public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
		
		// Read the DynaTrace tag from the invocation
		String tagString = invocation.getAttachments().get(DYNATRACE_TAG_KEY);
		// Stays null when no tag is attached, so untagged requests skip both starting and ending a
		// server PurePath.
		Tagging tagging = null;
		
		// If we got the tag from the invocation, than apply it to the new thread
		if(tagString != null) {
			try {
				tagging = DynaTraceADKFactory.createTagging();
				tagging.setTagFromString(tagString);
				
				tagging.startServerPurePath();
			}
			catch(Throwable th) {
				// TODO: log this failure!
			}
		}
		
		// Now call the invocation and return the result
		try {
			// Runs even when tagging setup failed, so tracing problems never block the actual RPC
			// call.
			return invoker.invoke(invocation);
		}
		finally {
			// After return of the method, we have to end the PurePath, so that the Dynatrace agent
			// can finish this section of the complete PurePath.
			try {
				// The tagging null check also covers a failed createTagging; if tagging was
				// created but setTagFromString or startServerPurePath threw, endServerPurePath is
				// still attempted and any error is swallowed.
				if(tagString != null && tagging != null) {
					tagging.endServerPurePath();
				}
			}
			catch (Throwable th) {
				// TODO: log this failure!
			}
		}
	}

}
