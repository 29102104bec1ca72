/*
 * A generic single action: R is the result, E the target entity and D the input data.
 */
package com.hp.ttstarlib.common;

/**
 * An action on a connection: what to do, with which data, and what comes back.
 */
public interface IConnectionAction<R, E, D> {

    R doAction(E entity, D data);
}
