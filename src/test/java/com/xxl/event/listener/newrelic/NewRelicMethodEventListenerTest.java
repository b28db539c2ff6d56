/*
 * Tests that a context scanned from com.xxl.event has exactly one EventListener only when
 * event.listener.new-relic.enabled is true. It also checks that firing the listener names the New
 * Relic transaction and adds each metric as a custom parameter through a statically mocked
 * NewRelic.
 */
package com.xxl.event.listener.newrelic;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mockStatic;

import com.newrelic.api.agent.NewRelic;
import com.xxl.event.EventListener;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.ComponentScan;

class NewRelicMethodEventListenerTest {

    /**
     * Scanning the whole package registers whichever listeners their conditions allow.
     */
    @ComponentScan("com.xxl.event")
    static class App {
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(App.class);
    /**
     * This is the same context as the base runner, which leaves the enabling property unset.
     */
    private final ApplicationContextRunner switchedOn = runner.withPropertyValues("event.listener.new-relic.enabled=true");

    @Test
    void beanOnlyWithProperty() {
        runner.run(context -> assertThat(context).doesNotHaveBean(EventListener.class));
        switchedOn.run(context -> assertThat(context).hasSingleBean(EventListener.class));
    }

    @Test
    void fireNamesTransactionAndAddsMetrics() {
        switchedOn.run(context -> {
            // Opening the static mock before calling fire records every NewRelic call, and closing
            // it restores the real methods.
            try (MockedStatic<NewRelic> newRelic = mockStatic(NewRelic.class)) {
                EventListener listener = context.getBean(EventListener.class);
                listener.fire("OrderService", "placeOrder", Map.of("orderId", "A-1007", "items", "3"));
                // With an empty name the metric is still added but no transaction name is set,
                // which the final check enforces.
                listener.fire("OrderService", "", Map.of("orderId", "A-1008"));
                newRelic.verify(() -> NewRelic.setTransactionName("OrderService", "placeOrder"));
                newRelic.verify(() -> NewRelic.addCustomParameter("orderId", "A-1007"));
                newRelic.verify(() -> NewRelic.addCustomParameter("items", "3"));
                newRelic.verify(() -> NewRelic.addCustomParameter("orderId", "A-1008"));
                newRelic.verifyNoMoreInteractions();
            }
        });
    }
}
