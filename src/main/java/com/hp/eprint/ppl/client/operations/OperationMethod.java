/*
 * Lists the HTTP methods an operation can use, as its getMethod returns them.
 */
package com.hp.eprint.ppl.client.operations;

/**
 * The HTTP method of an operation.
 */
public enum OperationMethod {
    GET, POST, PUT, DELETE
}
