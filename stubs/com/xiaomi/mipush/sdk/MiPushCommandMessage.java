/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk): the real SDK
 * can't be had here. The result of a command (here only "register"), with its arguments.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * No result code or reason is kept, so a register result here always means success; MiPush's
 * command message also carries getResultCode and getReason.
 */
public class MiPushCommandMessage {

    private final String command;
    private final List<String> commandArguments;

    MiPushCommandMessage(String command, List<String> commandArguments) {
        this.command = command;
        this.commandArguments = commandArguments;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, commandArguments={" + commandArguments + "}";
    }
}
