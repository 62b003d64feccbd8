/*
 * Verifies what the listener's contextDestroyed does with a HazelcastInstance bean. It calls
 * shutdown when the "jrfcore.hazelcast.immediate.shutdown.on.contex.destroyed" property is false
 * and terminate when it is true. With no instance bean, the call must throw nothing. Each case
 * builds a fresh annotation context holding the property, the optional instance and the listener.
 */
package it.bnl.fwk.jrfcore.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.LifecycleService;

import it.bnl.fwk.jrfcore.core.web.listener.JRFCoreServletContextListener;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class JRFCoreServletContextListenerTest {

	/**
	 * A lone member on loopback that joins no one.
	 */
	private static HazelcastInstance member() {
		Config config = new Config();
		config.setProperty("hazelcast.phone.home.enabled", "false");
		config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
		JoinConfig join = config.getNetworkConfig().getJoin();
		join.getMulticastConfig().setEnabled(false);
		join.getTcpIpConfig().setEnabled(false);
		return Hazelcast.newHazelcastInstance(config);
	}

	private static JRFCoreServletContextListener listener(Object immediate, HazelcastInstance instance) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// addFirst gives this map precedence over every other property source in the environment.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
				Collections.singletonMap("jrfcore.hazelcast.immediate.shutdown.on.contex.destroyed", immediate)));
		if (instance != null) {
			context.registerBean(HazelcastInstance.class, () -> instance);
		}
		context.register(JRFCoreServletContextListener.class);
		context.refresh();
		return context.getBean(JRFCoreServletContextListener.class);
	}

	@Test
	void memberIsShutDownGracefullyOrTerminatedWhenImmediate() {
		for (boolean immediate : new boolean[] { false, true }) {
			HazelcastInstance member = member();
			// A spy over the real lifecycle service records calls and still forwards them, so the
			// real member stops while the mock instance only routes to it.
			LifecycleService lifecycle = spy(member.getLifecycleService());
			HazelcastInstance instance = mock(HazelcastInstance.class);
			when(instance.getLifecycleService()).thenReturn(lifecycle);

			// The event is null, so this passes only while contextDestroyed does not read it.
			listener(immediate, instance).contextDestroyed(null);

			// Either path must leave the member stopped; the verifications then tell the two paths
			// apart, since exactly one of shutdown or terminate is called, once.
			assertFalse(member.getLifecycleService().isRunning());
			verify(lifecycle, times(immediate ? 0 : 1)).shutdown();
			verify(lifecycle, times(immediate ? 1 : 0)).terminate();
		}
	}

	@Test
	void withoutHazelcastNothingIsDestroyed() {
		// There is no assertion: the test passes when building the context without a
		// HazelcastInstance bean and destroying it throw nothing.
		listener(true, null).contextDestroyed(null);
	}

}
