// Stand-in for the event bus's subscriber mark: EventBus delivers an event to each method so
// marked whose one parameter accepts the event's type. The methods may be private.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
}
