/*
 * Forwards events to the New Relic agent: `fire` names the current transaction when both category
 * and name are non-empty, then sends each metrics entry as a custom parameter. The bean is created
 * only when the `event.listener.new-relic.enabled` property is "true".
 */
package com.xxl.event.listener.newrelic;

import com.newrelic.api.agent.NewRelic;
import com.xxl.event.EventListener;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@ConditionalOnProperty(prefix = "event.listener.new-relic", name = "enabled", havingValue = "true")
@Service
public class NewRelicMethodEventListener implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(NewRelicMethodEventListener.class);

    @Override
    public void fire(String transactionCategory, String transactionName, Map<String, String> metrics) {

        // Both parts must be present, so category "Web" with an empty name skips
        // `setTransactionInfo` entirely.
        if (transactionCategory != null && transactionName != null && !transactionCategory.isEmpty() && !transactionName.isEmpty()) {
            setTransactionInfo(transactionCategory, transactionName);
        }
        // `metrics` must be non-null, since `size()` is called on it directly.
        if (metrics.size() > 0) {
            addCustomParameter(metrics);
        }

    }

    public void setTransactionInfo(String category, String name) {
        log.trace("calling NewRelic.setTransaction(" + category + ", " + name + ")");
        NewRelic.setTransactionName(category, name);
    }

    public void addCustomParameter(Map<String, String> metrics) {
        // Each entry becomes its own agent call with key and value unchanged.
        for (Map.Entry<String, String> metric : metrics.entrySet()) {
            log.trace("calling NewRelic.addCustomParameter(" + metric.getKey() + ", " + metric.getValue() + ")");
            NewRelic.addCustomParameter(metric.getKey(), metric.getValue());
        }
    }

    @PostConstruct
    public void setup() {
        log.debug("NEW RELIC!!!!!");
    }
}
