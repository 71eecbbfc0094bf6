package com.prisato.client;

import com.prisato.network.BlueprintDetailPayload;
import com.prisato.network.BlueprintDetailRequestPayload;
import com.prisato.network.BlueprintEntry;
import com.prisato.network.BlueprintListPayload;
import com.prisato.network.BlueprintListRequestPayload;
import com.prisato.network.BlueprintViewRequestPayload;
import com.prisato.network.DesignActionPayload;
import com.prisato.network.DesignStatePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client cache for blueprint data pushed by the server. */
public final class BlueprintClient {

    private BlueprintClient() {}

    private static List<BlueprintEntry> entries = new ArrayList<>();
    private static String folder = "";
    private static BlueprintDetailPayload detail;
    private static boolean designing;
    private static String designName = "";
    /** Set when the server confirms the design session begins; cleared by {@link #consumeOpenDesignMenu()}. */
    private static boolean openDesignMenu;

    public static List<BlueprintEntry> entries() { return entries; }
    public static String folder() { return folder; }
    public static BlueprintDetailPayload detail() { return detail; }

    /** Asks the server for a blueprint's 3D view. */
    public static void requestView(String id) {
        if (id != null) PacketDistributor.sendToServer(new BlueprintViewRequestPayload(id));
    }

    public static void onList(BlueprintListPayload payload) {
        entries = new ArrayList<>(payload.entries());
        folder = payload.folder();
        if (detail != null && find(detail.id()) == null) detail = null; // open blueprint is no longer listed
    }

    public static void onDetail(BlueprintDetailPayload payload) { detail = payload; }

    /** Asks the server for the blueprint list. */
    public static void requestList() {
        PacketDistributor.sendToServer(new BlueprintListRequestPayload());
    }

    /** Asks the server for one blueprint's detail, unless it is already loaded. */
    public static void requestDetail(String id) {
        if (detail != null && detail.id().equals(id)) return;
        detail = null;
        PacketDistributor.sendToServer(new BlueprintDetailRequestPayload(id));
    }

    public static BlueprintEntry find(String id) {
        for (BlueprintEntry e : entries) if (e.id().equals(id)) return e;
        return null;
    }

    /** Latest design-session state pushed by the server. */
    public static boolean designing() { return designing; }
    public static String designName() { return designName; }

    public static void onDesignState(DesignStatePayload p) {
        boolean wasDesigning = designing;
        if (p.active() && !wasDesigning) {
            LocalPlayer me = Minecraft.getInstance().player;
            if (me != null) {
                me.displayClientMessage(
                    Component.translatable("message.prisato.design_link").withStyle(
                        Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/prisato design"))
                            .withColor(ChatFormatting.AQUA)
                            .withUnderlined(true)), false);
            }
        }
        designing = p.active();
        designName = p.name();
        // Request the design menu to open once the server confirms the session.
        openDesignMenu = p.active();
        // Leave RTS mode when a design session starts.
        if (p.active() && RtsClient.isActive()) RtsClient.exit();
        if (!p.active()) detail = null;
    }

    /** Consumes the pending auto-open request; true at most once per request. */
    public static boolean consumeOpenDesignMenu() {
        boolean open = openDesignMenu;
        openDesignMenu = false;
        return open;
    }

    /** Clears the client-side design/blueprint state. */
    public static void reset() {
        designing = false;
        openDesignMenu = false;
        detail = null;
        entries = new ArrayList<>();
    }

    public static void send(int action, String name, String id) {
        PacketDistributor.sendToServer(new DesignActionPayload(action, name, id));
    }
}
