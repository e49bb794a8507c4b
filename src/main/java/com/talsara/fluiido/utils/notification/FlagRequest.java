/*
 * Three request kinds; NotificationUtils builds a notification only for MESSAGE.
 */
package com.talsara.fluiido.utils.notification;

public enum FlagRequest {
    REQUEST, MESSAGE, CALL
}
