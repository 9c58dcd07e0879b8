package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the Bukkit API's mark on a listener method that handles the event it takes. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /**
     * Lacks Bukkit's ignoreCancelled element, so handlers here always see cancelled events.
     */
    EventPriority priority() default EventPriority.NORMAL;
}
