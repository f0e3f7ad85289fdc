/*
 * Exports Service over Dubbo's in-JVM protocol, calls it through a JDK proxy carrying a trace-tag
 * attachment, and asserts the service saw that tag as its server PurePath and none is left
 * afterwards.
 */
package com.dynatrace.adk.dubbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.rpc.Protocol;
import com.alibaba.dubbo.rpc.ProxyFactory;
import com.alibaba.dubbo.rpc.RpcContext;
import com.dynatrace.adk.Tagging;

public class DynatraceProviderFilterTest {

	/** Returns the tag of the server PurePath it runs in. */
	public static class Service implements Callable<String> {
		public String call() {
			return Tagging.SERVER_PURE_PATH.get();
		}
	}

	@Test
	public void taggedCallRunsInServerPurePath() throws Exception {
		Protocol protocol = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension("injvm");
		ProxyFactory proxyFactory = ExtensionLoader.getExtensionLoader(ProxyFactory.class).getExtension("jdk");
		URL url = URL.valueOf("injvm://127.0.0.1/" + Callable.class.getName());
		protocol.export(proxyFactory.getInvoker(new Service(), Callable.class, url));
		Callable<String> proxy = proxyFactory.getProxy(protocol.refer(Callable.class, url));

		// The provider side must expose this value as the server PurePath tag for the call below
		// to return it.
		RpcContext.getContext().setAttachment("dtdTraceTagInfo", "tag-1");
		assertEquals("tag-1", proxy.call());
		// The in-JVM call runs on this thread, so a tag left after the call would still show here.
		assertNull(Tagging.SERVER_PURE_PATH.get());
	}
}
