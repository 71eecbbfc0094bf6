/*
 * Handles payloads sent from the server to the client. Each handler hands its work to
 * ctx.enqueueWork, so the client-side state holders and screens are only touched on the main
 * client thread, never on the network thread. The end, sync and materials payloads go to
 * RtsClient. Blueprint list, detail and design-state payloads go to BlueprintClient. Blueprint
 * views go first to GhostClient and otherwise to a viewer screen.
 */
package com.prisato.client;

import com.prisato.network.BlueprintDetailPayload;
import com.prisato.network.BlueprintListPayload;
import com.prisato.network.BlueprintViewPayload;
import com.prisato.network.ColonySyncPayload;
import com.prisato.network.DesignStatePayload;
import com.prisato.network.MaterialsPayload;
import com.prisato.network.RtsEndedPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientPayloadHandler {

    public static void onEnded(RtsEndedPayload payload, IPayloadContext ctx) {
        // The payload carries nothing the client needs here, so only the end notification is
        // forwarded.
        ctx.enqueueWork(RtsClient::onServerEnded);
    }

    public static void onSync(ColonySyncPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> RtsClient.onSync(payload));
    }

    public static void onMaterials(MaterialsPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> RtsClient.onMaterials(payload));
    }

    public static void onBlueprintList(BlueprintListPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BlueprintClient.onList(payload));
    }

    public static void onBlueprintView(BlueprintViewPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The ghost preview takes the payload if it wants it; otherwise open the
            // viewer over the blueprint library.
            if (GhostClient.accept(payload)) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            // The viewer opens only when the blueprint library is the current screen, and that
            // library becomes its parent. With any other screen open, the payload is dropped
            // without effect.
            if (mc.screen instanceof BlueprintsScreen parent) {
                mc.setScreen(new BlueprintViewScreen(payload, parent));
            }
        });
    }

    public static void onBlueprintDetail(BlueprintDetailPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BlueprintClient.onDetail(payload));
    }

    public static void onDesignState(DesignStatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BlueprintClient.onDesignState(payload));
    }
}
