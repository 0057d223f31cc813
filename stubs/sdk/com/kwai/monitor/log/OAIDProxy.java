package com.kwai.monitor.log;

/**
 * Stand-in for the Kuaishou monitor SDK's OAID source (see TurboAgent).
 */
public interface OAIDProxy {
    String getOAID();
}
