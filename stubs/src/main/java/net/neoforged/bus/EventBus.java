// Stand-in for NeoForge's EventBus (host not available here): a list of listeners, each run for the events of its type.
package net.neoforged.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private static final String CAST = "cannot be cast to class ";
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private static final class Listener {
        Class<?> type; // null until known
        final Consumer<Object> consumer;

        @SuppressWarnings("unchecked")
        Listener(Class<?> type, Consumer<?> consumer) {
            this.type = type;
            this.consumer = (Consumer<Object>) consumer;
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, listener));
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) {
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (l.type == null) {
                dispatchUntyped(l, event);
            } else if (l.type.isInstance(event)) {
                l.consumer.accept(event);
            }
        }
        return event;
    }

    // A lambda or method ref (this::onX) does not reveal its parameter type to reflection. The
    // compiled lambda casts its argument to that type before calling the body, so an event of
    // another type fails with a ClassCastException thrown by that cast: its top stack frame is this
    // method (the lambda's own frame is hidden) and its message names the expected type, which is
    // then kept. Events the listener accepts simply run it.
    private void dispatchUntyped(Listener l, Event event) {
        try {
            l.consumer.accept(event);
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            String msg = e.getMessage();
            int at = msg == null ? -1 : msg.indexOf(CAST);
            if (st.length == 0 || !st[0].getClassName().equals(EventBus.class.getName())
                    || !st[0].getMethodName().equals("dispatchUntyped") || at < 0) {
                throw e;
            }
            String name = msg.substring(at + CAST.length()).split(" ")[0];
            try {
                l.type = Class.forName(name, false, l.consumer.getClass().getClassLoader());
            } catch (ClassNotFoundException notFound) {
                throw e;
            }
        }
    }
}
