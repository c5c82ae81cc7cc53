/*
 * Analytics backend contract: two setup calls and event, which records a name with string
 * parameters.
 */
package com.priratra.globallibs.base;

import java.util.Map;

public interface IAppAnalytics {
    void preInit();
    void init();
    void event(String name, Map<String, String> params);
}
