/*
 * The three outcomes a permission check reports to a result action.
 */
package com.talsara.fluiido.premissionManager;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
