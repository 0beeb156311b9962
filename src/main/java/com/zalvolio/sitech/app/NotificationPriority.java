/*
 * Holds the string constant used to mark a high notification priority.
 */
package com.zalvolio.sitech.app;

public class NotificationPriority {
    public static final String
            PRIORITY_HIGH = "HIGH";
}
