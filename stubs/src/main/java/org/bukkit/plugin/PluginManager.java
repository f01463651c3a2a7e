/* Stand-in for the Paper API: the loaded plug-ins, and events handed to their listeners by priority. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler how) { }

    public final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a non-public @EventHandler method is never
        // registered; Bukkit also scans the class's declared methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler how = m.getAnnotation(EventHandler.class);
            if (how == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, how));
        }
    }

    /** Every handler for the event's type, lowest priority first; cancelled events skip ignoreCancelled ones. */
    public void callEvent(Event event) {
        List<Handler> order = new ArrayList<>(handlers);
        order.sort(Comparator.comparing(h -> h.how().priority()));
        for (Handler h : order) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (event.isCancelled() && h.how().ignoreCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                h.plugin().getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
