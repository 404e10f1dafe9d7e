/*
 * Release contract keyed by rig ID: conditional destroy, subscriber decrement and forced destroy.
 */
package com.garmenex.bc.websocketFactory;

public interface Socket {
    void destroy(String rigID);

    void removeSubscriber(String rigID);

    void destroyForcefully(String rigID);
}
