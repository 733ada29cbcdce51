/*
 * Exposes a static sendNotification(title, text) method whose body is empty.
 */
package ru.tordarix.vdgb_notification;

public class Notification {
    public static void sendNotification(String title, String text) {
    }
}
