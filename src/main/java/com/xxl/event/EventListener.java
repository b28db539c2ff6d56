/*
 * Declares a callback receiving a transaction category, name, and string metrics.
 */
package com.xxl.event;

import java.util.Map;

public interface EventListener {

    void fire(String transactionCategory, String transactionName, Map<String, String> metrics);
}
