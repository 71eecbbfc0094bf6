/*
 * Mod entry point. The constructor registers the mod's content through ModRegistry and adds
 * capability, entity-attribute and network listeners to the mod event bus. It also registers the
 * common and client config specs. The private handlers run later, when the bus fires their events.
 */
package com.prisato;

import com.prisato.entity.WorkerEntity;
import com.prisato.network.ModNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@Mod(PrisaTo.MODID)
public class PrisaTo {

	public static final String MODID = "prisato";

	public PrisaTo(IEventBus modBus, ModContainer container) {
		ModRegistry.register(modBus);
		modBus.addListener(this::registerCapabilities);
		modBus.addListener(this::registerAttributes);
		modBus.addListener(ModNetwork::register);
		container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
		container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
	}

	private void registerAttributes(EntityAttributeCreationEvent event) {
		// Supplies the worker entity type's attribute set, built from WorkerEntity's own defaults.
		event.put(ModRegistry.WORKER.get(), WorkerEntity.createAttributes().build());
	}

	/** Expose the table's inventory as an item handler (hoppers, pipes). */
	private void registerCapabilities(RegisterCapabilitiesEvent event) {
		// The side argument is ignored, so every face exposes the same table inventory.
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModRegistry.COMMAND_TABLE_BE.get(),
				(be, side) -> be.getInventory());
	}
}
