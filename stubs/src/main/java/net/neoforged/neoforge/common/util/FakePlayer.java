// Stand-in for NeoForge's FakePlayer (host not available here): a server player no one plays; it is not in the level, hears nothing and takes no damage.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.getServer(), level, name);
    }

    @Override public void displayClientMessage(Component message, boolean actionBar) {}
    @Override public boolean isInvulnerableTo(DamageSource source) { return true; }
    @Override public void tick() {}
}
