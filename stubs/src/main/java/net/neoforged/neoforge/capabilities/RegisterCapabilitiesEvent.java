// Stand-in for NeoForge's RegisterCapabilitiesEvent (host not available here): mod-bus event to attach capability providers; the vanilla containers come pre-registered, as NeoForge's own listener does.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public RegisterCapabilitiesEvent() {
        for (BlockEntityType<?> type : new BlockEntityType<?>[]{BlockEntityType.CHEST, BlockEntityType.TRAPPED_CHEST, BlockEntityType.BARREL})
            for (Block block : type.getValidBlocks())
                Capabilities.ItemHandler.BLOCK.providers.remove(block);
        // Each chest is wrapped on its own here, so a double chest shows only its own half, while
        // NeoForge wraps the combined container of both halves.
        registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (be, side) -> new InvWrapper(be));
        registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.TRAPPED_CHEST, (be, side) -> new InvWrapper(be));
        registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.BARREL, (be, side) -> new InvWrapper(be));
    }

    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
                                                                  ICapabilityProvider<? super BE, C, T> provider) {
        for (Block block : type.getValidBlocks()) {
            capability.register(block, (level, pos, state, be, context) ->
                    be != null && be.getType() == type ? provider.getCapability((BE) be, context) : null);
        }
    }
}
