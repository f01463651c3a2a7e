/* Stand-in for the Paper API: the server console holds every permission. */
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) Bukkit.getServer().print("[to CONSOLE] " + line);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
