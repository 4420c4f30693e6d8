/*
 * Declares an empty public class with no fields or methods.
 */
package com.sohu.kzpush.notification;

public class KzNotificationBuilder {
}
