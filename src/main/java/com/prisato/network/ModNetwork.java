/*
 * Wires every custom packet of the mod. For each payload it pairs the type id, its stream codec
 * and a handler: playToServer for client requests handled by RtsServer and BlueprintServer,
 * playToClient for server messages handled by ClientPayloadHandler. register has to be subscribed
 * to RegisterPayloadHandlersEvent on the mod event bus; a payload left out here cannot be sent or
 * received. Adding a packet means adding its line here with a handler on the right side.
 */
package com.prisato.network;

import com.prisato.client.ClientPayloadHandler;
import com.prisato.server.BlueprintServer;
import com.prisato.server.RtsServer;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers every payload with its handler (mod bus). */
public final class ModNetwork {

    private ModNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string "1" is part of the NeoForge network handshake. A client and server
        // that register different versions under this mod cannot connect, so it should change
        // whenever any payload's wire format changes.
        PayloadRegistrar r = event.registrar("1");
        // The server-bound handlers are method references taking the decoded payload and the
        // NeoForge context, which identifies the sending player.
        r.playToServer(AreaTaskPayload.TYPE, AreaTaskPayload.STREAM_CODEC, RtsServer::onAreaTask);
        r.playToServer(AttackGroundPayload.TYPE, AttackGroundPayload.STREAM_CODEC, RtsServer::onAttackGround);
        r.playToServer(AttackOrderPayload.TYPE, AttackOrderPayload.STREAM_CODEC, RtsServer::onAttack);
        r.playToServer(AutoZonePayload.TYPE, AutoZonePayload.STREAM_CODEC, RtsServer::onAutoZone);
        r.playToServer(BlueprintPlacePayload.TYPE, BlueprintPlacePayload.STREAM_CODEC, RtsServer::onBlueprintPlace);
        r.playToServer(CancelTaskPayload.TYPE, CancelTaskPayload.STREAM_CODEC, RtsServer::onCancelTask);
        r.playToServer(CraftPayload.TYPE, CraftPayload.STREAM_CODEC, RtsServer::onCraft);
        r.playToServer(DismissWorkersPayload.TYPE, DismissWorkersPayload.STREAM_CODEC, RtsServer::onDismissWorkers);
        r.playToServer(DismountPayload.TYPE, DismountPayload.STREAM_CODEC, RtsServer::onDismount);
        r.playToServer(EnterRtsPayload.TYPE, EnterRtsPayload.STREAM_CODEC, RtsServer::onEnter);
        r.playToServer(ExitRtsPayload.TYPE, ExitRtsPayload.STREAM_CODEC, RtsServer::onExit);
        r.playToServer(MaterialsRequestPayload.TYPE, MaterialsRequestPayload.STREAM_CODEC, RtsServer::onMaterialsRequest);
        r.playToServer(MountOrderPayload.TYPE, MountOrderPayload.STREAM_CODEC, RtsServer::onMount);
        r.playToServer(MoveOrderPayload.TYPE, MoveOrderPayload.STREAM_CODEC, RtsServer::onMove);
        r.playToServer(OpenInventoryPayload.TYPE, OpenInventoryPayload.STREAM_CODEC, RtsServer::onOpenInventory);
        r.playToServer(StopOrderPayload.TYPE, StopOrderPayload.STREAM_CODEC, RtsServer::onStop);
        r.playToServer(TableButtonPayload.TYPE, TableButtonPayload.STREAM_CODEC, RtsServer::onTableButton);
        r.playToServer(TreeCutPayload.TYPE, TreeCutPayload.STREAM_CODEC, RtsServer::onTreeCut);
        // The blueprint browsing and design requests go to BlueprintServer; the other server-bound
        // ones go to RtsServer.
        r.playToServer(BlueprintListRequestPayload.TYPE, BlueprintListRequestPayload.STREAM_CODEC, BlueprintServer::onListRequest);
        r.playToServer(BlueprintViewRequestPayload.TYPE, BlueprintViewRequestPayload.STREAM_CODEC, BlueprintServer::onViewRequest);
        r.playToServer(BlueprintDetailRequestPayload.TYPE, BlueprintDetailRequestPayload.STREAM_CODEC, BlueprintServer::onDetailRequest);
        r.playToServer(DesignActionPayload.TYPE, DesignActionPayload.STREAM_CODEC, BlueprintServer::onDesignAction);
        // Client handlers through lambdas: a dedicated server never loads the client class.
        r.playToClient(RtsEndedPayload.TYPE, RtsEndedPayload.STREAM_CODEC, (p, c) -> ClientPayloadHandler.onEnded(p, c));
        // Both sides use the same codec object for each type, so a change to a payload's fields
        // changes what the server writes and what the client reads together.
        r.playToClient(ColonySyncPayload.TYPE, ColonySyncPayload.STREAM_CODEC, (p, c) -> ClientPayloadHandler.onSync(p, c));
        r.playToClient(MaterialsPayload.TYPE, MaterialsPayload.STREAM_CODEC, (p, c) -> ClientPayloadHandler.onMaterials(p, c));
        r.playToClient(BlueprintListPayload.TYPE, BlueprintListPayload.STREAM_CODEC, (p, c) -> ClientPayloadHandler.onBlueprintList(p, c));
        r.playToClient(BlueprintViewPayload.TYPE, BlueprintViewPayload.STREAM_CODEC, (p, c) -> ClientPayloadHandler.onBlueprintView(p, c));
        r.playToClient(BlueprintDetailPayload.TYPE, BlueprintDetailPayload.STREAM_CODEC, (p, c) -> ClientPayloadHandler.onBlueprintDetail(p, c));
        r.playToClient(DesignStatePayload.TYPE, DesignStatePayload.STREAM_CODEC, (p, c) -> ClientPayloadHandler.onDesignState(p, c));
    }
}
